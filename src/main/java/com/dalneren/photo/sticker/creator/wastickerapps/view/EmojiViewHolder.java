/*
 * View holder that keeps a direct reference to the item's TextView, passed in already looked up,
 * so binding needs no view search.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.view;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class EmojiViewHolder extends RecyclerView.ViewHolder {
    public TextView textView;

    public EmojiViewHolder(View v, TextView textView) {
        super(v);
        this.textView = textView;
    }

}
