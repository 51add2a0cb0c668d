// Stand-in for androidx.fragment.app.FragmentTabHost (androidx.fragment, not served by Maven Central): the
// framework TabHost, set up with the tab widget and content frame that the app's layout holds.
// Under Robolectric the framework's TabHost is a shadow that keeps its tabs in a list of its own: it puts no
// indicator into the tab widget and no content into the frame, and finds the widget only in an activity's own
// layout. So this host puts each tab's indicator and content (the current view for that tab) into the layout
// itself when the TabHost has not, and shows the chosen tab's content alone.
package androidx.fragment.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabHost extends TabHost {
    private final List<String> tags = new ArrayList<>();
    private final List<View> contents = new ArrayList<>();
    private ViewGroup content;

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        setup();
        content = findViewById(containerId);
    }

    @Override
    public TabWidget getTabWidget() {
        return findViewById(android.R.id.tabs);
    }

    @Override
    public void addTab(TabSpec tabSpec) {
        int shown = Math.max(getCurrentTab(), 0);
        super.addTab(tabSpec);
        tags.add(tabSpec.getTag());
        super.setCurrentTab(tags.size() - 1);
        View view = getCurrentView();
        if (view.getParent() == null) {
            content.addView(view);
        }
        contents.add(view);
        if (getTabWidget().getTabCount() < tags.size()) {
            // A TabSpec gives back only its tag: the indicator shows it as the tab's title.
            TextView indicator = new TextView(getContext());
            indicator.setId(android.R.id.title);
            indicator.setText(tabSpec.getTag());
            indicator.setPadding(24, 24, 24, 24);
            getTabWidget().addView(indicator);
        }
        setCurrentTab(shown);
    }

    @Override
    public void setCurrentTab(int index) {
        super.setCurrentTab(index);
        for (int i = 0; i < contents.size(); i++) {
            contents.get(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setCurrentTabByTag(String tag) {
        if (tags.contains(tag)) {
            setCurrentTab(tags.indexOf(tag));
        }
    }
}
