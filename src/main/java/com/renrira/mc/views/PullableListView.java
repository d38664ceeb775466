/*
 * Tells the pull layout when this list is at one of its ends. A pull down is allowed when the
 * first row is fully shown at the top, and a pull up when the last row is fully shown at the
 * bottom. An empty list allows both.
 */
package com.renrira.mc.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullableListView extends ListView implements Pullable {

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        // 第一行完整显示在顶部时可以下拉
        View first = getChildAt(0);
        return getCount() == 0 || (getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0);
    }

    @Override
    public boolean canPullUp() {
        // 最后一行完整显示在底部时可以上拉
        View last = getChildAt(getChildCount() - 1);
        return getCount() == 0 || (getLastVisiblePosition() == getCount() - 1 && last != null
                && last.getBottom() <= getHeight());
    }
}
