/*
 * RecyclerView holder whose item view is a LinearLayout, kept in the public container field for
 * binding.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.view;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

class LinearViewHolder extends RecyclerView.ViewHolder {

	public LinearLayout container;

	public LinearViewHolder(LinearLayout listItem) {
		super(listItem);
		container = listItem;
	}
}
