package com.dalneren.photo.sticker.creator.wastickerapps.gallery;

import android.net.Uri;

import java.io.File;

/**
 * Holds either a file entry (file plus an optional thumb) or a MediaStore entry (filePath, uri).
 * Both carry the fileName; the fields of the other kind stay null.
 */
public class StickerFilePair {
    public File file;
    public File thumb;
    public String filePath;
    public Uri uri;
    public String fileName;

    public StickerFilePair(File file, File thumb) {
        this.file = file;
        this.thumb = thumb;
        this.fileName = file.getName();
    }

    public StickerFilePair(String filePath, Uri uri, String fileName) {
        this.filePath = filePath;
        this.uri = uri;
        this.fileName = fileName;
    }

    @Override
    public String toString() {
        return "StickerFilePair{" +
                "file=" + file +
                ", thumb=" + thumb +
                ", gsonFileUrl='" + filePath + '\'' +
                ", gsonUri=" + uri +
                ", fileName='" + fileName + '\'' +
                '}';
    }
}
