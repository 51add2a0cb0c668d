// Stand-in for androidx.appcompat.widget.AppCompatImageView (androidx.appcompat, not served by Maven Central): the framework
// ImageView (no AppCompat tinting or back-ported styling).
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AppCompatImageView extends ImageView {
    public AppCompatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
