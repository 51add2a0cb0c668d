package permissions;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks for a set of runtime permissions and reports the answer to the callbacks set on it. The
 * system's answer comes back to a small fragment without a view that this adds to the activity.
 * Every answer reaches onResult; then onGranted when all are granted, else onDenied with the
 * denied ones, and onPermanentlyDenied when some may not be asked again.
 */
public class PermissionRequest {

    private final AppCompatActivity activity;
    private final String[] permissions;

    private GrantedCallback grantedCallback;
    private ResultCallback resultCallback;
    private DeniedCallback deniedCallback;
    private PermanentlyDeniedCallback permanentlyDeniedCallback;

    public interface GrantedCallback {
        void onGranted(PermissionRequest request);
    }

    public interface ResultCallback {
        void onResult(PermissionRequest request, Map<String, Boolean> result);
    }

    public interface DeniedCallback {
        void onDenied(PermissionRequest request, List<String> deniedPermissions);
    }

    public interface PermanentlyDeniedCallback {
        void onPermanentlyDenied(PermissionRequest request, Map<String, Boolean> result, Boolean neverAskAgain);
    }

    public PermissionRequest(AppCompatActivity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    public PermissionRequest onGranted(GrantedCallback callback) {
        grantedCallback = callback;
        return this;
    }

    public PermissionRequest onResult(ResultCallback callback) {
        resultCallback = callback;
        return this;
    }

    public PermissionRequest onDenied(DeniedCallback callback) {
        deniedCallback = callback;
        return this;
    }

    public PermissionRequest onPermanentlyDenied(PermanentlyDeniedCallback callback) {
        permanentlyDeniedCallback = callback;
        return this;
    }

    private boolean hasAll() {
        for (String permission : permissions) {
            if (!PermissionChecks.hasPermission(activity, permission)) return false;
        }
        return true;
    }

    /**
     * Reports granted at once when every permission is held, else asks the user.
     */
    public void request() {
        if (hasAll()) {
            if (grantedCallback != null) grantedCallback.onGranted(this);
        } else {
            ask();
        }
    }

    private void ask() {
        FragmentManager manager = activity.getFragmentManager();
        AnswerFragment fragment = (AnswerFragment) manager.findFragmentByTag(AnswerFragment.TAG);
        if (fragment == null) {
            fragment = new AnswerFragment();
            manager.beginTransaction().add(fragment, AnswerFragment.TAG).commit();
            manager.executePendingTransactions();
        }
        fragment.request = this;
        fragment.requestPermissions(permissions, AnswerFragment.REQUEST_CODE);
    }

    /** The camera screens' name for request(): the granted callback opens the camera. */
    public void openCamera() {
        request();
    }

    private void onAnswer(Map<String, Boolean> result) {
        if (resultCallback != null) resultCallback.onResult(this, result);
        List<String> denied = new ArrayList<>();
        boolean neverAskAgain = false;
        for (String permission : permissions) {
            if (!Boolean.TRUE.equals(result.get(permission)) && !PermissionChecks.hasPermission(activity, permission)) {
                denied.add(permission);
                if (!activity.shouldShowRequestPermissionRationale(permission)) neverAskAgain = true;
            }
        }
        if (denied.isEmpty()) {
            if (grantedCallback != null) grantedCallback.onGranted(this);
            return;
        }
        if (deniedCallback != null) deniedCallback.onDenied(this, denied);
        if (permanentlyDeniedCallback != null) permanentlyDeniedCallback.onPermanentlyDenied(this, result, neverAskAgain);
    }

    /**
     * Explains why the permissions are needed; the button asks again.
     */
    public void showRationale(int title, int message, int button) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, (dialog, which) -> ask())
                .show();
    }

    public void showRationaleDialog(int title, int message, int button) {
        showRationale(title, message, button);
    }

    /**
     * For permissions that may not be asked again: the positive button opens the app's system
     * settings, the negative one closes the dialog.
     */
    public void showSettingsDialog(int title, int message, int positiveButton, int negativeButton) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButton, (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton(negativeButton, null)
                .show();
    }

    /** Receives the system's answer for the request that asked last. */
    public static class AnswerFragment extends Fragment {
        static final String TAG = "permissions.PermissionRequest";
        static final int REQUEST_CODE = 0x7e57;

        PermissionRequest request;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || request == null) return;
            Map<String, Boolean> result = new HashMap<>();
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                result.put(permissions[i], grantResults[i] == android.content.pm.PackageManager.PERMISSION_GRANTED);
            }
            request.onAnswer(result);
        }
    }
}
