/*
 * Tells whether a context already holds a runtime permission, without asking the user.
 */
package permissions;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecks {

    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
