/*
 * Links pull gestures to fetching orders. Each gesture updates the shared page number and order
 * list in Pets, then runs httpUrlCon's order lookup on a worker thread. On the layout's UI thread
 * it reports success or failure and reopens MyAllOrder so the list is rebuilt. A fetch counts as a
 * success only if Pets.pOrderList grew during the call.
 */
package com.renrira.mc.listener;

import android.app.Activity;
import android.content.Intent;

import com.renrira.mc.MyAllOrder;
import com.renrira.mc.base.Pets;
import com.renrira.mc.utils.httpUrlCon;
import com.renrira.mc.views.PullToRefreshLayout;

/**
 * Pull down fetches the first page of the phone's orders again, pull up appends the next page.
 */
public class MyPullListListener implements PullToRefreshLayout.OnRefreshListener {

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        getOrderList(pullToRefreshLayout, true);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        getOrderList(pullToRefreshLayout, false);
    }

    /**
     * A refresh restarts at page 1 with an empty list; a load-more asks for the next page and
     * keeps the orders already fetched.
     */
    private void getOrderList(final PullToRefreshLayout layout, final boolean refresh) {
        if (refresh) {
            Pets.pPage = 1;
            Pets.pOrderList.clear();
        } else {
            Pets.pPage++;
        }
        // The size is taken before the thread starts. Example: 10 orders, and the next page adds
        // 5, so 15 > 10 is a success; if it adds none, it is a failure. After a refresh the size
        // is 0, so any order at all counts as a success.
        final int size = Pets.pOrderList.size();
        Thread td = new Thread(new Runnable() {
            @Override
            public void run() {
                httpUrlCon huc1 = new httpUrlCon();
                huc1.testHttpUrlConLookOrder();
                final boolean got = Pets.pOrderList.size() > size;
                // post() runs on the UI thread, which the finish calls and starting an activity
                // require.
                layout.post(new Runnable() {
                    @Override
                    public void run() {
                        int result = got ? PullToRefreshLayout.SUCCEED : PullToRefreshLayout.FAIL;
                        if (refresh) {
                            layout.refreshFinish(result);
                        } else {
                            // Stepping the page back means the next pull-up asks again for the
                            // page that came back empty.
                            if (!got) {
                                // 没有下一页，下次仍取这一页
                                Pets.pPage--;
                            }
                            layout.loadmoreFinish(result);
                        }
                        // 订单列表在打开时生成，重新打开以显示新数据
                        Activity activity = (Activity) layout.getContext();
                        activity.startActivity(new Intent(activity, MyAllOrder.class));
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        activity.finish();
                    }
                });
            }
        });
        td.start();
    }
}
