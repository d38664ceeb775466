package com.renrira.mc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.renrira.mc.base.Pets;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.PetsServer;

/** Runs the app against the server stand-in, started in-process and reached through the http proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static HttpServer server;

    @Before
    public void newOrder() throws Exception {
        if (server == null) {
            server = PetsServer.start(0);
            System.setProperty("http.proxyHost", "localhost");
            System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        }
        PetsServer.paid = false;
        for (Field field : Pets.class.getFields()) {
            if (field.getType() == boolean.class) {
                field.setBoolean(null, false);
            } else if (field.getType() == String.class) {
                field.set(null, null);
            }
        }
        Pets.pOrderList.clear();
        Pets.pPage = 1;
    }

    static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        idle();
        return activity;
    }

    /** Opens the screen that the activity started last. */
    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's calls to the server end, then runs what the screens do with the answers. */
    static void waitForServer() throws InterruptedException {
        waitForCalls();
        idle();
    }

    static void waitForCalls() throws InterruptedException {
        Thread.sleep(100);
        waitUntil("com.renrira.mc.utils.httpUrlCon", false);
        Thread.sleep(50);
    }

    /** Waits, ten seconds at most, until some thread runs in the class, or no thread does. */
    private static void waitUntil(String className, boolean running) throws InterruptedException {
        for (int i = 0; i < 500 && running != Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays
                .stream(stack).anyMatch(frame -> frame.getClassName().startsWith(className))); i++) {
            Thread.sleep(20);
        }
    }

    /**
     * Takes the step while the server stand-in is kept busy, as on a slow network, and checks that no screen
     * opens and no message shows in the two seconds before it answers; then lets the app's calls end.
     */
    static void onSlowNetwork(Activity activity, Runnable step) throws Exception {
        try (Socket busy = new Socket("localhost", server.getAddress().getPort())) {
            busy.getOutputStream().write("POST / HTTP/1.1\r\nContent-Length: 1\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            waitUntil("stubs.PetsServer", true);
            step.run();
            int toasts = ShadowToast.shownToastCount();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals(toasts, ShadowToast.shownToastCount());
        }
        waitForCalls();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Calls the server stand-in directly, as the tests' own client, and returns its answer. */
    static String post(String path, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:"
                + server.getAddress().getPort() + path).openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void placeOrder(String phone) throws Exception {
        post("/addcashorder.php", "weight=小型&price=25&time=明天,9:00 - 10:30&name=n&address=a&phonenum=" + phone);
    }
}
