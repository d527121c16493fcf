/*
 * An AdapterView that lays every adapter item side by side, starting at x = 0 and centred
 * vertically. On each layout it rebuilds all the children from the adapter. Touches move a
 * horizontal scroll offset, which scrollTo clamps to the content width. A tap that never passed
 * the touch slop becomes a click on the child under it. A data-set observer registered in
 * setAdapter triggers a new measure and layout.
 */
package com.lorrilio.software.photoeditor.djphotoeditor.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

// Lays its adapter's items in one row; a drag scrolls it sideways and a tap clicks the item under it.
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Horizontal distance a finger must move from touch-down before the gesture counts as a drag.
     */
    private final int touchSlop;
    private float downX, lastX;
    private boolean dragging;

    /**
     * Any data change re-measures and re-lays the row, and layout rebuilds the children from the
     * new data.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters from the old adapter so its changes no longer relayout this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // No selection is kept: there is no selected view, and setSelection does nothing.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    // Without an exact height the row is as tall as its first item.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is always the spec's size.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
            // Creates a fresh view for item 0 just to measure it; it is not added as a child.
            View first = adapter.getView(0, null, this);
            measureItem(first, heightMeasureSpec);
            // AT_MOST caps the item height at the spec size; UNSPECIFIED uses the item height as
            // it is.
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST
                    ? Math.min(height, first.getMeasuredHeight()) : first.getMeasuredHeight();
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    private void measureItem(View child, int heightMeasureSpec) {
        if (child.getLayoutParams() == null) {
            child.setLayoutParams(generateDefaultLayoutParams());
        }
        // An UNSPECIFIED width lets each item take its own natural width.
        measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
    }

    // Rebuilds the whole row from the adapter, so a data change shows at once.
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // No views are recycled: every layout pass removes all children and asks the adapter for a
        // new view per item, so the cost grows with the item count.
        removeAllViewsInLayout();
        if (adapter == null) {
            return;
        }
        int x = 0;
        // Each item is measured against the exact row height.
        int heightSpec = MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY);
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            measureItem(child, heightSpec);
            addViewInLayout(child, -1, child.getLayoutParams(), true);
            // Centres the item vertically. For a row of 100 px and an item of 60 px, the item's
            // top is at 20.
            int childTop = (bottom - top - child.getMeasuredHeight()) / 2;
            child.layout(x, childTop, x + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            // Items sit back to back, and the last one's right edge becomes the content width.
            x += child.getMeasuredWidth();
        }
        // Re-applies the clamp, because the content width may have changed.
        scrollTo(getScrollX(), 0);
    }

    // Keeps the row inside the view.
    @Override
    public void scrollTo(int x, int y) {
        // The content width is the right edge of the last child, or 0 when the row is empty.
        int content = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getRight() : 0;
        // With content of 1200 and a width of 400, scrolling stays within 0 to 800. When the
        // content is narrower than the view, min goes negative and max pins the scroll at 0.
        super.scrollTo(Math.max(0, Math.min(x, content - getWidth())), y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the finger strays beyond the slop, dragging stays true until the next down,
                // even if the finger comes back.
                if (Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // A finger moving left (x falling) increases the scroll, so the content
                    // follows the finger.
                    scrollTo(getScrollX() + (int) (lastX - event.getX()), 0);
                }
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    // Adding the scroll turns the touch x into content coordinates, which child
                    // bounds use.
                    int x = (int) event.getX() + getScrollX();
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        if (x >= child.getLeft() && x < child.getRight()) {
                            // The child index equals the adapter position, because layout adds
                            // every item in order.
                            performItemClick(child, i, adapter.getItemId(i));
                            break;
                        }
                    }
                }
                break;
        }
        // Every event is consumed, so parents and children never get these touches.
        return true;
    }
}
