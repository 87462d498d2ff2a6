/*
 * Binds a phone from an organisation session. openBindPhone sets displayMode to 2 and logs in with
 * organisation code dzorg3 while organisation 9003 is made current. It then expects displayMode 0,
 * opens the Mine tab (index 3), taps the profile image and waits for the bind screen's
 * captchaUniqid. askCode fills in phone and captcha and asks for the SMS code. The tests then
 * follow a new phone, a phone of another organisation that is rebound after a confirm dialog, and
 * bad inputs plus a phone already bound here, which goes to login.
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
import android.widget.TextView;

import cn.com.teldadex.dz.AppHost;
import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.config.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Job 7: an organisation session binds a phone from the Mine tab's header and becomes a personal session of that organisation. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {

    private final AppHost host = new AppHost();

    /** Logs in with the account of the organisation the sign-in tests make current and opens the bind screen from the Mine tab. */
    private BindPhoneActivity openBindPhone() throws Exception {
        // displayMode is the state checked throughout: 0 after this login, 1 after a bind, and 2
        // when a phone bound here is sent to login.
        AppSettings.displayMode = 2;
        Activity login = host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        click(login, R.id.loginModeTv);
        type(login, R.id.met_loginv2_org_authcode, "dzorg3");
        // Organisation 9003 is current only across the login click and the wait. finally resets it
        // even if runUntil throws.
        StandIn.setCurrent(9003, true);
        MainActivity main;
        try {
            click(login, R.id.btn_loginv2_orglogin);
            main = host.runUntil(MainActivity.class, 20_000);
        } finally {
            StandIn.setCurrent(9003, false);
        }
        assertEquals(0, AppSettings.displayMode);
        // The tab is chosen by select on index 3 instead of a tap, and idle runs the switch before
        // the header image is clicked.
        main.mTabLayout.getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.myprofileIv);
        BindPhoneActivity bind = host.runUntil(BindPhoneActivity.class, 15_000);
        // askCode reads the captcha, so the wait lasts until the bind activity's captchaUniqid
        // field is set.
        StandIn.until(() -> ReflectionHelpers.getField(bind, "captchaUniqid") != null);
        return bind;
    }

    private void askCode(BindPhoneActivity bind, String phone) throws Exception {
        type(bind, R.id.met_active_phone_num, phone);
        type(bind, R.id.met_registerv2_verification, StandIn.captcha(bind));
        click(bind, R.id.btn_active_get_phone_code);
    }

    private Dialog awaitDialog() {
        // The match requires a showing dialog that has the tip view, so other dialogs are not
        // taken for this one.
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_phonecode_tip) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newPhoneBindsTheOrganisationUserAndOpensHomeInAPersonalSession() throws Exception {
        BindPhoneActivity bind = openBindPhone();
        String phone = Accounts.freshPhone();
        askCode(bind, phone);
        type(bind, R.id.met_active_phone_code, Accounts.awaitSms(phone));
        type(bind, R.id.met_active_pwd, "bind77");
        click(bind, R.id.btn_active_confirm);
        assertNotNull("home reached", host.runUntil(MainActivity.class, 20_000));
        assertTrue(bind.isFinishing());
        assertEquals(1, AppSettings.displayMode);
        assertEquals(phone, AppSettings.getUserPhone());
        assertEquals(25961, AppSettings.getInstanceId());
        assertEquals("70004", Accounts.field(Accounts.login(phone, "bind77"), "organizationUserId"));
    }

    @Test
    public void phoneOfAnotherOrganisationIsReboundAfterConfirmation() throws Exception {
        // The phone is registered under dzorg before the bind screen opens, so it belongs to a
        // different organisation than the session.
        String phone = Accounts.register("keep88", "dzorg");
        BindPhoneActivity bind = openBindPhone();
        askCode(bind, phone);
        Dialog dialog = awaitDialog();
        assertEquals("您的手机号已经绑定在其他机构，确定要绑定在当前机构吗？",
                ((TextView) dialog.findViewById(R.id.tv_phonecode_tip)).getText().toString());
        dialog.findViewById(R.id.btn_dialog_login).performClick();
        type(bind, R.id.met_active_phone_code, Accounts.awaitSms(phone));
        click(bind, R.id.btn_active_confirm);
        // This wait is for the bind screen to finish, not for a new home screen as in the first
        // test.
        StandIn.until(bind::isFinishing);
        assertEquals(1, AppSettings.displayMode);
        assertEquals(phone, AppSettings.getUserPhone());
        assertEquals("70004", Accounts.field(Accounts.login(phone, "keep88"), "organizationUserId"));
    }

    @Test
    public void bindRefusesBadInputAndAWrongCodeAndSendsAPhoneBoundHereToLogin() throws Exception {
        BindPhoneActivity bind = openBindPhone();
        // "138" is too short to be a phone. The expected toasts come in order: phone, captcha, SMS
        // code, password and wrong code.
        type(bind, R.id.met_active_phone_num, "138");
        assertEquals("请输入手机号", toastAfter(bind, R.id.btn_active_get_phone_code));
        String phone = Accounts.freshPhone();
        type(bind, R.id.met_active_phone_num, phone);
        assertEquals("请输入图形验证码", toastAfter(bind, R.id.btn_active_get_phone_code));
        askCode(bind, phone);
        String code = Accounts.awaitSms(phone);
        assertEquals("请输入验证码", toastAfter(bind, R.id.btn_active_confirm));
        type(bind, R.id.met_active_phone_code, code);
        assertEquals("请输入密码", toastAfter(bind, R.id.btn_active_confirm));
        type(bind, R.id.met_active_pwd, "bind77");
        // The replacement always differs from the real code: 000000 becomes 111111, and anything
        // else becomes 000000.
        type(bind, R.id.met_active_phone_code, code.equals("000000") ? "111111" : "000000");
        assertEquals("短信验证码错误", toastAfter(bind, R.id.btn_active_confirm));
        // None of the refused attempts changes the session mode.
        assertEquals(0, AppSettings.displayMode);

        // This phone is registered under dzorg3, the session's own organisation, so confirming the
        // dialog leads to the login screen.
        askCode(bind, Accounts.register("here99", "dzorg3"));
        awaitDialog().findViewById(R.id.btn_dialog_login).performClick();
        assertNotNull("login screen reached", host.runUntil(LoginActivity.class, 15_000));
        assertEquals(2, AppSettings.displayMode);
    }
}
