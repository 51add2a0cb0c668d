/*
 * Lets the user cut a shape out of the image given as the intent's data uri and hands the result
 * back to the calling activity. Rectangular and circle cuts go through editionView: the image is
 * loaded in a post() callback once the view has a measured size, and saving returns a CropResult
 * in the "path" extra. Freehand cuts go through cropView: its listener delivers a result and a
 * preview bitmap, which are applied on the UI thread, and saving writes the current bitmap to a
 * PNG in the cache and returns a content uri as the result data. Undo and redo switch cropView
 * between a freshly decoded source image and the last cut.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import base.BaseActivity;
import app.core.AppInitializer;
import app.core.PremiumHelperFacade;
import app.core.ScaledBitmapLoader;
import app.models.CropResult;

import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.view.CutEditionView;
import com.dalneren.photo.sticker.creator.wastickerapps.view.DrawCropView;
import com.dalneren.photo.sticker.creator.wastickerapps.view.HandDrawView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CutActivity extends BaseActivity {
    private CutEditionView editionView;

    private DrawCropView cropView;
    /**
     * The select methods set exactly one of these three flags. All three start false, so a save
     * made before any mode is picked takes the shape path and logs no analytics event.
     */
    private boolean freeCropMode = false;
    private boolean circleMode = false;
    private boolean rectangularMode = false;

    /**
     * Decodes at full size, unlike ScaledBitmapLoader. Any exception, including a failed open, is
     * printed and gives null.
     */
    public static Bitmap loadBitmap(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Always writes the same "cut_image.png", so each save replaces the previous one. The
     * FileProvider authority is the package name plus ".fileProvider", and FileProvider needs a
     * provider with that authority declared for the app. A null bitmap or an IOException gives
     * null.
     */
    private Uri saveBitmapToCache(Context ctx, Bitmap bmp) {
        if (bmp == null) return null;

        try {
            File file = new File(ctx.getExternalCacheDir(), "cut_image.png");

            try (FileOutputStream fos = new FileOutputStream(file)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }

            return FileProvider.getUriForFile(ctx.getApplicationContext(),
                    ctx.getPackageName() + ".fileProvider", file);
        } catch (IOException e) {
            return null;
        }
    }




    /**
     * Decodes the source scaled to cropView's measured size. Undo uses it to reset the freehand
     * view, and it returns null when there is no data uri or reading fails.
     */
    private Bitmap decodeSourceBitmap() {
        Uri uri = getIntent().getData();
        if (uri == null) return null;

        try {
            return new ScaledBitmapLoader().decodeScaledBitmap(
                    getContentResolver(),
                    uri,
                    cropView.getMeasuredWidth(),
                    cropView.getMeasuredHeight());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Runs from the post() in scheduleImageLoad, after the layout pass, so the measured size
     * passed to the scaler is the view's real size.
     */
    private void loadImageIntoView(final Uri uri) {
        try {
            // editionView has now been laid out; safe to decode and apply
            loadImageInto(editionView, uri);
            // Resets to rectangular drawing to match the rectangular icon preselected in onCreate.
            editionView.setDrawMode(HandDrawView.ShapeType.RETANGULAR);
            editionView.invalidate();

        } catch (Throwable e) {
            e.printStackTrace();
            // Any failure, including an out-of-memory error while decoding, shows a dialog whose
            // OK button finishes the activity.
            showErrorDialog(e, true);
        }
    }



    /**
     * Freehand mode returns a uri as the result data, and the other modes return a CropResult
     * extra. If no freehand cut was applied, currentBitmap is null, no result is set, and the
     * caller gets the default RESULT_CANCELED.
     */
    private void onSaveClicked(final View v) {
        if (freeCropMode) {
            PremiumHelperFacade.logAnalyticsEvent("freehand_crop");
            Intent result = new Intent();
            Uri resultUri = saveBitmapToCache(this, currentBitmap);
            if (resultUri != null) {
                result.setData(resultUri);
                setResult(RESULT_OK, result);
            }
            finish();
            return;
        }

        if (rectangularMode) {
            PremiumHelperFacade.logAnalyticsEvent("rectangular_crop");
        } else if (circleMode) {
            PremiumHelperFacade.logAnalyticsEvent("circle_crop");
        }


        Uri uri = getIntent().getData();
        final CropResult cropResult =
                editionView.createCutShape(uri, editionView.getMeasuredWidth(), editionView.getMeasuredHeight());
        final Intent result = new Intent();
        result.putExtra("path", cropResult);
        setResult(RESULT_OK, result);
        finish();
    }

    private void onBackClicked(final View v) {
        finish();
    }

    /**
     * previewBitmap and savedBitmap hold the last freehand cut so redo can restore it.
     * currentBitmap is what a freehand save writes.
     */
    private Bitmap previewBitmap;
    private Bitmap savedBitmap;
    private Bitmap currentBitmap;

    private void selectRectangularMode(ImageView icRect, ImageView icCircle, ImageView icFree, View v) {
        editionView.setDrawMode(HandDrawView.ShapeType.RETANGULAR);
        editionView.setVisibility(View.VISIBLE);
        cropView.setVisibility(View.GONE);
        freeCropMode = false;
        circleMode = false;
        rectangularMode = true;
        icRect.setSelected(true);
        icCircle.setSelected(false);
        icFree.setSelected(false);
    }

    private void selectCircleMode(ImageView icRect, ImageView icCircle, ImageView icFree, View v) {
        editionView.setDrawMode(HandDrawView.ShapeType.CIRCLE);
        editionView.setVisibility(View.VISIBLE);
        cropView.setVisibility(View.GONE);
        freeCropMode = false;
        circleMode = true;
        rectangularMode = false;
        icRect.setSelected(false);
        icCircle.setSelected(true);
        icFree.setSelected(false);
    }

    /**
     * Ignores a callback that is missing either bitmap. Disabling cropView stops more drawing over
     * the shown preview.
     */
    private void applyCropResult(Bitmap result, Bitmap preview) {
        if (result != null && preview != null) {
            this.previewBitmap = preview;
            this.savedBitmap = result;
            currentBitmap = result;
            cropView.setEnabled(false);
            cropView.setImageBitmap(previewBitmap);
        }
    }

    private void onCropResult(Bitmap result, Bitmap preview){
        // runOnUiThread runs the update directly when already on the main thread and posts it
        // otherwise, so the crop listener may call back from any thread.
        runOnUiThread(() -> applyCropResult(result, preview));
    }

    /**
     * Does nothing without a data uri. The freehand view gets the full-size bitmap, and
     * currentBitmap stays unset until the first cut arrives through the listener.
     */
    private void selectFreeCropMode(ImageView icRect, ImageView icCircle, ImageView icFree, View v) {
        Uri uri = getIntent().getData();
        if (uri != null) {
            icRect.setSelected(false);
            icCircle.setSelected(false);
            icFree.setSelected(true);
            freeCropMode = true;
            circleMode = false;
            rectangularMode = false;

            Bitmap srcBitmap = loadBitmap(this, uri);
            cropView.setImageBitmap(srcBitmap);
            editionView.setVisibility(View.GONE);
            cropView.setEnabled(true);
            cropView.setVisibility(View.VISIBLE);
            cropView.invalidate();
            cropView.setOnCropListener((result, preview) -> {
                onCropResult(result, preview);
            });
        }
    }

    /**
     * Replaces only currentBitmap with the decoded source. previewBitmap and savedBitmap are kept,
     * so redo can bring the last cut back.
     */
    private void onUndoClicked(final View view) {
        currentBitmap = decodeSourceBitmap();
        cropView.setImageBitmap(currentBitmap);
    }

    /**
     * Needs at least one applied cut. Until then previewBitmap is null and redo does nothing.
     */
    private void onRedoClicked(final View view) {
        if (previewBitmap != null) {
            currentBitmap = savedBitmap;
            cropView.setImageBitmap(previewBitmap);
        }
    }

    private void onErrorDismissed(final boolean finish, final DialogInterface dialog, final int button) {
        if (finish) {
            finish();
        }
    }

    /**
     * The IOException goes to loadImageIntoView's catch, which reports it in the error dialog.
     */
    private void loadImageInto(final CutEditionView view, final Uri uri) throws IOException {
        final ScaledBitmapLoader bitmapLoader = new ScaledBitmapLoader();
        final Bitmap bitmap = bitmapLoader.decodeScaledBitmap(getContentResolver(), uri, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setImageBitmap(bitmap);
    }

    private void scheduleImageLoad(final Uri uri) {
        // Deferring to the view's message queue means the load runs after the first layout, when
        // getMeasuredWidth and getMeasuredHeight are no longer zero.
        editionView.post(() -> loadImageIntoView(uri));
    }

    /**
     * The dialog cannot be cancelled, so it closes only through OK, and the finish flag then
     * decides whether the activity closes.
     */
    public void showErrorDialog(final Throwable t, final boolean finish) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppPopup);
        builder.setMessage(t.getMessage());
        builder.setTitle(t.getClass().getName());
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, (dialog, button) -> onErrorDismissed(finish, dialog, button));
        builder.show();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("CutActivity.onCreate");
        setContentView(R.layout.activity_cut);

        AppInitializer.initialize(this, null, null);


        final Button save = findViewById(R.id.saveButton);
        final ImageView back = findViewById(R.id.ivBackButton);
        editionView = findViewById(R.id.img);
        save.setOnClickListener(v -> onSaveClicked(v));
        back.setOnClickListener(v -> onBackClicked(v));

        final LinearLayout bottomSheet = findViewById(R.id.bottom_sheet);
        final ImageView btnClose = findViewById(R.id.btnClose);
        final LinearLayout btnRectangular = findViewById(R.id.btnRectangular);
        final LinearLayout btnCircle = findViewById(R.id.btnCircle);
        final LinearLayout btnFreeCrop = findViewById(R.id.btnFreeCrop);
        final ImageView icRect = findViewById(R.id.ivRectangular);
        final ImageView icCircle = findViewById(R.id.ivCircle);
        final ImageView icFree = findViewById(R.id.ivFreeCrop);


        btnClose.setOnClickListener(v -> {
            bottomSheet.setVisibility(View.GONE);
        });

        // Only the icon is preselected here. rectangularMode stays false until the rectangular
        // button is tapped.
        icRect.setSelected(true);
        btnRectangular.setOnClickListener(v -> selectRectangularMode(icRect, icCircle, icFree, v));
        btnCircle.setOnClickListener(v -> selectCircleMode(icRect, icCircle, icFree, v));
        btnFreeCrop.setOnClickListener(v -> selectFreeCropMode(icRect, icCircle, icFree, v));

        final ImageView undo = findViewById(R.id.ivUndoButton);
        final ImageView redo = findViewById(R.id.ivRedoButton);
        undo.setOnClickListener(v -> onUndoClicked(v));
        redo.setOnClickListener(v -> onRedoClicked(v));
        cropView = findViewById(R.id.cropView);
        cropView.setMaginfierEnabled(true);
        final Uri uri = getIntent().getData();
        // Without a data uri nothing is loaded, and the edition view stays empty.
        if (uri != null) {
            scheduleImageLoad(uri);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // editionView is null if onCreate stopped before it was found, so the check keeps destroy
        // from failing.
        if(editionView != null){
            editionView.stopTimers();
        }
        super.onDestroy();
    }
}
