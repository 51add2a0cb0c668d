/*
 * Decodes an image from a uri in the background into a new layer, scaled to fit 492 pixels and
 * centred on the edition view's measured size. On the main thread it then adds the layer to the
 * view or shows the error. It uses the same weak activity reference and stored-error handoff as
 * the cut-image task, without a crop step.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.task;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.dalneren.photo.sticker.creator.wastickerapps.EditionActivity;
import com.dalneren.photo.sticker.creator.wastickerapps.state.Layer;
import com.dalneren.photo.sticker.creator.wastickerapps.util.CameraUtil;
import com.dalneren.photo.sticker.creator.wastickerapps.view.PhotoView;

import java.lang.ref.WeakReference;

public class AsyncTaskLoadImage extends AsyncTask<Void, Void, Void> {

    private WeakReference<EditionActivity> activityReference;
    /**
     * Both the image source and the value recorded on the layer as its source uri.
     */
    private Uri uri;
    private Throwable erro;
    private Layer l;

    public AsyncTaskLoadImage(EditionActivity act, Uri uri) {
        super();

        activityReference = new WeakReference<EditionActivity>(act);
        this.uri = uri;
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        try {
            EditionActivity act = activityReference.get();
            if (act == null || act.isFinishing()) return null;

            PhotoView editionView = act.getEditionView();
            System.out.println("AsyncTaskLoadImage.doInBackground");
            CameraUtil cameraUtil = new CameraUtil();
            // Relies on the view's measured size, which is 0 by 0 until the view has been
            // measured.
            Bitmap f = cameraUtil.loadStream(act.getContentResolver(), uri, editionView.getMeasuredWidth(), editionView.getMeasuredHeight());


            // Example: a 1968 by 984 bitmap gives scale min(492/1968, 492/984) = 0.25, drawn at
            // 492 by 246.
            float size = 492.0F;

            float scale = Math.min(size / f.getWidth(), size / f.getHeight());

            // On a 1080 by 1200 view this gives x = 540 - 246 = 294 and y = 600 - 123 = 477, so
            // the scaled image's centre sits on the view centre.
            float x = editionView.getMeasuredWidth() / 2.0F - (f.getWidth() * scale) / 2;
            float y = editionView.getMeasuredHeight() / 2.0F - (f.getHeight() * scale) / 2;
            System.out.println("AsyncTaskLoadImage.doInBackground scale : " + scale + " ; view " + editionView.getMeasuredWidth() + "x" + editionView.getMeasuredHeight() + " ; bmp : " + f.getWidth() + " x " + f.getHeight() + " bmp.getConfig() : " + f.getConfig());
            l = new Layer();
            l.setSourceUri(uri);
            l.setBmp(f);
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
        super.onPostExecute(result);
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
        // Reached after success and failure alike, so the wait indicator always clears while the
        // activity is alive.
        act.showWait(false);
    }
}
