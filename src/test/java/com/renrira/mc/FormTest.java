/*
 * Drives OrderNewForm against the in-process test server that AppTest starts. The tests cover the
 * SMS button's phone checks and countdown, and the order of the validation messages on submit.
 * They also cover the two results of a correct code: going on to OrderPay, or, when the server
 * already holds an order for that phone, a changed title and MyAllOrder listing that order. The
 * correct code is read from Pets.pYanZheng, where the app keeps the code it asked for.
 */
package com.renrira.mc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.renrira.mc.base.Pets;

import org.junit.Test;

public class FormTest extends AppTest {

    /**
     * Sets the field's text directly instead of sending key presses.
     */
    private static void type(Activity form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    @Test
    public void smsCodeNeedsAWellFormedPhone() throws Exception {
        OrderNewForm form = open(OrderNewForm.class);
        click(form, R.id.order_yanzheng);
        assertEquals("请输入手机号", toast());
        // Seven digits fail the format check; the eleven-digit number below passes it.
        type(form, R.id.edit_new_phone, "1380000");
        click(form, R.id.order_yanzheng);
        assertEquals("请正确输入手机号", toast());
        type(form, R.id.edit_new_phone, "13800000010");
        click(form, R.id.order_yanzheng);
        Button button = form.findViewById(R.id.order_yanzheng);
        // The button stays disabled while the countdown runs.
        assertFalse(button.isEnabled());
        waitForServer();
        // The test asks the server itself, so this passes only if the app stored the code the
        // server issued.
        assertEquals("{\"state\":\"success\"}", post("/checkmsg.php", "phonenum=13800000010&msg=" + Pets.pYanZheng));
        // After one real second and a run of the UI queue, the label shows 59 seconds left.
        Thread.sleep(1000);
        idle();
        assertEquals("获取时间剩余：59s", button.getText().toString());
    }

    @Test
    public void submitNeedsEveryFieldAndTheRightCode() throws Exception {
        OrderNewForm form = open(OrderNewForm.class);
        int[] fields = {R.id.edit_new_people, R.id.edit_new_phone, R.id.edit_new_yanzheng, R.id.edit_new_address};
        // Each click reports the first empty field, which the loop then fills. The same eleven
        // digits are valid as a phone number, so with all four fields filled and no code
        // requested, the fifth message is about an expired code.
        String[] messages = {"请输入收货人", "请输入手机号", "请输入验证号", "请输入收货地址", "该验证码失效，请重新获取。"};
        for (int i = 0; i < messages.length; i++) {
            click(form, R.id.order_jiesuan);
            assertEquals(messages[i], toast());
            if (i < fields.length) {
                type(form, fields[i], "13800000011");
            }
        }
        click(form, R.id.order_yanzheng);
        waitForServer();
        // With a code requested, a wrong entry gives the wrong-code message.
        type(form, R.id.edit_new_yanzheng, "x");
        click(form, R.id.order_jiesuan);
        assertEquals("验证码输入错误，请重试", toast());
    }

    /** Fills the form with the code that the server sent, and submits it; the server's answer is left to handle. */
    private static OrderNewForm submit(String phone) throws Exception {
        OrderNewForm form = open(OrderNewForm.class);
        type(form, R.id.edit_new_people, "李四");
        type(form, R.id.edit_new_phone, phone);
        type(form, R.id.edit_new_address, "长江路2号");
        click(form, R.id.order_yanzheng);
        waitForServer();
        type(form, R.id.edit_new_yanzheng, Pets.pYanZheng);
        // onSlowNetwork checks that submitting does nothing for two seconds while the server is
        // held up, so the form acts only on the server's answer.
        onSlowNetwork(form, () -> click(form, R.id.order_jiesuan));
        return form;
    }

    @Test
    public void rightCodeGoesOnToPay() throws Exception {
        // Sets the Pets fields that earlier screens would have filled.
        Pets.pWeight = "小型";
        Pets.pTime = "明天,7:30 - 9:00";
        OrderNewForm form = submit("13800000012");
        // Runs the handling of the answer that was queued once the calls ended.
        idle();
        assertEquals("验证成功", toast());
        Activity pay = next(form);
        assertTrue(pay instanceof OrderPay);
        assertEquals("李四", Pets.pPeople);
        assertEquals("长江路2号", Pets.pAddress);
    }

    @Test
    public void withoutAnOrderTheFormCompletesInfoAndListsTheOrders() throws Exception {
        // The test's own client places an order for this phone before the form is submitted.
        placeOrder("13800000013");
        OrderNewForm form = submit("13800000013");
        assertEquals("补全信息", ((TextView) form.findViewById(R.id.txt_order_new_title)).getText().toString());
        // The second server call after submitting is held up in the same way; the list then shows
        // exactly the one placed order.
        onSlowNetwork(form, AppTest::idle);
        assertEquals("验证成功", toast());
        idle();
        Activity list = next(form);
        assertTrue(list instanceof MyAllOrder);
        assertEquals(1, ((ListView) list.findViewById(R.id.content_view)).getCount());
    }
}
