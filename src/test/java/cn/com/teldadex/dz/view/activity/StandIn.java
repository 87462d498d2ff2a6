package cn.com.teldadex.dz.view.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.shadows.ShadowToast;

/** Set-up for the sign-in tests: plain calls and test-only endpoints of the stand-in server, typing, waiting. */
final class StandIn {

    static final String UC = "http://ucapi.reader.example/";

    private StandIn() {
    }

    static String call(String method, String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\":\\s*\"?([^\",}]*)").matcher(json);
        if (!m.find()) throw new IllegalStateException(name + " not in " + json);
        return m.group(1);
    }

    static String freshPhone() {
        return "137" + String.format("%08d", Math.abs(System.nanoTime()) % 100_000_000L);
    }

    /** A new personal user bound to the organisation account given, registered over the server's API. */
    static String register(String password, String orgCode) throws Exception {
        String phone = freshPhone();
        String uniqid = field(call("GET", UC + "uc/vccaptcha"), "uniqid");
        call("GET", UC + "uc/vcsend?type=1&phone=" + phone + "&uniqid=" + uniqid + "&text=" + call("GET", UC + "__test/captcha/" + uniqid));
        String key = field(call("GET", UC + "uc/registerStep1?phone=" + phone + "&verifyCode=" + sms(phone) + "&password=" + password), "key");
        call("GET", UC + "uc/registerStep2?key=" + key + "&orgCode=" + orgCode);
        return phone;
    }

    static String login(String phone, String password) throws Exception {
        return call("GET", UC + "uc/login?productId=15&passwordType=1&phone=" + phone + "&password=" + password);
    }

    static String sms(String phone) throws Exception {
        return call("GET", UC + "__test/sms/" + phone);
    }

    static String captcha(Activity screen) throws Exception {
        String uniqid = org.robolectric.util.ReflectionHelpers.getField(screen, screen instanceof ForgetPwdActivity ? "uniqid" : "captchaUniqid");
        return call("GET", UC + "__test/captcha/" + uniqid);
    }

    static void setCurrent(long orgId, boolean current) throws Exception {
        call("POST", UC + "__test/org/" + orgId + (current ? "/current" : "/expired"));
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (answers arrive on it), or fails after 15 s. */
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Clicks and waits for the toast it leads to. */
    static String toastAfter(Activity screen, int id) {
        ShadowToast.reset();
        click(screen, id);
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the server has an SMS code for the phone. */
    static String awaitSms(String phone) {
        String[] code = new String[1];
        until(() -> {
            try {
                code[0] = sms(phone);
                return true;
            } catch (Exception notYet) {
                return false;
            }
        });
        return code[0];
    }
}
