package cn.com.teldadex.dz.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import cn.com.teldadex.app.utils.PreferenceHelper;
import cn.com.teldadex.dz.AppHost;
import cn.com.teldadex.dz.config.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 2: the app opened from a dzreader link logs in to the organisation the link names. */
@RunWith(RobolectricTestRunner.class)
public class SplashLinkLoginTest {

    private final AppHost host = new AppHost();

    private void openLink(String query) {
        // Starting from the guest mode lets each test see what the link changed.
        AppSettings.displayMode = 2;
        // setClass names SplashActivity directly, so the view intent reaches it without being
        // resolved.
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("dzreader://login?" + query))
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
    }

    @Test
    public void authCodeLinkOpensHomeInTheOrganisationSession() throws Exception {
        // Organisation 9003 is marked current before the link is opened and set expired again in
        // the finally block, even when the wait fails.
        StandIn.setCurrent(9003, true);
        MainActivity main;
        try {
            openLink("authcode=D4E5F6");
            main = host.runUntil(MainActivity.class, 20_000);
        } finally {
            StandIn.setCurrent(9003, false);
        }
        assertNotNull("home reached", main);
        // A login from an authcode link switches to mode 0.
        assertEquals(0, AppSettings.displayMode);
        assertEquals(25961, AppSettings.getInstanceId());
        assertEquals(70004, AppSettings.getOrganizationUserId());
        // The organisation account is kept in the secure preference "orgid".
        assertEquals("dzorg3", PreferenceHelper.getSecureString("orgid", ""));
    }

    @Test
    public void expiredOrganisationFallsBackToTheDefaultInstance() {
        openLink("username=dzorg4&password=secret");
        MainActivity main = host.runUntil(MainActivity.class, 20_000);
        assertNotNull("home reached", main);
        // The expired organisation leads to the default instance, and this toast tells the user
        // so.
        assertEquals("当前机构已过期,已为您切换到默认机构", ShadowToast.getTextOfLatestToast());
        assertEquals(2, AppSettings.displayMode);
        assertEquals(25957, AppSettings.getInstanceId());
        // No login is recorded for the expired organisation.
        assertFalse(PreferenceHelper.getSecureBoolean("isLogined", false));
    }

    @Test
    public void unknownAccountInTheLinkLeadsToTheLoginScreen() {
        openLink("username=nosuchorg&password=secret");
        assertNotNull("login screen reached", host.runUntil(LoginActivity.class, 20_000));
        assertTrue(ShadowToast.showedToast("登录失败, 请更改链接重试!"));
        // The failed link leaves the guest mode unchanged.
        assertEquals(2, AppSettings.displayMode);
    }
}
