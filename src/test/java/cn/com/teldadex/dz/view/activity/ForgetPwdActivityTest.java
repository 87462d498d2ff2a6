/*
 * Exercises the password reset screen reached from the login screen's forget link, with accounts
 * made and checked through Accounts. openForgetPwd taps the link on a login screen and waits until
 * the reset screen has a uniqid. askSmsCode fills phone and captcha, requests a code and returns
 * the code sent to that phone, and fill types the code and the password twice. One test resets a
 * registered phone and checks the stored session and that only the new password logs in. The other
 * checks each refusal toast and that the old password still works.
 */
package cn.com.teldadex.dz.view.activity;

import static cn.com.teldadex.dz.view.activity.StandIn.click;
import static cn.com.teldadex.dz.view.activity.StandIn.toastAfter;
import static cn.com.teldadex.dz.view.activity.StandIn.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import cn.com.teldadex.dz.Accounts;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.com.teldadex.app.utils.PreferenceHelper;
import cn.com.teldadex.dz.AppHost;
import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.config.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Job 6: a forgotten password is reset by SMS code from the login screen's link, and the user is logged in. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPwdActivityTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own host.
     */
    private final AppHost host = new AppHost();

    private ForgetPwdActivity openForgetPwd() {
        // Used when no home screen is needed: login is started directly with displayMode 2.
        AppSettings.displayMode = 2;
        return openForgetPwd(host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)));
    }

    private ForgetPwdActivity openForgetPwd(Activity login) {
        // Idling first lets the login screen run its posted setup before the link is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        click(login, R.id.tv_loginv2_forget_pwd);
        ForgetPwdActivity reset = host.runUntil(ForgetPwdActivity.class, 15_000);
        // Waits until the private uniqid field is set, so the screen's first request is done
        // before any input.
        StandIn.until(() -> ReflectionHelpers.getField(reset, "uniqid") != null);
        return reset;
    }

    private String askSmsCode(ForgetPwdActivity reset, String phone) throws Exception {
        type(reset, R.id.met_forgetpwdv2_phone, phone);
        // The captcha is filled before the code request, which is refused without it.
        type(reset, R.id.met_registerv2_verification, StandIn.captcha(reset));
        click(reset, R.id.tv_forgetpwdv2_getphonecode);
        return Accounts.awaitSms(phone);
    }

    private void fill(ForgetPwdActivity reset, String code, String password, String again) {
        type(reset, R.id.met_forgetpwdv2_phonecode, code);
        type(reset, R.id.et_forgetpwdv2_pwd, password);
        type(reset, R.id.et_forgetpwdv2_pwd_again, again);
    }

    @Test
    public void newPasswordLogsInAndTheOldOneFails() throws Exception {
        String phone = Accounts.register("old111", "dzorg");
        ForgetPwdActivity reset = openForgetPwd(StandIn.loginFromHome(host));
        // The same password goes in both fields here; the second test shows that a mismatch is
        // refused.
        fill(reset, askSmsCode(reset, phone), "new222", "new222");
        click(reset, R.id.btn_forgetpwdv2_confirm);
        MainActivity home = host.runUntil(MainActivity.class, 20_000);
        assertNotNull("home reached", home);
        // After the reset the user is logged in: displayMode 1, the phone stored, and both the new
        // password and the cached token in secure preferences.
        StandIn.assertOnlyHomeLeft(host, home);
        assertEquals(1, AppSettings.displayMode);
        assertEquals(phone, AppSettings.getUserPhone());
        assertEquals("new222", PreferenceHelper.getSecureString("userPassword", ""));
        assertEquals(AppSettings.cachedToken, PreferenceHelper.getSecureString("userkey", ""));
        // Checks go straight to the accounts service: code 0 for the new password, the error
        // message for the old one.
        assertEquals("0", Accounts.field(Accounts.login(phone, "new222"), "code"));
        assertEquals("手机号或密码错误", Accounts.field(Accounts.login(phone, "old111"), "msg"));
    }

    @Test
    public void resetRefusesAnUnregisteredPhoneMismatchedPasswordsAndAWrongCode() throws Exception {
        ForgetPwdActivity reset = openForgetPwd();
        // Ten digits fail the phone check before any captcha is needed.
        type(reset, R.id.met_forgetpwdv2_phone, "1380000000");
        assertEquals("请输入有效手机号码", toastAfter(reset, R.id.tv_forgetpwdv2_getphonecode));
        // A new, unregistered phone passes the format check but the reset request refuses it.
        type(reset, R.id.met_forgetpwdv2_phone, Accounts.freshPhone());
        type(reset, R.id.met_registerv2_verification, StandIn.captcha(reset));
        assertEquals("该手机号还没有注册，请先注册", toastAfter(reset, R.id.tv_forgetpwdv2_getphonecode));

        String phone = Accounts.register("old111", "dzorg");
        String code = askSmsCode(reset, phone);
        fill(reset, code, "new222", "new223");
        assertEquals("请两次输入相同密码", toastAfter(reset, R.id.btn_forgetpwdv2_confirm));
        // The wrong code is chosen to differ from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        fill(reset, code.equals("000000") ? "111111" : "000000", "new222", "new222");
        assertEquals("短信验证码错误", toastAfter(reset, R.id.btn_forgetpwdv2_confirm));
        // Every attempt was refused, so the old password still logs in.
        assertEquals("0", Accounts.field(Accounts.login(phone, "old111"), "code"));
    }
}
