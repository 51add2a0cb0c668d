/*
 * Builds the eraser options panel in one of two modes, chosen by the "automatic" argument. In
 * automatic mode a threshold bar writes the static LayerState.THRESHOLD; in manual mode a size bar
 * sets the selected layer's eraser radius and a preview circle. Both bar positions are kept in
 * static fields, so the next panel reopens at the last value. Restore, undo and redo act on the
 * selected layer's EraserTool and then refresh the buttons' enabled state and alpha.
 * updateFragment lets the zoom view that receives this fragment push the same refresh from
 * outside.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.fragments;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.view.CircleView;
import com.dalneren.photo.sticker.creator.wastickerapps.view.CutEditionZoomView;
import com.dalneren.photo.sticker.creator.wastickerapps.view.IFEraserFragment;

import app.core.EraserTool;
import app.drawing.Layer;
import app.drawing.LayerState;
import base.OnLayerSelectedListener;

public class FragmentBottomEraserOptions extends GenericFragment implements IFEraserFragment {
    /**
     * Last manual size position, one-based (bar progress plus one). Being static, it survives
     * across fragment instances.
     */
    public static int LAST_ERASER_POSITION = 5;
    /**
     * Last automatic threshold, one-based like LAST_ERASER_POSITION; the default of 15 puts the
     * bar at progress 14.
     */
    private static Integer LAST_THRESHOLD = 15;

    private void configureEraserAutomatic(View rootView, final Layer layer) {
        AppCompatSeekBar seekProgress = rootView.findViewById(R.id.seekProgressThreshold);

        // Tints both the bar's track and its thumb with the primary color.
        int color = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        seekProgress.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        seekProgress.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_IN);

        Integer startProgress = LAST_THRESHOLD;
        // The bar is zero-based while the shown value is one-based: threshold 15 maps to progress
        // 14, and progress p later reports p plus one.
        seekProgress.setProgress(startProgress - 1);

        final TextView txtEraseSize = rootView.findViewById(R.id.txtThreshold);
        txtEraseSize.setText(startProgress.toString());
        txtEraseSize.invalidate();

        // Attached after setProgress, so seeding the bar does not trigger a write.
        seekProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar arg0, int value, boolean arg2) {
                Integer newValue = value + 1;
                txtEraseSize.setText(newValue.toString());
                txtEraseSize.invalidate();

                // Both the static memory and the global LayerState.THRESHOLD take the new value,
                // so the threshold is shared by every layer.
                LAST_THRESHOLD = value + 1;

                //ERASER
                LayerState.THRESHOLD = LAST_THRESHOLD;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void configureEraserManual(View rootView, final Layer layer) {
        AppCompatSeekBar seekProgress = rootView.findViewById(R.id.seekProgress);

        int color = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        seekProgress.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        seekProgress.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_IN);

        final CircleView circleView = rootView.findViewById(R.id.circleSize);

        // The circle is seeded from the layer's own stored radius, while the bar and label are
        // seeded from the shared static position.
        float startProgress = layer.getState().getEraserRadius();

        Integer startPos = LAST_ERASER_POSITION;
        seekProgress.setProgress(startPos - 1);
        circleView.setRadius(startProgress);

        final TextView txtEraseSize = rootView.findViewById(R.id.txtEraseSize);
        txtEraseSize.setText(startPos.toString());
        txtEraseSize.invalidate();

        seekProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar arg0, int position, boolean arg2) {
                int newPos = position + 1;

                // Each step is one hundredth of radius: progress 4 gives position 5 and radius
                // 0.05f. The same value drives both the preview circle and the layer's eraser.
                float newRadius = newPos / 100.0f;

                //DESENHAR
                circleView.setRadius(newRadius);

                //ERASER
                layer.getState().setEraserRadius(newRadius);

                Integer pos = newPos;
                txtEraseSize.setText(pos.toString());
                txtEraseSize.invalidate();

                LAST_ERASER_POSITION = newPos;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Builds the fragment with the mode stored as an int; onCreateView treats 1 as automatic and
     * any other value as manual.
     */
    public static FragmentBottomEraserOptions newInstance(int automatic) {
        FragmentBottomEraserOptions f = new FragmentBottomEraserOptions();
        // Supply the eraser mode as an argument.
        Bundle args = new Bundle();
        args.putInt("automatic", automatic);
        f.setArguments(args);

        return f;
    }

    /**
     * Enables each button by its flag and dims disabled ones to alpha 0.2 while enabled ones are
     * fully opaque. A null view, which getView returns before the view is created or after it is
     * destroyed, is ignored.
     */
    private void updateUndoRedButtons(View view, boolean canUndo, boolean canRedo) {
        if (view != null) {
            view.findViewById(R.id.btnUndo).setEnabled(canUndo);
            view.findViewById(R.id.btnRedo).setEnabled(canRedo);

            if (canUndo) {
                view.findViewById(R.id.btnUndo).setAlpha(1.0f);
            } else {
                view.findViewById(R.id.btnUndo).setAlpha(0.2f);
            }

            if (canRedo) {
                view.findViewById(R.id.btnRedo).setAlpha(1.0f);
            } else {
                view.findViewById(R.id.btnRedo).setAlpha(0.2f);
            }

            view.findViewById(R.id.btnUndo).invalidate();
            view.findViewById(R.id.btnRedo).invalidate();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_menu_eraser_options, container, false);
        final OnLayerSelectedListener ac = (OnLayerSelectedListener) getActivity();
        final Activity activity = getActivity();

        Bundle b = this.getArguments();
        // Missing arguments count as manual, since only an explicit 1 sets automatic. The result
        // is written to a static flag shared beyond this fragment.
        if (b != null && b.getInt("automatic", 0) == 1) {
            LayerState.ERASER_MODE_AUTOMATIC = true;
        } else {
            LayerState.ERASER_MODE_AUTOMATIC = false;
        }

        if (ac != null && ac.getSelectedLayer() != null) {
            ac.invalidateViews();
            final Layer layer = (Layer) ac.getSelectedLayer();

            // Hands this fragment, as an IFEraserFragment, to the zoom view in the activity
            // layout, so that view can call updateFragment.
            CutEditionZoomView imgView = activity.findViewById(R.id.imgZoom);
            if (imgView != null) {
                imgView.setEraserFragment(this);
            } else {
                System.out.println("FragmentBottomEraserOptions.onCreateView ------------- NAO DEVERIA ACONTECER");
            }

            if (layer != null && layer.getState() != null) {
                final EraserTool eraserEffect = layer.getEraser();

                if (eraserEffect != null) {
                    // The initial button state reflects the eraser's existing history; without an
                    // EraserTool, the buttons keep their layout defaults.
                    updateUndoRedButtons(rootView, eraserEffect.canUndo(), eraserEffect.canRedo());
                }

                // Only one panel is visible: automatic mode hides the size panel and shows the
                // threshold panel, manual mode does the reverse. Only the visible panel's bar is
                // configured.
                if (LayerState.ERASER_MODE_AUTOMATIC) {
                    rootView.findViewById(R.id.pnlEraserSize).setVisibility(View.GONE);
                    rootView.findViewById(R.id.pnlEraserThreshold).setVisibility(View.VISIBLE);

                    configureEraserAutomatic(rootView, layer);
                } else {
                    rootView.findViewById(R.id.pnlEraserSize).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.pnlEraserThreshold).setVisibility(View.GONE);

                    configureEraserManual(rootView, layer);
                }

                rootView.findViewById(R.id.btnRestore).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("FragmentBottomEraserOptions.onClick btnRestore");

                        if (ac != null && layer != null && layer.getState() != null) {
                            // Shows the success toast, restores the layer bitmap through the
                            // eraser, and then reads undo and redo availability again.
                            Toast.makeText(getActivity(), getString(R.string.success_restore), Toast.LENGTH_SHORT).show();

                            if (eraserEffect != null) eraserEffect.restoreBitmap(layer);

                            if (eraserEffect != null) {
                                updateUndoRedButtons(rootView, eraserEffect.canUndo(), eraserEffect.canRedo());
                            }

                            ac.invalidateViews();
                        }
                    }
                });

                rootView.findViewById(R.id.btnUndo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Undo runs only for layer state types 2 and 3. It fetches the selected
                        // layer again at click time instead of using the captured one, and undoes
                        // on that layer's bitmap.
                        if (ac != null && layer != null && layer.getState() != null &&
                                (layer.getState().type == 3 || layer.getState().type == 2)) {

                            Layer imgLayer = (Layer) ac.getSelectedLayer();
                            if (imgLayer != null && imgLayer.getEraser() != null) {
                                imgLayer.getEraser().undo(imgLayer.getBitmap());
                                // Button states are read from the effect just undone.
                                updateUndoRedButtons(rootView, imgLayer.getEraser().canUndo(), imgLayer.getEraser().canRedo());
                            }

                            ac.invalidateViews();
                        }
                    }
                });

                rootView.findViewById(R.id.btnRedo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ac != null && layer != null && layer.getState() != null &&
                                (layer.getState().type == 3 || layer.getState().type == 2)) {

                            Layer imgLayer = (Layer) ac.getSelectedLayer();
                            if (imgLayer != null && imgLayer.getEraser() != null) {
                                // Mirrors undo: redoes on the freshly fetched layer's bitmap and
                                // then rereads both button states from its eraser.
                                imgLayer.getEraser().redo(imgLayer.getBitmap());
                                updateUndoRedButtons(rootView, imgLayer.getEraser().canUndo(), imgLayer.getEraser().canRedo());
                            }

                            // Views are refreshed whenever the type check passed, even if the
                            // fetched layer had no eraser.
                            ac.invalidateViews();
                        }
                    }
                });
            }
        }

        return rootView;
    }

    /**
     * Called through IFEraserFragment. Because it uses getView(), a call made while no view exists
     * is ignored by updateUndoRedButtons.
     */
    @Override
    public void updateFragment(boolean canUndo, boolean canRedo) {
        System.out.println("FragmentBottomEraserOptions.updateFragment canUndo : " + canUndo + " canRedo : " + canRedo);
        updateUndoRedButtons(getView(), canUndo, canRedo);
    }
}
