package com.dalneren.photo.sticker.creator.wastickerapps.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dalneren.photo.sticker.creator.wastickerapps.activity.EditionActivity;
import com.dalneren.photo.sticker.creator.wastickerapps.R;
import app.core.EmojiItem;

import java.util.List;

/**
 * Emoji picker list. A tap closes the dialog and adds the emoji's string to the editor.
 */
public class EmojiRecyclerViewAdapter extends RecyclerView.Adapter<EmojiViewHolder> {

    private List<EmojiItem> lista;
    private EditionActivity ac;
    private AlertDialog rootDialog;

    public EmojiRecyclerViewAdapter(EditionActivity ac,List<EmojiItem> lista, final AlertDialog rootDialog) {
        this.ac = ac;
        this.lista = lista;
        this.rootDialog = rootDialog;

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
        final EmojiItem currentEmoji = lista.get(position);
        holder.textView.setText(currentEmoji.emoji);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootDialog.dismiss();
                ac.addEmojiLayer(currentEmoji.emoji);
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
