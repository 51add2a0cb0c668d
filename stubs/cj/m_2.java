// Stand-in for the premium/ads SDK's permission check (its API is not public; the name is the one
// the callers use): whether the app holds a permission.
package cj;

import android.content.Context;
import android.content.pm.PackageManager;

public final class m_2 {

    private m_2() {
    }

    public static boolean d(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
