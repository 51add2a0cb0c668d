// Stand-in for com.google.android.material.bottomsheet.BottomSheetBehavior (Material Components, not served
// by Maven Central). The BottomSheetDialog stand-in always shows its sheet whole and never collapsed: the
// expanded, skip-collapsed sheet that the app asks for, so there is nothing left for these calls to change.
package com.google.android.material.bottomsheet;

import android.view.View;

public class BottomSheetBehavior<V extends View> {
    public static final int STATE_EXPANDED = 3;

    public static <V extends View> BottomSheetBehavior<V> from(V view) {
        if (view == null) throw new IllegalArgumentException("The view is not a bottom sheet");
        return new BottomSheetBehavior<>();
    }

    public void setState(int state) {
    }

    public void setSkipCollapsed(boolean skipCollapsed) {
    }
}
