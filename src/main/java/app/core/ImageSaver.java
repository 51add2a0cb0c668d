package app.core;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.dalneren.photo.sticker.creator.wastickerapps.gallery.StickerFilePair;
import com.dalneren.photo.sticker.creator.wastickerapps.gallery.StickerTemplateActivityFolder;
import com.dalneren.photo.sticker.creator.wastickerapps.state.GsonGenericLayerAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.drawing.DrawableSticker;
import app.drawing.TemplateFile;

/**
 * Names, folders and listing of the saved sticker images, and reading of saved templates.
 * Stickers are saved as "<generateName()>.webp" into the image folder, Pictures/WhatAppStickerCreator:
 * a file there before Android Q, a MediaStore image with that relative path from Q on.
 */
public class ImageSaver {

    public static final String STICKER_FOLDER = "WhatAppStickerCreator";

    /**
     * The current time to the millisecond as 17 digits, so names are numbers and sort in creation
     * order. Two calls in the same millisecond give the same name.
     */
    public String generateName() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }

    /**
     * The sticker image folder, created if missing, with a trailing separator so a file name can be
     * appended.
     */
    public String getImageFolder() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), STICKER_FOLDER);
        folder.mkdirs();
        return folder.getAbsolutePath() + File.separator;
    }

    /**
     * Where template thumbnails end up from Android Q on: PhotoView saves them as images under
     * Pictures/<templates folder name>.
     */
    public String getThumbnailDirPath() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                StickerTemplateActivityFolder.folderName).getAbsolutePath();
    }

    /**
     * Lists the saved stickers, newest first. MediaStore entries carry a null filePath and their
     * content uri; files carry their path and file uri.
     */
    public List<StickerFilePair> getStickerFiles(ContentResolver resolver) {
        List<StickerFilePair> files = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String selection = MediaStore.Images.Media.RELATIVE_PATH + "=?";
            String[] args = new String[]{Environment.DIRECTORY_PICTURES + "/" + STICKER_FOLDER + "/"};
            try (Cursor cursor = resolver.query(collection,
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME}, selection, args, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                    files.add(new StickerFilePair(null, ContentUris.withAppendedId(collection, id), name));
                }
            }
        } else {
            File[] list = new File(getImageFolder()).listFiles();
            if (list != null) {
                for (File file : list) {
                    files.add(new StickerFilePair(file.getAbsolutePath(), Uri.fromFile(file), file.getName()));
                }
            }
        }
        Collections.sort(files, (a, b) -> b.fileName.compareTo(a.fileName));
        return files;
    }

    /**
     * getStickerFiles on a worker thread; the callback runs on that thread, also with an empty list
     * when the listing failed.
     */
    public void loadStickerFiles(ContentResolver resolver, StickerFilesCallback callback) {
        new Thread(() -> {
            List<StickerFilePair> files;
            try {
                files = getStickerFiles(resolver);
            } catch (RuntimeException e) {
                e.printStackTrace();
                files = new ArrayList<>();
            }
            callback.onStickerFilesLoaded(files);
        }).start();
    }

    /**
     * Asks the media scanner to index the saved image so gallery apps see it.
     */
    public void onImageSaved(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    public static TemplateFile readTemplate(String path) throws FileNotFoundException {
        return readTemplate(new FileReader(path));
    }

    public static TemplateFile readTemplateFromUri(ContentResolver resolver, Uri uri) throws FileNotFoundException {
        InputStream input = resolver.openInputStream(uri);
        if (input == null) throw new FileNotFoundException(String.valueOf(uri));
        return readTemplate(new InputStreamReader(input));
    }

    /** A ".sticker" file is a saved template. */
    public static TemplateFile readStickerFromFile(String path) throws FileNotFoundException {
        return readTemplate(path);
    }

    public static TemplateFile readStickerFromUri(ContentResolver resolver, Uri uri) throws FileNotFoundException {
        return readTemplateFromUri(resolver, uri);
    }

    private static TemplateFile readTemplate(Reader reader) {
        Gson gson = new GsonBuilder().registerTypeAdapter(DrawableSticker.class, new GsonGenericLayerAdapter()).create();
        try {
            return gson.fromJson(reader, TemplateFile.class);
        } finally {
            try {
                reader.close();
            } catch (java.io.IOException ignored) {
            }
        }
    }

    public interface StickerFilesCallback {
        void onStickerFilesLoaded(List<StickerFilePair> files);
    }
}
