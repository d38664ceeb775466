/*
 * Shows one order in detail: the entry of Pets.pOrderList at index Pets.pPosition is parsed as
 * JSON, and its weight, price, service time and four time fields are written to text views. The
 * state field decides which one of four circle images gets the yuanchen background, while the
 * others get yuanhui. onCreate must set the layout before initView looks the views up. A
 * JSONException is only printed, so the fields after the failing key keep whatever the layout gave
 * them. The back button reopens MyAllOrder and finishes this screen.
 */
package com.renrira.mc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrira.mc.base.Pets;
import com.renrira.mc.ui.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetail extends BaseActivity {
    private TextView textDetailType;
    private TextView textDetailPrice;
    private TextView textDetailServiceTime;
    private TextView textTime1;
    private TextView textTime2;
    private TextView textTime3;
    private TextView textTime4;
    private ImageView imgYuan1;
    private ImageView imgYuan2;
    private ImageView imgYuan3;
    private ImageView imgYuan4;
    private Button butBack;
    private Intent intent = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order_detail);
        try {
            initView();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() throws JSONException {
        //findViewById
        butBack = (Button) super.findViewById(R.id.top_detail_back);
        butBack.setOnClickListener(new MyClickListener());
        textDetailType = (TextView) super.findViewById(R.id.detail_text_type);
        textDetailPrice = (TextView) super.findViewById(R.id.detail_text_price);
        textDetailServiceTime = (TextView) super.findViewById(R.id.detail_text_service_time);
        textTime1 = (TextView) super.findViewById(R.id.detail_text_time0);
        textTime2 = (TextView) super.findViewById(R.id.detail_text_time1);
        textTime3 = (TextView) super.findViewById(R.id.detail_text_time2);
        textTime4 = (TextView) super.findViewById(R.id.detail_text_time3);
        imgYuan1 = (ImageView) super.findViewById(R.id.detail_yuan1);
        imgYuan2 = (ImageView) super.findViewById(R.id.detail_yuan2);
        imgYuan3 = (ImageView) super.findViewById(R.id.detail_yuan3);
        imgYuan4 = (ImageView) super.findViewById(R.id.detail_yuan4);
        // Pets.pPosition must be a valid index into pOrderList; MyAllOrder sets it to the tapped
        // row and OrderSuccess sets it to 0 before opening this screen.
        JSONObject jsonObject = new JSONObject(Pets.pOrderList.get(Pets.pPosition));
        textDetailType.setText(jsonObject.getString("weight"));
        // The price arrives as a string and is parsed and then formatted with %.2f, which rounds
        // to two decimals: "12.5" becomes ￥12.50 and "3.456" becomes ￥3.46. A non-numeric value
        // throws NumberFormatException rather than JSONException.
        double f = Double.parseDouble(jsonObject.getString("price"));//保留两位小数
        textDetailPrice.setText("￥" + String.format("%.2f", f));
        textDetailServiceTime.setText(jsonObject.getString("time"));
        textTime1.setText(jsonObject.getString("time1"));
        textTime2.setText(jsonObject.getString("time2"));
        textTime3.setText(jsonObject.getString("time3"));
        textTime4.setText(jsonObject.getString("time4"));
        // The state value picks the highlighted circle, counting down: "4" the first, "3" the
        // second, "2" the third and "1" the fourth. Any other value leaves all four as yuanhui.
        String imgYuanFlag = jsonObject.getString("state");
        if (imgYuanFlag.equals("4")) {
            imgYuan1.setBackgroundResource(R.drawable.yuanchen);
            imgYuan2.setBackgroundResource(R.drawable.yuanhui);
            imgYuan3.setBackgroundResource(R.drawable.yuanhui);
            imgYuan4.setBackgroundResource(R.drawable.yuanhui);
        } else if (imgYuanFlag.equals("3")) {
            imgYuan1.setBackgroundResource(R.drawable.yuanhui);
            imgYuan2.setBackgroundResource(R.drawable.yuanchen);
            imgYuan3.setBackgroundResource(R.drawable.yuanhui);
            imgYuan4.setBackgroundResource(R.drawable.yuanhui);
        } else if (imgYuanFlag.equals("2")) {
            imgYuan1.setBackgroundResource(R.drawable.yuanhui);
            imgYuan2.setBackgroundResource(R.drawable.yuanhui);
            imgYuan3.setBackgroundResource(R.drawable.yuanchen);
            imgYuan4.setBackgroundResource(R.drawable.yuanhui);
        } else if (imgYuanFlag.equals("1")) {
            imgYuan1.setBackgroundResource(R.drawable.yuanhui);
            imgYuan2.setBackgroundResource(R.drawable.yuanhui);
            imgYuan3.setBackgroundResource(R.drawable.yuanhui);
            imgYuan4.setBackgroundResource(R.drawable.yuanchen);
        } else {
            imgYuan1.setBackgroundResource(R.drawable.yuanhui);
            imgYuan2.setBackgroundResource(R.drawable.yuanhui);
            imgYuan3.setBackgroundResource(R.drawable.yuanhui);
            imgYuan4.setBackgroundResource(R.drawable.yuanhui);
        }


    }

    private class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.top_detail_back:
                    // Opens MyAllOrder and finishes this screen so that it is not left on the back
                    // stack.
                    intent.setClass(OrderDetail.this, MyAllOrder.class);
                    startActivity(intent);
                    finish();
                    break;

                default:
                    break;
            }
        }
    }
}
