/*
 * View holder whose whole item view is a LinearLayout, kept in the public layout field.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.view;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

class ColorPaletteViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout layout;

    public ColorPaletteViewHolder(LinearLayout v) {
        super(v);
        layout = v;
    }
}
