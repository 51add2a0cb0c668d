/*
 * Background task that turns a crop result into a new editor layer and hands it to the activity's
 * photo view. doInBackground decodes the image at the crop size, cuts it to the shape, and places
 * and scales the layer. onPostExecute then either shows the stored error or selects the layer, and
 * in both cases stops the wait indicator. The activity is held weakly, and each phase does nothing
 * once it is gone or finishing.
 */
package tasks;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.dalneren.photo.sticker.creator.wastickerapps.activity.EditionActivity;
import com.dalneren.photo.sticker.creator.wastickerapps.view.CutEditionView;
import com.dalneren.photo.sticker.creator.wastickerapps.view.PhotoView;

import java.lang.ref.WeakReference;

import app.core.ScaledBitmapLoader;
import app.drawing.Layer;
import app.models.CropResult;

public class LoadCutImageTask extends AsyncTask<Void, Void, Void> {

    private final WeakReference<EditionActivity> activityRef;
    private final CropResult cutSettings;
    private Layer layer;
    private Throwable error;

    public LoadCutImageTask(EditionActivity activity, CropResult cutSettings) {
        this.activityRef = new WeakReference<>(activity);
        this.cutSettings = cutSettings;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            EditionActivity activity = activityRef.get();
            if ((activity != null) && (!activity.isFinishing())) {
                PhotoView photoView = activity.getPhotoView();
                ScaledBitmapLoader bitmapLoader = new ScaledBitmapLoader();
                ContentResolver resolver = activity.getContentResolver();
                Bitmap cutBitmap = bitmapLoader.decodeScaledBitmap(resolver, cutSettings.imageUri, cutSettings.width, cutSettings.height);
                cutBitmap = CutEditionView.cropToShape(cutSettings, cutBitmap);
                layer = new Layer();
                layer.setCropResult(cutSettings);
                layer.setUri(cutSettings.imageUri);
                layer.setBitmap(cutBitmap);
                System.out.println("AsyncTaskLoadCutImage.doInBackground");
                float maxSize = 480;
                float stickerSize = 512;
                // Fits the longer side to 480 inside a 512 square and centres it: a 960x480 cut
                // gives scale 0.5, so it is drawn 480x240 and offset by 16 horizontally and 136
                // vertically.
                float scale = Math.min(maxSize / cutBitmap.getWidth(), maxSize / cutBitmap.getHeight());
                float startX = photoView.getStartX() + (stickerSize - (cutBitmap.getWidth() * scale)) / 2;
                float startY = photoView.getStartY() + (stickerSize - (cutBitmap.getHeight() * scale)) / 2;
                layer.getState().setX((int) startX);
                layer.getState().setY((int) startY);
                layer.getState().setScaleX(scale);
                layer.getState().setScaleY(scale);
            }
        } catch (Throwable e) {
            // Any failure is kept for onPostExecute, which runs on the UI thread and can show the
            // dialog.
            error = e;
            e.printStackTrace();
        }
        return null;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        EditionActivity activity = activityRef.get();
        if ((activity != null) && (!activity.isFinishing())) {
            PhotoView photoView = activity.getPhotoView();
            if (error != null) {
                activity.showErrorDialog(error);
            } else {
                // layer stays null when the activity was gone during the background step.
                if (layer != null) {
                    photoView.selectLayer(layer);
                    photoView.invalidate();
                    activity.updateLayerSpinner();
                }
            }
            activity.showWait(false);
            super.onPostExecute(aVoid);
        }
    }
}
