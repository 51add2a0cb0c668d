/*
 * Sets up the sticker editor when it opens. In the background it initialises the emoji catalogue,
 * restores layers from saved state or from a template named in the intent, and, on a fresh start,
 * reads an image shared from another app. onPostExecute then puts a white 512x512 background on
 * the photo view, installs and selects the layers, stops the wait indicator, launches the cut
 * screen for any shared image and lists template images that could not be found. Results pass
 * between the two phases through the fields, and the activity is held weakly.
 */
package tasks;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.dalneren.photo.sticker.creator.wastickerapps.MyApp;
import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.activity.CutActivity;
import com.dalneren.photo.sticker.creator.wastickerapps.activity.EditionActivity;
import com.dalneren.photo.sticker.creator.wastickerapps.view.PhotoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;

import app.core.EmojiCatalog;
import app.core.ImageSaver;
import app.drawing.DrawableSticker;
import app.drawing.TemplateFile;
import androidx.emoji.text.EmojiCompat;

public class LoadStartTask extends AsyncTask<Void, Void, Void> {

    private final WeakReference<EditionActivity> activityRef;
    private final Bundle savedState;
    private Uri fileUri = null;
    /**
     * Filled by restoreLayers with template images that no longer exist; non-empty text triggers
     * the message dialog.
     */
    private final StringBuilder missingFiles = new StringBuilder();
    private TemplateFile loadedTemplate = null;
    private List<DrawableSticker> layers;

    public LoadStartTask(EditionActivity activity, Bundle savedState) {
        this.activityRef = new WeakReference<>(activity);
        this.savedState = savedState;
    }

    /**
     * Copies a shared content uri into the image folder and returns the new path. It returns null
     * when the resolver or uri is null, when the cursor or stream is null, or when any exception
     * occurs.
     */
    private String copyRemoteFile(ContentResolver resolver, Uri uri) throws IOException {
        if ((resolver != null) && (uri != null)) {
            try {
                // The cursor only shows whether the uri can be queried; a null cursor means no
                // copy is made.
                Cursor cursor = resolver.query(uri, null, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    cursor.close();
                    InputStream input = resolver.openInputStream(uri);
                    if (input != null) {
                        byte[] buffer = new byte[10000];
                        ImageSaver imageSaver = new ImageSaver();
                        // only the name part is kept so the copy stays inside the image folder
                        String fileName = new File(String.valueOf(uri.getLastPathSegment())).getName();
                        String path = imageSaver.getImageFolder() + fileName;
                        FileOutputStream output = new FileOutputStream(path);
                        System.out.println("AsyncTaskStart.handleRemoteFile escrevendo bytes para : " + path);
                        int bytesRead;
                        // Copies in chunks of up to 10000 bytes until read returns -1 at the end
                        // of the stream.
                        while ((bytesRead = input.read(buffer)) != -1) {
                            output.write(buffer, 0, bytesRead);
                        }
                        output.close();
                        input.close();
                        System.out.println("AsyncTaskStart.handleRemoteFile fim da operacao");
                        return path;
                    }
                }
            } catch (Exception e) {
                // the caller falls back to the shared uri
            }
        }
        return null;
    }

    /**
     * Restores template layers, passing restoreLayers a vertical adjustment and x/y offsets chosen
     * by the template version; version 3 gets no adjustment at all.
     */
    private void loadLayers(EditionActivity activity, TemplateFile loadedTemplate) {
        View topBanner = activity.findViewById(R.id.flTopBannerContainer);
        int bannerHeight = topBanner.getMeasuredHeight();
        int xOffset = activity.getPhotoView().getXOffset();
        int yOffset = activity.getPhotoView().getYOffset();
        System.out.println("AsyncTaskStart.doInBackground ALTURA DO BANNER : " +
                bannerHeight + " ; versao do template :  " + loadedTemplate.version + " ; xOffset : " + xOffset +
                " ; yOffset : " + yOffset);
        if (loadedTemplate.version == 1) {
            // versao muito antiga, faz ajuste padrao
            layers = activity.restoreLayers(loadedTemplate.layers, missingFiles, bannerHeight / 2, xOffset, yOffset);
        } else if (loadedTemplate.version == 2) {
            // versoes na qual sabiamos a altura do topo
            System.out.println("AsyncTaskStart.doInBackground SEGUNDA VERSAO bannerHeight : " + loadedTemplate.layerCount + " ; height : " + bannerHeight);
            // Half the difference between the current banner height and the template's layerCount,
            // so 200 and 120 give 40.
            int yPosition = (bannerHeight - loadedTemplate.layerCount) / 2;
            layers = activity.restoreLayers(loadedTemplate.layers, missingFiles, yPosition, xOffset, yOffset);
        } else if (loadedTemplate.version == 3) {
            System.out.println("AsyncTaskStart.doInBackground TERCEIRA VERSAO v3");
            // versao atual, não precisamos do ajuste da altura
            layers = activity.restoreLayers(loadedTemplate.layers, missingFiles, 0, 0, 0);
        } else {
            // Any other version number is treated like version 1.
            layers = activity.restoreLayers(loadedTemplate.layers, missingFiles, bannerHeight / 2, xOffset, yOffset);
        }
    }

    /**
     * Returns the uri of an image sent or viewed from another app, or null when the action is
     * neither SEND nor VIEW or the intent has no type.
     */
    private Uri readIncomingUri(EditionActivity activity) throws IOException {
        Uri uri;
        Intent intent = activity.getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        System.out.println("AsyncTaskStart.receiveOutsideImage " + action + " type : " + type);
        if ((Intent.ACTION_SEND.equals(action) || Intent.ACTION_VIEW.equals(action)) && (type != null)) {
            uri = intent.getData();
            System.out.println("AsyncTaskStart.receiveOutsideImage uri " + uri);
            // SEND puts the image in EXTRA_STREAM rather than in the data. That uri is copied
            // locally and replaced by the file uri, but it is kept as it is when the copy fails.
            if (uri == null) {
                ContentResolver resolver = activity.getContentResolver();
                uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                String localFilePath = copyRemoteFile(resolver, uri);
                System.out.println("AsyncTaskStart.receiveOutsideImage arquivo gerado : " + localFilePath);
                if (localFilePath != null) {
                    uri = Uri.fromFile(new File(localFilePath));
                    System.out.println("AsyncTaskStart.receiveOutsideImage uri local : " + uri);
                }
            }
        } else {
            uri = null;
        }
        return uri;
    }

    /**
     * If the catalogue cannot be built yet, the RuntimeException defers it to a callback that
     * retries once the app's EmojiCompat finishes initialising.
     */
    private void initEmoji(EditionActivity activity) {
        try {
            EmojiCatalog.initialize();
        } catch (RuntimeException e) {
            System.out.println("AsyncTaskStart.doInBackground EMOJI NAO INICIALIZADO");
            e.printStackTrace();
            MyApp.getEmojiSupport(activity).registerInitCallback(
                    new EmojiCompat.InitCallback() {
                        @Override
                        public void onInitialized() {
                            System.out.println("AsyncTaskStart.onInitialized ");
                            EmojiCatalog.initialize();
                            super.onInitialized();
                        }
                    }
            );
        }
    }

    /**
     * Builds a solid bitmap of the given size by filling one rectangle with the colour; it is used
     * for the editor background.
     */
    public Bitmap createColorBitmap(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawRect(0, 0, width, height, paint);
        return bitmap;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        EditionActivity activity = activityRef.get();
        if ((activity != null) && (!activity.isFinishing())) {
            initEmoji(activity);
            // Saved state wins over a shared image: the incoming uri is only read on a fresh
            // start, so with saved state fileUri stays null and the cut screen is not launched.
            if (savedState != null) {
                layers = activity.restoreData(savedState);
            }
            try {
                if (savedState == null) {
                    fileUri = readIncomingUri(activity);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            Intent intent = activity.getIntent();
            try {
                // A template path in the sticker extra takes precedence over a content uri in
                // stickerUri. When both are absent, no template is loaded and layers from saved
                // state are kept.
                if ((intent != null) && (intent.hasExtra("sticker"))) {
                    String stickerFile = intent.getStringExtra("sticker");
                    System.out.println("AsyncTaskStart.doInBackground CARREGAR stickerFile : " + stickerFile);
                    loadedTemplate = ImageSaver.readTemplate(stickerFile);
                } else if ((intent != null) && (intent.hasExtra("stickerUri"))) {
                    Uri stickerUri = intent.getParcelableExtra("stickerUri");
                    System.out.println("AsyncTaskStart.doInBackground CARREGAR stickerUri v3 : " + stickerUri);
                    loadedTemplate = ImageSaver.readTemplateFromUri(activity.getContentResolver(), stickerUri);
                }
                if (loadedTemplate != null) {
                    System.out.println("AsyncTaskStart.doInBackground v3 carregando layers");
                    loadLayers(activity, loadedTemplate);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        EditionActivity activity = activityRef.get();
        if ((activity != null) && (!activity.isFinishing())) {
            PhotoView photoView = activity.getPhotoView();
            // The background is always reset to white 512x512, whether or not layers were
            // restored.
            photoView.setBackgroundBitmap(createColorBitmap(512, 512, Color.WHITE));
            if (layers != null) {
                photoView.restoreLayers(layers);
                if (!layers.isEmpty()) {
                    // Selects the first layer; an empty list leaves the selection untouched.
                    photoView.setSelectedLayer(layers.get(0));
                }
                photoView.invalidate();
            }
            activity.updateLayerSpinner();
            activity.showWait(false);
            if (fileUri != null) {
                Intent cutIntent = new Intent(activity, CutActivity.class).setData(fileUri);
                System.out.println("AsyncTaskStart.receiveOutsideImage startActivityForResult " + fileUri);
                // Only a fresh start with a shared image reaches here; the cut screen's result
                // comes back through the activity's cutLauncher.
                activity.cutLauncher.launch(cutIntent);
            }
            // Missing images are shown after the template_image_deleted text in one dialog.
            if (missingFiles.toString().length() > 0) {
                System.out.println("AsyncTaskStart.doInBackground ARQUIVOS FALTANDO : ");
                System.out.println("AsyncTaskStart.doInBackground " + missingFiles);
                activity.showMessageDialog(activity.getString(R.string.template_image_deleted) + "\n\n" + missingFiles);
            }
            super.onPostExecute(aVoid);
        }
    }
}
