// Stand-in for androidx.fragment.app.FragmentTabHost (androidx.fragment, not served by Maven Central): the
// framework TabHost, set up with the tab widget and content frame that the app's layout holds.
package androidx.fragment.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

public class FragmentTabHost extends TabHost {
    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        setup();
    }
}
