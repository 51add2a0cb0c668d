/*
 * Shows the stickers of one pack, with each image loaded by Glide from a content URI served by the
 * app's sticker provider. A long press on a bundled sticker only shows an explanation. A long
 * press on a file the user added asks for confirmation and then deletes it. Deleting takes the
 * sticker out of the in-memory pack, deletes its file or media store entry, drops it from the
 * stored pack, asks StickerContentProvider to refresh and re-binds every item. Item count and
 * binding both read the pack's live list, so the removal shows once notifyDataSetChanged runs.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.StickerContentProvider;
import app.core.StickerStorage;
import model.Sticker;
import model.StickerPack;

import java.io.File;

/**
 * Adapter used to show preview of stickers
 *
 */
public class StickerPreviewAdapter extends RecyclerView.Adapter<StickerPreviewViewHolder> {

    private final LayoutInflater layoutInflater;

    /**
     * Its sticker list is both the data source and the list that removeAt mutates.
     */
    private StickerPack stickerPack;

    public StickerPreviewAdapter(final LayoutInflater layoutInflater, final StickerPack stickerPack) {
        this.layoutInflater = layoutInflater;
        this.stickerPack = stickerPack;
    }


    @Override
    public StickerPreviewViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        View itemView = layoutInflater.inflate(R.layout.sticker_image, viewGroup, false);
        return new StickerPreviewViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final StickerPreviewViewHolder stickerPreviewViewHolder, final int position) {
        // The position indexes the same list whose size getItemCount reports.
        final Sticker sticker = stickerPack.getStickers().get(position);
        Uri stickerUri = getStickerAssetUri(sticker.getPackIdentifier(), sticker.getImageFileName());
        Glide.with(stickerPreviewViewHolder.stickerPreviewView.getContext()).load(stickerUri).into(stickerPreviewViewHolder.stickerPreviewView);
        // The listener is set again on every bind because holders are recycled; this keeps the
        // captured sticker matching the shown one.
        stickerPreviewViewHolder.stickerPreviewView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                System.out.println("StickerPreviewAdapter.onLongClick CLIQUE LONGO");
                Context ctx = stickerPreviewViewHolder.stickerPreviewView.getContext();
                // Stickers that are not external files are part of the pack's required minimum, so
                // only a message is shown.
                if (!sticker.isExternalFile()) {
                    String mensagem = ctx.getString(R.string.cant_remove);
                    showMessageDialog(ctx, ctx.getString(R.string.minimal_required), mensagem);
                } else {
                    confirmDelete(ctx, sticker);
                }
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
    }

    /**
     * The dialog cannot be cancelled; the OK button only closes it.
     */
    private void showMessageDialog(Context ctx, String title, String message) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(ctx, R.style.AppPopup);
        builder1.setMessage(message);
        builder1.setTitle(title);
        builder1.setCancelable(false);
        builder1.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder1.show();
    }

    /**
     * Asks for confirmation before deleting the sticker
     */
    private void confirmDelete(final Context ctx, final Sticker sticker) {
        Resources ctxRes = ctx.getResources();
        // Back or outside touch cancels the dialog; only the positive button removes the sticker.
        AlertDialog d = new AlertDialog.Builder(ctx, R.style.AppPopup).create();
        d.setMessage(ctxRes.getString(R.string.dialog_confirm_delete_text));
        d.setCancelable(true);
        d.setButton(DialogInterface.BUTTON_POSITIVE, ctxRes.getString(R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                System.out.println("ActivityEdition.deleteCurrentLayer() REMOVER LAYER");
                dialogInterface.dismiss();
                removeAt(ctx, sticker);
            }
        });
        d.setButton(DialogInterface.BUTTON_NEGATIVE, ctxRes.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                System.out.println("ActivityEdition.deleteCurrentLayer() CANCEL");
                dialogInterface.dismiss();
            }
        });
        d.show();
    }

    private void removeAt(Context ctx, Sticker sticker) {
        System.out.println("StickerPreviewAdapter.removeAt FALTANDO EXCLUIR O ARQUIVO FISICAMENTE");
        // Removes the first equal element, so the list is already shorter when the adapter is
        // refreshed below.
        stickerPack.getStickers().remove(sticker);
        // A sticker saved from Android Q on has no file path, only its media store uri.
        boolean deleted = sticker.getAbsolutePath() != null ? new File(sticker.getAbsolutePath()).delete()
                : ctx.getContentResolver().delete(sticker.getUri(), null, null) > 0;
        // Its pack no longer lists it, so it is neither shared nor offered again.
        if (sticker.getUri() != null) StickerStorage.removeStickerFromPack(ctx, sticker.getPackIdentifier(), sticker.getUri());

        // Runs after the pack has dropped the sticker, so the provider refreshes from the updated
        // data.
        StickerContentProvider.forceUpdate(ctx.getContentResolver());

        System.out.println("StickerPreviewAdapter.removeAt deletou ? " + deleted);

        // The whole list is refreshed because the removed item's position is not tracked.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return stickerPack.getStickers().size();
    }

    public static Uri getStickerAssetUri(String stickerPackIdentifier, String stickerName) {
        return new Uri.Builder()
                .scheme("content")
                .authority("com.dalneren.photo.sticker.creator.wastickerapps.stickercontentprovider")
                .appendPath("stickers_asset")
                .appendPath(stickerPackIdentifier)
                .appendPath(stickerName)
                .build();
    }
}
