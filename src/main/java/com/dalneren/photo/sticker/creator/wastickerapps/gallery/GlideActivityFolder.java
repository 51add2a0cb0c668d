/*
 * Shows a two-column grid of the images that sit directly inside one folder, whose absolute path
 * arrives in the "absolutePath" intent extra, and returns the tapped image to the caller as a file
 * Uri with RESULT_OK. onCreate asks PermissionHelper for storage access first, and only a grant
 * runs populateGrid, which sets columnWidth before it builds the adapter whose view holders read
 * it. A denial shows a dialog that cannot be cancelled and whose dismissal finishes with
 * RESULT_CANCELED. Back and the up arrow finish with result code 35 instead.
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalneren.photo.sticker.creator.wastickerapps.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GlideActivityFolder extends AppCompatActivity {

    /**
     * Cell size in pixels. It stays null until populateGrid runs, and FolderViewHolder unboxes it,
     * so no holder may be created before then.
     */
    private Float columnWidth = null;

    private void returnToGallery() {
        // Result code 35 tells the gallery to stay open
        setResult(35);
        finish();
    }

    private void onDialogDismissed(DialogInterface dialog) {
        System.out.println("ActivityGallery.onDismiss");
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    private void populateGrid() {
        List<String> images = loadImagesFromFolder(getIntent().getStringExtra("absolutePath"));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Force columns to be only two (not adaptative)
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Half the screen width minus 4dp. For example, 1080 px at density 2.625 gives 540 - 10.5
        // = 529.5, which becomes 529 in the holders.
        columnWidth = ((float) displayMetrics.widthPixels / 2 - dpToPx(4));

        // Load the images into the RecycleView
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // The column count is fixed at two, matching the halving above.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        FolderAdapter adapter = new FolderAdapter(this, images);
        recyclerView.setAdapter(adapter);
    }

    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.failed_permission_msg));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok_action), null);
        // Tapping OK dismisses the dialog, so the activity closes as cancelled and is never left
        // with an empty grid.
        builder.setOnDismissListener(dialog -> onDialogDismissed(dialog));
        builder.show();
    }

    public float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public List<String> loadImagesFromFolder(String folderPath) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.MediaColumns.DATA};
        // Substring match on the stored path; the loop keeps only the images directly in folderPath.
        Cursor cursor = getContentResolver().query(uri, projection, MediaStore.Images.Media.DATA + " like ? ", new String[]{"%" + folderPath + "%"}, null);
        List<String> result = new ArrayList<>();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The index is looked up per row and refers to the single DATA column in the
                // projection.
                int column_index = cursor.getColumnIndex(projection[0]);
                String imgPath = cursor.getString(column_index);
                // The existence check drops rows whose file is gone. The parent comparison rejects
                // the extra LIKE hits: for folderPath /a/b, both /a/b/c/x.jpg (parent /a/b/c) and
                // /a/bc/y.jpg (parent /a/bc) match the pattern but fail here.
                if (new File(imgPath).exists() && folderPath.equals(new File(imgPath).getAbsoluteFile().getParent())) {
                    // The linear contains check keeps each path once even if the provider returns
                    // it in several rows.
                    if (!result.contains(imgPath)) {
                        result.add(imgPath);
                    }
                }
            }
            // The cursor is closed only when the query returned one, and a null cursor yields an
            // empty list.
            cursor.close();
        }
        return result;
    }

    /*
     ****************************
     *** Android lifecycle
     **/

    @Override
    public void onBackPressed() {
        // Routes back through returnToGallery so the caller sees code 35 rather than the default
        // cancelled result.
        returnToGallery();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        PermissionHelper.getInstance().ensureStoragePermission(this, new PermissionHelper.PermissionCallback() {

            @Override
            public void onGranted() {
                populateGrid();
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
            // The up arrow is treated exactly like back, so it also yields code 35.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    /*
     *****************************
     *** Gallery Adapter
     **/

    private class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

        private final List<String> folderImages;
        private final Context context;

        public class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public ImageView thumbnail;
            public View frame;

            public FolderViewHolder(View view) {
                super(view);
                thumbnail = view.findViewById(R.id.thumb);
                frame = view.findViewById(R.id.frame);
                // Sets the frame height to the column width so cells come out close to square,
                // since the grid gives each column about half the width.
                frame.getLayoutParams().height = columnWidth.intValue();
                thumbnail.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                System.out.println("MyViewHolder.onClick");
                // Maps the tapped holder back to its entry in folderImages, which is the list
                // passed to the adapter.
                int position = getAdapterPosition();
                String path = folderImages.get(position);
                Intent returnIntent = new Intent();
                // The chosen image is returned as a file Uri built from its path, not as a content
                // Uri.
                returnIntent.setData(Uri.fromFile(new File(path)));
                setResult(RESULT_OK, returnIntent);
                finish();
            }

        }

        public FolderAdapter(Context context, List<String> folderImages) {
            this.context = context;
            this.folderImages = folderImages;
        }

        @Override
        public FolderAdapter.FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_item_layout, parent, false);
            return new FolderViewHolder(itemView);
        }

        @SuppressLint("CheckResult")
        @Override
        public void onBindViewHolder(FolderViewHolder holder, int position) {
            String filePath = folderImages.get(position);
            // Glide loads straight from the path string and centre-crops it to fill the square
            // thumbnail.
            Glide.with(context).load(filePath).centerCrop().into(holder.thumbnail);
        }

        @Override
        public int getItemCount() {
            return folderImages.size();
        }

    }

}
