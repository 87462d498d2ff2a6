/*
 * Tests the change-password dialog opened from the profile screen of a freshly signed-in user.
 * With the right SMS code and matching passwords, the new password replaces the old one on the
 * server. Each wrong input gets a toast, and the old password keeps working. The fields hold one
 * dialog per test, so openDialog must run before the typing and toast helpers. The captcha answer
 * comes from a server path under __test, keyed by the fragment's captchaUniqid.
 */
package cn.com.teldadex.dz.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import cn.com.teldadex.dz.Accounts;
import cn.com.teldadex.dz.AppHost;
import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.view.activity.MainActivity;
import cn.com.teldadex.dz.view.activity.MyDataActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 35: changing the password from the profile screen, by an SMS code to the account's phone. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordDialogFragmentTest {

    private final AppHost host = new AppHost();
    private String phone;
    private ChangePasswordDialogFragment fragment;
    private Dialog dialog;

    /** Signs a fresh user in and opens the password dialog from the profile screen's password row. */
    private void openDialog() {
        MainActivity main = Accounts.signInFresh(host, "pw1234");
        // The phone is read from settings right after sign-in, for the SMS wait and the direct
        // login checks.
        phone = AppSettings.getUserPhone();
        Accounts.mineTab(main).requireView().findViewById(R.id.myprofileIv).performClick();
        MyDataActivity data = host.runUntil(MyDataActivity.class, 10_000);
        data.findViewById(R.id.myself_data_pwd_rl).performClick();
        // The dialog is added by a fragment transaction, so its tag is polled for up to 2 s before
        // the lookup.
        Accounts.until(() -> data.getSupportFragmentManager().findFragmentByTag("modpswfragment") != null, 2_000);
        fragment = (ChangePasswordDialogFragment) data.getSupportFragmentManager().findFragmentByTag("modpswfragment");
        dialog = fragment.getDialog();
        // The captcha id appears once the captcha has loaded, and the code request cannot proceed
        // without it.
        assertTrue(Accounts.until(() -> ReflectionHelpers.getField(fragment, "captchaUniqid") != null, 10_000));
    }

    private void type(int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private String toastAfter(int id) {
        // Resetting first ensures an earlier toast is not returned. If no toast appears within 10
        // s, the result is null.
        ShadowToast.reset();
        dialog.findViewById(id).performClick();
        Accounts.until(() -> ShadowToast.getTextOfLatestToast() != null, 10_000);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Types the captcha shown and asks for the SMS code; returns the code the server sent. */
    private String requestCode() {
        // Fetches the right answer for the captcha currently shown and types it.
        type(R.id.met_registerv2_verification, Accounts.call("GET", "__test/captcha/" + ReflectionHelpers.getField(fragment, "captchaUniqid")));
        dialog.findViewById(R.id.btn_find_pwd_get_phone_code).performClick();
        // Waits for the SMS code the server sent to this account's phone.
        return Accounts.awaitSms(phone);
    }

    private void typePasswords(String code, String password, String again) {
        type(R.id.med_find_pwd_phone_code, code);
        type(R.id.med_find_pwd_newpwd, password);
        type(R.id.med_find_pwd_newpwd_again, again);
    }

    @Test
    public void newPasswordLogsIn() {
        openDialog();
        typePasswords(requestCode(), "new5678", "new5678");
        dialog.findViewById(R.id.btn_modpsw_confirm).performClick();
        // The dialog closes only when the change succeeded.
        assertTrue(Accounts.until(() -> !dialog.isShowing(), 10_000));

        // Logging in directly with the old password now gets the wrong-phone-or-password message.
        assertEquals("手机号或密码错误", Accounts.field(Accounts.call("GET", "uc/login?productId=15&passwordType=1&phone=" + phone + "&password=pw1234"), "msg"));
        MainActivity again = Accounts.signIn(host, phone, "new5678");
        assertNotNull(again);
        assertEquals(1, AppSettings.displayMode);
        assertEquals(phone, AppSettings.getUserPhone());
    }

    @Test
    public void passwordChangeChecksCaptchaCodeAndPasswords() {
        openDialog();
        // The checks are hit in order. An empty captcha comes first, then 0000 as a wrong one.
        assertEquals("请输入图形验证码", toastAfter(R.id.btn_find_pwd_get_phone_code));
        type(R.id.met_registerv2_verification, "0000");
        assertEquals("图形验证码错误", toastAfter(R.id.btn_find_pwd_get_phone_code));

        String code = requestCode();
        typePasswords(code, "", "");
        // With a valid code, empty passwords are rejected before any server call is needed.
        assertEquals("验证码、密码都不能为空", toastAfter(R.id.btn_modpsw_confirm));
        typePasswords(code, "new5678", "new5679");
        assertEquals("请输入相同的密码", toastAfter(R.id.btn_modpsw_confirm));
        // The typed code always differs from the real one: 111111 when the real code is 000000,
        // else 000000.
        typePasswords(code.equals("000000") ? "111111" : "000000", "new5678", "new5678");
        assertEquals("短信验证码错误", toastAfter(R.id.btn_modpsw_confirm));
        typePasswords(code, "new5", "new5");
        // With the right code and matching passwords, the four-character new5 is still rejected
        // for length.
        assertEquals("密码不能少于6位", toastAfter(R.id.btn_modpsw_confirm));
        assertTrue(dialog.isShowing());
        // After all these failures the old password still logs in, with code 0.
        assertEquals("0", Accounts.field(Accounts.call("GET", "uc/login?productId=15&passwordType=1&phone=" + phone + "&password=pw1234"), "code"));

        // Closed while the reply is on its way: the reply is dropped, not handled on a gone dialog
        // (which throws on the main thread, where RxJava hands it to its error handler).
        java.util.List<Throwable> thrown = new java.util.ArrayList<>();
        // Collects errors that RxJava would otherwise pass to its default handler.
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(thrown::add);
        typePasswords(code, "new5", "new5");
        dialog.findViewById(R.id.btn_modpsw_confirm).performClick();
        // The manager is taken before dismissing, while the fragment still belongs to it.
        androidx.fragment.app.FragmentManager manager = fragment.getFragmentManager();
        fragment.dismiss();
        // Runs the dismissal now, so the dialog is gone before the reply arrives.
        manager.executePendingTransactions();
        // Waits up to 3 s for an error. Resetting the plugins afterwards keeps the handler from
        // affecting later tests, and an empty list means the late reply raised nothing.
        Accounts.until(() -> !thrown.isEmpty(), 3_000);
        io.reactivex.plugins.RxJavaPlugins.reset();
        assertEquals("[]", thrown.toString());
    }
}
