package pg;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.dalneren.photo.sticker.creator.wastickerapps.StickerLoader;

import java.io.IOException;

/**
 * Checks a saved sticker image against what the messaging app accepts for a static sticker:
 * a readable 512x512 image of at most 100 KB.
 */
public class StickerFileHelper {

    private static final int STICKER_SIZE = 512;
    private static final int MAX_STICKER_BYTES = 100 * 1024;

    public static void validateSticker(Context context, Uri uri) throws IOException {
        byte[] bytes = StickerLoader.readUriBytes(uri, context.getContentResolver());
        if (bytes.length == 0) {
            throw new IOException("cannot read sticker " + uri);
        }
        if (bytes.length > MAX_STICKER_BYTES) {
            throw new IllegalStateException("sticker larger than 100 KB: " + uri);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (options.outWidth != STICKER_SIZE || options.outHeight != STICKER_SIZE) {
            throw new IllegalStateException("sticker not 512x512: " + uri);
        }
    }
}
