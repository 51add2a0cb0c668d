/*
 * Builds the hue, saturation and lightness panel for the activity's current layer. The three seek
 * bars are seeded from that layer's LayerState, and each bar writes its progress back into the
 * same state. After each write, the state is flagged as changed and the activity is invalidated so
 * that it redraws. The listeners capture the layer and state that exist when the view is created,
 * so a later change of current layer does not redirect them.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.dalneren.photo.sticker.creator.wastickerapps.EditionActivity;
import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.state.Layer;
import com.dalneren.photo.sticker.creator.wastickerapps.state.LayerState;

public class FragmentBottomColorAdjust extends GenericFragment {

    /**
     * Casts the activity's current layer to Layer; a null current layer stays null through the
     * cast.
     */
    private Layer getImageLayer(EditionActivity ac) {
        return (Layer) ac.getCurrentLayer();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_menu_color_adjust, container, false);
        final EditionActivity ac = (EditionActivity) getActivity();

        final Layer currentLayer = getImageLayer(ac);
        if (ac != null && currentLayer != null) {
            final LayerState state = currentLayer.getState();

            AppCompatSeekBar seekHue = rootView.findViewById(R.id.seekColor);
            AppCompatSeekBar seekSaturation = rootView.findViewById(R.id.seekSaturation);
            AppCompatSeekBar seekBright = rootView.findViewById(R.id.seekBright);

            // The stored values are narrowed with an int cast, so any fractional part is dropped
            // when seeding the bars.
            if (ac != null && currentLayer != null && state != null) {
                seekHue.setProgress((int) state.getHue());
                seekSaturation.setProgress((int) state.getSaturation());
                seekBright.setProgress((int) state.getLightness());
            }

            // Listeners are attached only after the initial setProgress calls, so seeding the bars
            // does not write back into the state or set its changed flag.
            seekHue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar arg0, int value, boolean arg2) {
                    if (ac != null && currentLayer != null && state != null) {
                        // The raw progress is stored for user drags and programmatic changes
                        // alike, because the fromUser flag is ignored. Setting changed marks the
                        // state as modified for code that reads it, and invalidate requests a
                        // redraw.
                        state.setHue(value);
                        state.changed = true;
                        ac.invalidate();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            seekSaturation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar arg0, int value, boolean arg2) {
                    if (ac != null && currentLayer != null && state != null) {
                        state.setSaturation(value);
                        state.changed = true;
                        ac.invalidate();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            seekBright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar arg0, int value, boolean arg2) {
                    if (ac != null && currentLayer != null && state != null) {
                        state.setLightness(value);
                        state.changed = true;
                        ac.invalidate();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }

        return rootView;
    }

}
