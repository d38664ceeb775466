package com.renrira.mc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.renrira.mc.base.Pets;

import org.junit.Test;

import stubs.PetsServer;

public class PayTest extends AppTest {

    private static OrderPay payScreen(String phone) {
        Pets.pWeight = "中型";
        Pets.pPrice = "35";
        Pets.pTime = "明天,9:00 - 10:30";
        Pets.pPeople = "王五 & 子";
        Pets.pPhoneNum = phone;
        Pets.pAddress = "黄河路3号";
        return open(OrderPay.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void cashOnDeliveryPlacesTheOrderAndSavesTheDetails() throws Exception {
        OrderPay pay = payScreen("13800000020");
        onSlowNetwork(pay, () -> click(pay, R.id.pay_dangmian));
        idle();
        Activity success = next(pay);
        assertTrue(text(success, R.id.order_wait_state).startsWith("货到付款成功"));
        String orders = post("/petsorder.php", "phonenum=13800000020&page=1");
        assertTrue(orders, orders.contains("\"name\":\"王五 & 子\"") && orders.contains("\"weight\":\"中型\""));
        Pets.pPeople = null;
        View popup = HomeTest.openPopup(6);
        popup.findViewById(R.id.order_pay_next).performClick();
        Activity again = next((Activity) popup.getContext());
        assertTrue(again instanceof OrderPay);
        assertTrue(text(again, R.id.pay_order_info).contains("王五 & 子"));
    }

    @Test
    public void onlinePaymentSucceedsOnlyWhenPaid() throws Exception {
        OrderPay pay = payScreen("13800000021");
        click(pay, R.id.pay_yinlian);
        waitForServer();
        assertEquals("在线支付失败，请重试", toast());
        assertNull(shadowOf(pay).getNextStartedActivity());
        PetsServer.paid = true;
        click(pay, R.id.pay_yinlian);
        waitForServer();
        assertTrue(text(next(pay), R.id.order_wait_state).startsWith("在线支付成功"));
    }
}
