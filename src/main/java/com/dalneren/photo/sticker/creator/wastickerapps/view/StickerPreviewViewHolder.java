/*
 * Holds the image and checkbox views of one sticker item, looked up once per inflated view so
 * later binds reuse them.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalneren.photo.sticker.creator.wastickerapps.R;

/**
 * ViewHolder of item used in the mosaic of stickers
 *
 */
public class StickerPreviewViewHolder extends RecyclerView.ViewHolder {

    public ImageView stickerPreviewView;
    public CheckBox checkBox;

    /**
     * Package-private, so only classes in this package, such as the preview adapter, create
     * holders.
     */
    StickerPreviewViewHolder(final View itemView) {
        super(itemView);
        stickerPreviewView = itemView.findViewById(R.id.sticker_preview);
        checkBox = itemView.findViewById(R.id.checkbox);
    }
}
