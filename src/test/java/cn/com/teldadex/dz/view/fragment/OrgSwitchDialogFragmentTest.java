/*
 * Robolectric tests of the organisation-switch dialog, which is reached from the Mine tab's switch
 * icon and from the profile screen's organisation row. The helpers first wait for the dialog
 * fragment by its tag, then type an account and click confirm, returning the toast that follows.
 * The first test switches the organisation and back. After each switch it checks the organisation
 * name on the rebuilt MainActivity, the instance id saved in AppSettings and the id the server
 * returns for a fresh login with the same phone. The second test covers a blank account, an
 * unknown account and a session ended on the server.
 */
package cn.com.teldadex.dz.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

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

/** Job 36: switching the signed-in user to another organisation account. */
@RunWith(RobolectricTestRunner.class)
public class OrgSwitchDialogFragmentTest {

    /**
     * JUnit makes a new test-class instance for each test method, so each test drives its own
     * AppHost.
     */
    private final AppHost host = new AppHost();

    private static Dialog dialogOf(FragmentManager manager) {
        // The click only asks for the dialog, so the fragment may not be attached yet. The lookup
        // waits for the tag, and the cast on the next line fails if the fragment never appears.
        Accounts.until(() -> manager.findFragmentByTag("orgswitchfragment") != null, 2_000);
        return ((OrgSwitchDialogFragment) manager.findFragmentByTag("orgswitchfragment")).getDialog();
    }

    /** Types the account into the dialog and taps "确定"; returns the toast it leads to. */
    private static String confirm(Dialog dialog, String account) {
        ((EditText) dialog.findViewById(R.id.met_resetorg_orgaccount)).setText(account);
        // The toast is cleared before the click so that the wait below sees only this confirm's
        // toast. Without the reset, the second confirm in switchChecksAccountAndSession would
        // return the first confirm's text at once.
        ShadowToast.reset();
        dialog.findViewById(R.id.btn_resetorg_confirm).performClick();
        // The answer can depend on a server call, so the wait allows up to 10_000 for the first
        // toast to appear.
        Accounts.until(() -> ShadowToast.getTextOfLatestToast() != null, 10_000);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String orgShown(MainActivity main) {
        return ((TextView) Accounts.mineTab(main).requireView().findViewById(R.id.orgTv)).getText().toString();
    }

    private static String instanceOnServer(String phone) {
        // Logs in on the server with the same password the tests sign in with, and reads the
        // returned "id", which is the instance the server now holds for this phone.
        return Accounts.field(Accounts.call("GET", "uc/login?productId=15&passwordType=1&phone=" + phone + "&password=pw1234"), "id");
    }

    @Test
    public void switchedOrganisationIsShownAndKept() {
        MainActivity main = Accounts.signInFresh(host, "pw1234");
        String phone = AppSettings.getUserPhone();
        // The fresh sign-in starts in 第二示例单位. Switching to "dzorg" should therefore give 示例单位 and
        // instance 25958, and "dzorg2" should lead back to 第二示例单位 and 25959.
        assertEquals("第二示例单位", orgShown(main));

        MineFragment mine = Accounts.mineTab(main);
        mine.requireView().findViewById(R.id.orgSwitchIv).performClick();
        assertEquals("切换机构成功", confirm(dialogOf(mine.getChildFragmentManager()), "dzorg"));
        MainActivity switched = host.runUntil(MainActivity.class, 10_000);
        // A successful switch starts a new MainActivity rather than refreshing the old one.
        assertNotSame(main, switched);
        assertEquals("示例单位", orgShown(switched));
        assertEquals(25958, AppSettings.getInstanceId());
        assertEquals("25958", instanceOnServer(phone));

        // Back again from the profile screen's organisation row.
        Accounts.mineTab(switched).requireView().findViewById(R.id.myprofileIv).performClick();
        MyDataActivity data = host.runUntil(MyDataActivity.class, 10_000);
        // The second route hosts the dialog in MyDataActivity's own fragment manager, not in the
        // Mine tab's child manager.
        data.findViewById(R.id.mydata_org).performClick();
        assertEquals("切换机构成功", confirm(dialogOf(data.getSupportFragmentManager()), "dzorg2"));
        MainActivity back = host.runUntil(MainActivity.class, 10_000);
        assertEquals("第二示例单位", orgShown(back));
        assertEquals("25959", instanceOnServer(phone));
    }

    @Test
    public void switchChecksAccountAndSession() {
        MainActivity main = Accounts.signInFresh(host, "pw1234");
        MineFragment mine = Accounts.mineTab(main);
        mine.requireView().findViewById(R.id.orgSwitchIv).performClick();
        Dialog dialog = dialogOf(mine.getChildFragmentManager());

        // Two spaces count as no account, so the input is checked after trimming.
        assertEquals("请输入机构帐号", confirm(dialog, "  "));
        assertEquals("机构帐号不存在", confirm(dialog, "nosuchorg"));
        // Failed checks leave the dialog open and the button enabled. The session check below
        // depends on this, because it reuses the same dialog.
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.btn_resetorg_confirm).isEnabled());

        // The session ended on the server (4001): the login screen.
        Accounts.call("GET", "uc/logout?token=" + AppSettings.cachedToken);
        assertEquals("登入过期，请重新登入", confirm(dialog, "dzorg"));
        assertNotNull(host.runUntil(LoginActivity.class, 10_000));
        assertEquals(2, AppSettings.displayMode);
    }
}
