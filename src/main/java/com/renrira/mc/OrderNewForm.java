/*
 * Collects the recipient, phone, verification code and address before an order goes on, with a
 * 60-second countdown on the code button. Tapping the code button stores the phone in
 * Pets.pPhoneNum and checks its format. It then starts the countdown on the "count" HandlerThread
 * and sends the code request on a separate thread. Tapping the submit button checks that every
 * field is filled, compares the typed code with Pets.pYanZheng and then runs a second check over
 * the network. On success it goes to OrderPay when Pets.pWeight and Pets.pTime are both set;
 * otherwise it reloads the order list and opens MyAllOrder, with state passed between screens
 * through static fields of Pets.
 */
package com.renrira.mc;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renrira.mc.base.Pets;
import com.renrira.mc.ui.BaseActivity;
import com.renrira.mc.utils.httpUrlCon;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrderNewForm extends BaseActivity {
    private Button butJiesuan;
    private Button butBack;
    private Button butYanZheng;
    private Drawable butYanZhengBackground;
    private EditText editPeople;
    private EditText editPhone;
    private EditText editYanZheng;
    private EditText editAddress;
    private TextView textOrderNewTitle;
    private Intent intent = new Intent();
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    /**
     * Seconds left on the countdown; getYanZheng resets it to 60, and each pass of
     * oneSecondThread's run lowers it by one.
     */
    int time = 60;
    boolean terminateCount = false;
    /**
     * This Thread object is posted to mHandler as a Runnable rather than started, so run executes
     * on the HandlerThread. Each pass lowers time, sleeps one second there and sends the new value
     * to uiHandler. Once time is 0 or terminateCount is set, it sends nothing and the loop stops.
     */
    Thread oneSecondThread = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                if (time > 0 && !terminateCount) {
                    time--;
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.arg1 = time;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
            }
        }
    });
    /**
     * Created during construction on the main thread, so its messages are handled there and may
     * change the button. Example: the first message carries 59, shows 59s and posts the runnable
     * again; the message carrying 0 finds time not above 0 and restores the saved background, the
     * text, the size and the enabled state, about 60 seconds after the tap.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!(time > 0) || terminateCount) {// 当循环结束的时候（即time=0）！
                butYanZheng.setBackground(butYanZhengBackground);
                butYanZheng.setText("获取验证码");
                butYanZheng.setTextSize(15);
                butYanZheng.setEnabled(true);
            } else {
                butYanZheng.setText("获取时间剩余：" + msg.arg1 + "s");
                butYanZheng.setTextSize(10);
                mHandler.post(oneSecondThread);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_new);
        initView();
    }

    private void initView() {
        //findViewById
        textOrderNewTitle = (TextView) super.findViewById(R.id.txt_order_new_title);
        butBack = (Button) super.findViewById(R.id.top_order_back);
        butJiesuan = (Button) super.findViewById(R.id.order_jiesuan);
        butYanZheng = (Button) super.findViewById(R.id.order_yanzheng);
        // Saved before getYanZheng swaps in the pressed drawable, so uiHandler can put the
        // original background back when the countdown ends.
        butYanZhengBackground = butYanZheng.getBackground();
        editPeople = (EditText) super.findViewById(R.id.edit_new_people);
        editPhone = (EditText) super.findViewById(R.id.edit_new_phone);
        editYanZheng = (EditText) super.findViewById(R.id.edit_new_yanzheng);
        editAddress = (EditText) super.findViewById(R.id.edit_new_address);
        butJiesuan.setOnClickListener(new MyClickListener());
        butBack.setOnClickListener(new MyClickListener());
        butYanZheng.setOnClickListener(new MyClickListener());
        // Without both a weight and a time, the form is retitled and the submit button leads to
        // the order list instead of payment; checkYanZheng branches on the same test.
        if (Pets.pWeight == null || Pets.pTime == null) {
            textOrderNewTitle.setText("补全信息");
            butJiesuan.setText("查看订单");
            butJiesuan.setTextSize(18);
        }
        // The second argument is the thread priority. The thread must be started before getLooper
        // is called so that mHandler has a looper to attach to.
        mHandlerThread = new HandlerThread("count", 5);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        initText();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown looper when the screen is destroyed; uiHandler is on the main looper
        // and is not affected by this.
        mHandlerThread.quit();
        super.onDestroy();
    }

    /**
     * Fills the fields with values kept in Pets from an earlier visit; a null means nothing is
     * stored, and that field keeps its layout text.
     */
    private void initText() {
        if (Pets.pPeople != null) {
            editPeople.setText(Pets.pPeople);
        }
        if (Pets.pPhoneNum != null) {
            editPhone.setText(Pets.pPhoneNum);
        }
        if (Pets.pYanZheng != null) {
            editYanZheng.setText(Pets.pYanZheng);
        }
        if (Pets.pAddress != null) {
            editAddress.setText(Pets.pAddress);
        }

    }

    private void checkYanZheng() {
        String yanZheng = editYanZheng.getText().toString();
        // Pets.pYanZheng is non-null here because checkEditText tests it before calling this
        // method. A match is only the local step; which screen follows depends on
        // pYanZhengSecondYes after the network check.
        if (Pets.pYanZheng.equals(yanZheng)) {
            Pets.pYanZhengYes = true;
            checkSecondYanZheng(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread after the second check's request has returned.
                    if (Pets.pYanZhengSecondYes) {
                        Toast.makeText(OrderNewForm.this, "验证成功", Toast.LENGTH_SHORT).show();
                        if (Pets.pWeight != null && Pets.pTime != null) {
                            intent.setClass(OrderNewForm.this, OrderPay.class);
                            startActivity(intent);
                        } else {
                            // Clears and reloads the order list before MyAllOrder reads it.
                            getOrderList(new Runnable() {
                                @Override
                                public void run() {
                                    intent.setClass(OrderNewForm.this, MyAllOrder.class);
                                    startActivity(intent);
                                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                }
                            });

                        }
                    } else {
                        Toast.makeText(OrderNewForm.this, "验证码失效，请重新获取", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(OrderNewForm.this, "验证码输入错误，请重试", Toast.LENGTH_SHORT).show();
            Pets.pYanZhengYes = false;
        }
    }

    private void checkSecondYanZheng(final Runnable then) {
        // Reset before the request so that a value left from an earlier check cannot pass this
        // one.
        Pets.pYanZhengSecondYes = false;
        Thread td = new Thread(new Runnable() {
            @Override
            public void run() {
                httpUrlCon huc1 = new httpUrlCon();
                huc1.testHttpUrlConCheckMsg();
                // Hands the callback to the main thread, where the toasts and startActivity calls
                // in it run.
                runOnUiThread(then);
            }
        });
        td.start();
    }

    private void getYanZheng() {
        // Uses the number the click handler just stored; a missing or empty number gets a toast
        // and sends no request.
        if (Pets.pPhoneNum != null && Pets.pPhoneNum.length() != 0) {
            if (!isPhoneNumberValid(Pets.pPhoneNum)) {
                Toast.makeText(OrderNewForm.this, "请正确输入手机号", Toast.LENGTH_SHORT).show();
            } else {
                // Restarts the count at 60 and disables the button, so no second request can start
                // until uiHandler enables it again.
                time = 60;
                terminateCount = false;
                butYanZheng.setEnabled(false);
                butYanZheng.setBackgroundResource(R.drawable.btn_yanzhen_pressed);
                mHandler.post(oneSecondThread);
                Thread td = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        httpUrlCon huc = new httpUrlCon();
                        huc.testHttpUrlConPhone();
                    }
                });
                td.start();

            }

        } else {
            Toast.makeText(OrderNewForm.this, "请输入手机号", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Fields are checked in screen order, and only the first empty one is reported. A code stored
     * in Pets.pYanZheng is also required before the comparison runs.
     */
    private void checkEditText() {
        //提交前进行信息验证
        if (editPeople.getText().toString() == null || editPeople.getText().toString().length() == 0) {
            Toast.makeText(OrderNewForm.this, "请输入收货人", Toast.LENGTH_SHORT).show();
        } else if (editPhone.getText().toString() == null || editPhone.getText().toString().length() == 0) {
            Toast.makeText(OrderNewForm.this, "请输入手机号", Toast.LENGTH_SHORT).show();
        } else if (editYanZheng.getText().toString() == null || editYanZheng.getText().toString().length() == 0) {
            Toast.makeText(OrderNewForm.this, "请输入验证号", Toast.LENGTH_SHORT).show();
        } else if (editAddress.getText().toString() == null || editAddress.getText().toString().length() == 0) {
            Toast.makeText(OrderNewForm.this, "请输入收货地址", Toast.LENGTH_SHORT).show();
        } else if (Pets.pYanZheng == null) {
            Toast.makeText(OrderNewForm.this, "该验证码失效，请重新获取。", Toast.LENGTH_SHORT).show();
        } else {
            checkYanZheng();
            // checkYanZheng returns before its network callback runs, so the recipient and address
            // are stored in Pets before any next screen opens. They are stored even when the code
            // does not match.
            Pets.pPeople = editPeople.getText().toString();
            Pets.pAddress = editAddress.getText().toString();
        }

    }

    /**
     * Accepts 11 digits grouped 3-3-5 or 3-4-4, with optional parentheses around the first group
     * and an optional hyphen or space between groups. For example, "13812345678" matches the first
     * pattern, "(138) 1234-5678" matches the second, and the 10-digit "1381234567" matches
     * neither.
     */
    public static boolean isPhoneNumberValid(String phoneNumber) {
        boolean isValid = false;
        String expression = "^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{5})$";
        String expression2 = "^\\(?(\\d{3})\\)?[- ]?(\\d{4})[- ]?(\\d{4})$";
        CharSequence inputStr = phoneNumber;
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(inputStr);
        Pattern pattern2 = Pattern.compile(expression2);
        Matcher matcher2 = pattern2.matcher(inputStr);
        if (matcher.matches() || matcher2.matches()) {
            isValid = true;
        }
        return isValid;
    }

    private void getOrderList(final Runnable then) {
        // Empties the list and starts again from page 1 before the fetch thread runs.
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
                case R.id.top_order_back:
                    // Closes the form and returns to the screen below it.
                    OrderNewForm.this.finish();
                    break;
                case R.id.order_jiesuan:
                    checkEditText();


                    break;
                case R.id.order_yanzheng:
                    // The phone number is taken at this click, so later edits to the field reach
                    // getYanZheng only when the button is tapped again.
                    Pets.pPhoneNum = editPhone.getText().toString();
                    getYanZheng();
                    break;

                default:
                    break;
            }
        }
    }
}
