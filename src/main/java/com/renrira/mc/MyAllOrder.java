/*
 * Shows the user's orders as a pull-to-refresh list built from the JSON strings held in
 * Pets.pOrderList. onCreate runs initView, which wires the views and calls getData to turn each
 * JSON string into a row map in all_list, and then initAdapter, which binds all_list to the list
 * through a SimpleAdapter. Tapping a row stores its index in Pets.pPosition and opens OrderDetail
 * one second later, and OrderDetail reads that same entry back.
 */
package com.renrira.mc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.renrira.mc.base.Pets;
import com.renrira.mc.listener.MyPullListListener;
import com.renrira.mc.ui.BaseActivity;
import com.renrira.mc.views.PullToRefreshLayout;
import com.renrira.mc.views.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAllOrder extends BaseActivity {
    private PullableListView allorderlist;
    private Button butBack;
    private ImageView imgFlag;
    private String[] times = {"2012-10-17", "2012-11-13"};
    private Intent intent = new Intent();
    /**
     * Row data for the SimpleAdapter: one map per entry of Pets.pOrderList, in the same order,
     * keyed by the names passed in initAdapter.
     */
    private List<Map<String, Object>> all_list = new ArrayList<>();
    private SimpleAdapter simpleAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_order);
        // initView fills all_list before initAdapter builds the adapter on it, so the rows are
        // already present when the list is first drawn.
        initView();
        initAdapter();
    }

    private void initView() {

        allorderlist = (PullableListView) findViewById(R.id.content_view);
        PullToRefreshLayout pull = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pull.setOnRefreshListener(new MyPullListListener());
        try {
            butBack = (Button) super.findViewById(R.id.top_all_order_home);
            butBack.setOnClickListener(new MyClickListener());
            imgFlag = (ImageView) super.findViewById(R.id.img_flag);
            // getString throws JSONException on a missing key, which ends getData early; rows
            // added before that stay in all_list, and the catch lets onCreate go on to bind them.
            getData();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void getData() throws JSONException {
        Map<String, Object> map;    //定义一个HashMap.
        System.out.println("shu组长度：" + Pets.pOrderList.size());
        for (int i = 0; i < Pets.pOrderList.size(); i++) {
            JSONObject jsonObject;
            jsonObject = new JSONObject(Pets.pOrderList.get(i));
            map = new HashMap<>();
            map.put("time", jsonObject.getString("ordertime"));
            map.put("type", "订单编号");
            map.put("num", jsonObject.getString("orderid"));
            String pay = jsonObject.getString("pay");
            // A pay value of "1" or "0" picks one drawable each; any other value adds the row with
            // no img entry.
            if (pay.equals("1")) {
                map.put("img", R.drawable.yinlian);
            } else if (pay.equals("0")) {
                map.put("img", R.drawable.dangmianfu);
            }
            all_list.add(map);
        }

    }

    private void initAdapter() {

        // Each key in the from array maps to the view id at the same index in the to array, so
        // "img", a drawable id, fills R.id.img_flag in each row.
        simpleAdapter = new SimpleAdapter(this, all_list,
                R.layout.all_order_list_item,
                new String[]{"time", "type", "num", "img"},
                new int[]{R.id.all_order_time, R.id.all_order_type,
                        R.id.all_order_num, R.id.img_flag});
        allorderlist.setAdapter(simpleAdapter);
        allorderlist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Returning true consumes the long press, so it does nothing and no click is
                // delivered after it.
                return true;
            }
        });
        allorderlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Rows were appended in pOrderList order, so the list position indexes the same
                // JSON entry that OrderDetail will parse.
                Pets.pPosition = position;
                // A new Timer is made for each tap and fires once after 1000 ms; cancelling it
                // inside run ends its thread after that single run.
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        intent.setClass(MyAllOrder.this, OrderDetail.class);
                        startActivity(intent);
                        overridePendingTransition(android.R.anim.fade_in,
                                android.R.anim.fade_out);
                        timer.cancel();
                    }
                };
                timer.schedule(task, 1000);
            }
        });
    }

    private class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.top_all_order_home:
                    // Opens MainActivity without finishing this screen.
                    intent.setClass(MyAllOrder.this, MainActivity.class);
                    startActivity(intent);


                    break;
                default:
                    break;
            }
        }
    }
}
