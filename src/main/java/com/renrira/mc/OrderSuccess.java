/*
 * Confirmation screen after an order; its message depends on Pets.isZhanXian. One button returns
 * to MainActivity. The other reloads the order list from page 1 on a worker thread and then, back
 * on the UI thread, opens OrderDetail on the first entry.
 */
package com.renrira.mc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrira.mc.base.Pets;
import com.renrira.mc.ui.BaseActivity;
import com.renrira.mc.utils.httpUrlCon;

public class OrderSuccess extends BaseActivity {
    private Button butSecondOrder; //继续下单
    private Button butLookOrder; //查看订单
    private TextView textSuccess;
    private Intent intent = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_success);
        initView();
    }

    private void initView() {
        //findViewById
        butSecondOrder = (Button) super.findViewById(R.id.order_second);
        butLookOrder = (Button) super.findViewById(R.id.order_lookorder);
        butSecondOrder.setOnClickListener(new MyClickListener());
        butLookOrder.setOnClickListener(new MyClickListener());
        textSuccess = (TextView) super.findViewById(R.id.order_wait_state);
        // True gives the online-payment message; false gives the pay-on-delivery one.
        if (Pets.isZhanXian) {
            textSuccess.setText("在线支付成功\n请等待工作人员上门服务");
        } else {
            textSuccess.setText("货到付款成功\n请等待工作人员上门服务");
        }
    }

    /**
     * Clears Pets.pOrderList and resets the page before fetching, so an empty list afterwards
     * means this fetch added nothing.
     */
    private void getOrderList(final Runnable then) {
        Pets.pOrderList.clear();
        Pets.pPage = 1;
        Thread td = new Thread(new Runnable() {
            @Override
            public void run() {
                httpUrlCon huc1 = new httpUrlCon();
                huc1.testHttpUrlConLookOrder();
                runOnUiThread(then);
            }
        });
        td.start();
    }

    private class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.order_second:
                    // Returns to MainActivity to place another order, without finishing this
                    // screen.
                    intent.setClass(OrderSuccess.this, MainActivity.class);
                    startActivity(intent);
                    break;
                case R.id.order_lookorder:
                    getOrderList(new Runnable() {
                        @Override
                        public void run() {
                            // An empty list leaves the user on this screen, because OrderDetail
                            // would read index 0.
                            if (Pets.pOrderList.isEmpty()) {
                                return; // 订单获取失败
                            }
                            // Index 0 is the first entry of the freshly loaded list, and
                            // OrderDetail parses that entry.
                            Pets.pPosition = 0;
                            intent.setClass(OrderSuccess.this, OrderDetail.class);
                            startActivity(intent);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    });

                    break;
                default:
                    break;
            }
        }
    }
}
