/*
 * Tests LoginActivity's phone login, organisation-code login and agreement links. openLogin sets
 * displayMode 2, starts the screen and idles the main looper. Successful logins wrap the click and
 * the wait for MainActivity in StandIn.setCurrent(9003, true) and a reset to false in finally, so
 * the reset runs even if waiting throws. They then check displayMode (1 for phone, 0 for
 * organisation), instance id 25961 and the stored secure values. Refusal tests read each toast in
 * turn and check that displayMode stays 2 and the screen stays open.
 */
package cn.com.teldadex.dz.view.activity;

import static cn.com.teldadex.dz.view.activity.StandIn.click;
import static cn.com.teldadex.dz.view.activity.StandIn.toastAfter;
import static cn.com.teldadex.dz.view.activity.StandIn.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import cn.com.teldadex.dz.Accounts;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import cn.com.teldadex.app.utils.PreferenceHelper;
import cn.com.teldadex.dz.AppHost;
import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.presenter.api.ApiPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 3, 4 and 8: phone login, organisation-code login, and the agreement pages, from LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final AppHost host = new AppHost();

    /**
     * Every test starts from displayMode 2, which the refusal tests require to stay unchanged.
     */
    private Activity openLogin() {
        AppSettings.displayMode = 2;
        Activity login = host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    @Test
    public void phoneAndPasswordOpenHomeInAPersonalSession() throws Exception {
        String phone = Accounts.register("pw1234", "dzorg3");
        Activity login = openLogin();
        type(login, R.id.met_loginv2_phone, phone);
        type(login, R.id.met_loginv2_person_pwd, "pw1234");
        // Turned on just before the click and reset in finally, so a failed wait cannot leave it
        // on for later tests.
        StandIn.setCurrent(9003, true);
        MainActivity main;
        try {
            click(login, R.id.btn_loginv2_login);
            main = host.runUntil(MainActivity.class, 20_000);
        } finally {
            StandIn.setCurrent(9003, false);
        }
        assertNotNull("home reached", main);
        assertEquals(1, AppSettings.displayMode);
        assertEquals(phone, AppSettings.getUserPhone());
        // Same instance id as the organisation-code test, which also uses dzorg3.
        assertEquals(25961, AppSettings.getInstanceId());
        // The token in secure preferences must be non-empty and equal to the token cached in
        // memory.
        String token = PreferenceHelper.getSecureString("userkey", "");
        assertFalse(token.isEmpty());
        assertEquals(token, AppSettings.cachedToken);
    }

    @Test
    public void phoneLoginRefusesBadInputAWrongPasswordAndAnExpiredOrganisation() throws Exception {
        Activity login = openLogin();
        // Empty and non-digit phones get the same toast because the phone check runs before any
        // password check.
        type(login, R.id.met_loginv2_phone, "");
        assertEquals("请输入有效手机号码", toastAfter(login, R.id.btn_loginv2_login));
        type(login, R.id.met_loginv2_phone, "1380000000a");
        assertEquals("请输入有效手机号码", toastAfter(login, R.id.btn_loginv2_login));
        // A registered dzorg4 account passes the phone check, so the password checks follow: a
        // single space counts as blank, then a wrong password, then the right one, which reaches
        // the organisation check.
        type(login, R.id.met_loginv2_phone, Accounts.register("123456", "dzorg4"));
        type(login, R.id.met_loginv2_person_pwd, " ");
        assertEquals("请输入密码", toastAfter(login, R.id.btn_loginv2_login));
        type(login, R.id.met_loginv2_person_pwd, "654321");
        assertEquals("手机号或密码错误", toastAfter(login, R.id.btn_loginv2_login));
        type(login, R.id.met_loginv2_person_pwd, "123456");
        assertEquals("当前机构已过期,请联系管理员", toastAfter(login, R.id.btn_loginv2_login));
        assertEquals(2, AppSettings.displayMode);
        // None of these refusals finish the login screen.
        assertFalse(login.isFinishing());
    }

    @Test
    public void organisationCodeOpensHomeInAnOrganisationSession() throws Exception {
        Activity login = openLogin();
        // loginModeTv switches to the organisation-code form.
        click(login, R.id.loginModeTv);
        // The code is typed with spaces around it, yet dzorg3 is what gets stored, so the input is
        // trimmed.
        type(login, R.id.met_loginv2_org_authcode, " dzorg3 ");
        StandIn.setCurrent(9003, true);
        MainActivity main;
        try {
            click(login, R.id.btn_loginv2_orglogin);
            main = host.runUntil(MainActivity.class, 20_000);
        } finally {
            StandIn.setCurrent(9003, false);
        }
        assertNotNull("home reached", main);
        assertEquals(0, AppSettings.displayMode);
        assertEquals(25961, AppSettings.getInstanceId());
        assertEquals("dzorg3", PreferenceHelper.getSecureString("userOrgCode", ""));
        assertFalse(PreferenceHelper.getSecureString("orgControlInfo", "").isEmpty());
    }

    @Test
    public void organisationLoginRefusesAnEmptyOrUnknownCodeAndAnExpiredOrganisation() {
        Activity login = openLogin();
        click(login, R.id.loginModeTv);
        // A code of only spaces counts as empty.
        type(login, R.id.met_loginv2_org_authcode, "  ");
        assertEquals("请输入机构帐号", toastAfter(login, R.id.btn_loginv2_orglogin));
        type(login, R.id.met_loginv2_org_authcode, "nosuchorg");
        assertEquals("机构帐号不存在", toastAfter(login, R.id.btn_loginv2_orglogin));
        type(login, R.id.met_loginv2_org_authcode, "dzorg4");
        assertEquals("当前机构已过期,请联系管理员", toastAfter(login, R.id.btn_loginv2_orglogin));
        assertEquals(2, AppSettings.displayMode);
        assertFalse(login.isFinishing());
    }

    @Test
    public void agreementAndPrivacyLinksOpenTheirPages() {
        Activity login = openLogin();
        // The agreement link is on the first form and the privacy link is tapped after switching
        // modes; each page's WebView must have loaded its ApiPaths URL.
        click(login, R.id.tv_user_agreement_content);
        ContentWebViewActivity page = host.runUntil(ContentWebViewActivity.class, 15_000);
        assertNotNull(page);
        assertEquals(ApiPaths.userAgreementUrl, shadowOf((WebView) page.findViewById(R.id.video_view)).getLastLoadedUrl());

        click(login, R.id.loginModeTv);
        click(login, R.id.tv_user_privacy);
        page = host.runUntil(ContentWebViewActivity.class, 15_000);
        assertNotNull(page);
        assertEquals(ApiPaths.privacyPolicyUrl, shadowOf((WebView) page.findViewById(R.id.video_view)).getLastLoadedUrl());
    }
}
