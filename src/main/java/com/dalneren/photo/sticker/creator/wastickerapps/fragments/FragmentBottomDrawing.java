/*
 * Drives the drawing tool panel. Three buttons switch the activity's DrawingView between DRAW,
 * ERASE and NEON modes, a number picker dialog sets the stroke width, and a color dialog sets the
 * line color. The selected tool is shown by painting SELECTED_COLOR behind its button after
 * uncheckAll clears all three buttons. lastNeon remembers whether brush or neon was picked last,
 * so picking a color reapplies that mode. The panel opens in NEON mode.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.fragments;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalneren.photo.sticker.creator.wastickerapps.EditionActivity;
import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.view.ColorDialog;
import com.dalneren.photo.sticker.creator.wastickerapps.view.ColorThumbView;
import com.dalneren.photo.sticker.creator.wastickerapps.view.DrawingView;
import com.dalneren.photo.sticker.creator.wastickerapps.view.SingleColorListener;

public class FragmentBottomDrawing extends GenericFragment {
    /**
     * Background color painted behind the currently selected tool button; uncheckAll resets the
     * other buttons to transparent.
     */
    private int SELECTED_COLOR = 0x2F444444;
    /**
     * True when neon was the last drawing mode chosen, false when brush was. The eraser button
     * leaves it unchanged, so a color pick after erasing returns to whichever of the two came
     * before.
     */
    private boolean lastNeon = true;

    /**
     * Clears the highlights, sets ERASE mode and highlights the eraser button. When the activity
     * or its DrawingView is absent, it only logs.
     */
    private void evtEraser(View view) {
        System.out.println("FragmentBottomDrawing.evtEraser");
        final EditionActivity ac = (EditionActivity) getActivity();
        if (ac != null && ac.getDrawView() != null) {
            uncheckAll(view);
            ac.getDrawView().setMode(DrawingView.DrawMode.ERASE);
            view.findViewById(R.id.btnEraser).setBackgroundColor(SELECTED_COLOR);
        } else {
            System.out.println("FragmentBottomDrawing.evtEraser evitando crash");
        }
    }

    /**
     * Same steps as evtEraser but for NEON. Here the mode is set before the highlights are
     * cleared, which makes no difference to the result.
     */
    private void evtNeon(View view) {
        System.out.println("FragmentBottomDrawing.evtNeon");
        final EditionActivity ac = (EditionActivity) getActivity();
        if (ac != null && ac.getDrawView() != null) {
            ac.getDrawView().setMode(DrawingView.DrawMode.NEON);
            uncheckAll(view);
            view.findViewById(R.id.btnNeon).setBackgroundColor(SELECTED_COLOR);
        } else {
            System.out.println("FragmentBottomDrawing.evtNeon");
        }
    }

    private void evtSelectBrush(View view) {
        System.out.println("FragmentBottomDrawing.evtSelectBrush");
        final EditionActivity ac = (EditionActivity) getActivity();
        if (ac != null && ac.getDrawView() != null) {
            uncheckAll(view);
            ac.getDrawView().setMode(DrawingView.DrawMode.DRAW);
            view.findViewById(R.id.btnBrush).setBackgroundColor(SELECTED_COLOR);
        } else {
            System.out.println("FragmentBottomDrawing.evtSelectBrush evitando crash");
        }
    }

    /**
     * Resets all three tool buttons to transparent. Each evt method calls this before highlighting
     * its own button, so only one button stays highlighted.
     */
    private void uncheckAll(View view) {
        view.findViewById(R.id.btnBrush).setBackgroundColor(Color.TRANSPARENT);
        view.findViewById(R.id.btnEraser).setBackgroundColor(Color.TRANSPARENT);
        view.findViewById(R.id.btnNeon).setBackgroundColor(Color.TRANSPARENT);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_menu_drawing, container, false);

        final EditionActivity ac = (EditionActivity) getActivity();

        if (ac != null && ac.getDrawView() != null) {
            // Asks the activity to rebuild its options menu when the drawing panel opens.
            ac.supportInvalidateOptionsMenu();

            // Starts in NEON with its button highlighted, matching lastNeon's initial value of
            // true.
            rootView.findViewById(R.id.btnNeon).setBackgroundColor(SELECTED_COLOR);
            ac.getDrawView().setMode(DrawingView.DrawMode.NEON);

            rootView.findViewById(R.id.btnBrush).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("FragmentBottomDrawing.onClick btnBrush");
                    evtSelectBrush(rootView);
                    // Recorded so that a later color pick returns to brush rather than neon.
                    lastNeon = false;
                }
            });

            rootView.findViewById(R.id.btnEraser).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("FragmentBottomDrawing.onClick btnEraser");
                    evtEraser(rootView);
                }
            });

            rootView.findViewById(R.id.btnNeon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("FragmentBottomDrawing.onClick btnNeon");
                    evtNeon(rootView);
                    lastNeon = true;
                }
            });

            final TextView txtNumberThickness = rootView.findViewById(R.id.currentNumberPicker);
            // Shows the current stroke width next to the thickness button.
            txtNumberThickness.setText(ac.getDrawView().getStrokeWidth() + "");
            rootView.findViewById(R.id.btnThickness2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Wraps the picker in a FrameLayout so the LayoutParams with Gravity.CENTER
                    // can center it inside the dialog.
                    FrameLayout layout = new FrameLayout(ac);
                    final NumberPicker picker = new NumberPicker(getActivity());
                    // The picker offers widths from 1 to 30 and opens on the current width.
                    picker.setMinValue(1);
                    picker.setMaxValue(30);
                    System.out.println("FragmentBottomDrawing.onClick currentStroke : " + ac.getEditionView().getDrawView().getStrokeWidth());
                    picker.setValue(ac.getEditionView().getDrawView().getStrokeWidth());

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            Gravity.CENTER);
                    layout.addView(picker, params);

                    // Only OK applies the choice: it updates the label and the DrawingView's
                    // stroke width. Cancel passes a null listener, so the dialog just closes with
                    // nothing changed.
                    new AlertDialog.Builder(ac, R.style.AppPopup).setView(layout)
                            .setTitle(R.string.thickness)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    final String newThickness = picker.getValue() + "";
                                    txtNumberThickness.setText(newThickness);
                                    txtNumberThickness.invalidate();

                                    ac.getDrawView().setStrokeWidth(picker.getValue());
                                }
                            }).setNegativeButton(android.R.string.cancel, null).show();
                }
            });

            final ColorThumbView btnColorThumb = rootView.findViewById(R.id.btnColorThumb);
            // The thumb is seeded with the DrawingView's magic color, while the dialog below opens
            // on its line color.
            btnColorThumb.setColor(ac.getDrawView().getMagicColor());

            rootView.findViewById(R.id.btnDrawColor).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ac != null) {
                        ColorDialog.create(ac, new SingleColorListener() {
                            @Override
                            public void colorChanged(int color) {
                                System.out.println("FragmentMenuTextOptions.colorChanged APLICAR PALETE");

                                // Sets the color, then reselects neon or brush according to
                                // lastNeon. If the eraser was active, picking a color switches
                                // back to drawing; for example, after brush then eraser, a pick
                                // selects brush again. Finally the thumb shows the chosen color.
                                ac.getDrawView().setAbsoluteColor(color);

                                if (lastNeon) {
                                    evtNeon(rootView);
                                } else {
                                    evtSelectBrush(rootView);
                                }

                                btnColorThumb.setColor(color);
                                btnColorThumb.invalidate();
                            }
                        }, ac.getDrawView().getLineColor()).show();
                    }
                }
            });
        }

        return rootView;
    }
}
