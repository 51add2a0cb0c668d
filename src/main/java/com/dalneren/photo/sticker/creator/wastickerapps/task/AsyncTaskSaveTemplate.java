/*
 * Saves the current edition as a reusable template in the background. It picks an unused .sticker
 * name in the template folder and writes a matching .webp thumbnail. Each bitmap layer's image is
 * saved to the bitmaps folder. Finally a version 3 TemplateFile with all layers and the banner's
 * measured height is written as JSON. The chosen path stays in a field so onPostExecute can show
 * it; any Throwable is stored and shown instead.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.task;

import android.os.AsyncTask;

import com.dalneren.photo.sticker.creator.wastickerapps.EditionActivity;
import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.gallery.StickerTemplateActivityFolder;
import com.dalneren.photo.sticker.creator.wastickerapps.state.GenericLayer;
import com.dalneren.photo.sticker.creator.wastickerapps.state.Layer;
import com.dalneren.photo.sticker.creator.wastickerapps.state.TemplateFile;
import com.dalneren.photo.sticker.creator.wastickerapps.view.PhotoView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AsyncTaskSaveTemplate extends AsyncTask<Void, Void, Void> {
    /**
     * Base name without extension; .sticker and .webp are appended to it.
     */
    private String fileName;
    /**
     * Set in the background to the path actually written, which may carry a -N suffix.
     */
    private String finalFile = null;
    private WeakReference<EditionActivity> activityReference;
    private Throwable erro;

    public AsyncTaskSaveTemplate(EditionActivity act, String fileName) {
        super();
        activityReference = new WeakReference<EditionActivity>(act);
        this.fileName = fileName;
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        try {
            EditionActivity act = activityReference.get();
            if (act == null || act.isFinishing()) return null;

            PhotoView editionView = act.getEditionView();


            File STICKER_FOLDER = StickerTemplateActivityFolder.STICKER_FOLDER;
            // mkdirs returns false when the folder already exists, so criou is only logged, never
            // checked.
            boolean criou = STICKER_FOLDER.mkdirs();
            System.out.println("AsyncTaskSaveTemplate.doInBackground criou pasta ? " + criou + " ; STICKER_FOLDER : " + STICKER_FOLDER.getAbsolutePath());
            String basePath = STICKER_FOLDER.getAbsolutePath() + "/" + fileName;
            finalFile = basePath + ".sticker";
            File thumbRef = new File(basePath + ".webp");
            // pick the first free "-N" suffix when the name is already taken
            if (new File(finalFile).exists()) {
                int i = 1;
                finalFile = basePath + "-" + i + ".sticker";
                while (new File(finalFile).exists()) {
                    i++;
                    finalFile = basePath + "-" + i + ".sticker";
                }
                // Example: with name.sticker and name-1.sticker present, the loop stops at i = 2,
                // giving name-2.sticker and thumbnail name-2.webp, so template and thumbnail keep
                // the same base name.
                thumbRef = new File(basePath + "-" + i + ".webp");
            }

            editionView.saveWithReference(thumbRef, act, StickerTemplateActivityFolder.STICKER_TEMPLATE_FOLDER, 100, Integer.MAX_VALUE);
            System.out.println("AsyncTaskSaveTemplate.saveTemplateFile " + finalFile);

            ArrayList<GenericLayer> layers = editionView.getAllLayers();

            File BITMAPS_FOLDER = StickerTemplateActivityFolder.BITMAPS_FOLDER;
            for (GenericLayer l : layers) {
                // Type 2 is the value this code treats as a Layer, and the cast relies on every
                // such layer being one.
                if (l.getType() == 2) {
                    ((Layer)l).saveToBitmapFolder(BITMAPS_FOLDER);
                }
            }

            // Read from the activity's banner view; a view that has not been measured reports 0.
            int h = act.findViewById(R.id.bannerView).getMeasuredHeight();
            TemplateFile f=new TemplateFile();
            f.templateVersion=3;
            // thumbPath is not set here, so template and thumbnail are linked only by their shared
            // base name and suffix.
            f.layers=layers;
            f.bannerHeight=h;
            f.save(finalFile);


        } catch (Throwable r) {
            r.printStackTrace();
            erro = r;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        EditionActivity act = activityReference.get();
        if (act == null || act.isFinishing()) return;

        act.showWait(false);
        if (erro == null) {
            // Shows the path actually written, including any -N suffix, in the confirmation.
            act.showMessageDialog(act.getString(R.string.template_file_created) + "\n\n" + finalFile);
        } else {
            act.showErrorDialog(erro);
        }
        super.onPostExecute(result);
    }
}
