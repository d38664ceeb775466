package com.renrira.mc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrira.mc.base.Pets;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class OrdersTest extends AppTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The resource of the mark: the list sets it as the image, the detail as the background. */
    private static int mark(View view, int id) {
        ImageView image = view.findViewById(id);
        return shadowOf(image.getDrawable() != null ? image.getDrawable() : image.getBackground()).getCreatedFromResId();
    }

    /** Opens the order list from the home screen, as 全部订单 does. */
    private static MyAllOrder orderList(String phone) throws Exception {
        Pets.pPhoneNum = phone;
        MainActivity home = open(MainActivity.class);
        onSlowNetwork(home, () -> click(home, R.id.top_home_allorder));
        idle();
        return (MyAllOrder) next(home);
    }

    private static ListView rows(Activity list) {
        return list.findViewById(R.id.content_view);
    }

    private static String orderId(Activity list, int row) {
        return String.valueOf(((Map<?, ?>) rows(list).getItemAtPosition(row)).get("num"));
    }

    @Test
    public void allOrdersAsksForThePhoneFirst() throws Exception {
        MainActivity home = open(MainActivity.class);
        click(home, R.id.top_home_allorder);
        assertTrue(next(home) instanceof OrderNewForm);
    }

    @Test
    public void orderListOpensEachOrdersDetail() throws Exception {
        placeOrder("13800000030");
        MyAllOrder list = orderList("13800000030");
        View row = rows(list).getChildAt(0);
        assertEquals("订单编号", text(row, R.id.all_order_type));
        assertEquals(new JSONObject(Pets.pOrderList.get(0)).getString("orderid"), text(row, R.id.all_order_num));
        assertEquals(R.drawable.dangmianfu, mark(row, R.id.img_flag));
        rows(list).performItemClick(row, 0, 0);
        Thread.sleep(1500);
        Activity detail = next(list);
        View shown = detail.getWindow().getDecorView();
        assertEquals("小型", text(shown, R.id.detail_text_type));
        assertEquals("￥25.00", text(shown, R.id.detail_text_price));
        assertEquals("明天,9:00 - 10:30", text(shown, R.id.detail_text_service_time));
        assertEquals(new JSONObject(Pets.pOrderList.get(0)).getString("time1"), text(shown, R.id.detail_text_time0));
        assertEquals(R.drawable.yuanchen, mark(shown, R.id.detail_yuan1));
        click(detail, R.id.top_detail_back);
        assertTrue(detail.isFinishing());
        assertTrue(next(detail) instanceof MyAllOrder);
    }

    @Test
    public void detailMarksTheOrdersStage() throws Exception {
        int[] marks = {R.id.detail_yuan4, R.id.detail_yuan3, R.id.detail_yuan2, R.id.detail_yuan1};
        for (int state = 0; state <= 4; state++) {
            Pets.pOrderList.add("{\"weight\":\"小型\",\"price\":\"25\",\"time\":\"\",\"time1\":\"\",\"time2\":\"\","
                    + "\"time3\":\"\",\"time4\":\"\",\"state\":\"" + state + "\"}");
            Pets.pPosition = state;
            View detail = open(OrderDetail.class).getWindow().getDecorView();
            for (int stage = 1; stage <= 4; stage++) {
                assertEquals(state == stage ? R.drawable.yuanchen : R.drawable.yuanhui, mark(detail, marks[stage - 1]));
            }
        }
    }

    @Test
    public void orderSuccessShowsTheNewestOrderOrGoesHome() throws Exception {
        placeOrder("13800000031");
        post("/addcashorder.php", "weight=大型&price=65&time=今天,15:00 - 16:30&name=n&address=a&phonenum=13800000031");
        Pets.pPhoneNum = "13800000031";
        OrderSuccess success = open(OrderSuccess.class);
        onSlowNetwork(success, () -> click(success, R.id.order_lookorder));
        idle();
        Activity detail = next(success);
        assertEquals("大型", text(detail.getWindow().getDecorView(), R.id.detail_text_type));
        click(success, R.id.order_second);
        assertTrue(next(success) instanceof MainActivity);
    }

    /** Drags the order list's pull layout by dy. */
    private static void pull(Activity list, float dy) {
        View layout = list.findViewById(R.id.refresh_view);
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        for (int step = 1; step <= 4; step++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + step, MotionEvent.ACTION_MOVE, 10, 300 + dy * step / 4, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_UP, 10, 300 + dy, 0));
        idle();
    }

    @Test
    public void pullDownRefreshesTheList() throws Exception {
        placeOrder("13800000032");
        MyAllOrder list = orderList("13800000032");
        placeOrder("13800000032");
        pull(list, 60);
        waitForServer();
        assertEquals(1, Pets.pOrderList.size());
        assertNull(shadowOf(list).getNextStartedActivity());
        pull(list, 400);
        waitForServer();
        Activity refreshed = next(list);
        assertEquals(2, rows(refreshed).getCount());
        assertTrue(Integer.parseInt(orderId(refreshed, 0)) > Integer.parseInt(orderId(refreshed, 1)));
    }

    @Test
    public void pullUpLoadsTheNextPage() throws Exception {
        for (int i = 0; i < 12; i++) {
            placeOrder("13800000033");
        }
        MyAllOrder list = orderList("13800000033");
        assertEquals(10, rows(list).getCount());
        String last = orderId(list, 9);
        rows(list).setSelection(9);
        idle();
        pull(list, -400);
        waitForServer();
        Activity more = next(list);
        assertEquals(12, rows(more).getCount());
        assertEquals(last, orderId(more, 9));
        assertEquals(Integer.parseInt(last) - 1, Integer.parseInt(orderId(more, 10)));
        MyAllOrder again = orderList("13800000033");
        assertEquals(10, rows(again).getCount());
        assertEquals(orderId(list, 0), orderId(again, 0));
    }
}
