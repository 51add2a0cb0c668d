/*
 * Loads a picture from the cut path's uri in the background and crops it with that path. The
 * result is wrapped in a new layer, scaled to fit 480 pixels and centred in the 512 by 512 sticker
 * area. doInBackground leaves either the layer or the error in fields. onPostExecute, if the
 * activity is still alive, shows the error or adds the layer, redraws and refreshes the layer
 * spinner, then hides the wait indicator.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.dalneren.photo.sticker.creator.wastickerapps.EditionActivity;
import com.dalneren.photo.sticker.creator.wastickerapps.state.Layer;
import com.dalneren.photo.sticker.creator.wastickerapps.util.CameraUtil;
import com.dalneren.photo.sticker.creator.wastickerapps.view.CutEditionView;
import com.dalneren.photo.sticker.creator.wastickerapps.view.ParceablePath;
import com.dalneren.photo.sticker.creator.wastickerapps.view.PhotoView;

import java.lang.ref.WeakReference;

public class AsyncTaskLoadCutImage extends AsyncTask<Void, Void, Void> {

    /**
     * Weak so a pending task does not keep a closed activity alive; both phases re-check it and
     * stop if it is gone or finishing.
     */
    private WeakReference<EditionActivity> activityReference;
    /**
     * Caught as Throwable, so even out-of-memory errors during decoding or cropping end in the
     * error dialog instead of a crash.
     */
    private Throwable erro;
    private ParceablePath parceablePath;
    /**
     * Stays null when the activity was already gone before loading, in which case nothing is
     * added.
     */
    private Layer l;

    public AsyncTaskLoadCutImage(EditionActivity ac, ParceablePath parceablePath) {
        super();

        activityReference = new WeakReference<EditionActivity>(ac);
        this.parceablePath=parceablePath;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            EditionActivity act = activityReference.get();
            if (act == null || act.isFinishing()) return null;
            PhotoView editionView = act.getEditionView();
            CameraUtil cameraUtil=new CameraUtil();

            // Decodes with the view width and height recorded alongside the cut path, not the
            // current view size.
            Bitmap f = cameraUtil.loadStream(act.getContentResolver(), parceablePath.uri, parceablePath.viewWidth, parceablePath.viewHeight);
            Bitmap cutBitmap = CutEditionView.createFromParceable(parceablePath, f);

            l = new Layer();
            l.setPathInfo(parceablePath);
            l.setSourceUri(parceablePath.uri);
            l.setBmp(cutBitmap);
            System.out.println("AsyncTaskLoadCutImage.doInBackground");
            // Example: a 960 by 640 cut gives scale min(480/960, 480/640) = 0.5, so it is drawn at
            // 480 by 320.
            float MAX=480;
            float scale = Math.min(MAX / cutBitmap.getWidth(), MAX / cutBitmap.getHeight());
			// center the scaled image inside the 512x512 sticker area
			float x = editionView.getStartX() + (512.0F - cutBitmap.getWidth() * scale) / 2;
			// Continuing the example, y = startY + (512 - 320) / 2 = startY + 96 and x = startX +
			// (512 - 480) / 2 = startX + 16.
			float y = editionView.getStartY() + (512.0F - cutBitmap.getHeight() * scale) / 2;
            // Coordinates are truncated to int, so fractional offsets are dropped.
            l.getState().setX((int) x);
            l.getState().setY((int) y);
            l.getState().setScaleX(scale);
            l.getState().setScaleY(scale);
        } catch (Throwable r) {
            erro = r;
            r.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        EditionActivity act = activityReference.get();
        if (act == null || act.isFinishing()) return;
        PhotoView editionView = act.getEditionView();

        if (erro != null) {
            act.showErrorDialog(erro);
        } else if (l != null) {
            editionView.addLayer(l);
            editionView.invalidate();
            act.updateSpinnerLayers();
        }

        // Runs after both the success and the error branch, so the wait indicator is cleared
        // either way.
        act.showWait(false);
        super.onPostExecute(result);
    }
}
