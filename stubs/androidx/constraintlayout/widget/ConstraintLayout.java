// Stand-in for androidx.constraintlayout.widget.ConstraintLayout (constraintlayout, not served by Maven
// Central): a FrameLayout; layout constraints are not read, children are placed by android:layout_gravity.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ConstraintLayout extends FrameLayout {
    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
