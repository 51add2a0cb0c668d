// Stand-in for androidx.recyclerview.widget.GridLayoutManager (androidx.recyclerview, not served by Maven
// Central): RecyclerView lays its items out in rows of spanCount equal cells, top to bottom. Only the vertical
// orientation, not reversed, which is all the app asks for.
package androidx.recyclerview.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        this.spanCount = spanCount;
    }

    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        this(context, spanCount);
        if (orientation != VERTICAL || reverseLayout) {
            throw new UnsupportedOperationException("stand-in lays out vertical grids only");
        }
    }
}
