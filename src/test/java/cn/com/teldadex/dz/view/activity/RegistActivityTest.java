/*
 * Tests two-step registration reached from the login screen. openRegister opens the login screen
 * and taps its register icon. It then waits until RegistActivity holds a captcha id, because
 * StandIn.captcha reads that field by reflection to fetch the matching answer from a test
 * endpoint. askSmsCode fills the phone and the captcha, asks for the code and collects it through
 * Accounts.awaitSms; secondStep chains these calls to reach RegistSecActivity. The tests cover the
 * success path ending on MainActivity with settings updated, the validation toast of each step,
 * and joining an organisation by a scanned code whose result is passed back by hand.
 */
package cn.com.teldadex.dz.view.activity;

import static cn.com.teldadex.dz.view.activity.StandIn.click;
import static cn.com.teldadex.dz.view.activity.StandIn.toastAfter;
import static cn.com.teldadex.dz.view.activity.StandIn.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.com.teldadex.dz.Accounts;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import cn.bingoogolapple.qrcode.zxing.ZXingView;
import cn.com.teldadex.app.utils.PreferenceHelper;
import cn.com.teldadex.dz.AppHost;
import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.config.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Job 5: registration in two steps, from the register icon of the login screen. */
@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

    /**
     * JUnit makes a new instance for every test method, so each test gets its own host and its own
     * list of reached activities.
     */
    private final AppHost host = new AppHost();

    private RegistActivity openRegister() {
        // Sets the guest mode first (SplashActivityTest sees 2 for a guest), so the later change
        // to 1 shows the effect of registering.
        AppSettings.displayMode = 2;
        return openRegister(host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)));
    }

    private RegistActivity openRegister(Activity login) {
        // Runs pending main-looper work so the login screen is settled before its register icon is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        click(login, R.id.tv_loginv2_register);
        RegistActivity register = host.runUntil(RegistActivity.class, 15_000);
        // captcha() reads captchaUniqid, so typing the captcha before the screen has fetched one
        // would request an answer for a null id.
        StandIn.until(() -> ReflectionHelpers.getField(register, "captchaUniqid") != null);
        return register;
    }

    /** Fills the first step and asks for the SMS code; returns the code the server sent. */
    private String askSmsCode(RegistActivity register, String phone) throws Exception {
        type(register, R.id.met_registerv2_phone, phone);
        type(register, R.id.met_registerv2_verification, StandIn.captcha(register));
        click(register, R.id.tv_registerv2_getphonecode);
        // Blocks until the SMS for this phone reaches Accounts; the code returned is what the
        // server actually sent.
        return Accounts.awaitSms(phone);
    }

    /** A guest passes the first step with a fresh phone; returns the second step. */
    private RegistSecActivity secondStep(String phone) throws Exception {
        RegistActivity register = openRegister();
        fillPasswords(register, askSmsCode(register, phone), "pw5555", "pw5555");
        click(register, R.id.btn_registerv2_one);
        return host.runUntil(RegistSecActivity.class, 20_000);
    }

    private void fillPasswords(RegistActivity register, String code, String password, String again) {
        type(register, R.id.met_registerv2_phonecode, code);
        type(register, R.id.et_registerv2_pwd, password);
        type(register, R.id.et_registerv2_pwd_again, again);
    }

    @Test
    public void newUserRegistersInTwoStepsAndCanLogInAfterwards() throws Exception {
        // Enters through the Mine tab instead of starting LoginActivity directly, so host.reached
        // holds the whole path from splash to home for assertOnlyHomeLeft.
        RegistActivity register = openRegister(StandIn.loginFromHome(host));
        String phone = Accounts.freshPhone();
        fillPasswords(register, askSmsCode(register, phone), "pw5555", "pw5555");
        click(register, R.id.btn_registerv2_one);
        RegistSecActivity second = host.runUntil(RegistSecActivity.class, 20_000);
        assertNotNull("second step reached", second);

        type(second, R.id.met_registerv2_org, "dzorg");
        click(second, R.id.btn_registerv2_login);
        MainActivity home = host.runUntil(MainActivity.class, 20_000);
        assertNotNull("home reached", home);
        // Every activity reached other than home must be finishing, so back leaves the app from
        // home.
        StandIn.assertOnlyHomeLeft(host, home);
        assertEquals(1, AppSettings.displayMode);
        assertEquals(phone, AppSettings.getUserPhone());
        assertEquals(25958, AppSettings.getInstanceId());
        // The in-memory token must match the one persisted under "userkey".
        assertEquals(AppSettings.cachedToken, PreferenceHelper.getSecureString("userkey", ""));
        // A login with the new phone and password must return code "0"; compare the "1" expected
        // below for an account that stopped after step one.
        assertEquals("0", Accounts.field(Accounts.login(phone, "pw5555"), "code"));
    }

    @Test
    public void firstStepRefusesBadPhoneCaptchaAndPasswords() throws Exception {
        RegistActivity register = openRegister();
        // The code-request checks run in this order: phone format, then a captcha present, then
        // whether the phone is registered, then whether the captcha is correct. Each case fixes
        // only the field its toast names.
        type(register, R.id.met_registerv2_phone, "12345");
        assertEquals("请输入有效手机号码", toastAfter(register, R.id.tv_registerv2_getphonecode));
        type(register, R.id.met_registerv2_phone, "13800000001");
        assertEquals("请输入图形验证码", toastAfter(register, R.id.tv_registerv2_getphonecode));
        type(register, R.id.met_registerv2_verification, StandIn.captcha(register));
        // 13800000001 is an existing account, so with a valid format and the right captcha the
        // server-side check is the first to fail.
        assertEquals("该手机号已经注册", toastAfter(register, R.id.tv_registerv2_getphonecode));

        String phone = Accounts.freshPhone();
        type(register, R.id.met_registerv2_phone, phone);
        // A fresh phone passes the registered check, so the wrong captcha "0000" is what gets
        // refused.
        type(register, R.id.met_registerv2_verification, "0000");
        assertEquals("图形验证码错误", toastAfter(register, R.id.tv_registerv2_getphonecode));

        // askSmsCode types the phone and a correct captcha again before asking, so this request
        // succeeds.
        String code = askSmsCode(register, phone);
        // With the code left empty, the missing-code toast comes before any password or server
        // check.
        fillPasswords(register, "", "pw5555", "pw5555");
        assertEquals("请输入验证码", toastAfter(register, R.id.btn_registerv2_one));
        fillPasswords(register, code, "pw5555", "pw5556");
        assertEquals("请两次输入相同密码", toastAfter(register, R.id.btn_registerv2_one));
        // Chooses a six-digit code that surely differs from the real one: if the real code is
        // 000000 the test sends 111111, otherwise 000000.
        fillPasswords(register, code.equals("000000") ? "111111" : "000000", "pw5555", "pw5555");
        assertEquals("短信验证码错误", toastAfter(register, R.id.btn_registerv2_one));
        // After the code has been sent, switching to a registered phone is caught again when the
        // first-step button is pressed.
        type(register, R.id.met_registerv2_phone, "13800000001");
        assertEquals("该手机号已注册，请直接登录", toastAfter(register, R.id.btn_registerv2_one));
    }

    @Test
    public void secondStepRefusesAnUnknownOrganisation() throws Exception {
        String phone = Accounts.freshPhone();
        RegistSecActivity second = secondStep(phone);
        // With the organisation field still empty, the button shows the missing-account toast
        // without contacting anyone.
        assertEquals("请输入机构帐号", toastAfter(second, R.id.btn_registerv2_login));
        type(second, R.id.met_registerv2_org, "nosuchorg");
        assertEquals("机构帐号不存在", toastAfter(second, R.id.btn_registerv2_login));
        // The phone passed step one but joined no organisation; its login returns code "1".
        assertEquals("1", Accounts.field(Accounts.login(phone, "pw5555"), "code"));
    }

    @Test
    public void secondStepJoinsTheOrganisationOfTheScannedCode() throws Exception {
        String phone = Accounts.freshPhone();
        RegistSecActivity second = secondStep(phone);

        // A code that names no instance: the scan-fail help.
        scanFromMenu(second, "https://reader.example/qr?qrid=Q1001");
        // The URL carries only qrid and no id, so the scan-fail dialog with a confirm button is
        // expected.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.btn_dialog_confirm));
        dialog.dismiss();

        // The code of the second stand-in organisation (app instance 8002, instance 25959).
        scanFromMenu(second, "https://reader.example/qr?id=8002");
        // Joining through the scanned code finishes registration and opens home with the scanned
        // organisation's instance.
        MainActivity home = host.runUntil(MainActivity.class, 20_000);
        assertNotNull("home reached", home);
        assertEquals(25959, AppSettings.getInstanceId());
        assertEquals(phone, AppSettings.getUserPhone());
    }

    /** Taps the action bar's 扫一扫; the host grants the camera; the camera sees the code; the answer comes back. */
    private void scanFromMenu(RegistSecActivity second, String code) {
        // Runs pending looper work so the action bar's menu view exists before it is looked up by
        // id.
        shadowOf(Looper.getMainLooper()).idle();
        second.findViewById(R.id.menu_scan).performClick();
        MipcaCaptureV2Activity scanner = host.runUntil(MipcaCaptureV2Activity.class, 10_000);
        ((ZXingView) scanner.findViewById(R.id.zxingview)).scan(code);
        // The scanner finishes itself once it has set its result; waiting on isFinishing makes
        // sure that result is set before it is read.
        StandIn.until(scanner::isFinishing);
        // The result is not delivered from one activity to another here, so it is passed into the
        // second step by hand: the scanner's start intent matches the request, then its result
        // code and result intent follow.
        shadowOf(second).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // Runs whatever the second step posted while handling the result, such as the call that
        // joins the organisation.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
