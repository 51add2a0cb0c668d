// Stand-in for androidx.recyclerview.widget.DividerItemDecoration (androidx.recyclerview, not served by Maven
// Central): draws its drawable below each item of a vertical list, leaving room for it.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int VERTICAL = LinearLayout.VERTICAL;

    private Drawable divider;

    /**
     * The orientation argument is ignored here, so dividers always go below items; the library
     * also supports HORIZONTAL and throws on other values.
     */
    public DividerItemDecoration(Context context, int orientation) {
        android.content.res.TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }

    public void setDrawable(Drawable drawable) {
        if (drawable == null) throw new IllegalArgumentException("Drawable cannot be null.");
        divider = drawable;
    }

    @Override
    int itemOffset() {
        return divider == null ? 0 : Math.max(0, divider.getIntrinsicHeight());
    }

    @Override
    void drawBelow(Canvas canvas, View item, int left, int right) {
        if (divider == null) return;
        int top = item.getBottom() + ((android.view.ViewGroup.MarginLayoutParams) item.getLayoutParams()).bottomMargin;
        divider.setBounds(left, top, right, top + itemOffset());
        divider.draw(canvas);
    }
}
