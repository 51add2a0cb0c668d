/*
 * Shows sticker templates as tiles with a thumbnail and a name, and lets the user open or delete
 * them. Each StickerFilePair is either file-backed (file plus optional thumb) or MediaStore-backed
 * (filePath, uri). Tapping a thumbnail passes the item to the ItemClickListener. Long-pressing
 * opens a confirmation dialog; on confirm, the template, the bitmaps its layers point to and its
 * webp thumbnail are deleted, and the row is removed from the list. For MediaStore items, the
 * thumbnail is found by querying Pictures/StickerTemplates/ for a webp with the template's base
 * name.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.gallery;

import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ImageSaver;
import app.drawing.DrawableSticker;
import app.drawing.Layer;

import com.bumptech.glide.Glide;
import com.dalneren.photo.sticker.creator.wastickerapps.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class StickerGalleryAdapter extends RecyclerView.Adapter<StickerGalleryAdapter.StickerViewHolder> {
    /**
     * The caller's list is stored as given, so deletions here also shrink that list; positions
     * passed around in this class index into it.
     */
    private final List<StickerFilePair> items;
    private final ItemClickListener listener;

    interface ItemClickListener {
        void onStickerClick(StickerFilePair item);
    }

    public StickerGalleryAdapter(final List<StickerFilePair> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * The position comes from the long-click lambda, so it is the position the row had when it was
     * last bound.
     */
    private void showDeleteConfirmation(Context context, StickerFilePair sticker, int position) {
        Resources resources = context.getResources();
        final AlertDialog alert = new AlertDialog.Builder(context, R.style.AppPopup).create();
        alert.setMessage(resources.getString(R.string.dialog_confirm_delete_text));
        alert.setCancelable(true);

        DialogInterface.OnClickListener onNegativeButtonClick = (DialogInterface dialog, int which) -> {
            dialog.dismiss();
        };

        // The deletion path depends on which kind of pair this is, and file takes priority over
        // uri; if both are null, nothing is deleted from storage but the row is still removed.
        DialogInterface.OnClickListener onPositiveButtonClick =  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (sticker != null) {
                    if(sticker.file != null) { // sistemas operativos menores a api 29
                        deleteStickerFiles();
                    }else if(sticker.uri != null) { // desde api 29 en adelante
                        deleteMediaStoreEntries();
                    }
                    // Removing from the list before notifying keeps getItemCount consistent with
                    // the notification; the range change rebinds the rows after the removed one so
                    // their long-click lambdas capture their new positions.
                    items.remove(position);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, items.size());
                }
                dialog.dismiss();
            }

            // The template is read before anything is deleted, because its layers name the bitmaps
            // to remove; the template itself goes last. Any Throwable stops the remaining
            // deletions and is only printed, and the caller still removes the row.
            private void deleteMediaStoreEntries() {
                try {
                    ArrayList<DrawableSticker> layers = ImageSaver.readTemplateFromUri(context.getContentResolver(), sticker.uri).layers;
                    if (layers != null) {
                        for (DrawableSticker layer : layers) {
                            // Only layers whose getType() returns 2 are cast to Layer and have a
                            // bitmap looked up; all other layers are skipped.
                            if (layer.getType() == 2) {
                                Uri bitmapUri = ((Layer) layer).findContentUri(context.getContentResolver());
                                if (bitmapUri != null) {
                                    context.getContentResolver().delete(bitmapUri, null, null);
                                }
                            }
                        }
                    }
                    // The thumbnail is matched by display name, so a webp sharing the base name in
                    // Pictures/StickerTemplates/ is what gets deleted.
                    Uri thumbUri = findWebpUri(context, sticker);
                    if (thumbUri != null) {
                        context.getContentResolver().delete(thumbUri, null, null);
                    }
                    context.getContentResolver().delete(sticker.uri, null, null);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // Works only when the template file still exists: it reads the template by path,
            // deletes each layer's bitmap file and then the template. A FileNotFoundException
            // while reading skips the bitmap deletions, but the template file is still deleted.
            private void deleteStickerFiles() {
                if (sticker.file.exists()) {
                    try {
                        ArrayList<DrawableSticker> layers = ImageSaver.readTemplate(sticker.file.getAbsolutePath()).layers;
                        if (layers != null) {
                            for (DrawableSticker layer : layers) {
                                if (layer.getType() == 2) {
                                    String bitmapPath = ((Layer) layer).getPath();
                                    if (bitmapPath != null) {
                                        System.out.println("StickerTemplateActivityFolder.StickerGalleryAdapter.onClick apagando bitmap " + bitmapPath);
                                        File imageFile = new File(bitmapPath);
                                        imageFile.delete();
                                    }
                                }
                            }
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    sticker.file.delete();
                }
                // The thumbnail is checked separately, so it is removed even when the template
                // file was already gone.
                if (sticker.thumb != null && sticker.thumb.exists()) {
                    sticker.thumb.delete();
                }
            }
        };

        String label = resources.getString(R.string.delete);
        alert.setButton(AlertDialog.BUTTON_POSITIVE, label, onPositiveButtonClick);
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, resources.getString(android.R.string.cancel), onNegativeButtonClick);
        alert.show();
    }

    /**
     * Lists every entry whose RELATIVE_PATH is exactly Pictures/StickerTemplates/ and scans
     * display names in order. It returns a content URI built from the _ID of the first exact,
     * case-sensitive match. It returns null when nothing matches or any error occurs; the finally
     * block closes the cursor even on the early return.
     */
    private Uri findMediaUriByName(Context context, String fileName) {
        Cursor cursor = null;
        try {
            Uri collection = MediaStore.Files.getContentUri("external");
            String[] queryArgs = new String[] { Environment.DIRECTORY_PICTURES + "/StickerTemplates/"};
            String selection = MediaStore.Files.FileColumns.RELATIVE_PATH + "=?";
            cursor = context.getContentResolver().query(collection, null, selection, queryArgs,null);
            if(cursor != null && cursor.getCount() > 0) {
                while ( cursor.moveToNext() ) {
                    String dispName = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME));
                    if(dispName.equals(fileName)) {
                        long fileId = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                        return ContentUris.withAppendedId(collection, fileId);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private Uri findWebpUri(Context context, StickerFilePair sticker) {
        // Example: "cat.sticker" or "cat.txt" becomes "cat.webp". Both replace calls remove every
        // occurrence, not only a trailing extension.
        String nameWebp = sticker.fileName.replace(".txt", "").replace(".sticker", "") + ".webp";
        return findMediaUriByName(context, nameWebp);
    }

    private boolean onStickerLongClick(StickerFilePair sticker, int position, View view) {
        showDeleteConfirmation(view.getContext(), sticker, position);
        // Consumed, so lifting the finger does not also click and open the sticker.
        return true;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        StickerFilePair sticker = items.get(position);
        // Thumbnail source, in order: the thumb file, then a MediaStore webp lookup (one query per
        // bind), and the broken-image drawable only when the pair has neither a thumb nor a uri.
        if (sticker.thumb != null) {
            Glide.with(holder.itemView.getContext())
                    .load(sticker.thumb)
                    .fitCenter()
                    .into(holder.thumbnail);
        } else {
            if (sticker.uri != null) {
                Uri fileUri = findWebpUri(holder.itemView.getContext(), sticker);
                if (fileUri != null) {
                    Glide.with(holder.itemView.getContext())
                            .load(fileUri)
                            .fitCenter()
                            .into(holder.thumbnail);
                }
            }else{
                Glide.with(holder.itemView.getContext())
                        .load(R.drawable.ic_broken_image)
                        .fitCenter()
                        .into(holder.thumbnail);
            }
        }
        holder.thumbnail.setLongClickable(true);
        // Both the sticker and the position are captured from this bind and are used by the delete
        // dialog.
        holder.thumbnail.setOnLongClickListener((view) -> onStickerLongClick(sticker, position, view));
        // File-backed rows show the full file name with its extension. MediaStore rows show the
        // last segment of filePath with ".txt" removed. If neither is set, the label is not
        // touched.
        if (sticker.file != null) {
            holder.nameLabel.setText(sticker.file.getName());
        } else {
            if (sticker.filePath != null) {
                String stickerName = new File(sticker.filePath).getName();
                stickerName = stickerName.replace(".txt", "");
                holder.nameLabel.setText(stickerName);
            }
        }
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View contactView = inflater.inflate(R.layout.gallery_sticker_thumb, parent, false);
        StickerViewHolder viewHolder = new StickerViewHolder(contactView);
        return viewHolder;
    }

    /**
     * Only the thumbnail is clickable; nameLabel and rootLayout get no listeners here.
     */
    protected class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView thumbnail;
        public TextView nameLabel;
        public View rootLayout;
        public StickerViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(R.id.imgThumb);
            this.nameLabel = itemView.findViewById(R.id.stickerName);
            this.rootLayout = itemView.findViewById(R.id.rootLayout);
            this.thumbnail.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Unlike the long-click path, the position is read when the click happens, so it
            // reflects any deletions since the bind.
            StickerFilePair sticker = items.get(getBindingAdapterPosition());
            listener.onStickerClick(sticker);
        }
    }
}
