/*
 * Runs the drawing toolbar, in which the brush, eraser and neon buttons set the host DrawingView's
 * mode and highlight the active button. A colour button opens a picker, and a thickness button
 * opens a seek-bar sheet for stroke width. onCreateView binds these only when the host is an
 * EditionActivity whose drawing view exists, and it starts in neon mode. The neonSelected flag
 * remembers whether brush or neon was chosen last, and a colour pick applies that tool again. The
 * eraser leaves the flag alone, so picking a colour while erasing returns to the last of brush or
 * neon.
 */
package app.editor;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.activity.EditionActivity;

import app.models.ColorPicker;
import app.models.DrawingView;

public class DrawingOptionsFragment extends OptionsMenuFragment {

    /**
     * Starts true to match the neon mode that onCreateView sets.
     */
    private boolean neonSelected = true;
    /**
     * ARGB colour: the alpha of 0x2F is 47 out of 255, about 18% opaque, over grey 0x444444.
     */
    private final int highlightColor = 0x2F444444;


    /**
     * All three highlights are cleared before this one is set, so only one button stays marked.
     * Without a drawing view, neither the mode nor the highlights change.
     */
    private void selectEraser(View view) {
        System.out.println("FragmentBottomDrawing.evtEraser");
        EditionActivity act = (EditionActivity) getActivity();
        if (act != null && act.getDrawView()!= null) {
            DrawingView dv = act.getDrawView();
            resetToolHighlights(view);
            view.findViewById(R.id.btnEraser).setBackgroundColor(highlightColor);
            dv.setMode(DrawingView.DrawMode.ERASE);
        } else {
            System.out.println("FragmentBottomDrawing.evtEraser evitando crash");
        }
    }

    private void selectNeon(View view) {
        System.out.println("FragmentBottomDrawing.evtNeon");
        EditionActivity act = (EditionActivity) getActivity();
        if (act != null && act.getDrawView() != null) {
            DrawingView dv = act.getDrawView();
            dv.setMode(DrawingView.DrawMode.NEON);
            resetToolHighlights(view);
            view.findViewById(R.id.btnNeon).setBackgroundColor(highlightColor);
        } else {
            System.out.println("FragmentBottomDrawing.evtNeon");
        }

    }

    private void selectBrush(View view) {
        System.out.println("FragmentBottomDrawing.evtSelectBrush");
        EditionActivity act = (EditionActivity) getActivity();
        if (act != null && act.getDrawView() != null) {
            DrawingView dv = act.getDrawView();
            resetToolHighlights(view);
            view.findViewById(R.id.btnBrush).setBackgroundColor(highlightColor);
            dv.setMode(DrawingView.DrawMode.DRAW);
        } else {
            System.out.println("FragmentBottomDrawing.evtSelectBrush evitando crash");
        }
    }

    /**
     * Clearing the flag makes later colour picks return to the brush.
     */
    private void onBrushButtonClick(View view, View v) {
        System.out.println("FragmentBottomDrawing.onClick btnBrush");
        selectBrush(view);
        neonSelected = false;
    }

    /**
     * neonSelected is left unchanged, so a later colour pick leaves eraser mode.
     */
    private void onEraserButtonClick(View view, View v) {
        System.out.println("FragmentBottomDrawing.onClick btnEraser");
        selectEraser(view);
    }

    private void onNeonButtonClick(View view, View v) {
        System.out.println("FragmentBottomDrawing.onClick btnNeon");
        selectNeon(view);
        neonSelected = true;
    }
    /**
     * Sets the colour, then selects the remembered tool again through the same path the buttons
     * use. The preview thumbnail is only redrawn, and it is skipped when the layout has no
     * btnColorThumb.
     */
    private void onColorPicked(
            DrawingView drawView,
            View root,
            ImageView preview,
            int color
    ) {
        System.out.println("FragmentMenuTextOptions.colorChanged APLICAR PALETE");
        drawView.setColor(color);
        if (neonSelected) {
            selectNeon(root);
        } else {
            selectBrush(root);
        }
        if (preview != null) {
            preview.invalidate();
        }
    }

    private void openColorPicker(
            DrawingView drawView,
            EditionActivity act,
            View root,
            ImageView preview,
            View v
    ) {
        // The picker opens on the colour the drawing view is already using.
        int initialColor = drawView.getColor();
        AlertDialog colorPicker =
                ColorPicker.create(
                        act,
                        color -> onColorPicked(drawView, root, preview, color),
                        initialColor
                );
        colorPicker.show();
    }
    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_menu_drawing, container, false);
        FragmentActivity act = getActivity();
        // instanceof rejects both a null host and any other host type. In those cases the view is
        // returned without handlers.
        if (act instanceof EditionActivity) {

            EditionActivity editionActivity = (EditionActivity) act;
            DrawingView drawView = editionActivity.getDrawView();
            if (drawView != null) {
                editionActivity.supportInvalidateOptionsMenu();
                drawView.setMode(DrawingView.DrawMode.NEON);
                View btnBrush = view.findViewById(R.id.btnBrush);
                // These null checks let the layout leave out a button. resetToolHighlights,
                // however, still needs all three tool buttons to be present.
                if (btnBrush != null) {
                    btnBrush.setOnClickListener(v ->onBrushButtonClick(view,v ));
                }

                View eraser = view.findViewById(R.id.btnEraser);
                if (eraser != null) {
                    eraser.setOnClickListener( v -> onEraserButtonClick(view,v) );
                }

                View neon = view.findViewById(R.id.btnNeon);
                if (neon != null) {
                    neon.setOnClickListener( v -> onNeonButtonClick(view,v) );
                }

                View btnThickness2 = view.findViewById(R.id.btnThickness2);
                if (btnThickness2 != null) {
                    // A failure while building the thickness sheet is recorded in Crashlytics
                    // instead of ending the click.
                    btnThickness2.setOnClickListener(v -> {
                        try {
                            showThicknessSheet(editionActivity);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance()
                                    .recordException(e);
                        }
                    });
                }

                ImageView colorPreview =
                        view.findViewById(R.id.btnColorThumb);
                View btnDrawColor = view.findViewById(R.id.btnDrawColor);

                if (btnDrawColor != null) {
                    btnDrawColor.setOnClickListener(
                            v -> openColorPicker(drawView,editionActivity,view,colorPreview,v)
                    );
                }
            }
        }
        return view;
    }

    /**
     * The seek bar runs from 0 to 30 and starts at the current stroke width, cut to an int so 7.8
     * becomes 7. Every change applies the width at once, updates the label and calls resetCanvas.
     * Reset sets the width back to 5.
     */
    public static void showThicknessSheet(EditionActivity activity) {
        if (activity == null) return;
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.seekbar_bottom_sheet, null);
        bottomSheetDialog.setContentView(view);

        ImageView closeButton = view.findViewById(R.id.close_button);
        TextView percentageText = view.findViewById(R.id.percentage_text);
        TextView title = view.findViewById(R.id.title);
        TextView resetButton = view.findViewById(R.id.resetButton);
        SeekBar seekBar = view.findViewById(R.id.seekbar);

        title.setText(R.string.thickness);
        resetButton.setVisibility(View.VISIBLE);

        resetButton.setOnClickListener(v -> {
            // The change listener is attached below, before any click can happen, so this call
            // also runs onProgressChanged whenever the value differs. The lines that follow repeat
            // those updates so they still take effect when progress is already 5.
            seekBar.setProgress(5);
            activity.getDrawView().setStrokeSize(seekBar.getProgress());
            percentageText.setText(String.valueOf(seekBar.getProgress()));
            activity.resetCanvas();
        });
        // The maximum is set before the progress, so a larger stored width is clamped; a width of
        // 42 shows as 30.
        seekBar.setMax(30);
        seekBar.setProgress(activity.getPhotoView().getDrawView().getStrokeWidth().intValue());
        percentageText.setText(String.valueOf(seekBar.getProgress()));

        closeButton.setOnClickListener(v -> bottomSheetDialog.dismiss());

        // The listener is attached after the starting progress is set, so opening the sheet does
        // not call resetCanvas.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // fromUser is not checked, so programmatic changes are applied too.
                    activity.getDrawView().setStrokeSize(progress);
                    percentageText.setText(String.valueOf(progress));
                    activity.resetCanvas();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance()
                            .recordException(e);
                }
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        bottomSheetDialog.show();
    }

    /**
     * Looks up all three buttons in the given root; each must exist there.
     */
    private void resetToolHighlights(View view) {
        view.findViewById(R.id.btnBrush).setBackgroundColor(Color.TRANSPARENT);
        view.findViewById(R.id.btnEraser).setBackgroundColor(Color.TRANSPARENT);
        view.findViewById(R.id.btnNeon).setBackgroundColor(Color.TRANSPARENT);
    }


}
