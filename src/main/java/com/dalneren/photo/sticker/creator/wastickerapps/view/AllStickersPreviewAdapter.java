/*
 * Shows a grid of sticker thumbnails, each loaded with Glide from a content URI served by the
 * app's sticker content provider, with an optional selection mode. Selection lives on each Sticker
 * object. The checkbox writes to it, tapping the image toggles the checkbox, and getSelectedFiles
 * collects the image file names of selected stickers in list order. Turning selection on or off
 * only flips a flag that binding reads, so rows must be rebound for their checkboxes to appear or
 * hide.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.view;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.StickerContentProvider;
import model.Sticker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AllStickersPreviewAdapter extends RecyclerView.Adapter<StickerPreviewViewHolder> {

    private final LayoutInflater layoutInflater;
    private List<Sticker> stickerList;

    /**
     * Read in onBindViewHolder to show or hide each checkbox; starts off.
     */
    private boolean selectionEnabled = false;

    public AllStickersPreviewAdapter(final LayoutInflater layoutInflater, final List<Sticker> stickerList) {
        this.layoutInflater = layoutInflater;
        this.stickerList = stickerList;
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


    /**
     * Takes the sticker out of the list, deletes its file on disk, tells the content provider to
     * refresh through the resolver, then rebinds every row. The result of delete is only printed,
     * and the row goes away either way.
     */
    private void removeAt(Context ctx, Sticker sticker) {
        System.out.println("StickerPreviewAdapter.removeAt FALTANDO EXCLUIR O ARQUIVO FISICAMENTE");
        stickerList.remove(sticker);
        File file = new File(sticker.getAbsolutePath());
        boolean deleted = file.delete();
        StickerContentProvider.forceUpdate(ctx.getContentResolver());
        System.out.println("StickerPreviewAdapter.removeAt deletou ? " + deleted);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final StickerPreviewViewHolder stickerPreviewViewHolder, int i) {
        final Sticker sticker = stickerList.get(i);

        // Holders are reused across positions, so the checkbox state is restored from the sticker
        // on every bind, with the previous sticker's listener taken off first.
        stickerPreviewViewHolder.checkBox.setOnCheckedChangeListener(null);
        // The checked state is restored in both branches; only the visibility depends on the
        // selection mode.
        if(isSelectionEnabled()) {
            stickerPreviewViewHolder.checkBox.setVisibility(View.VISIBLE);
            stickerPreviewViewHolder.checkBox.setChecked(sticker.isSelected());
        }else{
            stickerPreviewViewHolder.checkBox.setVisibility(View.GONE);
            stickerPreviewViewHolder.checkBox.setChecked(sticker.isSelected());
        }
        // Attached after setChecked so that restoring the state does not write back into the
        // sticker; each later change does.
        stickerPreviewViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                System.out.println("AllStickersPreviewAdapter.onCheckedChanged update check");
                sticker.setSelected(isChecked);
            }
        });

        // Pack identifier plus image file name form this sticker's provider URI.
        Uri fileUri = getStickerAssetUri(sticker.getPackIdentifier(), sticker.getImageFileName());

        Glide.with(stickerPreviewViewHolder.stickerPreviewView.getContext())
                .load(fileUri)
                .into(stickerPreviewViewHolder.stickerPreviewView);
        // Tapping the image flips the checkbox, which fires the listener above and so updates the
        // sticker. This works even while the checkbox is hidden.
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
        return stickerList.size();
    }

    /**
     * Walks the whole list and returns the image file names of selected stickers in list order.
     * When nothing is selected the list is empty, not null.
     */
    public List<String> getSelectedFiles() {
        List<String> items = new ArrayList<>();
        for(int i = 0, size = stickerList.size(); i < size; i++) {
            Sticker image = stickerList.get(i);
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
     * Does not notify the adapter, so rows keep their current checkbox visibility until they are
     * rebound.
     */
    public void setSelectionEnabled(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
    }
}
