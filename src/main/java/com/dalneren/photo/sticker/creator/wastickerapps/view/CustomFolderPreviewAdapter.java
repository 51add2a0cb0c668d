/*
 * Shows the stickers of one StickerPack as thumbnails loaded with Glide from provider content
 * URIs, with an optional checkbox selection mode. The pack's list is read on every call, so after
 * setStickers swaps it, later counts and binds follow the new list. Selection lives on each
 * Sticker: checking the box or tapping the image updates it, and getSelectedFiles collects
 * selected file names in pack order. Enabling selection first clears every sticker's selected
 * flag, so each new selection starts empty.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.view;

import android.content.ContentResolver;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalneren.photo.sticker.creator.wastickerapps.R;
import model.Sticker;
import model.StickerPack;

import java.util.ArrayList;
import java.util.List;

public class CustomFolderPreviewAdapter extends RecyclerView.Adapter<StickerPreviewViewHolder> {

    private final LayoutInflater layoutInflater;
    /**
     * Every index and count goes through getStickers() on this pack, so the pack must hold a
     * non-null sticker list.
     */
    private StickerPack stickerPack;

    private boolean selectionEnabled = false;

    public CustomFolderPreviewAdapter(final LayoutInflater layoutInflater, final StickerPack stickerPack) {
        this.layoutInflater = layoutInflater;
        this.stickerPack = stickerPack;
    }

    @NonNull
    @Override
    public StickerPreviewViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        View stickerPreview = layoutInflater.inflate(R.layout.sticker_image, viewGroup, false);
        return new StickerPreviewViewHolder(stickerPreview);
    }

    public static Uri getStickerAssetUri(String identifier, String stickerName) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                                .authority("com.dalneren.photo.sticker.creator.wastickerapps.stickercontentprovider")
                                .appendPath("stickers_asset")
                                .appendPath(identifier)
                                .appendPath(stickerName).build();
    }


    @Override
    public void onBindViewHolder(final StickerPreviewViewHolder stickerPreviewViewHolder, int i) {
        final Sticker sticker = stickerPack.getStickers().get(i);

        // Holders are reused, so the checked state is restored from the sticker on each bind,
        // with the previous sticker's listener taken off first.
        stickerPreviewViewHolder.checkBox.setOnCheckedChangeListener(null);
        // The checked state is restored in both branches; only the visibility follows the
        // selection mode.
        if(isSelectionEnabled()) {
            stickerPreviewViewHolder.checkBox.setVisibility(View.VISIBLE);
            stickerPreviewViewHolder.checkBox.setChecked(sticker.isSelected());
        }else{
            stickerPreviewViewHolder.checkBox.setVisibility(View.GONE);
            stickerPreviewViewHolder.checkBox.setChecked(sticker.isSelected());
        }
        // Registered after setChecked so that the restore above does not write back into the
        // sticker.
        stickerPreviewViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                System.out.println("AllStickersPreviewAdapter.onCheckedChanged update check");
                sticker.setSelected(isChecked);
            }
        });

        Uri fileUri = getStickerAssetUri(sticker.getPackIdentifier(), sticker.getImageFileName());

        Glide.with(stickerPreviewViewHolder.stickerPreviewView.getContext())
                .load(fileUri)
                .into(stickerPreviewViewHolder.stickerPreviewView);
        // Toggling the checkbox fires the listener, so an image tap updates the sticker even while
        // the box is hidden.
        stickerPreviewViewHolder.stickerPreviewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("AllStickersPreviewAdapter.onClick invert");
                stickerPreviewViewHolder.checkBox.setChecked(!stickerPreviewViewHolder.checkBox.isChecked());
            }
        });

    }

    @Override
    public int getItemCount() {
        return stickerPack.getStickers().size();
    }

    public List<String> getSelectedFiles() {
        List<String> items = new ArrayList<>();
        // The size is read once before the loop. The method returns the file names of selected
        // stickers in pack order, or an empty list.
        for(int i = 0, size = stickerPack.getStickers().size(); i < size; i++) {
            Sticker image = stickerPack.getStickers().get(i);
            if(image.isSelected()) {
                items.add(image.getImageFileName());
            }
        }
        return items;
    }

    public boolean isSelectionEnabled() {
        return selectionEnabled;
    }

    /**
     * Switching selection on resets every sticker's selected flag before any checkbox shows;
     * switching it off leaves the flags as they are. The adapter is not notified, so rows show the
     * change only once they are rebound.
     */
    public void setSelectionEnabled(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
        if(selectionEnabled){
            System.out.println("CustomFolderPreviewAdapter.setSelectionEnabled DESMARCANDO STICKERS");
            for (Sticker s : this.stickerPack.getStickers()) {
                s.setSelected(false);
            }
        }
    }

    /**
     * Replaces the list inside the existing pack object rather than the pack itself, and sends no
     * change notification.
     */
    public void setStickers(List<Sticker> collect) {
        this.stickerPack.setStickers(collect);
    }
}
