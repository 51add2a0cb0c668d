/*
 * Lists saved sticker templates and opens the chosen one in EditionActivity. onCreate sets up the
 * layout and back button and asks for storage permission; only when permission is granted does
 * loadStickers run. loadStickers lists the stickers folder directly and, if that yields nothing,
 * queries MediaStore for Documents/StickerTemplates/. The resulting StickerFilePair list goes to a
 * StickerGalleryAdapter, whose click callback starts the editor and finishes this screen. The
 * static directory helpers choose paths by API level.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.gallery;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ImageSaver;
import app.core.PermissionHelper;

import com.dalneren.photo.sticker.creator.wastickerapps.activity.EditionActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerTemplateActivityFolder extends AppCompatActivity {

    public static String folderName = "StickerTemplates";

    private void onBackButtonClicked(View view) {
        finish();
    }

    /**
     * Only ".sticker" files are added. ".txt" files get a candidate thumb name but are skipped,
     * and other files get "". Example: .../StickerTemplates/cat.sticker yields
     * .../StickerTemplates/cat.webp, then <thumbnail dir>/cat.webp, and otherwise a null thumb.
     */
    private void collectStickerFiles(List<StickerFilePair>stickers,File[] stickerFiles) {
        String osThumbDir = new ImageSaver().getThumbnailDirPath();
        for (File file : stickerFiles) {
            String posibleThumbName = "";
            if (file.getPath().endsWith(".sticker") ) {
                int index = file.getPath().lastIndexOf(".sticker");
                posibleThumbName = file.getPath().substring(0, index) + ".webp";
            } else if (file.getPath().endsWith(".txt") ) {
                int index = file.getPath().lastIndexOf(".txt");
                posibleThumbName = file.getPath().substring(0, index) + ".webp";
            }

            // thumbnail next to the sticker file first, then in the shared thumbnail folder
            if (file.getName().endsWith(".sticker")) {
                File thumb = new File(posibleThumbName);
                File thumbOS = new File(osThumbDir, thumb.getName());
                if (thumb.exists()) {
                    stickers.add(new StickerFilePair(file, thumb));
                } else if (thumbOS.exists()) {
                    stickers.add(new StickerFilePair(file,thumbOS));
                } else {
                    stickers.add(new StickerFilePair(file,null));
                }
            }
        }
    }

    /**
     * Matches only rows whose RELATIVE_PATH is exactly Documents/StickerTemplates/, so subfolders
     * are not included. Each row becomes a MediaStore pair of the DATA path, a content URI from
     * _ID, and the display name. The cursor is closed after the loop, and an exception from query
     * propagates to the caller.
     */
    private void queryStickersFromMediaStore(List<StickerFilePair>stickers){
        Uri collection = MediaStore.Files.getContentUri("external");
        String[] queryArgs = new String[] { Environment.DIRECTORY_DOCUMENTS + "/StickerTemplates/" };
        String selection = MediaStore.Files.FileColumns.RELATIVE_PATH + "=?";
        Cursor cursor = this.getContentResolver().query(collection, null, selection, queryArgs,null);

        if(cursor != null && cursor.getCount() > 0) {
            while ( cursor.moveToNext() ) {
                String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME));
                long fileId = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                Uri fileUri = ContentUris.withAppendedId(collection, fileId);

                stickers.add(new StickerFilePair(filePath,fileUri,fileName));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    private void loadStickers() {
        super.setTitle(com.dalneren.photo.sticker.creator.wastickerapps.R.string.load);
        File stickersRootFolder = StickerTemplateActivityFolder.getStickersDir();

        File[] stickerFiles = stickersRootFolder.listFiles();
        List<StickerFilePair> stickers = new ArrayList<>();

        // MediaStore is queried only when the listing is null or empty; a folder holding only
        // non-".sticker" files gives an empty gallery without that fallback.
        if (stickerFiles!=null && stickerFiles.length != 0) {
            collectStickerFiles(stickers,stickerFiles);
        }else{
            queryStickersFromMediaStore(stickers);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        RecyclerView recyclerView = findViewById(com.dalneren.photo.sticker.creator.wastickerapps.R.id.recycler_view);
        final StickerTemplateActivityFolder folder = this;
        // The adapter receives this list directly and removes items from it on delete.
        final StickerGalleryAdapter adapter = new StickerGalleryAdapter(stickers, (pair) -> folder.openSticker(pair));
        recyclerView.setAdapter(adapter);
    }

    private void closeScreen() {
        finish();
    }

    /**
     * On Q and later, this returns a relative path built from the Pictures directory name, not an
     * absolute location; below Q, it returns the bitmaps subfolder of getStickersDir.
     */
    public static File getBitmapsDir() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new File(Environment.DIRECTORY_PICTURES,  "/StickerTemplates/bitmaps/");
        } else {
            return  new File( StickerTemplateActivityFolder.getStickersDir(), "bitmaps");
        }
    }

    public static File getStickersDir() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new File(Environment.DIRECTORY_DOCUMENTS, "StickerTemplates");
        } else {
            return new File(Environment.getExternalStorageDirectory(), "StickerTemplates");
        }
    }

    /**
     * The extra is chosen by API level, not by the kind of pair: on Q and later the content URI is
     * sent as "stickerUri", otherwise the absolute file path is sent as "sticker".
     */
    private void openSticker(StickerFilePair pair) {
        Intent intent = new Intent(this, EditionActivity.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            intent.putExtra("stickerUri", pair.uri);
        }else{
            intent.putExtra("sticker",pair.file.getAbsolutePath());
        }

        String nameWithoutExtension = pair.fileName;
        if (pair.fileName != null) {
            // The draft name is fileName up to its last dot: "a.b.sticker" gives "a.b", and a name
            // without a dot is kept whole.
            int dotIndex = pair.fileName.lastIndexOf('.');

            if (dotIndex != -1) {
                nameWithoutExtension = pair.fileName.substring(0, dotIndex);
            }

            // When fileName is null, the editor is never started and this screen stays open.
            intent.putExtra(EditionActivity.STICKER_DRAFT_NAME_KEY,nameWithoutExtension);
            startActivity(intent);
            // Finishing here means leaving the editor does not return to this gallery.
            finish();
        }
    }

    /**
     * The dialog is not cancelable, so only the OK button dismisses it.
     */
    public void showMessageDialog(String text) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, com.dalneren.photo.sticker.creator.wastickerapps.R.style.AppPopup);
        builder.setMessage(text);
        builder.setCancelable(false);
        builder.setPositiveButton(com.dalneren.photo.sticker.creator.wastickerapps.R.string.ok, (dialog, which) -> {});
        builder.show();
    }

    @Override
    public void onBackPressed() {
        closeScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.dalneren.photo.sticker.creator.wastickerapps.R.layout.gallery_actvity_glide);

        ImageView ivBackButton = findViewById(com.dalneren.photo.sticker.creator.wastickerapps.R.id.ivBackButton);
        ivBackButton.setOnClickListener(v -> onBackButtonClicked(v));


        // The list and adapter are set up only on grant; on denial the screen shows just a toast
        // and an empty recycler.
        PermissionHelper.getInstance().ensureStoragePermission(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                loadStickers();
            }

            @Override
            public void onDenied() {
                Toast.makeText(StickerTemplateActivityFolder.this, com.dalneren.photo.sticker.creator.wastickerapps.R.string.storage_permission_denied, Toast.LENGTH_LONG).show();
            }
        });

        // This runs right after the permission request, whatever its result, and shows the "text"
        // extra.
        if (getIntent() != null && getIntent().getBooleanExtra("show_dialog", false)) {
            showMessageDialog(getIntent().getStringExtra("text"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow finishes the screen through onBackPressed, and the super result is still
        // returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
