/*
 * Tests the change-phone dialog opened from the profile screen of a freshly signed-in user. A new
 * number confirmed by its SMS code replaces the account's phone in settings, on the mine tab and
 * on the server. Wrong or missing input, a number held by another account, and a session ended on
 * the server each get a toast, and the last one also sends the user to the login screen.
 * openDialog must run first because the other helpers use its dialog and fragment.
 */
package cn.com.teldadex.dz.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.teldadex.dz.Accounts;
import cn.com.teldadex.dz.AppHost;
import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.view.activity.LoginActivity;
import cn.com.teldadex.dz.view.activity.MainActivity;
import cn.com.teldadex.dz.view.activity.MyDataActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Job 34: changing the phone number from the profile screen. */
@RunWith(RobolectricTestRunner.class)
public class ChangePhoneDialogFragmentTest {

    private final AppHost host = new AppHost();
    private MainActivity main;
    private ChangePhoneDialogFragment fragment;
    private Dialog dialog;

    /** Signs a fresh user in and opens the phone dialog from the profile screen's phone row. */
    private void openDialog() {
        // The home screen is kept so the mine tab can be checked after the change.
        main = Accounts.signInFresh(host, "pw1234");
        Accounts.mineTab(main).requireView().findViewById(R.id.myprofileIv).performClick();
        MyDataActivity data = host.runUntil(MyDataActivity.class, 10_000);
        data.findViewById(R.id.myself_data_phone_layout).performClick();
        // The dialog arrives through a fragment transaction, so its tag is polled for up to 2 s.
        Accounts.until(() -> data.getSupportFragmentManager().findFragmentByTag("modphonefragment") != null, 2_000);
        fragment = (ChangePhoneDialogFragment) data.getSupportFragmentManager().findFragmentByTag("modphonefragment");
        dialog = fragment.getDialog();
        // The captcha id is set once the captcha has loaded, and the code request needs it.
        assertTrue(Accounts.until(() -> ReflectionHelpers.getField(fragment, "captchaUniqid") != null, 10_000));
    }

    private void type(int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** Taps the button and waits for the toast it leads to; returns its text. */
    private String toastAfter(int id) {
        // Resetting first ensures a toast from an earlier tap is not returned.
        ShadowToast.reset();
        dialog.findViewById(id).performClick();
        Accounts.until(() -> ShadowToast.getTextOfLatestToast() != null, 10_000);
        return ShadowToast.getTextOfLatestToast();
    }

    private String captcha() {
        // Asks a server path under __test for the answer to the captcha currently shown.
        return Accounts.call("GET", "__test/captcha/" + ReflectionHelpers.getField(fragment, "captchaUniqid"));
    }

    /** Types the captcha shown and asks for an SMS code to the phone; returns the code the server sent. */
    private String requestCode(String phone) {
        // The user waits out the countdown of an earlier request first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // The button must be enabled again after the 60 s of looper time.
        assertTrue(dialog.findViewById(R.id.btn_mydatachange_get_phone_code).isEnabled());
        type(R.id.met_mydatachange_phone_num, phone);
        type(R.id.met_registerv2_verification, captcha());
        dialog.findViewById(R.id.btn_mydatachange_get_phone_code).performClick();
        return Accounts.awaitSms(phone);
    }

    @Test
    public void newPhoneIsShownAndLogsIn() {
        openDialog();
        String old = AppSettings.getUserPhone();
        String phone = Accounts.freshPhone();
        type(R.id.met_mydatachange_phone_code, requestCode(phone));
        // Right after a successful request, the button shows the countdown at 59 seconds.
        assertEquals("59秒后重新获取", ((TextView) dialog.findViewById(R.id.btn_mydatachange_get_phone_code)).getText().toString());
        dialog.findViewById(R.id.btn_modphone_confirm).performClick();
        assertTrue(Accounts.until(() -> !dialog.isShowing(), 10_000));

        assertEquals(phone, AppSettings.getUserPhone());
        // The mine tab's phone text shows the new number.
        assertEquals(phone, ((TextView) Accounts.mineTab(main).requireView().findViewById(R.id.phoneNumTv)).getText().toString());
        // The new number logs in with the unchanged password, while the old number is now reported
        // as not registered.
        assertEquals("0", Accounts.field(Accounts.call("GET", "uc/login?productId=15&passwordType=1&phone=" + phone + "&password=pw1234"), "code"));
        assertEquals("该手机号没有注册", Accounts.field(Accounts.call("GET", "uc/login?productId=15&passwordType=1&phone=" + old + "&password=pw1234"), "msg"));
    }

    @Test
    public void phoneChangeChecksNumberCaptchaCodeAndSession() {
        openDialog();
        String old = AppSettings.getUserPhone();
        String phone = Accounts.freshPhone();

        // A seven-digit number is refused before the captcha is checked.
        type(R.id.met_mydatachange_phone_num, "1390000");
        assertEquals("请输入手机号", toastAfter(R.id.btn_mydatachange_get_phone_code));
        type(R.id.met_mydatachange_phone_num, phone);
        assertEquals("请输入图形验证码", toastAfter(R.id.btn_mydatachange_get_phone_code));
        type(R.id.met_registerv2_verification, "0000");
        assertEquals("图形验证码错误", toastAfter(R.id.btn_mydatachange_get_phone_code));
        // Failed requests start no countdown, so the button keeps its default label.
        assertEquals("获取验证码", ((TextView) dialog.findViewById(R.id.btn_mydatachange_get_phone_code)).getText().toString());

        String code = requestCode(phone);
        assertEquals("请输入验证码", toastAfter(R.id.btn_modphone_confirm));
        // The typed code always differs from the real one: 111111 when the real code is 000000,
        // else 000000.
        type(R.id.met_mydatachange_phone_code, code.equals("000000") ? "111111" : "000000");
        assertEquals("短信验证码错误", toastAfter(R.id.btn_modphone_confirm));

        // A number another user has.
        String taken = Accounts.register("pw1234");
        // A second account is registered, and its phone becomes the target. requestCode idles 60 s
        // first, so the previous countdown is over.
        type(R.id.met_mydatachange_phone_code, requestCode(taken));
        assertEquals("该手机号已被使用", toastAfter(R.id.btn_modphone_confirm));
        // The refusal keeps the dialog open and leaves the stored phone unchanged.
        assertTrue(dialog.isShowing());
        assertEquals(old, AppSettings.getUserPhone());

        // The session ended on the server (4001): the login screen.
        Accounts.call("GET", "uc/logout?token=" + AppSettings.cachedToken);
        // The token was ended on the server just before, so the confirm reports an expired
        // session.
        type(R.id.met_mydatachange_phone_code, requestCode(phone));
        assertEquals("登入过期，请重新登入", toastAfter(R.id.btn_modphone_confirm));
        assertNotNull(host.runUntil(LoginActivity.class, 10_000));
        // After the expired session, displayMode is 2 rather than the 1 seen when signed in.
        assertEquals(2, AppSettings.displayMode);
    }
}
