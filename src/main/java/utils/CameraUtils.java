package utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.dalneren.photo.sticker.creator.wastickerapps.activity.EditionActivity;

import app.core.ScaledBitmapLoader;

/**
 * Reads the photo a camera app took for the editor.
 */
public class CameraUtils {

    /**
     * The camera is started with EXTRA_OUTPUT pointing at the external cache's "tempImage", so the
     * photo is read from there, scaled to at most 1024 px a side. A camera app that ignores
     * EXTRA_OUTPUT returns a small bitmap under "data" instead. Returns null when the capture was
     * cancelled or no photo can be read.
     */
    public static Bitmap getCapturedBitmap(Activity activity, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        Bundle extras = data != null ? data.getExtras() : null;
        if (extras != null && extras.get("data") instanceof Bitmap) {
            return (Bitmap) extras.get("data");
        }
        try {
            return new ScaledBitmapLoader().decodeScaledBitmap(activity.getContentResolver(), EditionActivity.getTempImageUri(activity), 1024, 1024);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
