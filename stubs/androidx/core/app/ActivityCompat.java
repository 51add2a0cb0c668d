// Stand-in for androidx.core.app.ActivityCompat (androidx.core, not served by Maven Central): the framework
// permission calls; the result arrives in the activity's onRequestPermissionsResult.
package androidx.core.app;

import android.app.Activity;
import android.content.Context;

public class ActivityCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
