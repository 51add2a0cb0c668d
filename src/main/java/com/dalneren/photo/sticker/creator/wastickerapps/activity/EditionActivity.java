/*
 * Runs the sticker editor: a PhotoView canvas holds image, text, emoji, shape and drawing layers
 * placed inside a 512-unit square that is offset by the view's start coordinates, and a bottom
 * options fragment changes with the selected layer. onCreate wires the views, posts LoadStartTask
 * with the saved state, and then applies the launching intent, which may add a first layer or name
 * a draft to continue. Saving runs loadPackList, then the pack chooser, then storage permission,
 * then saveStickerToPack; that StickerSaveTask adds the resulting URI to the pack, deletes the
 * draft template and finishes. Back instead stores the work through SaveTemplateTask and finishes.
 * Eraser mode shares the selected image bitmap with a separate zoom view and turns save and back
 * into back-stack pops.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.activity;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.StickerLoader;
import com.dalneren.photo.sticker.creator.wastickerapps.gallery.StickerTemplateActivityFolder;
import com.dalneren.photo.sticker.creator.wastickerapps.util.ActivityHelper;
import com.dalneren.photo.sticker.creator.wastickerapps.view.CutEditionView;
import com.dalneren.photo.sticker.creator.wastickerapps.view.CutEditionZoomView;
import com.dalneren.photo.sticker.creator.wastickerapps.view.PhotoView;
import com.dalneren.photo.sticker.creator.wastickerapps.view.ScaleCropGesture;

import app.editor.AddOptionsFragment;
import app.editor.DrawingOptionsFragment;
import app.editor.LayerOptionsFragment;
import app.editor.ShapeOptionsFragment;
import app.editor.TextOptionsFragment;

import app.drawing.DrawableSticker;
import app.drawing.EmojiSticker;
import app.drawing.Layer;
import app.drawing.MagicText;
import app.drawing.Position;
import app.drawing.ShapeLayer;
import app.drawing.TextLayerState;
import app.drawing.TextSticker;

import app.core.AppInitializer;
import utils.CameraUtils;
import app.core.PermissionHelper;
import app.core.PremiumHelperFacade;
import app.core.ScaledBitmapLoader;
import app.core.StickerStorage;
import app.core.StyledTextUtil;

import app.models.CropResult;
import app.models.DrawingView;
import app.models.LayerOrder;
import app.models.LayerRowItem;
import models.PackChooserAdapter;

import base.BaseActivity;
import base.OnLayerSelectedListener;
import base.ZoomUpdateListener;

import permissions.PermissionChecks;
import permissions.PermissionRequest;

import tasks.LoadCutImageTask;
import tasks.LoadStartTask;
import tasks.SaveTemplateTask;

import model.StickerPack;
import saving.StickerSaveTask;

import app.logging.Logger;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered with PhotoView in onCreate as both its layer-selection listener and its zoom
 * listener; onScaleEvent keeps the zoom seek bar and label in step with scale changes.
 */
public class EditionActivity extends BaseActivity implements OnLayerSelectedListener, ZoomUpdateListener, ScaleCropGesture.ScaleListener {

    /**
     * Intent extra keys read by handleIntent. This one carries a Parcelable ShapeLayer and is used
     * when the visual kind is SHAPE.
     */
    public static String VISUAL_SHAPE_KEY = "visual_shape";

    /**
     * Emoji text for the VISUAL branch; it is read whenever the visual kind is anything other than
     * SHAPE.
     */
    public static String VISUAL_EMOJI_KEY = "visual_emoji";

    /**
     * Carries a Serializable ActionType. When present it takes precedence over the edit and draft
     * keys.
     */
    public static String CREATE_STICKER_ACTION_KEY = "create_sticker_action";

    /**
     * Serializable VisualKind. A missing value goes to the emoji branch as well, because only
     * SHAPE is tested.
     */
    public static String VISUAL_TYPE_KEY = "visual_type_key";
    /**
     * Draft name. It is kept in draftName, deleted after a successful save, and reused as the
     * template name on back.
     */
    public static String STICKER_DRAFT_NAME_KEY = "sticker_draft_name";

    /**
     * Only its presence is checked; the sticker image itself comes from the intent's data URI.
     */
    public static String EDIT_EXISTING_STICKER_KEY = "edit_existing_sticker";

    /**
     * Camera permission request built in onCreate. Its granted callback launches the camera.
     */
    public PermissionRequest permissionHelper;
    /**
     * Null unless the launching intent supplied a draft name.
     */
    private String draftName;
    /**
     * Template name passed to SaveTemplateTask on back. It is generated at the end of onCreate and
     * replaced by draftName when one exists.
     */
    private String packName;
    /**
     * Output location handed to the camera app, set on every createCameraIntent call.
     */
    private Uri cameraUri;
    /**
     * When set, save and back pop the back stack instead of finishing. The views follow this flag
     * only through setEraserMode.
     */
    private boolean eraserMode;
    /**
     * Targets of evtApply and evtCancel; while either is null, the matching method only logs.
     */
    private View.OnClickListener applyListener;
    private View.OnClickListener cancelListener;
    /**
     * Shows the image being erased, and its selected layer is what getSelectedLayer returns.
     */
    private CutEditionZoomView zoomView;
    private PhotoView photoView = null;
    /**
     * Set by a successful camera result so that saveStickerToPack also logs the camera-specific
     * analytics event.
     */
    private boolean cameraCaptured = false;
    /**
     * Holds the running save, if any. cancelSave interrupts and clears it before a new save starts
     * and on destroy.
     */
    private StickerSaveTask saveTask = null;
    /**
     * The launchers are field initializers, so they are registered during construction, before the
     * activity starts, as the Activity Result API requires.
     */
    public final ActivityResultLauncher<Intent> cutLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                onCutResult(result);
            });

    public final ActivityResultLauncher<Intent> galleryLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                onGalleryResult(result);
            });

    public final ActivityResultLauncher<Intent> cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                onCameraResult(result);
            });

    /**
     * A cancelled result or missing data adds nothing. A URI that cannot be decoded yields null,
     * which addBitmapLayer ignores.
     */
    private void onGalleryResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK && result.getData() != null)
            addBitmapLayer(loadBitmap(this, result.getData().getData()));
    }

    /**
     * The flag is set even when CameraUtils returns no bitmap and no layer gets added.
     */
    private void onCameraResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            PremiumHelperFacade.logAnalyticsEvent("photo_captured");

            cameraCaptured = true;

            addBitmapLayer(
                    CameraUtils.getCapturedBitmap(this, result.getResultCode(), result.getData()));
        }
    }

    /**
     * Both button states are refreshed after each redo and undo, because the layer and history
     * checks they read can change.
     */
    private void onRedoClick(ImageView undoButton, ImageView redoButton, View v) {
        photoView.redo();
        updateUndoRedoButtons(undoButton, redoButton);
    }

    private void onBackClick(View v) {
        handleBack();
    }

    /**
     * In eraser mode the save button only leaves the eraser screen through closeEditor. Otherwise
     * the current selection is committed and the canvas redrawn before the pack chooser loads.
     */
    private void onSaveClick(View v) {
        if (eraserMode) {
            closeEditor();
        } else {
            photoView.commitSelection();
            photoView.invalidate();
            loadPackList();
        }
    }

    /**
     * The permission is checked again before launching, and premium state is refreshed first.
     * Without the permission nothing happens.
     */
    private void onCameraPermissionGranted(PermissionRequest request) {
        if (PermissionChecks.hasPermission(this, Manifest.permission.CAMERA)) {
            PremiumHelperFacade.refreshPremium();
            cameraLauncher.launch(createCameraIntent());
        }
    }

    /**
     * Every denial, whatever the list holds, shows the same rationale.
     */
    private void onPermissionDenied(PermissionRequest request, List deniedPermissions) {
        permissionHelper.showRationale(R.string.permission_needed, R.string.permission_description, R.string.ok);
    }

    /**
     * The saved state is null on a fresh start and is passed on unchanged.
     */
    private void loadLayersAsync(Bundle savedInstanceState) {
        new LoadStartTask(this, savedInstanceState).execute();
    }

    private void onUndoClick(ImageView undoButton, ImageView redoButton, View v) {
        photoView.undo();
        updateUndoRedoButtons(undoButton, redoButton);
    }

    /**
     * Choosing an existing pack saves only after storage permission is granted.
     * StoragePermissionCallback then calls saveStickerToPack with isNewPack false.
     */
    private void onPackChosen(StickerPack pack) {
        PermissionHelper.getInstance().ensureStoragePermission(this, new StoragePermissionCallback(this, pack));
    }

    /**
     * The chooser is dismissed only while the activity is alive, but the create-pack sheet opens
     * either way.
     */
    private void onNewPackClicked(AlertDialog dialog, View v2) {
        if (!isFinishing() && !isDestroyed()) dialog.dismiss();
        showCreatePackSheet(this);
    }

    private void showDialogSafely(AlertDialog dialog) {
        if (!isFinishing() && !isDestroyed()) dialog.show();
    }

    /**
     * The adapter sends a tapped pack to onPackChosen, and the header row opens the create-pack
     * sheet. The window background is made transparent. Showing is posted once more through
     * runOnUiThread, and it is guarded at both steps so the dialog is never shown for an activity
     * that is finishing or destroyed.
     */
    private void showPackChooser(List packs) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_choose_pack, null);
        LinearLayout newPackBtn = view.findViewById(R.id.createNewPackLayout);
        RecyclerView list = view.findViewById(R.id.recyclerViewPacks);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new PackChooserAdapter(packs, this::onPackChosen));
        alertDialog.setView(view);
        AlertDialog dialog = alertDialog.create();
        newPackBtn.setOnClickListener(v -> onNewPackClicked(dialog, v));

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        if (!isFinishing() && !isDestroyed()) {
            runOnUiThread(() -> showDialogSafely(dialog));
        }
    }

    /**
     * Called as the StickerLoader callback. runOnUiThread runs the dialog building at once when
     * already on the UI thread, and otherwise posts it there.
     */
    private void showPackChooserOnUi(List packs) {
        runOnUiThread(() -> showPackChooser(packs));
    }

    /**
     * The name is trimmed, and empty or whitespace-only input keeps the sheet open with an error;
     * for example "  Cats " creates a pack named "Cats". The pack record is written under a fresh
     * id before the sticker save starts, so it stays even if that save fails.
     */
    private void onCreatePackConfirmed(TextInputEditText packNameEditText, TextInputLayout textInputLayout, BottomSheetDialog dialog, View v) {
        Editable packName = packNameEditText.getText();
        if (packName != null && !packName.toString().trim().isEmpty()) {
            textInputLayout.setError(null);
            dialog.dismiss();
            String packId = StickerStorage.nextPackId(this);
            StickerStorage.savePack(this, packId, packName.toString().trim());
            saveStickerToPack(packId, true); // true = pacote novo
        } else {
            textInputLayout.setError(getString(R.string.please_enter_a_name));
        }
    }

    /**
     * Leaves the eraser screen, or the editor when not erasing. A count of exactly one means a
     * single options fragment sits above the base AddOptionsFragment, which is committed without a
     * back-stack entry. Leaving the drawing fragment turns drawing off and rebuilds the layer
     * rows.
     */
    private void closeEditor() {
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        if (backStackCount == 1) {
            photoView.commitSelection();
            photoView.invalidate();
        }
        if (getSupportFragmentManager().findFragmentById(R.id.fragmentInferior) instanceof DrawingOptionsFragment) {
            photoView.setDrawing(false);
            updateLayerSpinner();
        }
        findViewById(R.id.ivZoomButton).setVisibility(View.VISIBLE);

        photoView.invalidate();
        // popBackStack is asynchronous, so the count in the loop condition does not drop during
        // the loop and count−1 pops are queued, leaving one entry; for example, 3 entries queue 2
        // pops. Any exception finishes the activity instead.
        if (eraserMode) {
            try {
                FragmentManager manager = getSupportFragmentManager();

                for (int i = 0; i < manager.getBackStackEntryCount() - 1; i++)
                    manager.popBackStack();
            } catch (Exception ex) {
                finish();
            }
        } else {
            finish();
        }
        // This still runs after finish(), which only schedules closing; it restores the zoom
        // button and hides the zoom view.
        setEraserMode(false);
    }

    /**
     * Package-private so that StoragePermissionCallback can call it. isNewPack only chooses which
     * analytics event is logged on success.
     */
    void saveStickerToPack(String packId, boolean isNewPack) {
        showWait(true);

        if (cameraCaptured) {
            PremiumHelperFacade.logAnalyticsEvent("sticker_saved_from_camera");
        }

        // A save that is still running is interrupted and dropped before another one starts.
        cancelSave();

        saveTask = new StickerSaveTask(getPhotoView(), getContentResolver())
                .withCallback(new StickerSaveTask.SaveCallback() {
                    @Override
                    public void onSaved(Uri uriWebp) {
                        showWait(false);

                        if (isNewPack) {
                            PremiumHelperFacade.logAnalyticsEvent("sticker_pack_created");
                        } else {
                            PremiumHelperFacade.logAnalyticsEvent("sticker_added_to_pack");
                        }

                        // Once the sticker exists, the draft the editor was opened from is
                        // removed: on Q and later it is looked up in MediaStore, and on older
                        // versions the file is deleted directly.
                        if (draftName != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                deleteMediaStoreTemplate(draftName);
                            } else {
                                deleteStickerFile(draftName);
                            }
                        }
                        StickerStorage.addStickerToPack(EditionActivity.this, packId, uriWebp);
                        finish();
                    }

                    @Override
                    public void onError(Throwable error) {
                        showWait(false);
                        // A null or empty message is replaced by the generic unable-to-save text,
                        // so the dialog always has a message.
                        if (!TextUtils.isEmpty(error.getMessage())) {
                            showErrorDialog(error);
                        } else {
                            showErrorDialog(new Throwable(getString(R.string.unable_to_save_sticker)));
                        }
                    }
                });

        saveTask.start();
    }

    /**
     * The show listener fully expands the sheet and skips the collapsed state. It also sets
     * adjust-resize, so the window resizes above the soft keyboard instead of being covered by it.
     */
    private void showCreatePackSheet(Context context) {
        BottomSheetDialog dialog = new BottomSheetDialog(context, R.style.DialogStyle);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.create_new_pack_bottom_sheet, null);
        dialog.setContentView(dialogView);
        dialog.setOnShowListener(bsdi -> {
            BottomSheetDialog bsd = (BottomSheetDialog) bsdi;
            FrameLayout bottomSheet = bsd.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior bsb = BottomSheetBehavior.from(bottomSheet);
                bsb.setState(BottomSheetBehavior.STATE_EXPANDED);
                bsb.setSkipCollapsed(true);

                if (bsd.getWindow() != null) {
                    bsd.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            }
        });
        TextInputLayout textInputLayout = dialogView.findViewById(R.id.etPackName);
        TextInputEditText packNameEditText = dialogView.findViewById(R.id.edit_text);
        Button btn = dialogView.findViewById(R.id.btnCreate);
        btn.setOnClickListener(v -> onCreatePackConfirmed(packNameEditText, textInputLayout, dialog, v));
        dialog.show();
    }

    /**
     * Passing null with POP_BACK_STACK_INCLUSIVE clears every entry. This throws
     * IllegalStateException once instance state is saved, and that case is only printed.
     */
    private void clearBackStack() {
        try {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Renders the emoji as 45px white text with the emoji flag, into an ARGB_8888 bitmap exactly
     * the size of the view. measure(0, 0) passes UNSPECIFIED specs, so the view reports its
     * natural size.
     */
    private Bitmap createEmojiBitmap(String emoji) {
        System.out.println("EditionActivity.createEmojiBitmap currentEmoji : " + emoji);

        TextSticker magicTextLayer = new TextSticker();
        TextLayerState txtState = new TextLayerState();
        txtState.setText(emoji);
        System.out.println("EditionActivity.addEmoji DPSIZE : " + ActivityHelper.getDp(getResources(), 35));
        txtState.setTextSize(45F);
        txtState.setTextColor(Color.WHITE);
        txtState.setEmoji(true);

        magicTextLayer.view = createTextView(txtState);
        magicTextLayer.view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        magicTextLayer.state = txtState;

        magicTextLayer.view.measure(0, 0);
        int w = magicTextLayer.view.getMeasuredWidth();
        int h = magicTextLayer.view.getMeasuredHeight();

        System.out.println("EditionActivity.addEmoji measured : " + w + " x " + h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        System.out.println("EditionActivity.addEmoji bmp : " + bmp.getWidth() + " x " + bmp.getHeight());

        // createTextView may have copied a selected text layer's position, so the view is reset to
        // the origin before drawing into the bitmap.
        magicTextLayer.view.setPosition(new Position(0, 0));
        Canvas canvas = new Canvas(bmp);
        magicTextLayer.view.customDraw(canvas, 0, 0, bmp.getWidth(), true);

        return bmp;
    }

    /**
     * Looks for Documents/StickerTemplates/<name>.txt in the external files collection and deletes
     * the first matching row by _ID. No match does nothing. Exceptions are printed and swallowed,
     * so the caller continues either way.
     */
    private void deleteMediaStoreTemplate(String filename) {
        try {
            String relativePath = Environment.DIRECTORY_DOCUMENTS + "/StickerTemplates/";
            Log.i("EditionActivity", "TemplateFile.save filename : " + filename+" ; relativePath : "+relativePath);

            Uri collection = MediaStore.Files.getContentUri("external");
            String selection = MediaStore.Images.Media.RELATIVE_PATH + "=? AND "
                    + MediaStore.Files.FileColumns.DISPLAY_NAME + "=?";
            String[] selectionArgs = {relativePath, filename + ".txt"};

            Cursor cursor = getContentResolver().query(
                    collection,
                    new String[]{MediaStore.Files.FileColumns._ID},
                    selection,
                    selectionArgs,
                    null
            );

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
                    Uri deleteUri = ContentUris.withAppendedId(collection, id);
                    getContentResolver().delete(deleteUri, null, null);
                    Log.i("EditionActivity", "Existing file deleted: " + filename);
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Pre-Q counterpart that targets <stickers dir>/<name>.sticker and adds the extension only
     * when the name lacks ".sticker". For example "draft1" becomes draft1.sticker, while
     * "draft1.sticker" is used as is. A missing file is ignored, and a failed delete is only
     * logged.
     */
    private void deleteStickerFile(String fileName) {
        try {
            Log.i("EditionActivity", "TemplateFile.save fileName : " + fileName);

            File folder = StickerTemplateActivityFolder.getStickersDir();

            String path;
            if (fileName.contains(".sticker")) {
                path = folder.getAbsolutePath() + "/" + fileName;

            } else {
                path = folder.getAbsolutePath() + "/" + fileName + ".sticker";
            }

            File existingFile = new File(path);

            if (existingFile.exists()) {
                boolean deleted = existingFile.delete();
                if (deleted) {
                    Log.i("EditionActivity", "Deleted existing file: " + fileName);
                } else {
                    Log.i("EditionActivity", "Failed to delete existing file: " + fileName);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Re-tints the indeterminate drawable with the primary color on every call, then shows the bar
     * or sets it to GONE. A null bar, which findViewById returns when the id is absent, is only
     * logged.
     */
    private void setWaitVisible(ContentLoadingProgressBar waitContainer, boolean visible) {
        if (waitContainer != null) {
            if (waitContainer.getIndeterminateDrawable() != null) {
                int color = ContextCompat.getColor(this, R.color.colorPrimary);
                waitContainer.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
            if (visible) {
                waitContainer.setVisibility(View.VISIBLE);
            } else {
                waitContainer.setVisibility(View.GONE);
            }
        } else {
            System.out.println("EditionActivity.executeWait EVITANDO CRASH");
        }
    }

    /**
     * Passed as Serializable under CREATE_STICKER_ACTION_KEY; each value selects one branch in
     * handleIntent.
     */
    public enum ActionType {
        GALLERY,
        CAMERA,
        TEXT,
        VISUAL,
        DRAW
    }

    public enum VisualKind {SHAPE, EMOJI}

    /**
     * Decodes the full-size image behind a URI, with no downscaling. The stream is closed by
     * try-with-resources. Undecodable content gives null from decodeStream, and any exception also
     * returns null.
     */
    public static Bitmap loadBitmap(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Every capture targets the same temp file, so a new photo overwrites the previous one. The
     * camera app gets read and write grants on the URI.
     */
    private Intent createCameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraUri = getTempImageUri(this);
        if (cameraUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        return intent;
    }

    /**
     * Fixed file name in the external cache directory; missing parent directories are created.
     */
    private static File getTempImageFile(Context context) {
        File cameraFile = new File(context.getExternalCacheDir(), "tempImage");
        if (cameraFile.getParentFile() != null) cameraFile.getParentFile().mkdirs();
        return cameraFile;
    }

    public static Uri getTempImageUri(Context context) {
        try {
            File file = getTempImageFile(context);
            return FileProvider.getUriForFile(context.getApplicationContext(), context.getPackageName() + ".fileProvider", file);
        } catch (Exception e) {
            return Uri.fromFile(getTempImageFile(context));
        }
    }

    /**
     * Maps a draft name to its preview image by stripping ".sticker" and appending ".webp", so
     * "draft1.sticker" becomes "draft1.webp". It scans rows under Pictures/StickerTemplates/ for
     * an exact display-name match and returns the first match's URI. No match or any throwable
     * returns null.
     */
    private Uri findTemplateUri(Context context, String packName) {
        Uri result = null;
        try {
            String displayName = packName.replace(".sticker", "") + ".webp";

            Uri collection = MediaStore.Files.getContentUri("external");
            String[] projection = null;
            String selection = MediaStore.Files.FileColumns.RELATIVE_PATH + "=?";
            String[] selectionArgs = new String[]{Environment.DIRECTORY_PICTURES + "/StickerTemplates/"};

            String sortOrder = null;
            String idColumnName = "_id";
            Cursor filesCursor = context.getContentResolver().query(collection, projection, selection, selectionArgs, sortOrder);

            if (filesCursor != null && filesCursor.getCount() > 0) {
                while (filesCursor.moveToNext()) {
                    String name = filesCursor.getString(filesCursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                    if (name.equals(displayName)) {
                        result = ContentUris.withAppendedId(collection, filesCursor.getLong(filesCursor.getColumnIndex(idColumnName)));
                        break;
                    }
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Runs once from onCreate after photoView is assigned. Exactly one branch applies: the action
     * key first, then edit-existing, then the draft name.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(CREATE_STICKER_ACTION_KEY)) {
                final ActionType actionType = (ActionType) intent.getSerializableExtra(CREATE_STICKER_ACTION_KEY);
                if (actionType != null) {
                    switch (actionType) {
                        case GALLERY:
                            addBitmapLayer(loadBitmap(this, intent.getData()));
                            break;
                        case CAMERA:
                            // The same capture path as onCameraResult, but with RESULT_OK and no
                            // result data.
                            addBitmapLayer(CameraUtils.getCapturedBitmap(this, RESULT_OK, null));
                            break;
                        case TEXT:
                            addText(getString(R.string.example_text));
                            break;
                        case VISUAL:
                            VisualKind visualKind = (VisualKind) intent.getSerializableExtra(VISUAL_TYPE_KEY);
                            if (visualKind == VisualKind.SHAPE) {
                                ShapeLayer layer = intent.getParcelableExtra(VISUAL_SHAPE_KEY);
                                if (layer != null) {
                                    layer.setActivity(this);
                                    addShapeLayer(layer);
                                }
                            } else {
                                String emoji = intent.getStringExtra(VISUAL_EMOJI_KEY);
                                if (emoji != null) {
                                    addEmojiLayer(emoji);
                                }
                            }
                            break;
                        case DRAW:
                            // Starts in drawing mode without adding any layer.
                            setDrawing(true);
                            break;
                    }
                }
            } else if (intent.hasExtra(EDIT_EXISTING_STICKER_KEY)) {
                Uri uri = intent.getData();
                addBitmapLayer(loadBitmap(this, uri));
            } else if (intent.hasExtra(STICKER_DRAFT_NAME_KEY)) {
                draftName = intent.getStringExtra(STICKER_DRAFT_NAME_KEY);
                // The template preview is loaded only when no layers are present and no template
                // is to be restored, so the restored layers are not stacked on it.
                if (photoView.getAllLayers().isEmpty() && !intent.hasExtra("sticker") && !intent.hasExtra("stickerUri")) {
                    Uri uri = findTemplateUri(this, draftName);
                    addBitmapLayer(loadBitmap(this, uri));
                }
            }
        }
    }

    /**
     * Dims rather than disables, so the listeners still fire at 0.3 alpha. Undo follows
     * photoView.hasLayers and redo follows photoView.hasUndo.
     */
    private void updateUndoRedoButtons(ImageView undoButton, ImageView redoButton) {
        if (photoView.hasLayers()) {
            undoButton.setAlpha(1F);
        } else {
            undoButton.setAlpha(0.3F);
        }
        if (photoView.hasUndo()) {
            redoButton.setAlpha(1F);
        } else {
            redoButton.setAlpha(0.3F);
        }
    }

    /**
     * Does nothing when no save is held. Otherwise it interrupts the task and clears the field so
     * the next save starts from an empty slot.
     */
    private void cancelSave() {
        if (saveTask != null) {
            saveTask.interrupt();
            saveTask = null;
        }
    }

    /**
     * The confirm action only calls photoView.deselectLayer. onLayerSelected(null) then clears the
     * options back stack and resets the title.
     */
    private void onDeleteLayerConfirmed(DialogInterface dialog, int which) {
        System.out.println("EditionActivity.deleteCurrentLayer().onClick delete");
        dialog.dismiss();
        photoView.deselectLayer();
        onLayerSelected(null);
    }

    /**
     * The wait indicator is turned on here before LoadCutImageTask receives the crop result.
     */
    private void loadCutResultAsync(CropResult extras) {
        showWait(true);
        new LoadCutImageTask(this, extras).execute();
    }

    /**
     * The cut screen returns a CropResult under the "path" extra. Deselecting first resets the
     * bottom menu. With a crop result the load is posted to photoView and runs asynchronously;
     * without one, the result's data URI is decoded directly, as for a gallery pick.
     */
    private void onCutResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            System.out.println("EditionActivity.onActivityResult REQUEST_ADD_CUTTING - "
                    + " CORTE CONCLUIDO");
            CropResult extras = result.getData().getParcelableExtra("path");

            photoView.deselectLayer();
            onLayerSelected(null);

            if (extras != null) {
                photoView.post(() -> loadCutResultAsync(extras));
            } else {
                addBitmapLayer(loadBitmap(this, result.getData().getData()));
            }
        }
    }

    /**
     * Rebuilds layers by type code (1 text, 2 image, 3 emoji, 4 shape, 5 drawing) from each stored
     * state and shifts each one: y minus (bannerHeight + yAdjust), x minus xAjust. For example, x
     * 120 and y 300 with banner 50, yAdjust 10 and xAjust 20 become (100, 240). Layers come back
     * unselected. Unknown types are skipped with a log, and null input returns null.
     */
    public List<DrawableSticker> restoreLayers(List<DrawableSticker> layers, StringBuilder errorTrace, int bannerHeight, int xAjust, int yAdjust) {
        if (layers == null) {
            return null;
        }
        List<DrawableSticker> result = new ArrayList<>();
        for (DrawableSticker layer : layers) {
            if (layer.getType() == 1) {
                TextSticker magicTextLayer = (TextSticker) layer;
                final TextSticker textLayer = new TextSticker();
                textLayer.state = magicTextLayer.state;
                textLayer.view = createTextView(magicTextLayer.state);
                textLayer.view.setPosition(magicTextLayer.state.getPosition());
                System.out.println("EditionActivity.restore texto : xAjust : " + xAjust + " " +
                        "position antes : " + textLayer.state.getPosition());
                textLayer.view.getPosition().y -= bannerHeight + yAdjust;
                textLayer.view.getPosition().x -= xAjust;
                textLayer.unselect();
                System.out.println("EditionActivity.restore texto : TextLayer position : " + textLayer.state.getPosition());
                result.add(textLayer);
            } else if (layer.getType() == 3) {
                EmojiSticker emojiLayer = (EmojiSticker) layer;
                EmojiSticker restored = new EmojiSticker(this);
                // Emoji bitmaps are redrawn from the stored label text rather than loaded from a
                // URI.
                Bitmap bmp = createEmojiBitmap(emojiLayer.getState().label);
                restored.setUri(null);
                restored.setBitmap(bmp);

                restored.setState(emojiLayer.getState());
                restored.getState().setY(restored.getState().getY() - bannerHeight - yAdjust);
                restored.getState().setX(restored.getState().getX() - xAjust);
                restored.unselect();

                System.out.println("EditionActivity.restore EmojiLayer xy " + restored.getState().getX() + " , " + restored.getState().getY());
                result.add(restored);
            } else if (layer.getType() == 4) {
                ShapeLayer shapeLayer = (ShapeLayer) layer;
                ShapeLayer shape = new ShapeLayer(this);
                shape.setState(shapeLayer.getState());
                int y = shape.getState().getY();
                int x = shape.getState().getX();
                shape.getState().setY(y - bannerHeight - yAdjust);
                shape.getState().setX(x - xAjust);

                shape.getState().setSelected(false);
                result.add(shape);
            } else if (layer.getType() == 5) {
                // The drawing object itself is reused and reattached to photoView. A failure drops
                // it from the result with only a log.
                System.out.println("EditionActivity.restore recuperando LAYER_DRAW ");
                try {
                    DrawingView draw = (DrawingView) layer;
                    System.out.println("EditionActivity.restore isEmpty : " + draw.isEmpty());
                    draw.setView(photoView);
                    draw.refreshLayers();
                    result.add(draw);
                } catch (Throwable ex) {
                    System.out.println("EditionActivity.restore erro carregando desenho. " + ex.getMessage());
                }
            } else if (layer.getType() == 2) {
                // Bitmap source order: a crop result (decoded at the crop's width and height, then
                // cut to shape), then a saved path (MediaStore on Q and later, a file otherwise),
                // then the state URI decoded to photoView's measured size. Any failure, including
                // a missing file, appends the path and a blank line to errorTrace and drops the
                // layer.
                Layer imageLayer = (Layer) layer;
                try {
                    Uri uri = imageLayer.getState().uri;
                    Layer restored = new Layer(this);
                    Bitmap bmp = null;
                    restored.setState(imageLayer.getState());
                    if (imageLayer.getCropResult() != null) {
                        System.out.println("EditionActivity.restore temp.getPathInfo() != null");
                        CropResult extras = imageLayer.getCropResult();
                        ScaledBitmapLoader loader = new ScaledBitmapLoader();
                        bmp = loader.decodeScaledBitmap(getContentResolver(), extras.imageUri, extras.width, extras.height);
                        bmp = CutEditionView.cropToShape(extras, bmp);
                        restored.setCropResult(extras);
                    } else if (imageLayer.getPath() != null) {
                        System.out.println("EditionActivity.restore temp.getBmpPath() != null");

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            bmp = imageLayer.loadFromMediaStore(getContentResolver());
                        } else {
                            bmp = imageLayer.loadBitmap();
                        }

                        if (bmp == null) {
                            throw new Exception("arquivo nao encontrado: " + imageLayer.getPath());
                        } else {
                            System.out.println("EditionActivity.restore " + bmp.getConfig());
                        }
                    } else {
                        System.out.println("EditionActivity.restore else");
                        ScaledBitmapLoader loader = new ScaledBitmapLoader();
                        bmp = loader.decodeScaledBitmap(getContentResolver(), uri, photoView.getMeasuredWidth(), photoView.getMeasuredHeight());
                    }

                    restored.setBitmap(bmp);
                    restored.unselect();
                    restored.getState().setY(restored.getState().getY() - bannerHeight - yAdjust);
                    restored.getState().setX(restored.getState().getX() - xAjust);
                    result.add(restored);

                    System.out.println("EditionActivity.restore Layer xy " + restored.getState().getX() + " , " + restored.getState().getY() + " bannerHeight : " + bannerHeight + " ; xAjust : " + xAjust + " ; yAdjust : " + yAdjust);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    errorTrace.append(imageLayer.getPath() + "\n\n");
                }
            } else {
                System.out.println("EditionActivity.restore ---------- RECUPERANDO TIPO DESCONHECIDO. NECESSARIO IMPLEMENTAR  " + layer.getType());
            }
        }
        return result;
    }

    /**
     * Reads the array that onSaveInstanceState wrote under "ALL_LAYERS" and restores it with zero
     * offsets. A missing array yields an empty list, not null.
     */
    public List<DrawableSticker> restoreData(Bundle savedInstanceState) {
        System.out.println("EditionActivity.restoreData");
        Parcelable[] parcelables = savedInstanceState.getParcelableArray("ALL_LAYERS");
        List<DrawableSticker> layers = new ArrayList<>();
        if (parcelables != null) {
            System.out.println("EditionActivity.restoreData layers.length : " + parcelables.length);
            for (Parcelable parcelable : parcelables) {
                layers.add((DrawableSticker) parcelable);
            }
        }
        return restoreLayers(layers, new StringBuilder(), 0, 0, 0);
    }

    /**
     * The analytics event is logged only when drawing is turned on.
     */
    public void setDrawing(boolean value) {
        photoView.setDrawing(value);
        if (value) {
            PremiumHelperFacade.logAnalyticsEvent("draw_edit");
        }
    }

    /**
     * The flag always changes. The views change only when zoomView and photoView exist and the
     * selected layer is an image Layer.
     */
    public void setEraserMode(boolean value) {
        System.out.println("EditionActivity.setEraserMode enabled :  " + value);
        eraserMode = value;
        if (zoomView != null) {
            if (photoView != null) {
                if (photoView.getTempLayer() instanceof Layer) {
                    final Layer layer = (Layer) photoView.getTempLayer();
                    if (value) {
                        findViewById(R.id.ivZoomButton).setVisibility(View.GONE);
                        if (photoView != null && layer != null) {
                            try {
                                Bitmap bmp = layer.getBitmap();
                                if (bmp != null && !bmp.isRecycled()) {
                                    // Swaps in a mutable copy and recycles the original, so
                                    // afterwards the layer and zoomView share one bitmap. If the
                                    // copy throws OutOfMemoryError, the original stays in place,
                                    // the zoom view stays hidden, and the error goes to
                                    // Crashlytics.
                                    Bitmap bmp2 = bmp.copy(bmp.getConfig(), true);
                                    bmp.recycle();

                                    layer.setBitmap(bmp2);
                                    zoomView.setImageBitmap(bmp2);
                                    zoomView.setVisibility(View.VISIBLE);
                                    zoomView.invalidate();
                                }
                            } catch (OutOfMemoryError ex) {
                                FirebaseCrashlytics.getInstance().recordException(ex);
                            }
                        }
                    } else {
                        findViewById(R.id.ivZoomButton).setVisibility(View.VISIBLE);
                        if (layer != null) {
                            layer.getState().changed = true;
                        }
                        zoomView.setVisibility(View.GONE);
                        photoView.invalidate();
                    }
                }
            }
        }
    }

    /**
     * The pack list loads first, and its callback opens the chooser on the UI thread.
     */
    public void loadPackList() {
        StickerLoader.loadAllStickerPacks(this, this::showPackChooserOnUi);
    }

    /**
     * Centers the unscaled emoji bitmap in the 512 square: a 100x60 bitmap gives x = startX + 206
     * and y = startY + 226. The label is stored so restoreLayers can redraw the bitmap later.
     */
    public void addEmojiLayer(String emoji) {
        Bitmap bmp = createEmojiBitmap(emoji);

        int x = (int) (photoView.getStartX() + ((512 - bmp.getWidth()) / 2F));
        int y = (int) (photoView.getStartY() + ((512 - bmp.getHeight()) / 2F));

        EmojiSticker layer = new EmojiSticker(this);
        layer.setUri(null);
        layer.setBitmap(bmp);

        layer.getState().label = emoji;

        layer.getState().setX(x);
        layer.getState().setY(y);

        photoView.selectLayer(layer);
        photoView.invalidate();

        updateLayerSpinner();

        PremiumHelperFacade.logAnalyticsEvent("emoji_added");
    }

    /**
     * The title is the throwable's class name and the message is its message. The dialog is not
     * cancelable, so only OK closes it.
     */
    public void showErrorDialog(Throwable ex) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AppPopup);
        dialog.setMessage(ex.getMessage());
        dialog.setTitle(ex.getClass().getName());
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.ok, (dialogInterface, i) -> {
        });
        dialog.show();
    }

    /**
     * Scales the longer side to 480 and centers the result in the 512 square. For example,
     * 1000x500 gives scale 0.48, a drawn size of 480x240, x = startX + 16 and y = startY + 136.
     * Both axes get the same factor, so the aspect ratio is kept. Null input adds nothing.
     */
    public void addBitmapLayer(Bitmap bmp) {
        if (bmp == null) {
            return;
        }
        float maxSize = 480F;

        float greaterSize = bmp.getWidth();
        if (bmp.getHeight() > greaterSize) {
            greaterSize = bmp.getHeight();
        }
        float scale1 = maxSize / greaterSize;
        float scale2 = maxSize / greaterSize;

        float x = photoView.getStartX() + ((512 - (bmp.getWidth() * scale1)) / 2F);
        float y = photoView.getStartY() + ((512 - (bmp.getHeight() * scale2)) / 2F);

        Layer imageLayer = new Layer(this);
        imageLayer.setUri(null);
        imageLayer.setBitmap(bmp);

        imageLayer.getState().setX((int) x);
        imageLayer.getState().setY((int) y);
        imageLayer.getState().setScaleX(scale1);
        imageLayer.getState().setScaleY(scale2);

        photoView.selectLayer(imageLayer);
        photoView.invalidate();

        updateLayerSpinner();
    }

    /**
     * Same as showErrorDialog, but without a title.
     */
    public void showMessageDialog(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AppPopup);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.ok, (dialogInterface, i) -> {
        });
        dialog.show();
    }

    /**
     * Places a 384 square at offset 64 on both axes, and 64 + 384 + 64 = 512 centers it. Any
     * position or size the passed shape already had is overwritten.
     */
    public void addShapeLayer(ShapeLayer shape) {
        int size = 384;
        int x = 64 + photoView.getStartX();
        int y = 64 + photoView.getStartY();

        shape.getState().setX(x);
        shape.getState().setY(y);

        shape.getState().setWidth(size);
        shape.getState().setHeight(size);

        photoView.selectLayer(shape);
        photoView.invalidate();
        updateLayerSpinner();

    }

    /**
     * Looks the bar up again on every call.
     */
    public void showWait(boolean visible) {
        final ContentLoadingProgressBar wait = findViewById(R.id.mainWait);
        setWaitVisible(wait, visible);
    }

    /**
     * Index 0, 1 or 2 sets left, center or right; any other index keeps the current alignment.
     * Then x follows the alignment: center is startX + 256 − width/2 (integer division, so width
     * 301 gives startX + 106), left is startX + 16, and right is startX + 512 − width − 16 (width
     * 300 gives startX + 196). y is kept, and only the view position moves.
     */
    public void alignTextLayer(int newIndex, TextLayerState txtState, TextSticker layer) {
        if (newIndex == 0) {
            txtState.setTextAlignment(TextLayerState.ALIGN_LEFT);
        } else if (newIndex == 1) {
            txtState.setTextAlignment(TextLayerState.ALIGN_CENTER);
        } else if (newIndex == 2) {
            txtState.setTextAlignment(TextLayerState.ALIGN_RIGHT);
        }
        float newX = 0;
        float newY = 0;
        MagicText textView = layer.view;
        if (txtState.getTextAlignment() == TextLayerState.ALIGN_CENTER) {
            newX = 256 - (textView.getMeasuredWidth() / 2);
            newX += photoView.getStartX();
        } else if (txtState.getTextAlignment() == TextLayerState.ALIGN_LEFT) {
            newX = photoView.getStartX();
            newX += 16;
        } else if (txtState.getTextAlignment() == TextLayerState.ALIGN_RIGHT) {
            newX = photoView.getStartX() + 512 - textView.getMeasuredWidth();
            newX -= 16;
        }

        newY = textView.getPosition().y;
        textView.setPosition(new Position(newX, newY));
    }

    public void resetCanvas() {
        photoView.updateData();
        photoView.invalidate();
    }

    /**
     * Measures the text at 20dp first, then rescales it so it spans 80% of 512 (409.6). For
     * example, 20dp = 60px on a 3x screen, and a width of 200 gives size 122.88 and stroke 6.144
     * (size/20). Sizes below 20 get stroke 0. A zero measured width keeps 20dp and stroke 2.
     */
    @Override
    public void addText(String message) {
        TextLayerState txtState = new TextLayerState();
        txtState.setShadowRadius(ActivityHelper.getDpInt(getResources(), 10));
        txtState.setStrokeWidth(2);
        float tamOriginal = ActivityHelper.getDp(getResources(), 20);
        txtState.setTextSize(tamOriginal);
        txtState.setText(message);

        txtState.setBold(false);
        txtState.setItalic(false);
        txtState.setStrokeColor(Color.BLACK);
        txtState.setBackgroundColor(Color.TRANSPARENT);
        txtState.setShadowColor(Color.BLACK);
        txtState.setTypeface(null, null);

        final MagicText view = StyledTextUtil.createTextView(this, txtState);
        int measuredWidth = view.getMeasuredWidth();
        if (measuredWidth > 0) {
            float newSize = ((512 * 0.8F) * tamOriginal) / measuredWidth;
            txtState.setTextSize(newSize);
            if (newSize < 20) {
                txtState.setStrokeWidth(0);
                System.out.println("EditionActivity.addText zerando stroke width");
            } else {
                txtState.setStrokeWidth(newSize / 20);
            }

            System.out.println("EditionActivity.addText AJUSTANDO TAMANHO de " + tamOriginal + " para " + newSize + " " +
                    "strokeWidth : " + txtState.getStrokeWidth());
        }

        txtState.setTextAlignment(TextLayerState.ALIGN_CENTER);
        // The view is rebuilt after the size change. Any position createTextView inherits is
        // overwritten just below.
        final MagicText textView = createTextView(txtState);
        System.out.println("EditionActivity.addText textView.getMeasuredWidth() " + textView.getMeasuredWidth());

        TextSticker layer = new TextSticker();
        layer.view = textView;
        layer.state = txtState;

        float y = photoView.getStartY() + ((512 - textView.getMeasuredHeight()) / 2F);
        float x = photoView.getStartX();
        layer.view.setPosition(new Position(x, y));

        photoView.selectLayer(layer);
        // The alignment value is passed as alignTextLayer's index argument. Afterwards the state's
        // position is copied from the view, so the state holds the aligned position.
        alignTextLayer(txtState.getTextAlignment(), txtState, layer);

        layer.state.setPosition(layer.view.getPosition());

        photoView.invalidate();
        updateLayerSpinner();

        PremiumHelperFacade.logAnalyticsEvent("text_added");
    }

    public void changeLayerOrder(LayerOrder order) {
        photoView.changeLayerOrder(order);
    }

    /**
     * Marks the state selected and builds the view. When the selected layer is text, the new view
     * takes that layer's coordinates; otherwise x is 0 and y is startY + 256 − height/2, so a
     * height of 80 gives startY + 216.
     */
    public MagicText createTextView(TextLayerState txtState) {
        boolean isDefaultPos = true;
        Position lastPos = new Position(0, 0);
        if (photoView.getTempLayer() instanceof TextSticker) {
            TextSticker textLayer = (TextSticker) photoView.getTempLayer();
            isDefaultPos = false;
            lastPos = textLayer.view.getPosition();
        }
        txtState.setSelected(true);
        MagicText textView = StyledTextUtil.createTextView(this, txtState);

        textView.setPosition(new Position(lastPos.x, lastPos.y));

        // without a selected text layer, center the view vertically
        if (isDefaultPos) {
            int positionY = photoView.getStartY() + 256 - (textView.getMeasuredHeight() / 2);
            textView.setPosition(new Position(lastPos.x, positionY));
        }
        return textView;
    }

    /**
     * Replaces the bottom panel fragment under the tag MENU_INFERIOR. commit throws
     * IllegalStateException once state is saved; the fallback commitAllowingStateLoss still
     * applies the change, though it can be lost on restore, and a second failure is only printed.
     */
    public void showBottomFragment(Fragment fragment, boolean addToBackStack) {

        final FragmentTransaction trans = getSupportFragmentManager().beginTransaction();

        trans.replace(R.id.fragmentInferior, fragment, "MENU_INFERIOR");

        if (addToBackStack) {
            trans.addToBackStack(null);
        }

        try {
            trans.commit();
        } catch (IllegalStateException e) {

            try {
                trans.commitAllowingStateLoss();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The list holds a "no layers" row, with an early return, when there are no layers and the
     * drawing is empty. Otherwise it holds a "layers" header at index 0 and one row per layer
     * numbered from 1 in getAllLayers order, such as "2 - <label>".
     */
    public void updateLayerSpinner() {
        List<LayerRowItem> rowItems = new ArrayList<>();
        int size = photoView.getAllLayers().size();
        boolean isDrawEmpty = true;
        if (photoView.getDrawView() != null) {
            isDrawEmpty = photoView.getDrawView().isEmpty();
        }
        System.out.println("EditionActivity.updateSpinnerLayers QUANTIDADE DE LAYERS : " + size + " ; " +
                "isDrawEmpty : " + isDrawEmpty);

        if (size <= 0 && isDrawEmpty) {
            rowItems.add((new LayerRowItem(getString(R.string.no_layers), 0, null)));
            return;
        } else {
            rowItems.add((new LayerRowItem(getString(R.string.layers), 0, null)));

            int zIndex = 1;
            System.out.println("EditionActivity.onCreate quantidade de layers : " + photoView.getAllLayers().size
                    ());
            for (DrawableSticker layer : photoView.getAllLayers()) {
                rowItems.add((new LayerRowItem(zIndex + " - " + layer.getLabel(getBaseContext()), zIndex, layer)));
                zIndex++;
            }
            System.out.println("EditionActivity.updateSpinnerLayers rowItems OK");
        }
    }

    /**
     * Inverse of the seek bar mapping: progress = percent − 50, so 150 becomes 100. When the value
     * changes, setProgress fires onProgressChanged, which applies the same zoom to the canvas.
     */
    @Override
    public void onScaleEvent(String text, int newValue) {

        SeekBar zoom = findViewById(R.id.seekZoom);
        TextView txtZoom = findViewById(R.id.zoomText);
        if (zoom != null) {
            zoom.setProgress(newValue - 50);
        }
        if (txtZoom != null) {
            txtZoom.setText(text);
        }
    }

    /**
     * The dialog is cancelable. Confirm goes to onDeleteLayerConfirmed, and cancel only dismisses.
     */
    public void showDeleteLayerDialog() {
        final Resources res = getResources();
        final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AppPopup).create();
        alertDialog.setMessage(res.getString(R.string.dialog_confirm_delete_text));
        alertDialog.setCancelable(true);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, res.getString(R.string.delete), (dialog, which) -> onDeleteLayerConfirmed(dialog, which));
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, res.getString(android.R.string.cancel), (dialog, which) -> {
            System.out.println("EditionActivity.deleteCurrentLayer().onClick cancel");
            dialog.dismiss();
        });
        alertDialog.show();
    }

    /**
     * Public View-argument handler that forwards to applyListener; evtCancel below does the same
     * with cancelListener.
     */
    public void evtApply(View view) {
        if (applyListener != null) {
            applyListener.onClick(view);
        } else {
            System.out.println("EditionActivity.evtApply SEM EVENTO PARA APPLY");
        }
    }

    public void evtCancel(View view) {
        System.out.println("EditionActivity.evtCancel");
        if (cancelListener != null) {
            cancelListener.onClick(view);
        } else {
            System.out.println("EditionActivity.evtApply SEM EVENTO PARA CANCEL");
        }
    }

    /**
     * Taken from zoomView, not photoView. handleBack uses it to find the layer being erased.
     */
    @Override
    public DrawableSticker getSelectedLayer() {
        return zoomView.getSelectedLayer();
    }

    @Override
    public void invalidateViews() {
        if (photoView != null) {
            photoView.invalidate();
        }

        if (zoomView != null) {
            zoomView.invalidate();
        }
    }

    /**
     * Clears the back stack first, so each selection leaves one options fragment above the base
     * AddOptionsFragment. That single entry is the count handleBack and closeEditor test for.
     * Types 2 and 3 share LayerOptionsFragment. Null only resets the title, and any other type
     * only clears the stack.
     */
    @Override
    public void onLayerSelected(DrawableSticker layer) {
        clearBackStack();
        if (layer != null && layer.getType() == 1) {
            showBottomFragment(new TextOptionsFragment(), true);
            setTitle(getString(R.string.text_selected));
        } else if (layer != null && layer.getType() == 2) {
            showBottomFragment(new LayerOptionsFragment(), true);
            setTitle(getString(R.string.image_selected));
        } else if (layer != null && layer.getType() == 3) {
            setTitle(getString(R.string.emoji_selected));
            showBottomFragment(new LayerOptionsFragment(), true);
        } else if (layer != null && layer.getType() == 4) {
            showBottomFragment(new ShapeOptionsFragment(), true);
            setTitle(getString(R.string.shape_selected));
        } else if (layer != null && layer.getType() == 5) {
            showBottomFragment(new DrawingOptionsFragment(), true);
            setTitle(getString(R.string.draw));
        } else if (layer == null) {
            setTitle(getString(R.string.create));
        }
    }

    /**
     * Adds a mutable copy of the selected image's bitmap through addBitmapLayer, so the copy is
     * rescaled and centered rather than placed over the original. A non-image selection fails the
     * cast and, like any other exception here, is recorded to Crashlytics.
     */
    public void addTempLayerBitmap() {
        try {
            Layer layer = (Layer) getPhotoView().getTempLayer();
            if (layer != null) {
                addBitmapLayer(layer.getBitmap().copy(layer.getBitmap().getConfig(), true));
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Only the shape type and color are copied. addShapeLayer then gives the copy the default
     * centered 384 square, not the original's position or size.
     */
    public void duplicateShapeLayer() {

        DrawableSticker layer = photoView.getTempLayer();
        if (layer instanceof ShapeLayer) {
            ShapeLayer shapeLayer = (ShapeLayer) layer;
            // Create a new ShapeLayer with the same type and properties as the original
            ShapeLayer newShapeLayer = new ShapeLayer(shapeLayer.getState().getType(), this);
            newShapeLayer.getState().setColor(shapeLayer.getState().getColor());
            // Add the new layer to the photoView
            addShapeLayer(newShapeLayer);
        } else {
            // Handle the case where the temp layer is not a ShapeLayer
            Logger.tag("EditionActivity").w("Temp layer is not a ShapeLayer. Cannot duplicate.");
        }
    }

    /**
     * Requires the selected layer to be text, because any other type fails the cast. The state is
     * copied by a Parcel write and read, with the data position reset to 0 before reading, so
     * later edits to the copy leave the original alone. Typeface and font source are then set
     * again from the original.
     */
    public void duplicateTextLayer() {

        TextSticker currentLayer = (TextSticker) photoView.getTempLayer();
        if (currentLayer != null) {
            // Create a new text layer with a copy of the current one's state
            final TextSticker duplicatedLayer = new TextSticker();
            Parcel parcel = Parcel.obtain();
            currentLayer.state.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            duplicatedLayer.state = TextLayerState.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            duplicatedLayer.state.setTypeface(currentLayer.state.getTypeface(), currentLayer.state.getFontSourceName());
            MagicText textView = StyledTextUtil.createTextView(this, duplicatedLayer.state);
            duplicatedLayer.state.setPosition(textView.getPosition());


            duplicatedLayer.view = textView;

            // Add the duplicated layer to the photoView
            photoView.selectLayer(duplicatedLayer);
            photoView.invalidate();
        }
    }

    public DrawableSticker getTempLayer() {
        return photoView.getTempLayer();
    }

    public DrawingView getDrawView() {
        return photoView.getDrawView();
    }

    /**
     * Order matters here: the layout must be set before any findViewById, and photoView must be
     * assigned before updateLayerSpinner and handleIntent use it. The base AddOptionsFragment is
     * committed without a back-stack entry, so it stays under the option fragments.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseCrashlytics.getInstance().log("function onCreate");

        setContentView(R.layout.activity_edition);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Permanent denial with never-ask-again offers a settings dialog, a plain denial shows the
        // rationale, and the result callback does nothing.
        permissionHelper = new PermissionRequest(this, new String[]{Manifest.permission.CAMERA})
                .onGranted(this::onCameraPermissionGranted)
                .onResult((req, perms) -> {
                })
                .onPermanentlyDenied((req, denied, neverAskAgain) -> {
                    if (neverAskAgain) {
                        req.showSettingsDialog(R.string.permission_needed, R.string.permission_settings_message, R.string.go_to_settings, R.string.later);
                    }
                })
                .onDenied(this::onPermissionDenied);

        final ActionBar appCompatActionBar = getSupportActionBar();
        if (appCompatActionBar != null) {
            appCompatActionBar.setDisplayHomeAsUpEnabled(true);
        }

        AppInitializer.initialize(this, null, null);

        clearBackStack();
        showBottomFragment(new AddOptionsFragment(), false);

        photoView = findViewById(R.id.editionView);
        photoView.setListener(this);
        photoView.setZoomUpdate(this);

        zoomView = findViewById(R.id.imgZoom);
        showWait(true);

        // The layer load is posted to photoView, so it runs on a later UI-thread pass after
        // onCreate returns and after handleIntent below.
        photoView.post(() -> loadLayersAsync(savedInstanceState));

        // Carrega a lista de layers
        updateLayerSpinner();

        final ImageView back = findViewById(R.id.ivBackButton);
        final ImageView zoomBtn = findViewById(R.id.ivZoomButton);
        final ImageView undo = findViewById(R.id.ivUndoButton);
        final ImageView redo = findViewById(R.id.ivRedoButton);
        final Button btnSave = findViewById(R.id.saveButton);
        final LinearLayout seekbarView = findViewById(R.id.zoomSeekbarView);

        undo.setOnClickListener(v -> onUndoClick(undo, redo, v));

        redo.setOnClickListener(v -> onRedoClick(undo, redo, v));

        back.setOnClickListener(v -> onBackClick(v));

        zoomBtn.setOnClickListener(v -> {
            if (seekbarView.getVisibility() == View.VISIBLE) {
                seekbarView.setVisibility(View.GONE);
            } else {
                seekbarView.setVisibility(View.VISIBLE);
            }
        });

        btnSave.setOnClickListener(v -> onSaveClick(v));

        SeekBar seekBar = findViewById(R.id.seekZoom);
        System.out.println("EditionActivity.onCreate atualizando seekZoom");

        // Progress 0–250 maps to zoom 50–300% (progress + 50). The setProgress(50) below moves
        // from the default 0, fires the listener and applies 100%, a factor of 1.0.
        seekBar.setMax(250);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                TextView txtZoom = findViewById(R.id.zoomText);
                float newZoom = (50 + progress);
                txtZoom.setText(((int) newZoom) + "%");

                photoView.setCanvasZoom(newZoom / 100F);
                photoView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        seekBar.setProgress(50);

        PremiumHelperFacade.showInterstitialAd(this);

        PermissionHelper.getInstance().requestPermission(this);

        // packName is generated only after handleIntent has run; handleBack replaces it with
        // draftName when the intent supplied one.
        handleIntent();
        packName = StickerStorage.generateDraftName(this);
    }

    /**
     * Interrupts any unfinished save when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelSave();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Writes every layer as a Parcelable array under "ALL_LAYERS", the key that restoreData reads.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        List<DrawableSticker> layers = photoView.getAllLayers();
        System.out.println("EditionActivity.onSaveInstanceState numero de layers : " + layers.size());
        outState.putParcelableArray("ALL_LAYERS", layers.toArray(new DrawableSticker[0]));
    }

    public PhotoView getPhotoView() {
        return photoView;
    }

    /**
     * Starts the same way as closeEditor. In eraser mode the zoom view's layer is told about its
     * eraser, both views are redrawn, and the back stack is trimmed to one entry, with count−1
     * pops queued. A selected layer that is not a Layer fails the cast and finishes the activity.
     * Otherwise the work is saved as a template under draftName when set, else under the generated
     * name, and the activity finishes.
     */
    @Override
    protected void handleBack() {
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        if (backStackCount == 1) {
            photoView.commitSelection();
            photoView.invalidate();
        }
        if (getSupportFragmentManager().findFragmentById(R.id.fragmentInferior) instanceof DrawingOptionsFragment) {
            photoView.setDrawing(false);
            updateLayerSpinner();
        }
        System.out.println("EditionActivity.onBackPressed");
        findViewById(R.id.ivZoomButton).setVisibility(View.VISIBLE);

        photoView.invalidate();
        if (eraserMode) {
            try {
                Layer temp = (Layer) getSelectedLayer();
                if (temp != null && temp.getEraser() != null) {
                    temp.notifyEraser();
                }
                invalidateViews();
                FragmentManager manager = getSupportFragmentManager();
                for (int i = 0; i < manager.getBackStackEntryCount() - 1; i++)
                    manager.popBackStack();
            } catch (Exception ex) {
                finish();
            }
        } else {
            if (draftName != null) {
                packName = draftName;
            }
            new SaveTemplateTask(this, packName).execute();
            finish();
        }
        setEraserMode(false);
    }

    public void refreshDrawView() {
        photoView.invalidate();
    }
}
