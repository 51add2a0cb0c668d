/*
 * Shows a grid of stickers in a RecyclerView and pads it with placeholder entries so the grid
 * always has empty slots. Each real sticker is loaded with Glide from its file path or content
 * URI, and a tap reports it through StickerActionListener. A long press opens a delete dialog;
 * confirming it removes the sticker from the list, deletes its file or content entry and drops it
 * from its pack through StickerStorage. Placeholders report taps through onAddClick. The adapter
 * owns a copy of the caller's list, so removals change only its own items.
 */
package app.models;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.StickerContentProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.core.StickerStorage;
import model.Sticker;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder>
{

    /**
     * Own copy of the stickers followed by placeholders. removeSticker shrinks it and adds no
     * placeholder back, so the count drops by one per deletion.
     */
    private final List<Sticker> items;
    private final Context context;
    private final StickerActionListener listener;
    /**
     * True when three or fewer real stickers were passed in; it picks which placeholder image the
     * empty slots show.
     */
    private final boolean isSmall;
    
    /**
     * Callbacks for a tap on a real sticker and for a tap on an empty slot.
     */
    public interface StickerActionListener
    {
        void onStickerClick(Sticker sticker);
        void onAddClick();
    }

    public StickerAdapter(Context context, List<Sticker> stickers, StickerActionListener listener)
    {
        this.context = context;
        this.items = new ArrayList<>(stickers);
        this.listener = listener;
        isSmall = stickers.size() <= 3;
        
        // Completa a lista com itens vazios (pelo menos 15 itens)
        if (stickers.size() >= 15)
        {
            // From fifteen stickers up, exactly three placeholders are appended: 20 stickers give
            // 23 items.
            int count = stickers.size();
            while (items.size() < count + 3)
            {
                items.add(new Sticker(""));
            }
        }
        else
        {
            // Below fifteen stickers the list is filled up to fifteen: 4 stickers get 11
            // placeholders.
            while (items.size() < 15)
            {
                items.add(new Sticker(""));
            }
        }
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        Sticker sticker = items.get(position);

        // The path is checked first, so a sticker with both a path and a URI is loaded from the
        // path. Click listeners are set on every bind because recycled holders still carry those
        // of the item they showed before.
        if (sticker.getPath() != null)
        {
            Glide.with(holder.image.getContext())
                    .load(sticker.getPath())
                    .fitCenter()
                    .into(holder.image);

            holder.itemView.setOnClickListener(view -> {
                listener.onStickerClick(sticker);
            });
            
            setLongClick(holder, sticker);
        }
        else if (sticker.getUri() != null)
        {
            Glide.with(holder.image.getContext())
                    .load(sticker.getUri())
                    .fitCenter()
                    .into(holder.image);

            holder.itemView.setOnClickListener(view -> {
                listener.onStickerClick(sticker);
            });
            
            setLongClick(holder, sticker);
        }
        else
        {
            // Items with neither a path nor a URI get a placeholder image and call onAddClick. The
            // long-click listener of a sticker the recycled holder showed before is cleared.
            if(isSmall)
            {
                // Skin claro
                holder.image.setImageResource(R.drawable.ic_sticker_empty);
            }
            else
            {
                // Skin escuro
                holder.image.setImageResource(R.drawable.ic_sticker_placeholder);
            }
            holder.container.setBackgroundColor(Color.TRANSPARENT);
            holder.itemView.setOnClickListener(view -> {
                listener.onAddClick();
            });
            holder.itemView.setOnLongClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    
    // ADICIONA CLIQUE LONGO P/ DELETAR O ITEM
    private void setLongClick(StickerViewHolder holder, Sticker sticker)
    {
        // Stickers failing isValid show an alert instead of the delete dialog. Returning true
        // consumes the long-click, so no click follows when the finger lifts.
        holder.itemView.setOnLongClickListener(view -> {
            System.out.println("StickerPreviewAdapter.onLongClick CLIQUE LONGO");
            
            boolean minimal = sticker.isValid();
            if(minimal == false)
            {
                showAlert(holder.itemView.getContext(), holder.itemView.getContext().getString(R.string.minimal_required), holder.itemView.getContext().getString(R.string.cant_remove));
            }
            else
            {
                Context context = holder.itemView.getContext();
                showDeleteDialog(context, sticker);
                
                
            }
            return true;
        });
    }
    /**
     * The dialog is created first and then given its message and buttons directly. It can be
     * dismissed with back or an outside touch, which deletes nothing.
     */
    private void showDeleteDialog(Context context, Sticker sticker) {
        Resources res = context.getResources();
        
        AlertDialog alerta;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppPopup);
        
        alerta = builder.create();
        alerta.setMessage(res.getString(R.string.dialog_confirm_delete_text));
        alerta.setCancelable(true);
        alerta.setButton(DialogInterface.BUTTON_POSITIVE, res.getString(R.string.delete), (dialog, which) ->
                onDeleteConfirmed(context, sticker, dialog, which)
        );
        alerta.setButton(DialogInterface.BUTTON_NEGATIVE, res.getString(android.R.string.cancel), (dialog, which) -> {
            System.out.println("ActivityEdition.deleteCurrentLayer() CANCEL");
            dialog.dismiss();
        });
        alerta.show();
    }
    /**
     * Closes the dialog before removing the sticker from the adapter and from storage.
     */
    private void onDeleteConfirmed(Context context, Sticker sticker, DialogInterface dialog, int which) {
            System.out.println("ActivityEdition.deleteCurrentLayer() REMOVER LAYER");
            dialog.dismiss();
            removeSticker(context, sticker);
    }

    /**
     * Removes the first item equal to the sticker, then deletes its storage. A path sticker loses
     * its file, the content provider is told to refresh, and the path, parsed as a Uri, is dropped
     * from its pack. A URI sticker is deleted through the ContentResolver and then dropped from
     * its pack. The result of File.delete is ignored. notifyDataSetChanged rebinds every row,
     * since all positions after the removed item shift.
     */
    private void removeSticker(Context context, Sticker sticker)
    {
        items.remove(sticker);
        
        if(sticker.getPath() != null)
        {
            // Remove do armazem  interno
            new File(sticker.getPath()).delete();
            
            // Atualiza o content provider
            StickerContentProvider.forceUpdate(context.getContentResolver());
            
            // Remove da lista de stickers
            Uri uri = Uri.parse(sticker.getPath());
            StickerStorage.removeStickerFromPack(context, sticker.getPackName(), uri);
        }
        else if(sticker.getUri() != null)
        {
            // Remove do armazem publico
            context.getContentResolver().delete(sticker.getUri(), null, null);
            
            // Remove da lista de stickers
            StickerStorage.removeStickerFromPack(context, sticker.getPackName(), sticker.getUri());
        }
    
        // Atualiza a pagina
        notifyDataSetChanged();
    }
    /**
     * Not cancelable, so the user must press OK. The button handler does nothing because the
     * dialog closes itself on a button press.
     */
    private void showAlert(Context context, String title, String text)
    {
        AlertDialog.Builder builder   = new AlertDialog.Builder(context,R.style.AppPopup);
        builder.setMessage(text);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, (dialog, id) -> {
        
        });
        AlertDialog alerta = builder.create();
        alerta.show();
    }
    
    
    /**
     * Looks up the image and its card container once per inflated view, so later binds don't
     * search the layout again.
     */
    static class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        CardView container;

        public StickerViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.stickerImage);
            container = itemView.findViewById(R.id.stickerImageContainer);
        }
    }
}
