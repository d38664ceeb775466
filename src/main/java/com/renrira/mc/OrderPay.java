/*
 * Shows the order being booked, read from the shared Pets fields, and lets the user pay in person
 * or online. Either pay button calls pay(), which clears both result flags in Pets and calls the
 * server through httpUrlCon on a worker thread. Back on the UI thread, it reads the Pets flag for
 * the chosen way of paying. On success it saves the contact details to preferences and opens
 * OrderSuccess; otherwise it shows a toast. The order text is built once, when the screen is
 * created, so Pets must be filled before this screen opens; a null field shows as the text null.
 */
package com.renrira.mc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renrira.mc.base.Pets;
import com.renrira.mc.ui.BaseActivity;
import com.renrira.mc.utils.httpUrlCon;

public class OrderPay extends BaseActivity {
    private Button butBack;
    private Button butDangMian; //当面付款
    private Button butYinLian; //银联支付
    private TextView textOrderInfo;
    /**
     * The same Intent is used for every launch of OrderSuccess; its target class is set again just
     * before each start.
     */
    private Intent intent = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_pay);
        initView();
    }

    private void initView() {
        //findViewById
        butBack = (Button) super.findViewById(R.id.top_pay_back);
        butDangMian = (Button) super.findViewById(R.id.pay_dangmian);
        butYinLian = (Button) super.findViewById(R.id.pay_yinlian);
        textOrderInfo = (TextView) super.findViewById(R.id.pay_order_info);
        // All three buttons share one kind of listener, which tells them apart by view id.
        butBack.setOnClickListener(new MyClickListener());
        butDangMian.setOnClickListener(new MyClickListener());
        butYinLian.setOnClickListener(new MyClickListener());
        // Pets is read only here, so changes made to it later don't show until the screen is
        // created again.
        textOrderInfo.setText("狗狗体型：" + Pets.pWeight + "\n价格：￥" + Pets.pPrice
                + "\n服务时间：" + Pets.pTime + "\n联系人：" + Pets.pPeople
                + "\n手机号：" + Pets.pPhoneNum + "\n地址：" + Pets.pAddress);
    }

    /**
     * Calls the server on a worker thread and looks at its answer on the UI thread once the call has ended.
     */
    private void pay(final boolean online) {
        // Clearing both flags first means a success left over from an earlier order can't be
        // counted as this one; the check below reads them only after the call has returned.
        Pets.pDangMianOrderSuccess = false;
        Pets.isFlagYinLian = false;
        final Runnable answered = new Runnable() {
            @Override
            public void run() {
                // Online payment is judged by isFlagYinLian and in-person payment by
                // pDangMianOrderSuccess, so each button looks only at its own flag.
                if (online ? Pets.isFlagYinLian : Pets.pDangMianOrderSuccess) {
                    // Records for the next screen whether the order was paid online (true) or in
                    // person (false).
                    Pets.isZhanXian = online;
                    // Contact details are saved only after a success, so a failed attempt leaves
                    // the preferences unchanged.
                    saveContact();
                    intent.setClass(OrderPay.this, OrderSuccess.class);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    Toast.makeText(OrderPay.this, online ? "在线支付失败，请重试" : "下单失败，请重试",
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
        // The call runs off the main thread because Android refuses network access on the UI
        // thread.
        Thread td = new Thread(new Runnable() {
            @Override
            public void run() {
                httpUrlCon huc = new httpUrlCon();
                if (online) {
                    huc.testHttpUrlConTakeYinLian();
                } else {
                    huc.testHttpUrlConDangMianOrder();
                }
                // Toasts and startActivity must run on the UI thread, so the answer is handed back
                // there once the blocking call has ended.
                runOnUiThread(answered);
            }
        });
        td.start();
    }

    // 保存联系信息，下次下单直接进入支付
    private void saveContact() {
        // These are the same file and keys that the time popup checks to send the next order
        // straight to payment, so renaming any of them breaks that shortcut; apply() writes in the
        // background.
        getSharedPreferences("mc", MODE_PRIVATE).edit()
                .putBoolean("isFirstOrder", false)
                .putString("localPPeople", Pets.pPeople)
                .putString("localPPhone", Pets.pPhoneNum)
                .putString("localPAddres", Pets.pAddress)
                .apply();
    }

    private class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Any other view id is ignored.
            switch (v.getId()) {
                case R.id.top_pay_back:
                    OrderPay.this.finish();
                    break;
                case R.id.pay_dangmian:
                    pay(false);
                    break;
                case R.id.pay_yinlian:
                    pay(true);
                    break;
                default:
                    break;
            }
        }
    }
}
