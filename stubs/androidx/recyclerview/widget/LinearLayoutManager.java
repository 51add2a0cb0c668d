// Stand-in for androidx.recyclerview.widget.LinearLayoutManager (androidx.recyclerview, not served by Maven
// Central): RecyclerView lays its items out in one vertical column.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = RecyclerView.VERTICAL;

    public LinearLayoutManager(Context context) {
    }
}
