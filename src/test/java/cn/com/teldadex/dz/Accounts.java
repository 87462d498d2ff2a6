package cn.com.teldadex.dz;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cn.com.teldadex.dz.view.activity.LoginActivity;
import cn.com.teldadex.dz.view.activity.MainActivity;
import cn.com.teldadex.dz.view.fragment.MineFragment;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Accounts on the stand-in server for the tests: a fresh user registered through the server's own
 * register calls (captcha and SMS read from its test endpoints), and the app's own login as the
 * user does it from the Mine tab.
 */
public final class Accounts {

    /** Organisation 9002 (account "dzorg2"), which fresh users join; the shelf tests keep it current too. */
    public static final long ORG = 9002;

    private Accounts() {
    }

    /** A phone number no test has used. */
    public static String freshPhone() {
        return String.format("139%08d", (System.nanoTime() / 1000) % 100_000_000L);
    }

    /** GET (or POST) on the stand-in server; returns the body. */
    public static String call(String method, String pathAndQuery) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://ucapi.reader.example/" + pathAndQuery).openConnection();
            c.setRequestMethod(method);
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toString(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new IllegalStateException(pathAndQuery, e);
        }
    }

    /** The bytes of a file the server serves at this URL. */
    public static byte[] bytes(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        } catch (Exception e) {
            throw new IllegalStateException(url, e);
        }
    }

    public static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\": ?\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    /** Passes the captcha and has an SMS code sent to the phone; returns the code. */
    public static String smsCode(String phone) {
        String uniqid = field(call("GET", "uc/vccaptcha"), "uniqid");
        String text = call("GET", "__test/captcha/" + uniqid);
        call("GET", "uc/vcsend?type=1&phone=" + phone + "&uniqid=" + uniqid + "&text=" + text);
        return call("GET", "__test/sms/" + phone);
    }

    /** Waits until the server has sent the phone an SMS code (the app asks for it); returns the code. */
    public static String awaitSms(String phone) {
        String[] code = new String[1];
        if (!until(() -> (code[0] = call("GET", "__test/sms/" + phone)).matches("\\d{6}"), 15_000)) {
            throw new AssertionError("no SMS code for " + phone);
        }
        return code[0];
    }

    /** Registers a fresh user of organisation "dzorg2"; returns its phone. */
    public static String register(String password) {
        return register(password, "dzorg2");
    }

    /** Registers a fresh user bound to the organisation account given (e.g. "dzguest" of the default unit); returns its phone. */
    public static String register(String password, String orgCode) {
        String phone = freshPhone();
        String step1 = call("GET", "uc/registerStep1?phone=" + phone + "&password=" + enc(password)
                + "&verifyCode=" + smsCode(phone));
        String step2 = call("GET", "uc/registerStep2?key=" + field(step1, "key") + "&orgCode=" + orgCode);
        if (!"0".equals(field(step2, "status"))) {
            throw new IllegalStateException(step1 + step2);
        }
        return phone;
    }

    /** Logs in over the server's API (not through the app); returns the server's answer. */
    public static String login(String phone, String password) {
        return call("GET", "uc/login?productId=15&passwordType=1&phone=" + phone + "&password=" + enc(password));
    }

    /** Makes organisation "dzorg2" current, so that its users may log in. */
    public static void orgCurrent() {
        call("POST", "__test/org/" + ORG + "/current");
    }

    /**
     * Opens the login screen (as the Mine tab's login row does) and logs in with the phone and
     * password; returns the MainActivity the login opens, on the Mine tab.
     */
    public static MainActivity signIn(AppHost host, String phone, String password) {
        return signIn(host, host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)), phone, password);
    }

    /** Logs in on the login screen shown (as the app opened it); returns the MainActivity it opens, on the Mine tab. */
    public static MainActivity signIn(AppHost host, Activity login, String phone, String password) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.met_loginv2_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.met_loginv2_person_pwd)).setText(password);
        login.findViewById(R.id.btn_loginv2_login).performClick();
        MainActivity main = host.runUntil(MainActivity.class, 30_000);
        if (main != null) {
            mineTab(main);
        }
        return main;
    }

    /** Registers a fresh user and signs in as it; returns its MainActivity on the Mine tab. */
    public static MainActivity signInFresh(AppHost host, String password) {
        orgCurrent();
        return signIn(host, register(password), password);
    }

    /** Runs the main looper while the app's background work answers, until the condition holds. */
    public static boolean until(java.util.function.BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Runs the main looper until a toast with this text shows. */
    public static boolean toast(String text, long millis) {
        return until(() -> text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), millis);
    }

    /** Selects the Mine tab; returns its fragment. */
    public static MineFragment mineTab(MainActivity main) {
        main.mTabLayout.getTabAt(3).select();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return (MineFragment) f;
            }
        }
        throw new IllegalStateException("no Mine tab");
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
