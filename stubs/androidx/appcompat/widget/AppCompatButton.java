// Stand-in for androidx.appcompat.widget.AppCompatButton (androidx.appcompat, not served by Maven Central): the framework
// Button (no AppCompat tinting or back-ported styling).
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class AppCompatButton extends Button {
    public AppCompatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
