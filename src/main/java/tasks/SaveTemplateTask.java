/*
 * Saves the current editor content as a template in the background. It commits the selection,
 * picks a file name that does not clash on devices before Android Q, writes a webp thumbnail,
 * saves each type-2 layer's image and then writes a version 3 TemplateFile with the layers.
 * doInBackground returns false on any exception, and onPostExecute shows a toast only in that
 * case.
 */
package tasks;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.activity.EditionActivity;
import com.dalneren.photo.sticker.creator.wastickerapps.gallery.StickerTemplateActivityFolder;
import com.dalneren.photo.sticker.creator.wastickerapps.view.PhotoView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.drawing.DrawableSticker;
import app.drawing.Layer;
import app.drawing.TemplateFile;

public class SaveTemplateTask extends AsyncTask<Void, Void, Boolean> {

    private final WeakReference<EditionActivity> activityRef;
    private String templateName;

    public SaveTemplateTask(EditionActivity activity, String templateName) {
        this.activityRef = new WeakReference<>(activity);
        // A null name falls back to the localised draft string.
        if (templateName == null) {
            templateName = activity.getString(R.string.draft);
        }
        this.templateName = templateName;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            EditionActivity activity = activityRef.get();
            // The draft is saved as the editor closes, so a finishing activity is saved too.
            if (activity != null) {
                String stickerFile = null;
                PhotoView photoView = activity.getPhotoView();
                photoView.commitSelection();
                File stickerDir = StickerTemplateActivityFolder.getStickersDir();
                // Only below Android Q is a file path built and the folder created. From Q on,
                // stickerFile stays null and save receives only the folder name and the file name.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    boolean created = stickerDir.mkdirs();
                    System.out.println("AsyncTaskSaveTemplate.doInBackground criou pasta ? " + created + " ; STICKER_FOLDER : " + stickerDir.getAbsolutePath());
                    if (templateName.contains(".sticker")) {
                        stickerFile = stickerDir.getAbsolutePath() + "/" + templateName;
                    } else {
                        stickerFile = stickerDir.getAbsolutePath() + "/" + templateName + ".sticker";
                    }
                    int index = 0;
                    File f = new File(stickerFile);
                    // Appends -1, -2 and so on until the path is free: if cat.sticker is taken
                    // this gives cat-1.sticker, or cat-2.sticker if that exists too.
                    while (f.exists()) {
                        index++;
                        if (templateName.contains(".sticker")) {
                            stickerFile = stickerDir.getAbsolutePath() + "/" + templateName.substring(0, templateName.lastIndexOf(".sticker")) + "-" + index + ".sticker";
                        } else {
                            stickerFile = stickerDir.getAbsolutePath() + "/" + templateName + "-" + index + ".sticker";
                        }
                        f = new File(stickerFile);
                    }

                    if (index > 0) {
                        // After a rename, templateName becomes the file name with its .sticker
                        // ending, so the later branches use that name.
                        templateName = f.getName();
                    }
                }
                // The thumbnail gets the same base name with .webp, so both draft.sticker and
                // draft give draft.webp.
                if (templateName.contains(".sticker")) {
                    int index = templateName.lastIndexOf('.');
                    String name = (index != -1) ? templateName.substring(0, index) : templateName;
                    Uri thumbPath = photoView.saveSticker(StickerTemplateActivityFolder.getStickersDir(), name + ".webp");
                    System.out.println("AsyncTaskSaveTemplate.saveTemplateFile " + templateName + " ; thumb : " + thumbPath);
                } else {
                    Uri thumbPath = photoView.saveSticker(StickerTemplateActivityFolder.getStickersDir(), templateName + ".webp");
                    System.out.println("AsyncTaskSaveTemplate.saveTemplateFile " + templateName + " ; thumb : " + thumbPath);
                }
                ArrayList<DrawableSticker> layers = photoView.getAllLayers();
                // With no layers only the thumbnail is written, and the task still reports
                // success.
                if (!layers.isEmpty()) {
                    for (DrawableSticker layer : layers) {
                        // Type 2 layers are cast to Layer and write their own image files through
                        // the activity.
                        if (layer.getType() == 2) {
                            ((Layer) layer).saveToFile(activity);
                        }
                    }

                    View topBanner = activity.findViewById(R.id.flTopBannerContainer);
                    int bannerHeight = topBanner.getMeasuredHeight();
                    TemplateFile templateFile = new TemplateFile();
                    templateFile.version = 3;
                    templateFile.layers = layers;
                    // layerCount is filled with the banner height here; LoadStartTask subtracts it
                    // from the current banner height only for version 2, so this version 3 file is
                    // restored without adjustment.
                    templateFile.layerCount = bannerHeight;
                    if (templateName.contains(".sticker")) {
                        // The .sticker ending is added to the saved name when it is missing.
                        templateFile.save(stickerFile, "StickerTemplates", templateName, activity.getContentResolver());
                    } else {
                        templateFile.save(stickerFile, "StickerTemplates", templateName + ".sticker", activity.getContentResolver());
                    }
                }
            }
        } catch (Throwable e) {
            // Failures are logged and told to the user in onPostExecute.
            e.printStackTrace();
            return false;
        }
        // True is also returned when the activity was already gone and nothing was saved.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        EditionActivity activity = activityRef.get();
        // The editor is closing by then, so a failed save is told with a toast.
        if (!saved && activity != null) {
            Toast.makeText(activity.getApplicationContext(), R.string.draft_not_saved, Toast.LENGTH_LONG).show();
        }
    }
}
