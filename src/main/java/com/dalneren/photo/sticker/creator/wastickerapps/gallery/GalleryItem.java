/*
 * Holds a gallery entry's file and its first image file; the decoded bitmap is transient, so Java
 * serialization skips it.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.gallery;

import android.graphics.Bitmap;

import java.io.File;
import java.io.Serializable;

public class GalleryItem implements Serializable {
    public File path;
    public File firstBitmap;
    public transient Bitmap img;

    public GalleryItem(File path, File firstBitmap) {
        super();
        this.path = path;
        this.firstBitmap = firstBitmap;
    }

}
