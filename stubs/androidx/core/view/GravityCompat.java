// Stand-in for androidx.core.view.GravityCompat (androidx.core, not served by Maven Central).
package androidx.core.view;

import android.view.Gravity;

public final class GravityCompat {
    public static final int START = Gravity.START;

    private GravityCompat() {
    }
}
