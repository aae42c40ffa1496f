package com.melbelix.melbelix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.melbelix.melbelix.login.LoginActivity;
import com.melbelix.melbelix.melbelix.R;
import com.melbelix.melbelix.utils.UserUtils;
import com.melbelix.melbelix.utils.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/** What the job tests share: the backend stand-in, the app's start, waiting, and a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    private static final AtomicInteger USERS = new AtomicInteger();
    protected static String backend;

    @BeforeClass
    public static void startBackend() {
        backend = server.ShopServer.start();
    }

    @Before
    public void signedOut() {
        StartApp.OPENED.clear();
        Utils.MyToken = "";
        UserUtils.userInfo = null;
    }

    /** Closes the screens a test opened, so that nothing they started (a countdown) runs into the next test. */
    @After
    public void closeScreens() {
        for (ActivityController<? extends Activity> screen : StartApp.OPENED) {
            screen.pause().stop().destroy();
        }
        StartApp.OPENED.clear();
    }

    /** The app from its launcher activity, followed from the splash to the main screen. */
    protected static FragmentActivity mainScreen() throws Exception {
        Activity splash = StartApp.launch();
        FragmentActivity main = (FragmentActivity) follow(splash, MainFragmentActivity.class);
        StartApp.settle(1500);
        return main;
    }

    /** Waits for the activity that {@code from} starts, checks its class and opens it. */
    protected static Activity follow(Activity from, Class<? extends Activity> expected) throws Exception {
        Intent next = StartApp.waitForNext(from, 15000);
        assertNotNull(from.getClass().getSimpleName() + " opened nothing", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        Activity opened = StartApp.open(next);
        StartApp.settle(300);
        return opened;
    }

    /** Clicks a view and lets the app answer. */
    protected static void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        StartApp.settle(300);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the app until the condition holds (15 s at most). */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            StartApp.step();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Ends a screen's one-minute code countdown. It is a java.util.Timer counting timeleft down once a
     * real second, so Robolectric's clock does not move it: the test puts it at its last second and
     * lets the real timer end it (again after 3 s, should the timer thread's own decrement have
     * overwritten it).
     */
    protected static void expireCountdown(Activity screen) throws Exception {
        Field left = screen.getClass().getDeclaredField("timeleft");
        left.setAccessible(true);
        long[] next = {0};
        waitFor("the countdown to end", () -> {
            if ("获取验证码".equals(text(screen, R.id.getinusur))) {
                return true;
            }
            if (System.currentTimeMillis() >= next[0]) {
                left.setInt(screen, 1);
                next[0] = System.currentTimeMillis() + 3000;
            }
            return false;
        });
    }

    /** Calls the backend stand-in directly: test set-up and checks only. */
    protected static JSONObject api(String path, Object... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(String.valueOf(keysAndValues[i + 1]), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(backend + "/ms/api/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        return new JSONObject(body.toString("UTF-8"));
    }

    /** Registers a fresh user (password 123456) at the backend and returns its phone. */
    protected static String newUser() throws Exception {
        String phone = "139" + String.format("%08d", (System.nanoTime() / 1000 + USERS.incrementAndGet()) % 100000000);
        String code = api("getCode", "phone", phone).getJSONObject("record").getString("code");
        JSONObject made = api("setPsAndName", "phone", phone, "name", "测试" + phone.substring(7), "passWord", "123456",
                "code", code);
        assertEquals(made.toString(), true, made.getBoolean("success"));
        return phone;
    }

    /** Signs in through the main screen's login prompt and returns the main screen it goes back to. */
    protected static FragmentActivity signIn(String phone, String password) throws Exception {
        FragmentActivity main = mainScreen();
        click(main, R.id.youzhuan);
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.tologin).performClick();
        Activity login = follow(main, LoginActivity.class);
        type(login, R.id.login_user, phone);
        type(login, R.id.login_passwd, password);
        click(login, R.id.comit_login);
        FragmentActivity back = (FragmentActivity) follow(login, MainFragmentActivity.class);
        StartApp.settle(1000);
        return back;
    }
}
