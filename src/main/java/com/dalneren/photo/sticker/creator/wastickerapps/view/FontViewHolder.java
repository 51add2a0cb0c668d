/*
 * View holder for a font row. It keeps the name TextView and the delete ImageView that FontAdapter
 * finds once when it inflates the row, so binding can reach them directly.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class FontViewHolder extends RecyclerView.ViewHolder {

    public TextView textView;
    public ImageView deleteButton;

    public FontViewHolder(View v, TextView textView, ImageView deleteButton) {
        super(v);
        this.deleteButton = deleteButton;
        this.textView = textView;
    }

}
