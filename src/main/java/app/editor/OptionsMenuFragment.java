/*
 * Base for the editor option fragments; it asks the host activity to rebuild its options menu each
 * time the fragment resumes.
 */
package app.editor;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public class OptionsMenuFragment extends Fragment {

    private void invalidateMenu() {
        Activity act = getActivity();
        if (act != null) {
            act.invalidateOptionsMenu();
        }
    }

    @Override public void onResume() {
        invalidateMenu();
        super.onResume();
    }

}
