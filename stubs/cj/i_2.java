// Stand-in for the premium/ads SDK's permission requester (its API is not public; names are the
// ones the callers use), doing the real work over the framework: d() reports a held permission as
// granted; otherwise it shows the rationale (when the system says to and a rationale callback is
// set) or asks the system through Fragment.requestPermissions. The answer comes back to a headless
// framework fragment: granted, denied, or permanently denied (denied and no rationale to show).
package cj;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.Unit;

public class i_2 {

    /** A callback that gets the requester (Kotlin's Function1 shape). */
    public interface Callback {
        Unit invoke(i_2 requester);
    }

    /** The permanently-denied callback: the requester and whether the rationale was shown first. */
    public interface Callback2 {
        Unit invoke(i_2 requester, Boolean rationaleShown);
    }

    private static final String FRAGMENT_TAG = "cj.i_2.permission";
    private static final int REQUEST_CODE = 0x5150;

    private final AppCompatActivity activity;
    private final String permission;
    private Callback onDenied, onGranted, onRationale;
    private Callback2 onPermanentlyDenied;
    private boolean rationaleShown;

    public i_2(AppCompatActivity activity, String permission) {
        this.activity = activity;
        this.permission = permission;
    }

    public i_2 k(Callback onDenied) {
        this.onDenied = onDenied;
        return this;
    }

    public i_2 l(Callback onGranted) {
        this.onGranted = onGranted;
        return this;
    }

    public i_2 n(Callback onRationale) {
        this.onRationale = onRationale;
        return this;
    }

    public i_2 m(Callback2 onPermanentlyDenied) {
        this.onPermanentlyDenied = onPermanentlyDenied;
        return this;
    }

    /** Shows the rationale dialog; OK asks the system, cancelling it counts as a denial. */
    public void h(int titleRes, int messageRes, int okRes) {
        rationaleShown = true;
        new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(okRes, (dialog, which) -> request())
                .setOnCancelListener(dialog -> run(onDenied))
                .show();
    }

    public void d() {
        rationaleShown = false;
        if (m_2.d(activity, permission)) {
            run(onGranted);
        } else if (onRationale != null && activity.shouldShowRequestPermissionRationale(permission)) {
            onRationale.invoke(this);
        } else {
            request();
        }
    }

    private void request() {
        FragmentManager manager = activity.getFragmentManager();
        ResultFragment fragment = (ResultFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        }
        fragment.requester = this;
        fragment.requestPermissions(new String[]{permission}, REQUEST_CODE);
    }

    void onResult(boolean granted) {
        if (granted) {
            run(onGranted);
        } else if (activity.shouldShowRequestPermissionRationale(permission)) {
            run(onDenied);
        } else if (onPermanentlyDenied != null) {
            onPermanentlyDenied.invoke(this, rationaleShown);
        } else {
            run(onDenied);
        }
    }

    private void run(Callback callback) {
        if (callback != null) {
            callback.invoke(this);
        }
    }

    /** Receives the system's answer to the request. */
    public static class ResultFragment extends Fragment {
        i_2 requester;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || requester == null) {
                return;
            }
            // An interrupted request comes back with no results: a denial.
            requester.onResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }
}
