/*
 * Saves the edition view's sticker in the background, calls StickerContentProvider.forceUpdate,
 * then opens SaveDoneActivity with the saved uri. If either step threw, it shows the error dialog
 * instead.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.task;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.dalneren.photo.sticker.creator.wastickerapps.EditionActivity;
import com.dalneren.photo.sticker.creator.wastickerapps.SaveDoneActivity;
import com.dalneren.photo.sticker.creator.wastickerapps.StickerContentProvider;

import java.lang.ref.WeakReference;

public class AsyncTaskSave extends AsyncTask<Void, Void, Void> {

    private WeakReference<EditionActivity> activityReference;
    /**
     * Set by the background save and passed to SaveDoneActivity as its intent data.
     */
    private Uri uri;
    private Throwable erro;

    public AsyncTaskSave(EditionActivity act) {
        super();
        activityReference = new WeakReference<EditionActivity>(act);
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        try {
            EditionActivity act = activityReference.get();
            if (act == null || act.isFinishing()) return null;

            uri = act.getEditionView().save(act);

            // Reached only after save returns normally, so a failed save skips the provider
            // update.
            StickerContentProvider.forceUpdate(act.getContentResolver());

        } catch (Throwable r) {
            r.printStackTrace();
            erro = r;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        EditionActivity act = activityReference.get();
        // If the activity has gone or is finishing, the result is dropped without hiding the wait
        // indicator or starting the next screen.
        if (act == null || act.isFinishing()) return;


        act.showWait(false);
        if (erro == null) {
            Intent intent = new Intent(act, SaveDoneActivity.class);
            intent.setData(uri);
            act.startActivity(intent);
        } else {
            act.showErrorDialog(erro);
        }
        super.onPostExecute(result);
    }
}
