// Stand-in for androidx.recyclerview.widget.RecyclerView (androidx.recyclerview, not served by Maven Central).
// A ViewGroup that creates and binds a view holder for every item of its adapter as soon as it has both an
// adapter and a layout manager, re-binds on the adapter's notify calls, lays the items out in one column
// (LinearLayoutManager) or in rows of spanCount cells (GridLayoutManager), vertically, and scrolls them.
// No view recycling and no item animations; only vertical lists and grids.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private Adapter<?> adapter;
    private LayoutManager layoutManager;
    private final List<ViewHolder> holders = new ArrayList<>();
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private boolean binding;
    private boolean rebindAgain;
    private int contentHeight;
    private float lastY;
    private boolean dragging;

    public RecyclerView(Context context) {
        super(context);
    }

    /** Reads app:layoutManager (a class name, GridLayoutManager or LinearLayoutManager) and app:spanCount. */
    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String manager = null;
        int spanCount = 1;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("layoutManager".equals(attrs.getAttributeName(i))) manager = attrs.getAttributeValue(i);
            if ("spanCount".equals(attrs.getAttributeName(i))) spanCount = attrs.getAttributeIntValue(i, 1);
        }
        if (manager != null) {
            // Any name not ending in GridLayoutManager gives a LinearLayoutManager here, and no
            // orientation or reverseLayout attribute is read; the library instantiates the named
            // class by reflection.
            setLayoutManager(manager.endsWith("GridLayoutManager")
                    ? new GridLayoutManager(context, spanCount) : new LinearLayoutManager(context));
        }
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) this.adapter.views.remove(this);
        removeAllViews();
        holders.clear();
        this.adapter = adapter;
        if (adapter != null) adapter.views.add(this);
        bindAll();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        bindAll();
    }

    /** Only a layout speed hint in the library; every item is laid out here anyway. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        setWillNotDraw(false);
        requestLayout();
    }

    /**
     * Jumps at once by the least scroll that brings the item fully into view, where the library
     * animates the scroll; a position without a holder does nothing.
     */
    public void smoothScrollToPosition(int position) {
        if (position >= 0 && position < holders.size()) {
            View item = holders.get(position).itemView;
            int top = item.getTop();
            int bottom = item.getBottom();
            if (top < getScrollY()) scrollTo(0, top);
            else if (bottom > getScrollY() + getHeight()) scrollTo(0, bottom - getHeight());
        }
    }

    /** Makes the holders match the adapter: one per item, the ones there reused, all bound. */
    @SuppressWarnings("unchecked")
    void bindAll() {
        if (binding) {
            rebindAgain = true;
            return;
        }
        if (adapter == null || layoutManager == null) return;
        binding = true;
        try {
            do {
                rebindAgain = false;
                Adapter<ViewHolder> a = (Adapter<ViewHolder>) adapter;
                int count = a.getItemCount();
                for (int i = 0; i < count; i++) bindAt(a, i);
                while (holders.size() > count) {
                    ViewHolder gone = holders.remove(holders.size() - 1);
                    gone.position = -1;
                    removeView(gone.itemView);
                }
            } while (rebindAgain);
        } finally {
            binding = false;
        }
        requestLayout();
        invalidate();
    }

    private void bindAt(Adapter<ViewHolder> a, int i) {
        ViewHolder holder = i < holders.size() ? holders.get(i) : null;
        if (holder == null) {
            // The view type passed is always 0 because this Adapter has no getItemViewType; the
            // library passes the adapter's type for that position.
            holder = a.onCreateViewHolder(this, 0);
            holders.add(holder);
            addView(holder.itemView, i);
        }
        holder.position = i;
        a.onBindViewHolder(holder, i);
    }

    void itemRemoved(int position) {
        if (layoutManager == null || position < 0 || position >= holders.size()) {
            bindAll();
            return;
        }
        ViewHolder gone = holders.remove(position);
        gone.position = -1;
        removeView(gone.itemView);
        for (int i = position; i < holders.size(); i++) holders.get(i).position = i;
        requestLayout();
    }

    @SuppressWarnings("unchecked")
    void itemsChanged(int start, int count) {
        if (layoutManager == null || binding) {
            bindAll();
            return;
        }
        Adapter<ViewHolder> a = (Adapter<ViewHolder>) adapter;
        int end = Math.min(start + count, Math.min(a.getItemCount(), holders.size()));
        for (int i = Math.max(start, 0); i < end; i++) bindAt(a, i);
        invalidate();
    }

    private int columns() {
        return layoutManager instanceof GridLayoutManager ? Math.max(1, ((GridLayoutManager) layoutManager).spanCount) : 1;
    }

    private int decorationHeight() {
        int h = 0;
        for (ItemDecoration d : decorations) h += d.itemOffset();
        return h;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int columns = columns();
        int cellWidth = Math.max(0, width / columns);
        int cellSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        int total = 0;
        int rowHeight = 0;
        for (int i = 0; i < holders.size(); i++) {
            View child = holders.get(i).itemView;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            child.measure(getChildMeasureSpec(cellSpec, lp.leftMargin + lp.rightMargin, lp.width),
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.height));
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin
                    + decorationHeight());
            if (i % columns == columns - 1 || i == holders.size() - 1) {
                total += rowHeight;
                rowHeight = 0;
            }
        }
        contentHeight = total + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(MeasureSpec.getSize(widthMeasureSpec), widthMeasureSpec),
                resolveSize(contentHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columns = columns();
        int cellWidth = (r - l - getPaddingLeft() - getPaddingRight()) / columns;
        int top = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < holders.size(); i++) {
            View child = holders.get(i).itemView;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + (i % columns) * cellWidth + lp.leftMargin;
            child.layout(left, top + lp.topMargin, left + child.getMeasuredWidth(),
                    top + lp.topMargin + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin
                    + decorationHeight());
            if (i % columns == columns - 1) {
                top += rowHeight;
                rowHeight = 0;
            }
        }
        // Scrolling here moves the view's own scroll offset, clamped to the content height; the
        // library's RecyclerView ignores scrollTo, keeps getScrollY at 0 and moves its children
        // instead.
        scrollTo(0, Math.max(0, Math.min(getScrollY(), contentHeight - getHeight())));
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ItemDecoration d : decorations) {
            for (ViewHolder h : holders) d.drawBelow(canvas, h.itemView, getPaddingLeft(), getWidth() - getPaddingRight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleDrag(ev) && dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handleDrag(ev);
        return true;
    }

    /** Vertical drag scrolling within the content; true while a drag may start or go on. */
    private boolean handleDrag(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = lastY - ev.getY();
                // Releasing a drag stops the scroll dead here, with no fling as in the library and
                // no nested scrolling.
                if (!dragging && Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) dragging = true;
                if (dragging) {
                    int max = Math.max(0, contentHeight - getHeight());
                    scrollTo(0, (int) Math.max(0, Math.min(max, getScrollY() + dy)));
                    lastY = ev.getY();
                }
                return true;
            default:
                dragging = false;
                return false;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> views = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            for (RecyclerView v : new ArrayList<>(views)) v.bindAll();
        }

        public final void notifyItemRemoved(int position) {
            for (RecyclerView v : new ArrayList<>(views)) v.itemRemoved(position);
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            for (RecyclerView v : new ArrayList<>(views)) v.itemsChanged(positionStart, itemCount);
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }

        public final int getBindingAdapterPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {
    }

    /** Space and drawing below each item; the one kind the app uses is DividerItemDecoration. */
    public abstract static class ItemDecoration {
        int itemOffset() {
            return 0;
        }

        void drawBelow(Canvas canvas, View item, int left, int right) {
        }
    }
}
