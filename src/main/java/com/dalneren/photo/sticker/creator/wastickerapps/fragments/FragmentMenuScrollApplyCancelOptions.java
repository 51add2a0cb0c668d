/*
 * A seek bar with Apply and Cancel buttons, used to adjust one value on the editing screen.
 * newInstance stores the starting value, the maximum and an optional minimum in the arguments, and
 * the private getters read them back with defaults. onCreateView inflates the layout and, when
 * hosted, wires the buttons to evtCancel and evtApply and the bar to onProgressChanged, all on
 * EditionActivity. The bar always counts from zero, so values are shifted by the minimum on the
 * way in and out.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.dalneren.photo.sticker.creator.wastickerapps.EditionActivity;
import com.dalneren.photo.sticker.creator.wastickerapps.R;

public class FragmentMenuScrollApplyCancelOptions extends
        GenericFragment {

    /**
     * Argument keys; when a key is absent, the getters fall back to 50 for current, 100 for max
     * and 0 for min.
     */
    private static final String CURRENT_PROGRESS = "CURRENT_PROGRESS";

    private static final String MIN_PROGRESS = "MIN_PROGRESS";

    private static final String MAX_PROGRESS = "MAX_PROGRESS";

    /**
     * Both buttons pass the fragment's root view to the activity, not the button that was clicked.
     */
    private void configureActions(final View view, final EditionActivity ac) {

        View.OnClickListener cancelListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                System.out.println("FragmentMenuScrollApplyCancelOptions.configureActions cancelListener");
                ac.evtCancel(view);
            }
        };

        view.findViewById(R.id.btnCancel).setOnClickListener(cancelListener);

        View.OnClickListener confirmListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                System.out.println("FragmentMenuScrollApplyCancelOptions.configureActions confirmListener");
                ac.evtApply(view);
            }
        };

        view.findViewById(R.id.btnCommit).setOnClickListener(confirmListener);

    }

    private void configureSeekListener(final View view, final EditionActivity ac) {

        System.out.println("FragmentMenuScrollApplyCancelOptions.configureSeekListener maxProgress : " + getMaxProgress()
                + " ; currentProgress : " + getCurrentProgress() + " total : " + (getMaxProgress() - getMinProgress()));

        AppCompatSeekBar seekProgress = (AppCompatSeekBar) view.findViewById(R.id.seekProgress);

        // SRC_IN tints the track and thumb with colorPrimary while keeping each drawable's
        // transparency.
        int colorAccent = ContextCompat.getColor(getContext(), R.color.colorPrimary);

        seekProgress.getProgressDrawable().setColorFilter(colorAccent, PorterDuff.Mode.SRC_IN);
        seekProgress.getThumb().setColorFilter(colorAccent, PorterDuff.Mode.SRC_IN);

        // The bar runs from 0, so its values are shifted by the minimum progress
        seekProgress.setMax(getMaxProgress() - getMinProgress());
        // With min 10, max 60 and current 35, the bar gets max 50 and starts at 25.
        seekProgress.setProgress(getCurrentProgress() - getMinProgress());
        seekProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shifts back to the caller's range: with min 10, bar position 25 is reported as
                // 35. Changes made from code also arrive here, with fromUser false.
                ac.onProgressChanged(seekBar, progress + getMinProgress(), fromUser);
            }
        });
    }

    private int getCurrentProgress() {
        Bundle bundle = getArguments();
        return bundle.getInt(CURRENT_PROGRESS, 50);
    }

    private int getMaxProgress() {
        Bundle bundle = getArguments();
        return bundle.getInt(MAX_PROGRESS, 100);
    }

    /**
     * The two-argument newInstance never stores MIN_PROGRESS, so fragments it builds always use 0
     * here.
     */
    private int getMinProgress() {
        Bundle bundle = getArguments();
        return bundle.getInt(MIN_PROGRESS, 0);
    }

    /**
     * Without a minimum the range is 0 to maxProgress; for example, (30, 80) gives a bar from 0 to
     * 80 starting at 30.
     */
    public static FragmentMenuScrollApplyCancelOptions newInstance(int currentProgress, int maxProgress) {
        final FragmentMenuScrollApplyCancelOptions myFragment = new FragmentMenuScrollApplyCancelOptions();

        Bundle args = new Bundle();
        args.putInt(CURRENT_PROGRESS, currentProgress);
        args.putInt(MAX_PROGRESS, maxProgress);
        myFragment.setArguments(args);
        System.out.println("FragmentMenuScrollApplyCancelOptions.newInstance currentProgress " + currentProgress + " , maxProgress " + maxProgress);
        return myFragment;
    }

    /**
     * Parameter order is current, min, max, which differs from the order in which they are stored.
     */
    public static FragmentMenuScrollApplyCancelOptions newInstance(int currentProgress, int minProgress, int maxProgress) {
        final FragmentMenuScrollApplyCancelOptions myFragment = new FragmentMenuScrollApplyCancelOptions();

        Bundle args = new Bundle();
        args.putInt(CURRENT_PROGRESS, currentProgress);
        args.putInt(MAX_PROGRESS, maxProgress);
        args.putInt(MIN_PROGRESS, minProgress);
        myFragment.setArguments(args);
        System.out.println("FragmentMenuScrollApplyCancelOptions.newInstance currentProgress " + currentProgress + " , maxProgress : " + maxProgress + " ; minProgress " + minProgress);

        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_menu_scroll_apply_cancel, container, false);

        EditionActivity ac = (EditionActivity) getActivity();

        // Without an activity, neither the buttons nor the bar get listeners.
        if (ac != null) {
            configureActions(view, ac);
            configureSeekListener(view, ac);
        }

        return view;
    }
}
