/*
 * Holds a Pullable content child between a head bar above it and a foot bar below it, each 60 dp
 * tall, and onLayout shifts all three by pullY. dispatchTouchEvent turns vertical drags into pullY
 * at half the finger's distance, but only starts when the content says it is at its top or bottom.
 * On release, a pull shorter than one bar height snaps back. A longer pull locks at one bar
 * height, sets busy and calls onRefresh or onLoadMore. The listener must then call refreshFinish
 * or loadmoreFinish, which shows the result and resets everything a second later; until then new
 * pulls are ignored.
 */
package com.renrira.mc.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Holds a Pullable view: pulled down past the head's height it refreshes, pulled up past the
 * foot's height it loads more, and its listener is told so.
 */
public class PullToRefreshLayout extends FrameLayout {
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;
    // 头部与底部的文字：拉动中、可释放、进行中、成功、失败
    private static final String[][] WORDS = {
            {"下拉刷新", "释放立即刷新", "正在刷新...", "刷新成功", "刷新失败"},
            {"上拉加载更多", "释放立即加载", "正在加载...", "加载成功", "加载失败"}};
    /**
     * Index 0 is the head and index 1 is the foot. They are added in the constructor, before the
     * XML children, so the content ends up at child index 2.
     */
    private final TextView[] bars = new TextView[2];
    /**
     * 60 dp in pixels, for example 120 px at density 2. It is both the bar height and the distance
     * a pull must reach to trigger.
     */
    private final int point;
    private OnRefreshListener listener;
    // 内容下移的距离，上拉时为负
    private float pullY;
    private float lastY;
    /**
     * Set when a pull is released past point, and cleared one second after a finish call.
     */
    private boolean busy;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        point = (int) (60 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < bars.length; i++) {
            bars[i] = new TextView(context);
            bars[i].setGravity(Gravity.CENTER);
            addView(bars[i], new LayoutParams(LayoutParams.MATCH_PARENT, point));
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    private Pullable content() {
        // Expects exactly one content child, and it must implement Pullable.
        return (Pullable) getChildAt(bars.length);
    }

    private void show(float y, int word) {
        pullY = y;
        // A positive y updates the head and a zero or negative y updates the foot. word indexes
        // WORDS: 0 pulling, 1 ready to release, 2 in progress, 3 succeeded, 4 failed.
        bars[y > 0 ? 0 : 1].setText(WORDS[y > 0 ? 0 : 1][word]);
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 拉动距离为手指移动的一半
                float y = pullY + (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                // Once a pull has started, its direction is fixed by the sign of pullY; from rest,
                // a pull starts only if the content allows it in that direction.
                boolean down = pullY > 0 || (pullY == 0 && y > 0 && content().canPullDown());
                boolean up = pullY < 0 || (pullY == 0 && y < 0 && content().canPullUp());
                // While busy, moves fall through to the children, so the list scrolls normally.
                if (!busy && (down || up)) {
                    if (pullY == 0) {
                        // 开始拉动，列表不再当作点击
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    // The clamp stops the pull from crossing zero into the other direction.
                    // Example: with point 120, y 130 shows the release text and y 80 shows the
                    // pulling text.
                    show(down ? Math.max(y, 0) : Math.min(y, 0), Math.abs(y) >= point ? 1 : 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Taps and ordinary list scrolls pass through unchanged.
                if (busy || pullY == 0) {
                    break;
                }
                if (Math.abs(pullY) < point) {
                    show(0, 0);
                    return true;
                }
                busy = true;
                // Locks at exactly one bar height so the in-progress text stays fully visible.
                show(pullY > 0 ? point : -point, 2);
                if (pullY > 0) {
                    // listener must be set before the first full pull; a null listener fails here.
                    listener.onRefresh(this);
                } else {
                    listener.onLoadMore(this);
                }
                return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void refreshFinish(int result) {
        finish(result);
    }

    public void loadmoreFinish(int result) {
        finish(result);
    }

    // 显示结果一秒后复位
    private void finish(int result) {
        // Keeps the current offset, so the result text shows in the same bar.
        show(pullY, result == SUCCEED ? 3 : 4);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                busy = false;
                show(0, 0);
            }
        }, 1000);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int d = (int) pullY;
        int h = bottom - top;
        // Example: d = 120, h = 800 gives head 0–120, content 120–920, foot 920–1040; at d = 0
        // both bars sit just outside the view.
        bars[0].layout(0, d - point, right - left, d);
        getChildAt(bars.length).layout(0, d, right - left, d + h);
        bars[1].layout(0, d + h, right - left, d + h + point);
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
