/*
 * Shows a list of sticker packs in a RecyclerView, one row per pack with its name, and hands the
 * tapped pack to the listener the caller supplies. The list is kept by reference, so the adapter
 * shows whatever the caller's list holds when rows are bound.
 */
package models;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalneren.photo.sticker.creator.wastickerapps.R;

import java.util.List;

import model.StickerPack;

/**
 * Rows of the "choose a pack" dialog: one pack name each; a tap hands the pack to the listener.
 */
public class PackChooserAdapter extends RecyclerView.Adapter<PackChooserAdapter.PackViewHolder> {

    private final List<StickerPack> packs;
    private final OnPackChosenListener listener;

    public interface OnPackChosenListener {
        void onPackChosen(StickerPack pack);
    }

    public PackChooserAdapter(List<StickerPack> packs, OnPackChosenListener listener) {
        this.packs = packs;
        this.listener = listener;
    }

    @Override
    public PackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView attach the row itself, while the parent
        // still supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker_pack, parent, false);
        return new PackViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PackViewHolder holder, int position) {
        StickerPack pack = packs.get(position);
        holder.name.setText(pack.getName());
        // The lambda captures this position's pack, so a recycled holder gets a fresh listener for
        // its new pack on every bind.
        holder.itemView.setOnClickListener(v -> listener.onPackChosen(pack));
    }

    @Override
    public int getItemCount() {
        return packs.size();
    }

    static class PackViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        PackViewHolder(View itemView) {
            super(itemView);
            // If item_sticker_pack lacks packTitle, name is null and setText in onBindViewHolder
            // throws.
            name = itemView.findViewById(R.id.packTitle);
        }
    }
}
