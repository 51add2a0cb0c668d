/*
 * Resolves sticker, thumbnail and download paths by chaining getGalleryFolder into the per-folder
 * getters, and generateNewFile or generateDownloadFile then append a timestamp name to them.
 * getStickerFiles picks its source by platform level: a MediaStore query on Android Q and later,
 * otherwise listStickerFolder's file listing; loadStickerFiles runs it off the calling thread.
 * Both public readTemplate overloads only open a Reader and hand it to the private one, which
 * parses JSON into a TemplateFile. The two broadcast methods tell the media scanner about a saved
 * image so the gallery shows it.
 */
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

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalneren.photo.sticker.creator.wastickerapps.gallery.StickerFilePair;
import com.dalneren.photo.sticker.creator.wastickerapps.gallery.StickerTemplateActivityFolder;
import com.dalneren.photo.sticker.creator.wastickerapps.state.GsonGenericLayerAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.drawing.DrawableSticker;
import app.drawing.TemplateFile;

/**
 * Builds paths under the shared Pictures and Downloads directories, lists saved stickers and reads
 * saved templates. Each folder getter creates its folder if it is missing. mkdir creates only the
 * last level.
 */
public class ImageSaver {

    /**
     * Used both as the folder name on disk and inside the MediaStore RELATIVE_PATH query, so
     * renaming it changes where stickers are written and which ones getStickerFiles finds.
     */
    public static final String STICKER_FOLDER = "WhatAppStickerCreator";
    private static final String prefix = "";
    private static String pathID;

    private String getGalleryFolder() {
        File galleryFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!galleryFolder.exists()) {
            galleryFolder.mkdir();
        }

        return galleryFolder.getAbsolutePath();
    }

    /**
     * A path that cannot be opened throws FileNotFoundException here; malformed JSON fails later,
     * inside Gson's fromJson.
     */
    public static TemplateFile readTemplate(String templateFile) throws FileNotFoundException {
        return readTemplate(new BufferedReader(new FileReader(templateFile)));
    }

    public static TemplateFile readTemplateFromUri(ContentResolver resolver, Uri uri) throws FileNotFoundException {
        InputStream input = resolver.openInputStream(uri);
        // A null stream becomes the same FileNotFoundException as a missing path, so callers
        // handle one exception type for both overloads.
        if (input == null) throw new FileNotFoundException(String.valueOf(uri));
        return readTemplate(new BufferedReader(new InputStreamReader(input)));
    }

    private static TemplateFile readTemplate(Reader br) {
        // retornando o estado salvo anteriormente!
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Every DrawableSticker value in the template is built by GsonGenericLayerAdapter instead
        // of Gson's default reflection.
        gsonBuilder.registerTypeAdapter(DrawableSticker.class, new GsonGenericLayerAdapter());
        Gson objGson = gsonBuilder.create();
        try {
            return objGson.fromJson(br, TemplateFile.class);
        } finally {
            try { br.close(); } catch (IOException ignored) { }
        }
    }

    /**
     * Unlike generateNewFile, no extension is appended.
     */
    public String generateDownloadFile() {
        return getDownloadsFolder() + "/" + generateName();
    }

    public String generateName() {

        StringBuilder result = new StringBuilder();
        result.append(prefix);

        // Gives 17 digits, year down to milliseconds, so string order matches time order, which
        // the newest-first sorts rely on. Locale.US keeps the digits ASCII. Two calls in the same
        // millisecond give the same name.
        SimpleDateFormat formatoData = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        result.append(formatoData.format(new Date()));

        return result.toString();
    }

    public String generateNewFile() {
        // getImageFolder already ends in a separator, giving <Pictures>/WhatAppStickerCreator/<17
        // digits>.webp.
        return getImageFolder() + generateName() + ".webp";
    }

    public String getDownloadsFolder() {
        File galleryFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        if (!galleryFolder.exists()) {
            galleryFolder.mkdir();
        }

        return galleryFolder.getAbsolutePath();
    }

    /** The sticker folder, with a trailing separator so a file name can be appended. */
    public String getImageFolder() {
        File localFile = new File(getGalleryFolder() + "/" + STICKER_FOLDER + "/");

        if (!localFile.exists()) {
            localFile.mkdir();
        }

        // getAbsolutePath drops the trailing separator, so it is added back.
        return localFile.getAbsolutePath() + "/";
    }

    /** Where template thumbnails go from Android Q on: PhotoView saves them as images there. */
    public String getThumbnailDirPath() {
        File localFile = new File(getGalleryFolder() + "/" + StickerTemplateActivityFolder.folderName + "/");

        if (!localFile.exists()) {
            localFile.mkdir();
        }

        return localFile.getAbsolutePath();
    }

    public List<FileEntity> listStickerFolder() {
        File path = new File(getImageFolder());
        // listFiles returns null when the path is not a readable directory; the result is then an
        // empty list.
        File localFiles[] = path.listFiles();
        List<FileEntity> listFiles = new ArrayList<>();
        if (localFiles != null) {
            for (File file : localFiles) {
                listFiles.add(new FileEntity(file.getAbsolutePath(), file.getName()));
            }
        } else {
            System.out.println("FileUtil.listStickerFolder evitando crash");
        }

        // Descending by name; with timestamp names that puts the newest first. Other names fall
        // into plain string order.
        Collections.sort(listFiles, new Comparator<FileEntity>() {
            @Override
            public int compare(FileEntity file0, FileEntity file1) {
                return file1.fileName.compareTo(file0.fileName);
            }
        });

        return listFiles;
    }

    /**
     * Lists the saved stickers, newest first. From Android Q on they are MediaStore images under
     * the sticker folder's relative path, with a null filePath and their content uri; before, the
     * folder's files with their path and file uri.
     */
    public List<StickerFilePair> getStickerFiles(ContentResolver resolver) {
        List<StickerFilePair> files = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String selection = MediaStore.Images.Media.RELATIVE_PATH + "=?";
            // RELATIVE_PATH is matched exactly, including the trailing slash, so images in
            // subfolders of the sticker folder are not listed.
            String[] args = new String[]{Environment.DIRECTORY_PICTURES + "/" + STICKER_FOLDER + "/"};
            try (Cursor cursor = resolver.query(collection,
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME}, selection, args, null)) {
                // A null cursor, from a failed query, leaves the list empty.
                while (cursor != null && cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                    files.add(new StickerFilePair(null, ContentUris.withAppendedId(collection, id), name));
                }
            }
            // Same descending name order as listStickerFolder, so both branches list newest first.
            Collections.sort(files, (a, b) -> b.fileName.compareTo(a.fileName));
        } else {
            for (FileEntity file : listStickerFolder()) {
                files.add(new StickerFilePair(file.absolutePath, Uri.fromFile(new File(file.absolutePath)), file.fileName));
            }
        }
        return files;
    }

    /**
     * getStickerFiles on a worker thread; the callback runs on that thread, also with an empty list
     * when the listing failed.
     */
    public void loadStickerFiles(ContentResolver resolver, StickerFilesCallback callback) {
        // Each call starts its own thread. Since the callback runs there, any view update it makes
        // must be posted to the main thread.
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

    public interface StickerFilesCallback {
        void onStickerFilesLoaded(List<StickerFilePair> files);
    }

    public void onImageSaved(Context context, Uri data) {
        // Asks the media scanner to index the item at this uri so it shows up in gallery apps.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(data);
        context.sendBroadcast(intent);
    }

    public void notifyGallery(Context context, File data) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Same broadcast as onImageSaved, with the file turned into a file uri first.
        intent.setData(Uri.fromFile(data));
        context.sendBroadcast(intent);
    }

    /**
     * This is an inner, non-static class, so creating one needs an ImageSaver instance.
     */
    public class FileEntity {

        public String absolutePath;
        public String fileName;

        public FileEntity(String absolutePath, String fileName) {
            this.absolutePath = absolutePath;
            this.fileName = fileName;
        }

        @Override
        public String toString() {
            return "FileEntity{" +
                    "absolutePath='" + absolutePath + '\'' +
                    ", fileName='" + fileName + '\'' +
                    '}';
        }
    }

}
