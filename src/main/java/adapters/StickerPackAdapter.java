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
 * only the three bundled ones), its name and its sticker count; a tap hands the pack id to the
 * listener.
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
        View view = LayoutInflater.from(activity).inflate(R.layout.item_sticker_pack, parent, false);
        return new PackViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PackViewHolder holder, int position) {
        StickerPack pack = items.get(position);
        holder.name.setText(pack.getName());
        // The three bundled stickers are not counted, as on the pack screen.
        holder.count.setText(activity.getString(R.string.sticker, pack.getStickers().size() - 3));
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
        final TextView count;

        PackViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.packImage);
            name = itemView.findViewById(R.id.packTitle);
            count = itemView.findViewById(R.id.packSubtitle);
        }
    }
}
