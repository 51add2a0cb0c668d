/*
 * Base fragment that, on each resume, asks its attached activity to rebuild the options menu, then
 * runs the normal resume.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.fragments;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public class GenericFragment extends Fragment {

    private void invalidateMenu(){
        Activity act = getActivity();

        if(act != null){
            act.invalidateOptionsMenu();
        }

    }

    @Override
    public void onResume() {
        invalidateMenu();
        super.onResume();
    }
}
