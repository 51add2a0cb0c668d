/*
 * Builds the bottom menu for an image layer in the editing screen and wires its buttons to the
 * layer's state and to the host EditionActivity. onCreateView fetches the activity's temp layer
 * and binds the flip, eraser, crop, resize and more buttons only when that layer is a Layer;
 * otherwise the inflated view comes back with no listeners. Crop saves the layer bitmap as a PNG
 * in the external cache on a single-use background thread, then posts back to the main thread to
 * start CutActivity through the activity's cutLauncher. The static sheet methods open bottom-sheet
 * dialogs whose seek bars write scale or rotation straight into the shared LayerState and then
 * redraw.
 */
package app.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.activity.CutActivity;
import com.dalneren.photo.sticker.creator.wastickerapps.activity.EditionActivity;
import com.dalneren.photo.sticker.creator.wastickerapps.fragments.FragmentBottomEraserOptions;

import app.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.drawing.DrawableSticker;
import app.drawing.Layer;
import app.drawing.LayerState;

import app.core.PremiumHelperFacade;

import app.models.LayerOrder;

/**
 * Holds no fields. Each listener keeps the activity and the state it was bound with, so menu edits
 * act on the layer that was temp when the view was created. Crop is the exception: it looks the
 * layer up again. The host must be an EditionActivity, because onCreateView casts getActivity()
 * without a type check.
 */
public class LayerOptionsFragment extends OptionsMenuFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bottom_menu_layer_options, container, false);
        EditionActivity activity = (EditionActivity) getActivity();

        // With a null activity the view is returned unbound. A temp layer that is not a Layer,
        // such as a shape, also leaves every button without a listener and only prints a console
        // message.
        if (activity != null) {
            Layer layer = getImageLayer(activity);
            if (layer != null) {
                bindLayerButtons(layer, activity, view);
            } else {
                System.out.println("FragmentBottomMenuLayerOptions.onCreateView EVITANDO CRASH");
            }
        }

        return view;
    }

    /**
     * Returns the activity's current temp layer only when it is a Layer. Returns null when there
     * is no temp layer or it is another sticker type.
     */
    private Layer getImageLayer(EditionActivity activity) {
        DrawableSticker layer = activity.getTempLayer();
        return (layer instanceof Layer) ? (Layer) layer : null;
    }

    private void bindLayerButtons(Layer layer, EditionActivity activity, View view) {
        LayerState state = layer.getState();
        // If the layer has no state, no button is bound, since the resize and more sheets read and
        // write that state object.
        if (activity == null || state == null){
            return;
        }

        // Flip also turns eraser mode off, so tapping it while erasing takes the canvas back to
        // normal editing after the redraw.
        view.findViewById(R.id.btnFlip).setOnClickListener(v -> {
            layer.flip();
            activity.refreshDrawView();
            activity.setEraserMode(false);
        });

        view.findViewById(R.id.btnEraser)
                .setOnClickListener(v -> {
                    // Both eraser buttons hide the zoom bar, switch eraser mode on and replace the
                    // bottom fragment. They differ only in the newInstance argument and
                    // the event name: 0 goes with manual_eraser and 1 with automatic_eraser.
                    activity.findViewById(R.id.zoomSeekbarView).setVisibility(View.GONE);
                    activity.setEraserMode(true);
                    activity.showBottomFragment(FragmentBottomEraserOptions.newInstance(0), true);
                    // Asks the activity to recreate its options menu now that eraser mode has
                    // changed.
                    activity.invalidateOptionsMenu();
                    PremiumHelperFacade.logAnalyticsEvent("manual_eraser");
                });

        view.findViewById(R.id.btnEraserAutomatic)
                .setOnClickListener(v -> {
                    activity.findViewById(R.id.zoomSeekbarView).setVisibility(View.GONE);
                    activity.setEraserMode(true);
                    activity.showBottomFragment(FragmentBottomEraserOptions.newInstance(1), true);
                    activity.invalidateOptionsMenu();
                    PremiumHelperFacade.logAnalyticsEvent("automatic_eraser");
                });


        view.findViewById(R.id.btnCrop)
                .setOnClickListener(v -> startCrop(activity, v));

        // Resize and more use the state captured when the buttons were bound, not a fresh lookup
        // of the temp layer.
        view.findViewById(R.id.btnResize)
                .setOnClickListener(v -> showResizeSheet(activity, state));

        view.findViewById(R.id.btnMore).setOnClickListener(v -> {
            showMoreSheet(activity, state);
        });

    }

    /**
     * Writes the bitmap as a lossless PNG to a fixed file name in the external cache. It returns a
     * content URI from the app's FileProvider, whose authority is the package name plus
     * ".fileProvider". PNG ignores the quality argument of 100. Returns null for a null or
     * recycled bitmap or on IOException. Every call overwrites the same file, so a second crop
     * replaces the first image.
     */
    private Uri saveBitmapToUri(Context context, Bitmap bitmap) {
        try {
            if (bitmap == null || bitmap.isRecycled()) return null;

            File file = new File(context.getExternalCacheDir(), "cut_image.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }

            // getUriForFile throws IllegalArgumentException when the authority or the cache path
            // isn't configured. This method does not catch it; the Exception handler in
            // launchCutActivity does.
            return FileProvider.getUriForFile(
                    context.getApplicationContext(),
                    context.getPackageName() + ".fileProvider",
                    file
            );
        } catch (IOException ignored) {
            return null;
        }
    }

    /**
     * Looks the layer up again rather than reusing the one bound at creation, so a temp layer
     * replaced since then is the one cropped.
     */
    private void startCrop(EditionActivity activity, View view) {
        Layer layer = getImageLayer(activity);
        if (layer == null) return;

        // The in-memory bitmap is used when present. Only when it is null and the layer has a path
        // is it reloaded from disk and stored back on the layer, so later crops reuse it.
        Bitmap bmp = layer.getBitmap();
        if (bmp == null && layer.getPath() != null) {
            bmp = layer.loadBitmap();
            if (bmp != null) {
                layer.setBitmap(bmp);
            }
        }

        // A recycled bitmap cannot be compressed, so the crop is dropped without any message.
        if (bmp == null || bmp.isRecycled()) {
            return;
        }

        cutInBackground(bmp);

    }

    /**
     * Creates a new single-thread executor for each crop. launchCutActivity shuts it down after
     * its one task, so the thread does not outlive the work. The Handler is bound to the main
     * looper so the launch step runs on the UI thread.
     */
    private void cutInBackground(Bitmap bitmap) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler mainHandler = new Handler(Looper.getMainLooper());

        executor.execute(() -> launchCutActivity(executor, bitmap, mainHandler));
    }

    /**
     * Runs on the background thread, so the PNG write stays off the UI thread; the launch is then
     * posted back to the main thread. getActivity() is read here, so if the fragment has been
     * detached in the meantime the task ends early without saving.
     */
    private void launchCutActivity(ExecutorService executor, Bitmap bitmap, Handler mainHandler) {
        try {
            Activity activity = getActivity();
            if (activity == null) {
                executor.shutdown();
                return;
            }

            Uri uri = saveBitmapToUri(activity, bitmap);
            if (uri == null) {
                executor.shutdown();
                return;
            }

            // The activity may have stopped by the time this runs. CutActivity is launched, with
            // the PNG's URI as its data, only when the lifecycle is at least STARTED; otherwise a
            // warning is logged and the crop is dropped.
            mainHandler.post(() -> {
                try {
                    if (activity instanceof EditionActivity) {
                        EditionActivity editionActivity = (EditionActivity) activity;
                        if (editionActivity.getLifecycle().getCurrentState().isAtLeast(
                                androidx.lifecycle.Lifecycle.State.STARTED)) {
                            Intent intent = new Intent(activity, CutActivity.class)
                                    .setData(uri);
                            // The launcher belongs to the activity, so any result is delivered
                            // there rather than to this fragment.
                            editionActivity.cutLauncher.launch(intent);
                        } else {
                            Logger.tag("startCutActivity")
                                    .w("Activity not in valid state to launch");
                        }
                    } else {
                        Logger.tag("startCutActivity")
                                .w("Not an EditionActivity");
                    }
                } catch (Exception e) {
                    // Failures inside the posted task are reported to Crashlytics and logged
                    // instead of being thrown on the main thread.
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
                    Logger.tag("startCutActivity")
                            .e(e, "Failed to launch CutActivity");
                }
            });
        } catch (Exception e) {
            // Errors while saving the file or posting the task are reported and logged, and the
            // finally block still shuts the executor down.
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            Logger.tag("startCutActivity").e(e, "Error preparing CutActivity");
        } finally {
            // This runs once the launch has been queued, not after it has run. Shutdown only stops
            // new tasks on the executor, and the posted launch runs on the main Handler, so it is
            // not affected.
            executor.shutdown();
        }
    }

    /**
     * Opens a seek-bar sheet that resizes the layer uniformly. The bar position is converted to a
     * scale with a fixed number of steps per unit: 100 steps normally, 25 when state.type is 3.
     * The label shows the raw position followed by a percent sign.
     */
    public static void showResizeSheet(EditionActivity activity, LayerState state) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);

        // Infla el layout del BottomSheet
        View sheetView = LayoutInflater.from(activity).inflate(R.layout.seekbar_bottom_sheet, null);
        bottomSheetDialog.setContentView(sheetView);

        // Encuentra las vistas del layout inflado
        ImageView btnCloseBottomSheet = sheetView.findViewById(R.id.close_button);
        TextView percentageText = sheetView.findViewById(R.id.percentage_text);
        SeekBar seekBar = sheetView.findViewById(R.id.seekbar);

        // The larger axis stands for the layer's size. With 100 steps, X 1.2 and Y 0.9 open the
        // bar at 120.
        float baseScale = Math.max(state.getScaleX(), state.getScaleY());
        // Progress steps per unit of scale depend on the layer type
        int scale = state.type == 3 ? 25 : 100;

        // The cast truncates. With 25 steps, a scale of 1.5 gives 37.5, so the bar opens at 37 and
        // the label reads 37%.
        seekBar.setProgress((int) (baseScale * scale));
        percentageText.setText(seekBar.getProgress() + "%");

        btnCloseBottomSheet.setOnClickListener(v -> bottomSheetDialog.dismiss());

        // Holds the same value as baseScale and seeds previousScale, so the first move's ratio is
        // measured against the scale the sheet opened with.
        float currentScale = Math.max(state.getScaleX(), state.getScaleY());

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // A field of the anonymous listener that is updated after every change, so ratios
            // build on the latest scale rather than the opening one.
            float previousScale = currentScale;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar's lowest steps keep 10, as in the older menu: at 0 the layer vanishes.
                progress = Math.max(progress, 10);

                // Multiplies both axes by the ratio of the target to the current larger scale. The
                // larger axis reaches the target and the proportion between the axes is kept, so
                // neither goes below zero. With 100 steps, X 1.0, Y 0.8 and position 150: factor
                // 1.5, ratio 1.5, giving X 1.5 and Y 1.2.
                float factor = (float) progress / scale;
                float ratio = factor / previousScale;
                state.setScaleX(state.getScaleX() * ratio);
                state.setScaleY(state.getScaleY() * ratio);
                // Read back from the state after scaling, so float rounding is carried into the
                // next ratio.
                previousScale = Math.max(state.getScaleX(), state.getScaleY());

                // The label shows the clamped position, so bar positions below 10 read as 10%.
                percentageText.setText(progress + "%");
                activity.refreshDrawView();


            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // Muestra el BottomSheet
        bottomSheetDialog.show();
    }

    /**
     * Opens the rotation sheet. Bar positions 0 to 360 map one-to-one to the degrees passed to
     * setRotation, and reset goes back to 0.
     */
    public static void showRotateSheet(EditionActivity activity, LayerState state) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);

        // Infla el layout del BottomSheet
        View sheetView = LayoutInflater.from(activity).inflate(R.layout.seekbar_bottom_sheet, null);
        bottomSheetDialog.setContentView(sheetView);

        // Encuentra las vistas del layout inflado
        ImageView btnCloseBottomSheet = sheetView.findViewById(R.id.close_button);
        TextView percentageText = sheetView.findViewById(R.id.percentage_text);
        TextView titleText = sheetView.findViewById(R.id.title);
        TextView reset = sheetView.findViewById(R.id.resetButton);
        SeekBar seekBar = sheetView.findViewById(R.id.seekbar);

        titleText.setText(R.string.rotate);
        reset.setVisibility(View.VISIBLE);

        // setProgress(0) fires the listener when the position actually changes, and that listener
        // already writes rotation 0. The explicit write covers a bar that is already at 0.
        reset.setOnClickListener(v -> {
            seekBar.setProgress(0);
            state.setRotation(seekBar.getProgress());
            percentageText.setText(seekBar.getProgress() + "°");
            activity.refreshDrawView();
        });

        // Configura el máximo del SeekBar
        seekBar.setMax(360);

        // Establece el progreso inicial
        seekBar.setProgress(state.getRotation());
        // The initial progress is set before the listener is attached, so opening the sheet
        // neither writes to the state nor redraws.
        percentageText.setText(seekBar.getProgress() + "°");

        // Establece el listener para el botón de cerrar
        btnCloseBottomSheet.setOnClickListener(v -> bottomSheetDialog.dismiss());

        // Configura el listener para cambios en la SeekBar
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Every move writes the new angle and redraws, so dragging rotates the layer live.
                state.setRotation(progress);
                activity.refreshDrawView();

                percentageText.setText(progress + "°");
                activity.refreshDrawView();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Not needed
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Not needed
            }
        });

        // Muestra el BottomSheet
        bottomSheetDialog.show();
    }

    /**
     * Opens the more sheet. Every action closes this sheet after starting its own step: rotate and
     * sequence open another sheet, duplicate calls addTempLayerBitmap, and delete passes to the
     * activity's delete dialog.
     */
    public static void showMoreSheet(EditionActivity activity, LayerState state) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);

        View sheetMoreOptions = LayoutInflater.from(activity).inflate(R.layout.bottom_sheet_more, null);
        bottomSheetDialog.setContentView(sheetMoreOptions);

        ImageView btnCloseBottomSheet = sheetMoreOptions.findViewById(R.id.btnClose);
        LinearLayout btnRotate = sheetMoreOptions.findViewById(R.id.btnRotate);
        LinearLayout btnDuplicate = sheetMoreOptions.findViewById(R.id.btnDuplicate);
        LinearLayout btnSequence = sheetMoreOptions.findViewById(R.id.btnSequence);
        LinearLayout btnDelete = sheetMoreOptions.findViewById(R.id.btnDelete);

        btnCloseBottomSheet.setOnClickListener(v -> bottomSheetDialog.dismiss());

        btnRotate.setOnClickListener(v -> {
            showRotateSheet(activity, state);
            bottomSheetDialog.dismiss();
        });

        btnDuplicate.setOnClickListener(v -> {
            // Duplicate goes entirely through the activity; the state passed to this sheet is not
            // read.
            activity.addTempLayerBitmap();
            bottomSheetDialog.dismiss();
        });

        btnSequence.setOnClickListener(v -> {
            showSequenceSheet(activity);
            bottomSheetDialog.dismiss();
        });

        btnDelete.setOnClickListener(v -> {
            activity.showDeleteLayerDialog();
            bottomSheetDialog.dismiss();
        });

        bottomSheetDialog.show();

    }

    /**
     * Same layer-order sheet as the shape menu. It takes no state and applies the order through
     * activity.changeLayerOrder.
     */
    public static void showSequenceSheet(EditionActivity activity) {
        // Crea el BottomSheetDialog
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);

        // Infla el layout del BottomSheet
        View sheetMoreOptions = LayoutInflater.from(activity).inflate(R.layout.bottom_sheet_sequence, null);
        bottomSheetDialog.setContentView(sheetMoreOptions);

        // Encuentra las vistas del layout inflado
        ImageView btnCloseBottomSheet = sheetMoreOptions.findViewById(R.id.btnClose);
        LinearLayout btnToFront = sheetMoreOptions.findViewById(R.id.btnToFront);
        LinearLayout btnForward = sheetMoreOptions.findViewById(R.id.btnForward);
        LinearLayout btnToBack = sheetMoreOptions.findViewById(R.id.btnToBack);
        LinearLayout btnBackward = sheetMoreOptions.findViewById(R.id.btnBackward);

        // Establece los listeners para cada botón
        btnCloseBottomSheet.setOnClickListener(v -> bottomSheetDialog.dismiss());

        // Each order button makes one changeLayerOrder call and then closes the sheet. The close
        // button leaves the order unchanged.
        btnToFront.setOnClickListener(v -> {
            activity.changeLayerOrder(LayerOrder.BRING_TO_FRONT);
            bottomSheetDialog.dismiss(); // Cierra el BottomSheet después de seleccionar una opción
        });

        btnForward.setOnClickListener(v -> {
            activity.changeLayerOrder(LayerOrder.FORWARD);
            bottomSheetDialog.dismiss(); // Cierra el BottomSheet después de seleccionar una opción
        });

        btnToBack.setOnClickListener(v -> {
            activity.changeLayerOrder(LayerOrder.SEND_TO_BACK);
            bottomSheetDialog.dismiss(); // Cierra el BottomSheet después de seleccionar una opción
        });

        btnBackward.setOnClickListener(v -> {
            activity.changeLayerOrder(LayerOrder.BACKWARD);
            bottomSheetDialog.dismiss(); // Cierra el BottomSheet después de seleccionar una opción
        });

        // Muestra el BottomSheet
        bottomSheetDialog.show();
    }


}
