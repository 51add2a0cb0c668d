// Stand-in for androidx.fragment.app.Fragment (androidx.fragment, not served by Maven Central): a plain class
// that the FragmentManager stand-in attaches to a FragmentActivity, whose view it creates into a container
// and which it resumes and pauses as the activity moves.
package androidx.fragment.app;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

public class Fragment {
    FragmentActivity host;
    int containerId;
    View view;
    boolean resumed;
    private Bundle arguments;

    public Fragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * The library throws SuperNotCalledException when an onResume or onPause override skips super;
     * nothing checks that here.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public final FragmentActivity getActivity() {
        return host;
    }

    public Context getContext() {
        return host;
    }

    public View getView() {
        return view;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    /**
     * The library rejects this once the fragment is added and its state saved; here it always
     * succeeds.
     */
    public void setArguments(Bundle args) {
        arguments = args;
    }

    public final Resources getResources() {
        return requireContext().getResources();
    }

    public final String getString(int resId) {
        return requireContext().getString(resId);
    }

    public final LayoutInflater getLayoutInflater() {
        return requireContext().getLayoutInflater();
    }

    public final <I, O> ActivityResultLauncher<I> registerForActivityResult(
            ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        return FragmentActivity.launcher(() -> host, contract, callback);
    }

    private FragmentActivity requireContext() {
        if (host == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return host;
    }
}
