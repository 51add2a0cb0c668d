package app.models;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalneren.photo.sticker.creator.wastickerapps.R;

import java.util.List;

import app.core.EmojiItem;

/**
 * Grid of emoji; a tap hands the emoji's text to the listener.
 */
public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.EmojiHolder> {

    public interface OnEmojiClickListener {
        void onEmojiClick(String emoji);
    }

    private final List<EmojiItem> emojis;
    private final OnEmojiClickListener listener;

    public EmojiAdapter(List<EmojiItem> emojis, OnEmojiClickListener listener) {
        this.emojis = emojis;
        this.listener = listener;
    }

    @Override
    public EmojiHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_emoji_item, parent, false);
        return new EmojiHolder(v);
    }

    @Override
    public void onBindViewHolder(EmojiHolder holder, int position) {
        final String emoji = emojis.get(position).emoji;
        holder.textView.setText(emoji);
        holder.textView.setOnClickListener(v -> listener.onEmojiClick(emoji));
    }

    @Override
    public int getItemCount() {
        return emojis.size();
    }

    static class EmojiHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        EmojiHolder(View v) {
            super(v);
            textView = v.findViewById(R.id.txtEmoji);
        }
    }
}
