// Stand-in for libwebp's Java binding, com.google.webp.libwebp (JNI; its native code is not
// available): WebPEncodeRGBA encodes RGBA bytes, as Bitmap.copyPixelsToBuffer writes them for
// ARGB_8888, to a lossy WebP through the framework's Bitmap.compress.
package com.google.webp;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public final class libwebp {

    private libwebp() {
    }

    /** Returns the WebP file's bytes; stride is the number of bytes per row in rgba. */
    public static byte[] WebPEncodeRGBA(byte[] rgba, int width, int height, int stride, float quality) {
        ByteBuffer rows = ByteBuffer.allocate(width * 4 * height);
        for (int y = 0; y < height; y++) {
            rows.put(rgba, y * stride, width * 4);
        }
        rows.rewind();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(rows);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.WEBP_LOSSY, (int) quality, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
