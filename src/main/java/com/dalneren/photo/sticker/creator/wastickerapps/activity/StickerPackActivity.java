/*
 * Shows one sticker pack, picked by the "sticker_pack_id" intent extra, and lets the user share,
 * rename, delete, edit or send it to WhatsApp. onCreate loads the pack through StickerLoader, and
 * the callback posts the result to the UI thread, where displayPack fills the header and a
 * three-column grid. The "add to WhatsApp" button runs refreshPack on a background thread, which
 * sets isWhitelisted and hands the export to WhatsAppExporter through addStickerLauncher.
 * onAddStickerResult later reads that same flag to decide whether to show a toast. Taps on
 * stickers go through StickerPackClickListener, which opens EditionActivity and finishes this
 * screen.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.core.view.WindowCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.StickerContentProvider;
import com.dalneren.photo.sticker.creator.wastickerapps.StickerLoader;

import java.io.File;
import java.util.ArrayList;

import app.core.AppInitializer;
import app.core.StickerPackChecker;
import app.core.StickerStorage;
import app.core.WhatsAppExporter;
import app.core.Persistence;
import app.core.PremiumHelperFacade;

import app.models.StickerAdapter;

import model.Sticker;
import model.StickerPack;

public class StickerPackActivity extends AppCompatActivity {

    private ImageView backButton;
    private ImageView menuButton;
    private ImageView packImage;
    private TextView packTitle;
    private TextView packSubtitle;
    private TextView packStickerCount;
    private Button addToWhatsappButton;
    private CardView packImageContainer;
    private RecyclerView stickerRecycler;

    private ActivityResultLauncher<Intent> addStickerLauncher;

    private StickerAdapter stickerAdapter;

    /**
     * Written by the thread started in refreshPack before the export launches, and read when the
     * launcher result arrives in onAddStickerResult; it stays false until the first export.
     */
    private boolean isWhitelisted;
    /**
     * Holds only the most recent export thread, so refreshPack and onDestroy can interrupt it.
     */
    private Thread loadThread = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the window lays out edge to edge behind the system bars
        // from the start.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack);
        AppInitializer.initialize(this, null, null);

        backButton = findViewById(R.id.backButton);
        menuButton = findViewById(R.id.menuButton);
        packImage = findViewById(R.id.packImage);
        packImageContainer = findViewById(R.id.packImageContainer);
        packTitle = findViewById(R.id.packTitle);
        packSubtitle = findViewById(R.id.packSubtitle);
        packStickerCount = findViewById(R.id.packStickerCount);
        stickerRecycler = findViewById(R.id.stickerRecyclerView);
        addToWhatsappButton = findViewById(R.id.addToWhatsappButton);

        backButton.setOnClickListener(this::onBackClicked);

        Intent intent = getIntent();

        // Without an intent no pack is loaded and the menu button gets no click listener.
        if (intent != null) {
            String packId = intent.getStringExtra("sticker_pack_id");
            loadPack(packId);
            menuButton.setOnClickListener(v -> onMenuClicked(packId, v));
        }

        // The launcher is registered in onCreate because activity result launchers must be
        // registered before the activity reaches the STARTED state.
        addStickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onAddStickerResult);

        addToWhatsappButton.setOnClickListener(this::onAddToWhatsappClicked);
    }

    private void refreshPack() {
        PremiumHelperFacade.logAnalyticsEvent("cf_wa_request");

        // A second tap interrupts the earlier export thread before starting a new one; interrupt
        // only sets the thread's flag, so the old run stops only if the code it calls checks that
        // flag.
        if (this.loadThread != null)
            this.loadThread.interrupt();

        this.loadThread = new Thread() {
            @Override
            public void run() {
                Intent intent = getIntent();
                if (intent != null) {
                    String pack = intent.getStringExtra("sticker_pack_id");
                    // The whitelist check finishes before the export starts, so the flag is set by
                    // the time the result callback can read it.
                    isWhitelisted = (pack == null) ? false : StickerPackChecker.isWhitelisted(StickerPackActivity.this, pack);
                    // The launcher's launch method is passed as a callback, so WhatsAppExporter
                    // decides when, and whether, the export intent is started.
                    if (addStickerLauncher != null)
                        WhatsAppExporter.prepareStickerPack(StickerPackActivity.this, pack, addStickerLauncher::launch);
                }
            }
        };
        this.loadThread.start();
    }

    private void loadPack(String packId) {
        // The content provider is refreshed first so the fetch below sees current pack data, for
        // example after a rename or an edit.
        StickerContentProvider.forceUpdate(this.getContentResolver());
        StickerLoader.fetchStickerPack(this, packId, stickerPack -> this.onPackLoaded(packId, stickerPack));
    }

    private void onPackLoaded(String packId, StickerPack stickerPack) {
        // The loader callback may arrive off the main thread, and views can only be touched on the
        // UI thread.
        runOnUiThread(() -> displayPack(stickerPack, packId));
    }

    private void displayPack(StickerPack stickerPack, String packId) {
        // A null pack only prints a message, so the header and grid keep their layout defaults.
        if (stickerPack != null) {

            packTitle.setText(StickerStorage.getPackName(this, packId));
            packSubtitle.setText(Persistence.getSecondMetaInfo(this));

            // The list holds three entries that are not counted as stickers
            packStickerCount.setText(getString(R.string.sticker, stickerPack.getStickers().size() - 3));

            // With five entries, for example, the count shows 2 and the cover comes from entry 0.
            // With exactly three entries the count shows 0, an empty placeholder is shown and the
            // WhatsApp button is hidden.
            if (stickerPack.getStickers().size() > 3) {
                Sticker stickerFile = stickerPack.getStickers().get(0);
                // A sticker carries either a file path or a URI; the path is preferred when
                // present.
                if (stickerFile.getImagePath() != null) {
                    Glide.with(this).load(stickerFile.getImagePath()).into(packImage);
                } else {
                    Glide.with(this).load(stickerFile.getImageUri()).into(packImage);
                }
            } else {
                packImage.setImageResource(R.drawable.ic_sticker_empty);
                packImageContainer.setBackgroundColor(Color.TRANSPARENT);
                addToWhatsappButton.setVisibility(View.GONE);
            }

            stickerRecycler = findViewById(R.id.stickerRecyclerView);
            stickerRecycler.setLayoutManager(new GridLayoutManager(this, 3));
            // The adapter gets the full list, including the three entries left out of the count,
            // and routes taps to StickerPackClickListener.
            stickerAdapter = new StickerAdapter(this, stickerPack.getStickers(), new StickerPackClickListener());
            stickerRecycler.setAdapter(stickerAdapter);
        } else {
            System.out.println("StickerGalleryActivity.loadStickers VEIO NULL. NUNCA DEVERIA ACONTECER");
        }
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void onMenuClicked(String pack, View v) {
        showPackMenu(this, pack);
    }

    /**
     * Each option receives the same pack id. Rename and delete close this sheet before opening
     * their own dialog, while share leaves it open.
     */
    private void showPackMenu(Context context, String pack) {
        BottomSheetDialog sheetDialog = new BottomSheetDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.sticker_pack_menu_bottom_sheet, null);
        sheetDialog.setContentView(view);

        LinearLayout btnShare = view.findViewById(R.id.container_share);
        LinearLayout btnRename = view.findViewById(R.id.container_rename);
        LinearLayout btnDelete = view.findViewById(R.id.container_delete);

        btnShare.setOnClickListener(v -> sharePack(pack, v));
        btnRename.setOnClickListener(v -> onRenameOptionClicked(sheetDialog, pack, v));
        btnDelete.setOnClickListener(v -> onDeleteOptionClicked(sheetDialog, pack, v));

        sheetDialog.show();
    }

    private void onRenameOptionClicked(BottomSheetDialog sheetDialog, String pack, View v) {
        sheetDialog.dismiss();
        showRenameSheet(this, pack);
    }

    private void sharePack(String pack, View v) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("image/webp");
            // The cast assumes getStickerUris returns an ArrayList. A ClassCastException, or a
            // failure to start the chooser, lands in the catch and is only reported to
            // Crashlytics.
            ArrayList<Uri> uriList = (ArrayList<Uri>) StickerStorage.getStickerUris(this, pack);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_stickers)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void onDeleteOptionClicked(BottomSheetDialog sheetDialog, String pack, View v) {
        sheetDialog.dismiss();
        showDeleteDialog(pack);
    }

    private void showDeleteDialog(String pack) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_sticker_pack);

        // The window background is made transparent so only the layout's own shape is drawn, not
        // the default dialog frame.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        TextView cancel = dialog.findViewById(R.id.btn_cancel);
        TextView delete = dialog.findViewById(R.id.btn_delete);

        cancel.setOnClickListener(v -> dialog.dismiss());
        delete.setOnClickListener(v -> onDeleteConfirmed(pack, dialog, v));

        dialog.show();
    }

    /**
     * The screen finishes after deletion because the pack it shows no longer exists.
     */
    private void onDeleteConfirmed(String pack, Dialog dialog, View v) {
        StickerStorage.removePack(this, pack);
        PremiumHelperFacade.logAnalyticsEvent("pack_deleted");
        dialog.dismiss();
        finish();
    }

    private void showRenameSheet(Context context, String pack) {
        // Reuses the create-pack layout and retitles its title and button for renaming.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context, R.style.DialogStyle);
        View contentView = LayoutInflater.from(context).inflate(R.layout.create_new_pack_bottom_sheet, null);
        bottomSheetDialog.setContentView(contentView);

        bottomSheetDialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog dialog = (BottomSheetDialog) dialogInterface;
            FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
                // The sheet opens fully expanded and skips the collapsed state when dragged down.
                // Together with ADJUST_RESIZE below, this keeps the name field above the keyboard.
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setSkipCollapsed(true);
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            }
        });

        TextInputLayout etPackName = contentView.findViewById(R.id.etPackName);
        TextInputEditText editText = contentView.findViewById(R.id.edit_text);
        TextView title = contentView.findViewById(R.id.title);
        Button btnCreate = contentView.findViewById(R.id.btnCreate);

        title.setText(R.string.rename_sticker_pack);
        btnCreate.setText(R.string.rename);

        btnCreate.setOnClickListener(v -> onRenameConfirmed(editText, etPackName, bottomSheetDialog, pack, v));

        bottomSheetDialog.show();
    }

    private void onRenameConfirmed(TextInputEditText editText, TextInputLayout etPackName, BottomSheetDialog bottomSheetDialog, String pack, View v) {
        Editable text = editText.getText();

        // A null or whitespace-only entry shows an error and keeps the sheet open. An entry like "
        // Cats  " is trimmed to "Cats" and used for both the save and the title.
        if (text == null || text.toString().trim().isEmpty()) {
            etPackName.setError(getString(R.string.please_enter_a_name));
        } else {
            etPackName.setError(null);

            bottomSheetDialog.dismiss();

            /// Rename sticker pack
            StickerStorage.savePackSync(this, pack, text.toString().trim());
            // The provider is refreshed after the synchronous save so other readers see the new
            // name. The title is then set directly instead of reloading the pack.
            StickerContentProvider.forceUpdate(getContentResolver());

            packTitle.setText(text.toString().trim());
        }
    }

    private void onAddStickerResult(ActivityResult result) {
        // Only a result that is both cancelled and carries data is skipped. For example, RESULT_OK
        // with or without data continues, and so does RESULT_CANCELED with null data.
        if (!(result.getResultCode() == RESULT_CANCELED && result.getData() != null)) {
            // The toast appears only when the background check found the pack already whitelisted.
            if (isWhitelisted)
                runOnUiThread(this::showUpdatedToast);

            PremiumHelperFacade.logAnalyticsEvent("cf_wa_request_added");
        }
    }

    private void onAddToWhatsappClicked(View v) {
        refreshPack();
    }

    private void showUpdatedToast() {
        Toast.makeText(this, getString(R.string.sticker_pack_updated_successfully), Toast.LENGTH_LONG).show();
    }

    /**
     * Handles sticker taps and the add tile in the grid. Both paths open EditionActivity and
     * finish this screen.
     */
    private class StickerPackClickListener implements StickerAdapter.StickerActionListener {

        @Override
        public void onStickerClick(Sticker stickerFile) {
            Intent intent = new Intent(StickerPackActivity.this, EditionActivity.class);

            Uri uri;

            // File-path stickers are turned into a content URI through the app's FileProvider,
            // whose authority is the package name plus ".fileProvider". URI stickers are passed on
            // unchanged.
            if (stickerFile.getImagePath() != null) {
                File file = new File(stickerFile.getImagePath());
                uri = FileProvider.getUriForFile(StickerPackActivity.this.getApplicationContext(), StickerPackActivity.this.getPackageName() + ".fileProvider", file);
            } else uri = stickerFile.getImageUri();

            intent.putExtra(EditionActivity.EDIT_EXISTING_STICKER_KEY, true);

            intent.setData(uri);
            // If starting the editor throws, openEdition retries with an explicit read grant on
            // the URI.
            try {
                StickerPackActivity.this.startActivity(intent);
                finish();
            } catch (Exception e) {
                openEdition(stickerFile);
            }
        }

        @Override
        public void onAddClick() {
            // The editor starts without data or the edit flag, so it opens for a new sticker.
            Intent intent = new Intent(StickerPackActivity.this, EditionActivity.class);
            StickerPackActivity.this.startActivity(intent);
            finish();
        }
    }

    /**
     * Only a file path or a file: URI can be resolved to a File here; any other URI, or none,
     * returns without opening anything.
     */
    private void openEdition(Sticker stickerFile) {
        try {
            File file;

            if (stickerFile.getImagePath() != null) {
                file = new File(stickerFile.getImagePath());
            } else {
                if (stickerFile.getImageUri() != null && "file".equals(stickerFile.getImageUri().getScheme())) {
                    file = new File(stickerFile.getImageUri().getPath());
                } else return;
            }

            Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileProvider", file);
            Intent intent = new Intent(this, EditionActivity.class);
            intent.putExtra(EditionActivity.EDIT_EXISTING_STICKER_KEY, true);
            intent.setData(uri);
            // Clip data and FLAG_GRANT_READ_URI_PERMISSION let the editor read the content URI
            // without broader file access.
            intent.setClipData(ClipData.newUri(getContentResolver(), "Sticker", uri));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            // Any failure, such as a file outside the FileProvider's configured paths, is only
            // reported to Crashlytics and the screen stays open.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts a pending export so the thread is not left working after the screen is
        // destroyed, as far as it honours interruption.
        if (this.loadThread != null)
            this.loadThread.interrupt();
    }
}
