/*
 * Drives MainActivity. Choosing each dog size sets the weight and price in Pets and marks only
 * that size's card. The back key asks again once two seconds have passed. The contact screen opens
 * and closes. The time popup opens only after a dog is chosen, and it dims the window. The day and
 * slot pickers set Pets.pTime. Saved contact details send Next straight to OrderPay. Tests that
 * depend on the time of day fix the local hour by changing the default time zone, so the offered
 * days and slots are predictable.
 */
package com.renrira.mc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrira.mc.base.Pets;
import com.renrira.mc.views.VerticalScrollAutoSelector;

import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest {
    /**
     * Each dog has two labels: dog i owns the entries at 2i and 2i + 1.
     */
    private static final int[] TEXTS = {R.id.text_xiao1, R.id.text_xiao2, R.id.text_zhong1, R.id.text_zhong2,
            R.id.text_da1, R.id.text_da2, R.id.text_xda1, R.id.text_xda2};
    private static final int[] DOGS = {R.id.home_select_dog_1, R.id.home_select_dog_2, R.id.home_select_dog_3,
            R.id.home_select_dog_4};
    private static final int[] LAYS = {R.id.home_lay_dog1, R.id.home_lay_dog2, R.id.home_lay_dog3, R.id.home_lay_dog4};
    /**
     * Indexed in the same order as DOGS: the background each card shows when not chosen, and when
     * chosen.
     */
    private static final int[] NOT_CHOSEN = {R.drawable.xzqs, R.drawable.xzqm, R.drawable.xzql, R.drawable.xzqxl};
    private static final int[] CHOSEN = {R.drawable.xzhs, R.drawable.xzhm, R.drawable.xzhl, R.drawable.xzhxl};

    @Test
    public void choosingADogMarksItAndSetsWeightAndPrice() {
        MainActivity home = open(MainActivity.class);
        // Expected weight and price, in DOGS order.
        String[][] orders = {{"小型", "25"}, {"中型", "35"}, {"大型", "65"}, {"超大型", "85"}};
        for (int dog = 0; dog < DOGS.length; dog++) {
            click(home, DOGS[dog]);
            assertEquals(orders[dog][0], Pets.pWeight);
            assertEquals(orders[dog][1], Pets.pPrice);
            // After each click, all four cards are checked: only the chosen one has its layout
            // visible, the chosen drawable and the chosen text color.
            for (int i = 0; i < DOGS.length; i++) {
                assertEquals(i == dog ? View.VISIBLE : View.INVISIBLE, home.findViewById(LAYS[i]).getVisibility());
                assertEquals((i == dog ? CHOSEN : NOT_CHOSEN)[i],
                        shadowOf(home.findViewById(DOGS[i]).getBackground()).getCreatedFromResId());
                // Example: dog 2 checks labels 4 and 5.
                for (int text = 2 * i; text <= 2 * i + 1; text++) {
                    assertEquals(home.getColor(i == dog ? R.color.dogColor2 : R.color.dogColor1),
                            ((TextView) home.findViewById(TEXTS[text])).getCurrentTextColor());
                }
            }
        }
    }

    @Test
    public void backPressAsksAgainUntilTwoSecondsPass() {
        MainActivity home = open(MainActivity.class);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", toast());
        // Moves the main looper on by two seconds so the first press no longer counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A second toast shows that the later press asked again instead of exiting.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void contactOpensAndGoesBack() throws Exception {
        MainActivity home = open(MainActivity.class);
        click(home, R.id.top_home_contact);
        Activity contact = next(home);
        assertTrue(contact instanceof ContactForUs);
        click(contact, R.id.top_contact_back);
        assertTrue(contact.isFinishing());
    }

    @Test
    public void timePopupOpensOnlyAfterADogIsChosen() {
        MainActivity home = open(MainActivity.class);
        click(home, R.id.order_yuyue_time);
        // Without a chosen dog, no popup is created.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        click(home, R.id.home_select_dog_1);
        click(home, R.id.order_yuyue_time);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The window dims to 0.31 while the popup shows, and goes back to 1 when it is dismissed.
        assertEquals(0.31f, home.getWindow().getAttributes().alpha, 0.001);
        popup.dismiss();
        assertEquals(1f, home.getWindow().getAttributes().alpha, 0.001);
    }

    @Test
    public void tomorrowListsEverySlotAndNextCarriesTheChosenTime() throws Exception {
        // At 16:00 only one day is offered; dragging by zero rows still settles and reports it,
        // setting tomorrow.
        VerticalScrollAutoSelector onlyDay = openPopup(16).findViewById(R.id.timeVerticalScrollPager);
        assertEquals(1, onlyDay.getChildCount());
        drag(onlyDay, 0);
        assertEquals("明天", Pets.pTimeDate);
        // At 6:00 both days are offered, and opening the popup already picks today.
        View popup = openPopup(6);
        assertEquals("今天", Pets.pTimeDate);
        VerticalScrollAutoSelector days = popup.findViewById(R.id.timeVerticalScrollPager);
        VerticalScrollAutoSelector times = popup.findViewById(R.id.timeVerticalScrollPager2);
        // Moving one row picks tomorrow, which lists six slots; moving two slots down picks the
        // third one.
        drag(days, 1);
        assertEquals("明天", Pets.pTimeDate);
        assertEquals(6, times.getChildCount());
        drag(times, 2);
        assertEquals("10:30 - 12:00", Pets.pTimeTime);
        popup.findViewById(R.id.order_pay_next).performClick();
        // The date and the slot are joined with a comma.
        assertEquals("明天,10:30 - 12:00", Pets.pTime);
        assertTrue(next((Activity) popup.getContext()) instanceof OrderNewForm);
    }

    @Test
    public void savedDetailsSendNextStraightToPay() throws Exception {
        View popup = openPopup(6);
        Activity home = (Activity) popup.getContext();
        // Writes the same keys that OrderPay saves after a successful order, so Next skips the
        // form and the payment screen shows these details.
        home.getSharedPreferences("mc", Activity.MODE_PRIVATE).edit().putBoolean("isFirstOrder", false)
                .putString("localPPeople", "张三").putString("localPPhone", "13800000001")
                .putString("localPAddres", "人民路1号").apply();
        popup.findViewById(R.id.order_pay_next).performClick();
        Activity pay = next(home);
        assertTrue(pay instanceof OrderPay);
        String info = ((TextView) pay.findViewById(R.id.pay_order_info)).getText().toString();
        assertTrue(info, info.contains("张三") && info.contains("13800000001") && info.contains("人民路1号"));
    }

    /** Opens the time popup at the hour, local time: at 6:00 today still has every slot, at 16:00 none. */
    static View openPopup(int hour) {
        // Minutes since midnight UTC. Example: at 22:10 UTC (1330) with hour 6, (360 − 1330) mod
        // 1440 = 470, which gives GMT+07:50, and 22:10 plus 7:50 is 06:00 local time.
        int minutes = LocalTime.now(ZoneOffset.UTC).toSecondOfDay() / 60;
        int offset = Math.floorMod(hour * 60 - minutes, 24 * 60);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", offset / 60, offset % 60)));
        MainActivity home = open(MainActivity.class);
        click(home, R.id.home_select_dog_1);
        click(home, R.id.order_yuyue_time);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Drags a picker slowly up by rows. */
    static void drag(View picker, int rows) {
        // Assumes three rows are shown. Example: a height of 300 gives rows 100 tall, so dragging
        // 2 rows moves the finger from 200 to 0 and raises the scroll by 200, which is row 2.
        float row = picker.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        // The drag is spread over two seconds so that the fling speed settle adds stays low and
        // the picker lands on the row it was dragged to.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 2 * row, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, (2 - rows) * row, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, (2 - rows) * row, 0));
        // Runs the UI work the drag queued.
        idle();
    }
}
