/*
 * Adds one child per adapter row, each rowHeight tall, which is the measured height divided by the
 * rows per group. The children are laid out starting half a group down, so scrollY divided by
 * rowHeight is the chosen row. Drags change scrollY, clamped to the first and last rows. On
 * release, settle() adds a quarter second of fling, rounds to the nearest row, scrolls there and
 * tells the listener. An attached adapter's notifyDataSetChanged rebuilds all children.
 */
package com.renrira.mc.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

/**
 * A vertical picker: it shows the adapter's rows getItemsCountPerGroup() at a time, the middle row
 * being the chosen one. When a drag or fling ends it snaps to the nearest row and reports it.
 */
public class VerticalScrollAutoSelector extends ViewGroup {
    private AutoSelectorAdapter adapter;
    private OnItemSelectedListener listener;
    private VelocityTracker tracker;
    private float lastY;

    public VerticalScrollAutoSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(AutoSelectorAdapter adapter) {
        this.adapter = adapter;
        // The back link lets notifyDataSetChanged reach this view. The check there stops an
        // adapter that has been replaced from rebuilding it.
        adapter.selector = this;
        // A new adapter always starts at row 0.
        scrollTo(0, 0);
        rebuild();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private void rebuild() {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // convertView is always null, so every row view is created anew.
            addView(adapter.getView(i, null, this));
        }
        // Keeps the scroll within the new rows. Example: at row 5 with 3 rows left, it moves to
        // row 2. Before the first measure, rowHeight is 0 and the scroll becomes 0.
        scrollTo(0, Math.min(getScrollY(), lastRow() * rowHeight()));
    }

    private int rowHeight() {
        // Example: a height of 300 with 3 rows per group gives 100. getItemsCountPerGroup must be
        // positive, or the division fails.
        return getMeasuredHeight() / (adapter == null ? 1 : adapter.getItemsCountPerGroup());
    }

    private int lastRow() {
        // An empty picker gets 0, so the scroll range collapses to 0.
        return Math.max(getChildCount() - 1, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Every row is forced to the full width and exactly one row height.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(rowHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Row 0 starts in the middle, so scrollY / rowHeight is the chosen row.
        int h = rowHeight();
        // Example: 3 rows per group with h = 100 gives top 100 (3 / 2 is 1), so at scrollY 0 row 0
        // fills the middle slot.
        int top = adapter == null ? 0 : adapter.getItemsCountPerGroup() / 2 * h;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, top + i * h, r - l, top + (i + 1) * h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
        }
        tracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up 50 px raises scrollY by 50, held between 0 and the last
                // row's offset.
                scrollTo(0, Math.max(0, Math.min(lastRow() * rowHeight(),
                        getScrollY() + (int) (lastY - event.getY()))));
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A fling goes on for a quarter of a second at the speed it was let go with.
                tracker.computeCurrentVelocity(250);
                settle(getScrollY() - tracker.getYVelocity());
                tracker.recycle();
                tracker = null;
                break;
        }
        // Always consuming the event keeps the moves and the release coming after ACTION_DOWN.
        return true;
    }

    private void settle(float y) {
        int h = rowHeight();
        // A zero row height, before the first measure, settles on row 0 without dividing.
        int row = h == 0 ? 0 : Math.max(0, Math.min(lastRow(), Math.round(y / h)));
        scrollTo(0, row * h);
        if (listener == null) {
            return;
        }
        // An empty picker reports that nothing is selected instead of a row.
        if (getChildCount() == 0) {
            listener.onNothingSelected(this);
        } else {
            listener.onItemSelected(this, getChildAt(row), row, adapter.getItemId(row));
        }
    }

    public abstract static class AutoSelectorAdapter {
        private VerticalScrollAutoSelector selector;

        public abstract int getItemsCountPerGroup();

        public abstract int getCount();

        public abstract Object getItem(int position);

        public abstract int getItemId(int position);

        public abstract View getView(int position, View convertView, ViewGroup parent);

        public void notifyDataSetChanged() {
            if (selector != null && selector.adapter == this) {
                selector.rebuild();
            }
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(VerticalScrollAutoSelector parent, View view, int position, int id);

        void onNothingSelected(VerticalScrollAutoSelector parent);
    }
}
