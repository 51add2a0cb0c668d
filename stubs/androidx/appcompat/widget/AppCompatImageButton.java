// Stand-in for androidx.appcompat.widget.AppCompatImageButton (androidx.appcompat, not served by Maven Central): the framework
// ImageButton (no AppCompat tinting or back-ported styling).
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.ImageButton;

public class AppCompatImageButton extends ImageButton {
    public AppCompatImageButton(Context context) {
        super(context);
    }
}
