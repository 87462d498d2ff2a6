package cn.com.teldadex.dz.view.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.com.teldadex.dz.Accounts;
import cn.com.teldadex.dz.AppHost;
import cn.com.teldadex.dz.R;

import org.robolectric.shadows.ShadowToast;

/** Set-up for the sign-in tests: plain calls and test-only endpoints of the stand-in server, typing, waiting. */
final class StandIn {

    private StandIn() {
    }

    static String captcha(Activity screen) throws Exception {
        String uniqid = org.robolectric.util.ReflectionHelpers.getField(screen, screen instanceof ForgetPwdActivity ? "uniqid" : "captchaUniqid");
        return Accounts.call("GET", "__test/captcha/" + uniqid);
    }

    /** A guest at home opens the login screen from the Mine tab's profile row; returns it. */
    static Activity loginFromHome(AppHost host) {
        host.launch(SplashActivity.class);
        Accounts.mineTab(host.runUntil(MainActivity.class, 30_000)).requireView().findViewById(R.id.myprofileIv).performClick();
        return host.runUntil(LoginActivity.class, 15_000);
    }

    /** Only the home just opened is left: back leads out of it, not into the sign-in screens. */
    static void assertOnlyHomeLeft(AppHost host, MainActivity home) {
        for (Activity activity : host.reached) {
            org.junit.Assert.assertEquals(activity.toString(), activity != home, activity.isFinishing());
        }
    }

    static void setCurrent(long orgId, boolean current) throws Exception {
        Accounts.call("POST", "__test/org/" + orgId + (current ? "/current" : "/expired"));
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
}
