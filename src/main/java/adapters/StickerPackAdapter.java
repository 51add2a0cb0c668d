package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalneren.photo.sticker.creator.wastickerapps.R;

import java.util.List;

import model.Sticker;
import model.StickerPack;

/**
 * The packs of the main screen: each row shows the pack's first sticker (a placeholder while it has
 * only the three bundled ones) and its name; a tap hands the pack id to the listener.
 */
public class StickerPackAdapter extends RecyclerView.Adapter<StickerPackAdapter.PackViewHolder> {

    private final Activity activity;
    private List<StickerPack> items;
    private final OnPackClickListener listener;

    public interface OnPackClickListener {
        void onPackClick(String packId);
    }

    public StickerPackAdapter(Activity activity, List<StickerPack> items, OnPackClickListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Shows these packs instead, e.g. the result of a search.
     */
    public void setItems(List<StickerPack> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public PackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(android.R.layout.activity_list_item, parent, false);
        return new PackViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PackViewHolder holder, int position) {
        StickerPack pack = items.get(position);
        holder.name.setText(pack.getName());
        if (pack.getStickers().size() > 3) {
            Sticker cover = pack.getStickers().get(0);
            if (cover.getImagePath() != null) {
                Glide.with(activity).load(cover.getImagePath()).into(holder.cover);
            } else {
                Glide.with(activity).load(cover.getImageUri()).into(holder.cover);
            }
        } else {
            holder.cover.setImageResource(R.drawable.ic_sticker_empty);
        }
        holder.itemView.setOnClickListener(v -> listener.onPackClick(pack.getIdentifier()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class PackViewHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;

        PackViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(android.R.id.icon);
            name = itemView.findViewById(android.R.id.text1);
        }
    }
}
