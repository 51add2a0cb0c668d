package saving;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dalneren.photo.sticker.creator.wastickerapps.view.PhotoView;

import java.io.File;

import app.core.ImageSaver;

/**
 * Saves the sticker drawn on the canvas off the UI thread: the layers are composed into a 512 x
 * 512 WebP under a new name in the sticker image folder. The callback runs on the UI thread, and
 * not at all once the task has been interrupted.
 */
public class StickerSaveTask extends Thread {

    public interface SaveCallback {
        void onSaved(Uri uri);

        void onError(Throwable error);
    }

    private final PhotoView photoView;
    private final ContentResolver contentResolver;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SaveCallback callback;

    public StickerSaveTask(PhotoView photoView, ContentResolver contentResolver) {
        this.photoView = photoView;
        this.contentResolver = contentResolver;
    }

    public StickerSaveTask withCallback(SaveCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void run() {
        try {
            ImageSaver saver = new ImageSaver();
            Uri uri = photoView.saveSticker(new File(saver.getImageFolder()), saver.generateName() + ".webp");
            // The saved sticker is told to the media store, so the pack list can read it back.
            contentResolver.notifyChange(uri, null);
            report(() -> callback.onSaved(uri));
        } catch (Throwable error) {
            report(() -> callback.onError(error));
        }
    }

    private void report(Runnable result) {
        mainHandler.post(() -> {
            if (!isInterrupted() && callback != null) {
                result.run();
            }
        });
    }
}
