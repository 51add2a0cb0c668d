package com.dalneren.photo.sticker.creator.wastickerapps.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalneren.photo.sticker.creator.wastickerapps.gallery.StickerTemplateActivityFolder;
import com.dalneren.photo.sticker.creator.wastickerapps.state.GenericLayer;
import com.dalneren.photo.sticker.creator.wastickerapps.state.GsonGenericLayerAdapter;
import com.dalneren.photo.sticker.creator.wastickerapps.state.TemplateFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Builds paths under the shared Pictures and Downloads directories and lists saved stickers. Each
 * folder getter creates its folder if it is missing. mkdir creates only the last level.
 */
public class FileUtil {

    public static final String final_folder = "WhatAppStickerCreator";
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
     * Parses a saved template from JSON. The registered adapter decides how each GenericLayer is
     * read. A missing file surfaces as FileNotFoundException.
     */
    public static TemplateFile loadTemplateFile(String templateFile) throws FileNotFoundException {
        // retornando o estado salvo anteriormente!
        BufferedReader br = new BufferedReader(new FileReader(templateFile));
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(GenericLayer.class, new GsonGenericLayerAdapter());
        Gson objGson = gsonBuilder.create();
        TemplateFile map = objGson.fromJson(br, TemplateFile.class);
        return map;
    }

    public String generateDownloadFile() {
        return getDownloadSFolder() + "/" + generateName();
    }

    /**
     * The name is the current time to the millisecond as 17 digits (year through milliseconds).
     * Names therefore sort in creation order as plain strings. Two calls in the same millisecond
     * give the same name.
     */
    public String generateName() {

        StringBuilder result = new StringBuilder();
        result.append(prefix);

        // Locale.US keeps the digits ASCII whatever the device locale is.
        SimpleDateFormat formatoData = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        result.append(formatoData.format(new Date()));

        return result.toString();
    }

    public String generateNewFile() {
        return getFinalPathFolder() + "/" + generateName() + ".webp";
    }

    public String getDownloadSFolder() {
        File galleryFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        if (!galleryFolder.exists()) {
            galleryFolder.mkdir();
        }

        return galleryFolder.getAbsolutePath();
    }

    public String getFinalPathFolder() {
        File localFile = new File(getGalleryFolder() + "/" + final_folder + "/");

        if (!localFile.exists()) {
            localFile.mkdir();
        }

        return localFile.getAbsolutePath();
    }

    public String getTemplatePathFolder() {
        File localFile = new File(getGalleryFolder() + "/" + StickerTemplateActivityFolder.STICKER_TEMPLATE_FOLDER + "/");

        if (!localFile.exists()) {
            localFile.mkdir();
        }

        return localFile.getAbsolutePath();
    }

    /**
     * Lists the sticker folder with the newest first. listFiles returns null when the folder
     * cannot be read, and the list is then empty.
     */
    public List<FileEntity> listStickerFolder() {
        File path = new File(getFinalPathFolder());
        File localFiles[] = path.listFiles();
        List<FileEntity> listFiles = new ArrayList<>();
        if (localFiles != null) {
            for (File file : localFiles) {
                listFiles.add(new FileEntity(file.getAbsolutePath(), file.getName()));
            }
        } else {
            System.out.println("FileUtil.listStickerFolder evitando crash");
        }

        // This is a descending comparison of file names. It puts the newest first only for names
        // made by generateName.
        Collections.sort(listFiles, new Comparator<FileEntity>() {
            @Override
            public int compare(FileEntity file0, FileEntity file1) {
                return file1.fileName.compareTo(file0.fileName);
            }
        });

        return listFiles;
    }

    /**
     * Asks the media scanner to index the given file so gallery apps can see it.
     */
    public void notifyGallery(Context context, Uri data) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(data);
        context.sendBroadcast(intent);
    }

    public void notifyGallery(Context context, File data) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(data));
        context.sendBroadcast(intent);
    }

    /**
     * This is an inner, non-static class, so creating one needs a FileUtil instance.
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
