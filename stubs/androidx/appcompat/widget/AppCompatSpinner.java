// Stand-in for androidx.appcompat.widget.AppCompatSpinner (androidx.appcompat, not served by Maven Central): the framework
// Spinner (no AppCompat tinting or back-ported styling).
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class AppCompatSpinner extends Spinner {
    public AppCompatSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
