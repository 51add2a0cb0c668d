package model;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.dalneren.photo.sticker.creator.wastickerapps.StickerLoader;

import java.io.IOException;

/**
 * What the messaging app takes: a sticker is checked before a pack lists it (a readable 512x512 image
 * of at most 100 KB, as for a static sticker), and when the messaging app refuses a pack, the reason it
 * returns in the "validation_error" extra is the message shown.
 */
public class StickerValidator {

    private static final int STICKER_SIZE = 512;
    private static final int MAX_STICKER_BYTES = 100 * 1024;

    public static String getValidationMessage(String validationError) {
        return validationError == null ? "" : validationError;
    }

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
