/*
 * Builds the bottom menu for a shape layer and wires its buttons to the ShapeState of the
 * EditionActivity's temp layer. onCreateView binds listeners only when the temp layer is a
 * ShapeLayer whose state is not null; otherwise the view comes back unbound. The colour buttons
 * open a ColorPicker starting at the current colour, border width and opacity open seek-bar
 * sheets, and the more sheet leads to rotate, duplicate, sequence or delete. Every change is
 * written straight into the shared ShapeState, and the activity is then asked to redraw through
 * resetCanvas or refreshDrawView.
 */
package app.editor;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.activity.EditionActivity;

import app.drawing.DrawableSticker;
import app.drawing.ShapeLayer;
import app.drawing.ShapeState;

import app.models.ColorPicker;
import app.models.LayerOrder;

/**
 * Holds no fields. Like the image-layer menu, it assumes an EditionActivity host: the cast in
 * onCreateView throws ClassCastException for any other activity.
 */
public class ShapeOptionsFragment extends OptionsMenuFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(
                R.layout.fragment_bottom_menu_shape_options,
                container,
                false
        );

        EditionActivity activity = (EditionActivity) getActivity();

        // Two different console messages tell a missing activity apart from a temp layer that
        // isn't a shape. Either way the view is returned with no listeners.
        if (activity != null) {
            ShapeLayer shapeLayer = getShapeLayer(activity);
            if (shapeLayer != null) {
                bindButtons(shapeLayer, activity, view);
            } else {
                System.out.println("FragmentBottomMenuShapeOptions.onCreateView EVITANDO CRASH");
            }
        } else {
            System.out.println("FragmentBottomMenuShapeOptions.onCreateView EVITANDO CRASH V2");
        }

        return view;
    }

    private void bindButtons(ShapeLayer shapeLayer, EditionActivity activity, View view) {

        ShapeState shapeState = shapeLayer.getState();

        // Either all five buttons are bound or none are: a null state leaves every button without
        // a listener.
        if (activity != null && shapeState != null) {

            configureBackgroundColor(view, activity, shapeState);

            configureBorderColor(view, activity, shapeState);

            configureBorderWidth(view, activity, shapeState);

            configureBackgroundAlpha(view, activity, shapeState);

            ConstraintLayout btnMore = view.findViewById(R.id.btnMore);
            btnMore.setOnClickListener(v ->
                    showMoreSheet(activity, shapeState));

        }
    }

    private void configureBackgroundAlpha(View view, EditionActivity activity, ShapeState shapeState) {
        view.findViewById(R.id.btnBackgroundAlpha)
                .setOnClickListener(v ->
                        onBackgroundAlphaClick(activity, shapeState, v)
                );
    }

    private void configureBorderWidth(View view, EditionActivity activity, ShapeState shapeState) {
        view.findViewById(R.id.buttonBorderWidth)
                .setOnClickListener(v ->
                        showBorderWidthSheet(activity, shapeState)
                );
    }

    private void configureBorderColor(View view, EditionActivity activity, ShapeState shapeState) {
        view.findViewById(R.id.buttonBorderColor)
                .setOnClickListener(v -> {
                    System.out.println("FragmentBottomMenuShapeOptions.configureTextBorderColor()");
                    if (activity != null) {
                        // The callback writes the picked colour straight into the shared state and
                        // redraws with resetCanvas. The picker starts at the current border
                        // colour.
                        ColorPicker.create(activity, (color) -> {
                            // When a border colour is picked while the width is 0, the width is
                            // first set to 5. The colour therefore comes with a nonzero width, and
                            // the width sheet later opens at 5.
                            if (shapeState.getBorderWidth() == 0.0F) {
                                shapeState.setBorderWidth(5.0F);
                            }
                            shapeState.setBorderColor(color);
                            activity.resetCanvas();
                        }, shapeState.getBorderColor()).show();
                    }
                });
    }

    private void configureBackgroundColor(View view, EditionActivity activity, ShapeState shapeState) {
        view.findViewById(R.id.btnBackgroundColor)
                .setOnClickListener(v -> {
                    System.out.println("FragmentBottomMenuShapeOptions.configureBackgroundColor()");
                    if (activity != null) {
                        // The initial colour is read at click time, so reopening the picker starts
                        // from the last colour chosen.
                        int initialColor = shapeState.getColor();
                        ColorPicker.create(activity, (color) -> {
                            // A background alpha of 0 is raised to 150 of 255 before the colour is
                            // applied. On the opacity sheet that shows as 58%, since 150*100/255
                            // gives 58 with integer division. Any nonzero alpha is kept.
                            if (shapeState.getBackgroundAlpha() == 0)
                                shapeState.setBackgroundAlpha(150);
                            shapeState.setColor(color);
                            activity.resetCanvas();
                        }, initialColor).show();
                    }
                });
    }

    /**
     * Returns the temp layer only when it is a ShapeLayer, and null otherwise.
     */
    private ShapeLayer getShapeLayer(EditionActivity activity) {
        DrawableSticker layer = activity.getTempLayer();
        return (layer instanceof ShapeLayer) ? (ShapeLayer) layer : null;
    }

    private void onBackgroundAlphaClick(EditionActivity activity, ShapeState shapeState, View anchor) {
        showOpacitySheet(activity, shapeState);
    }

    /**
     * Opens the border-width sheet. Bar positions 0 to 50 map one-to-one to width units, and the
     * label shows the bare number. Reset writes width 0 and redraws with resetCanvas.
     */
    public static void showBorderWidthSheet(EditionActivity activity, ShapeState shapeState) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);

        View sheetView = LayoutInflater.from(activity).inflate(R.layout.seekbar_bottom_sheet, null);
        bottomSheetDialog.setContentView(sheetView);

        ImageView btnCloseBottomSheet = sheetView.findViewById(R.id.close_button);
        TextView percentageText = sheetView.findViewById(R.id.percentage_text);
        TextView titleText = sheetView.findViewById(R.id.title);
        TextView reset = sheetView.findViewById(R.id.resetButton);
        SeekBar seekBar = sheetView.findViewById(R.id.seekbar);

        titleText.setText(R.string.border_width);
        reset.setVisibility(View.VISIBLE);

        // setProgress(0) fires the listener when the position changes, and that listener already
        // sets width 0. The explicit write covers a bar that is already at 0.
        reset.setOnClickListener(v -> {
            seekBar.setProgress(0);
            shapeState.setBorderWidth(0.0F);
            percentageText.setText(String.valueOf(seekBar.getProgress()));
            activity.resetCanvas();
        });

        seekBar.setMax(50);
        // The float width is truncated for the bar, so a width of 7.8 opens at 7. It is also set
        // before the listener is attached, so opening the sheet changes nothing.
        seekBar.setProgress((int) shapeState.getBorderWidth());
        percentageText.setText(String.valueOf(seekBar.getProgress()));

        btnCloseBottomSheet.setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Every width change first swaps a border colour of Color.YELLOW for 0xFFFF872A.
                // Any other colour is left as it is.
                if (shapeState.getBorderColor() == Color.YELLOW) {
                    shapeState.setBorderColor(0xFFFF872A);
                }

                percentageText.setText(String.valueOf(progress));
                // The width is stored after the colour swap and the label update, and the canvas
                // is redrawn once for each change.
                shapeState.setBorderWidth(progress);
                activity.resetCanvas();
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
        bottomSheetDialog.show();

    }

    /**
     * Opens the more sheet for shapes. It uses the same layout and flow as the image-layer sheet,
     * except that duplicate calls duplicateShapeLayer and rotate edits the ShapeState.
     */
    public static void showMoreSheet(EditionActivity activity, ShapeState shapeState) {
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
            showRotateSheet(activity, shapeState);
            bottomSheetDialog.dismiss();
        });

        // Duplicate goes entirely through the activity, which decides what gets copied.
        btnDuplicate.setOnClickListener(v -> {
            activity.duplicateShapeLayer();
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
     * Opens the rotation sheet for shapes. Bar positions 0 to 360 are written as degrees into the
     * ShapeState. The initial position is set before the listener is attached, so opening the
     * sheet changes nothing.
     */
    public static void showRotateSheet(EditionActivity activity, ShapeState shapeState) {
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

        // setProgress(0) fires the listener when the position changes, and that listener already
        // writes rotation 0. The explicit write covers a bar that is already at 0.
        reset.setOnClickListener(v -> {
            seekBar.setProgress(0);
            shapeState.setRotation(seekBar.getProgress());
            percentageText.setText(seekBar.getProgress() + "°");
            activity.refreshDrawView();
        });

        // Configura el máximo del SeekBar
        seekBar.setMax(360);

        // Establece el progreso inicial
        seekBar.setProgress(shapeState.getRotation());
        percentageText.setText(seekBar.getProgress() + "°");

        // Establece el listener para el botón de cerrar
        btnCloseBottomSheet.setOnClickListener(v -> bottomSheetDialog.dismiss());

        // Configura el listener para cambios en la SeekBar
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Every move writes the new angle and redraws, so dragging rotates the shape live.
                shapeState.setRotation(progress);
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
     * Takes no layer state. The order change goes through activity.changeLayerOrder with the chosen
     * LayerOrder.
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

    /**
     * Opens the opacity sheet. The bar runs from 0 to 255, the range of the background alpha
     * value, and the label converts it to a percentage with integer division, so 128 shows 50%
     * (12800/255 = 50). Reset returns to 255, shown as 100%.
     */
    public void showOpacitySheet(EditionActivity activity, ShapeState shapeState) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);

        // Infla el layout del BottomSheet
        View sheetOpacity = LayoutInflater.from(activity).inflate(R.layout.seekbar_bottom_sheet, null);
        bottomSheetDialog.setContentView(sheetOpacity);

        // Encuentra las vistas del layout inflado
        ImageView btnCloseBottomSheet = sheetOpacity.findViewById(R.id.close_button);
        TextView percentageText = sheetOpacity.findViewById(R.id.percentage_text);
        TextView titleText = sheetOpacity.findViewById(R.id.title);
        TextView reset = sheetOpacity.findViewById(R.id.resetButton);
        SeekBar seekBar = sheetOpacity.findViewById(R.id.seekbar);

        titleText.setText(R.string.opacity);
        reset.setVisibility(View.VISIBLE);

        reset.setOnClickListener(v -> {
            // Setting 255 fires the listener when the position changes, and that listener stores
            // the alpha and calls resetCanvas. The lines that follow store it again and redraw
            // with refreshDrawView, which also covers a bar already at 255.
            seekBar.setProgress(255);
            shapeState.setBackgroundAlpha(seekBar.getProgress());
            percentageText.setText(seekBar.getProgress() * 100 / 255 + "%");
            activity.refreshDrawView();
        });

        // Configura el máximo del SeekBar
        seekBar.setMax(255);

        // Establece el progreso inicial
        seekBar.setProgress(shapeState.getBackgroundAlpha());
        // The initial position is set before the listener is attached, so opening the sheet writes
        // nothing back to the state.
        percentageText.setText(seekBar.getProgress() * 100 / 255 + "%");

        // Establece el listener para el botón de cerrar
        btnCloseBottomSheet.setOnClickListener(v -> bottomSheetDialog.dismiss());

        // Configura el listener para cambios en la SeekBar
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Every move writes the alpha and redraws, so dragging updates the shape's
                // background live.
                shapeState.setBackgroundAlpha(progress);
                activity.resetCanvas();

                percentageText.setText(progress * 100 / 255 + "%");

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

}
