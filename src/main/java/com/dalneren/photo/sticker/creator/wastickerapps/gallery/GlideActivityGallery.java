/*
 * Lists every folder that holds MediaStore images as a two-column grid of cover thumbnails with
 * folder names, and opens GlideActivityFolder for the folder tapped. onCreate gates everything on
 * PermissionHelper's storage check. A grant runs setupGallery, which sets columnWidth, queries the
 * folders and wires the adapter to openFolder through FolderSelectListener. A denial shows a
 * dialog whose dismissal finishes as cancelled. onPickResult relays the folder screen's outcome:
 * an image or a cancel is passed on and this screen finishes, while code 35 or any other result
 * keeps it open so another folder can be chosen.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.gallery;

import app.core.PermissionHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalneren.photo.sticker.creator.wastickerapps.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlideActivityGallery extends AppCompatActivity {

    /**
     * Cell size in pixels. It stays null until setupGallery runs, and ImageViewHolder unboxes it,
     * so holders must not exist before then.
     */
    private Float columnWidth = null;

    /**
     * Registered as a field initialiser because registerForActivityResult must be called before
     * the activity is started. Results arrive in onPickResult.
     */
    private final ActivityResultLauncher<Intent> folderLauncher = GlideActivityGallery.this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPickResult);

    /**
     * Lets the adapter hand a tapped folder back to the activity. setupGallery supplies openFolder
     * as the implementation.
     */
    interface FolderSelectListener {
        void onFolderSelected(GalleryItem folder);
    }

    private void setupGallery() {
        if (getIntent().hasExtra("title")) {
            // The caller may set the screen title through the "title" extra. Without it the
            // default title stays.
            setTitle(getIntent().getStringExtra("title"));
        }
        List<GalleryItem> folders = listFolders();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Force columns to be only two (not adaptative)
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Half the screen width minus 4dp, so 1080 px at density 2.625 gives 529.5.
        columnWidth = ((float) displayMetrics.widthPixels / 2 - dpToPx(4));

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        GalleryAdapter adapter = new GalleryAdapter(this, folders, this::openFolder);
        recyclerView.setAdapter(adapter);
    }

    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.failed_permission_msg));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok_action), null);
        builder.setOnDismissListener(dialog -> onDialogDismissed(dialog));
        builder.show();
    }

    /*************************************************
     *** INTERACTION
     **/

    private void openFolder(GalleryItem folder) {
        // The folder screen compares each image's parent directory against the absolute path, so
        // it must be the same absolute form used here.
        Intent intent = new Intent(this, GlideActivityFolder.class)
                .putExtra("title", folder.path.getName())
                .putExtra("absolutePath", folder.path.getAbsolutePath());

        folderLauncher.launch(intent);
    }

    private void onPickResult(ActivityResult result) {
        // RESULT_OK with null data does not match this branch. It falls to the last branch, so the
        // gallery stays open.
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            System.out.println("GalleryActivity.onActivityResult() ok com data");
            System.out.println("GalleryActivity.onActivityResult() finish");
            setResult(RESULT_OK, result.getData());
        } else if (result.getResultCode() == RESULT_CANCELED) {
            System.out.println("GalleryActivity.onActivityResult() cancelado");
            setResult(RESULT_CANCELED);
        } else if (result.getResultCode() == 35) {
            System.out.println("GalleryActivity.onActivityResult() apenas voltou");
            return;
        } else {
            System.out.println("GalleryActivity.onActivityResult() voltou sem resultado");
            return;
        }
        // Reached only from the first two branches, after the result has been set for this
        // activity's own caller.
        finish();
    }

    private void onDialogDismissed(DialogInterface dialog) {
        System.out.println("ActivityGallery.onDismiss");
        // Finishing as cancelled avoids leaving an empty gallery open when permission is refused.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /*************************************************
     *** UTILITIES
     **/

    public float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public List<GalleryItem> listFolders() {
        List<GalleryItem> result = new ArrayList<>();
        Map<String, GalleryItem> map = new HashMap<>();

        Uri colUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // The query is sorted by DATE_TAKEN newest first, so the first row seen for a folder is
        // its most recent image, which becomes that folder's cover.
        Cursor cursor = getApplicationContext().getContentResolver().query(colUri, projection, null, null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");

        if (cursor != null) {
            // getColumnIndexOrThrow fails at once if either projected column is absent, rather
            // than reading a bad index.
            int indexData = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int indexBucket = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

            while (cursor.moveToNext()) {
                String pathColumnData = cursor.getString(indexData);
                File file = new File(pathColumnData);
                File folder = file.getParentFile();
                System.out.println("GlideActivityFolder.listFolders Column : " + pathColumnData);
                System.out.println("GlideActivityFolder.listFolders Folder : " + cursor.getString(indexBucket));
                System.out.println("GlideActivityGallery.listFolders folder absolute: " + folder.getAbsolutePath());

                // Keyed by the parent folder's absolute path, so each folder appears once. A row
                // whose file no longer exists does not claim the folder, which lets a later
                // existing image become its cover.
                if (!map.containsKey(folder.getAbsolutePath())) {
                    if (file.exists()) {
                        GalleryItem folderObj = new GalleryItem(folder, new File(pathColumnData));
                        map.put(folder.getAbsolutePath(), folderObj);
                    }
                }
            }
            cursor.close();
        }

        // Folder order follows HashMap iteration, not the date order of the query.
        for (String name : map.keySet()) {
            result.add(map.get(name));
        }
        return result;
    }

    /*************************************************
     *** ANDROID LIFECYCLE
     **/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        PermissionHelper.getInstance().ensureStoragePermission(this, new PermissionHelper.PermissionCallback() {

            @Override
            public void onGranted() {
                setupGallery();
            }

            @Override
            public void onDenied() {
                showPermissionDialog();
            }

        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The default back handling finishes with the current result, which is RESULT_CANCELED
            // unless a result was set earlier.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    /*************************************************
     *** GALLERY ADAPTER
     **/

    private class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ImageViewHolder> {

        private final List<GalleryItem> folders;
        private final Context context;
        private final GlideActivityGallery.FolderSelectListener listener;

        public class ImageViewHolder extends RecyclerView.ViewHolder {

            public ImageView thumbnail;
            public View frame;
            public TextView nameView;

            public ImageViewHolder(View view) {
                super(view);
                thumbnail = view.findViewById(R.id.thumb);
                frame = view.findViewById(R.id.frame);
                nameView = view.findViewById(R.id.folder_name);
                // The frame height equals the column width, which makes each cell roughly square.
                frame.getLayoutParams().height = columnWidth.intValue();
            }

        }

        public GalleryAdapter(Context context, List<GalleryItem> folders, GlideActivityGallery.FolderSelectListener listener) {
            this.context = context;
            this.folders = folders;
            this.listener = listener;
        }

        @Override
        public GalleryAdapter.ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item_layout, parent, false);
            return new ImageViewHolder(itemView);
        }

        @SuppressLint("CheckResult")
        @Override
        public void onBindViewHolder(GalleryAdapter.ImageViewHolder holder, int position) {
            GalleryItem folder = folders.get(position);
            // Loads the folder's cover image, centre-cropped into the thumbnail, while the label
            // below shows only the folder's last path segment.
            Glide.with(context).load(folder.firstBitmap).centerCrop().into(holder.thumbnail);
            System.out.println("ImageGalleryAdapter.onBindViewHolder fileName : " + folder.path.getAbsolutePath());
            holder.nameView.setText(folder.path.getName());
            // The click handler is set on every bind, so a recycled holder always reports the
            // folder it currently shows.
            holder.thumbnail.setOnClickListener(view -> onFolderClicked(folder, view));
        }

        private void onFolderClicked(GalleryItem folder, View view) {
            // Forwards the tap to the listener, which is openFolder in this activity, so it starts
            // the folder screen.
            listener.onFolderSelected(folder);
        }

        @Override
        public int getItemCount() {
            return folders.size();
        }

    }

}
