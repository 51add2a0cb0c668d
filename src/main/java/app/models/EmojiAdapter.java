/*
 * Shows each EmojiItem's emoji string in a TextView row and gives every row its own click
 * listener. The list and listener are fixed in the constructor. RecyclerView binds only positions
 * below getItemCount, so a null list produces no rows and is never read.
 */
package app.models;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.view.EmojiViewHolder;
import app.core.EmojiItem;

import java.util.List;

/**
 * Emoji picker list. A tap hands the emoji's string to the listener.
 */
public class EmojiAdapter extends RecyclerView.Adapter<EmojiViewHolder> {

    public interface OnEmojiClickListener {
        void onEmojiClick(String emoji);
    }

    private List<EmojiItem> lista;
    private OnEmojiClickListener listener;

    public EmojiAdapter(List<EmojiItem> lista, OnEmojiClickListener listener) {
        this.lista = lista;
        this.listener = listener;

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if(lista==null){
            return 0;
        }else {
            return lista.size();
        }
    }


    @Override
    public void onBindViewHolder(EmojiViewHolder holder, int position) {
        // The item is held in a final local so the click listener reports this row's emoji; a
        // recycled holder gets a new listener on every bind.
        final EmojiItem currentEmoji = lista.get(position);
        holder.textView.setText(currentEmoji.emoji);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no null check here, so the listener must be non-null whenever rows can
                // be tapped.
                listener.onEmojiClick(currentEmoji.emoji);
                // The code point is printed in hex; for example, an item whose unicode is 128512
                // prints 1f600.
                System.out.println("EmojiRecyclerViewAdapter.onClick ADICIONAR EMOJI " + Integer.toHexString(currentEmoji.unicode));
            }
        });

    }

    @Override
    public EmojiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's layout_ attributes from XML are not applied.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_emoji_item, null);
        TextView textView =  v.findViewById(R.id.txtEmoji);
        return new EmojiViewHolder(v,textView);
    }



}
