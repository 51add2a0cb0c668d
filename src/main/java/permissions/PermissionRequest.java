package permissions;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Asks for a set of runtime permissions and reports the answer to the callbacks set on it. Create it
 * while the activity is being created (it registers a result launcher), then call request().
 * Every answer reaches onResult; then onGranted when all are granted, else onDenied with the
 * denied ones, and onPermanentlyDenied when some may not be asked again.
 */
public class PermissionRequest {

    private final AppCompatActivity activity;
    private final String[] permissions;
    private final ActivityResultLauncher<String[]> launcher;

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
        this.launcher = activity.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onAnswer);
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
            launcher.launch(permissions);
        }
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
                .setPositiveButton(button, (dialog, which) -> launcher.launch(permissions))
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
}
