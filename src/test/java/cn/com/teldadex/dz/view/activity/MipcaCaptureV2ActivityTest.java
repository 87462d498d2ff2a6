/*
 * Exercises QR scanning from a guest home screen. A code is fed to the scanner activity through
 * ZXingView.scan. The test then checks which activity the app asks to start and what the scanner
 * hands back to MainActivity, or which failure dialog appears. scan and scanFails replay the
 * scanner's result into MainActivity so its result handling runs, and they need startAsGuest to
 * have set host and main first. shareKey fetches real skt keys from ResValidateApi, and whether a
 * key is accepted depends on it being stored in secure preferences.
 */
package cn.com.teldadex.dz.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zxing.ZXingView;
import cn.com.teldadex.app.utils.PreferenceHelper;
import cn.com.teldadex.dz.AppHost;
import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.resvalidatelib.ResValidateApi;
import cn.com.teldadex.resvalidatelib.model.IDataBack;
import cn.com.teldadex.resvalidatelib.model.ResEncryptResultModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 12: a QR code scanned from the home screen opens its issue; a guest joins the code's organisation. */
@RunWith(RobolectricTestRunner.class)
public class MipcaCaptureV2ActivityTest {

    private AppHost host;
    private MainActivity main;

    /**
     * The home screen's checkPermission path is what leads to the scanner being started.
     */
    private MipcaCaptureV2Activity openScanner() {
        main.checkPermission();
        return host.runUntil(MipcaCaptureV2Activity.class, 5_000);
    }

    /** The camera sees the code; the scanner's answer to the home screen is delivered as the system does. */
    private Intent scan(String code, Class<?> next) {
        MipcaCaptureV2Activity scanner = openScanner();
        ((ZXingView) scanner.findViewById(R.id.zxingview)).scan(code);
        // With next null no start is expected, and asked stays null.
        Intent asked = next == null ? null : host.runUntilAsked(next.asSubclass(android.app.Activity.class), 10_000);
        // Idles the main looper in a tight loop, without sleeping, for up to 20 s until the
        // scanner finishes; if it never does, the assertion below fails with the code as its
        // message.
        for (long end = System.currentTimeMillis() + 20_000; !scanner.isFinishing() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(code, scanner.isFinishing());
        // Hands the scanner's result code and intent to main as the answer to its request, then
        // idles so that anything main posts in response, such as a failure dialog, is shown.
        shadowOf(main).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return asked;
    }

    private String scanFails(String code) {
        // The previous dialog is kept so the check proves a new dialog was opened by this scan,
        // not one left over from an earlier scan.
        Dialog before = ShadowDialog.getLatestDialog();
        scan(code, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(code, dialog != before && dialog.isShowing());
        String msg = ((TextView) dialog.findViewById(R.id.tv_qr_scan_msg)).getText().toString();
        dialog.dismiss();
        return msg;
    }

    private void startAsGuest() {
        host = new AppHost();
        host.launch(SplashActivity.class);
        // displayMode 2 is the guest state; the later tests compare against it.
        main = host.runUntil(MainActivity.class, 30_000);
        assertEquals(2, AppSettings.displayMode);
        // The user answers the storage prompt the home screen opens with.
        host.runUntilAsked(MipcaCaptureV2Activity.class, 300);
    }

    @Test
    public void aGuestScanningAnOrganisationsCodeJoinsItAndGetsTheIssue() {
        startAsGuest();
        // The scan button of the bookstore tab asks for the camera, then opens the scanner.
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof cn.com.teldadex.dz.view.fragment.BookstoreFragment) {
                // leftBtn in BookstoreFragment is the scan button; it asks for the camera and then
                // opens the scanner.
                f.requireView().findViewById(R.id.leftBtn).performClick();
            }
        }
        MipcaCaptureV2Activity scanner = host.runUntil(MipcaCaptureV2Activity.class, 15_000);
        ((ZXingView) scanner.findViewById(R.id.zxingview)).scan("https://reader.example/qr?qrid=Q1001&appInstanceId=8001");
        Intent detail = host.runUntilAsked(DetailActivity.class, 10_000);
        IssueInfo issue = detail.getParcelableExtra("IssueInfo");
        assertEquals("100103", issue.getIssueId());
        assertTrue(detail.getBooleanExtra("isScan", false));
        assertTrue(scanner.isFinishing());
        // Joining the organisation moves displayMode to 0 and stores the instance id, the login
        // flag and the organisation code in secure preferences.
        assertEquals(0, AppSettings.displayMode);
        assertEquals(25958, AppSettings.getInstanceId());
        assertTrue(PreferenceHelper.getSecureBoolean("isLogined", false));
        assertEquals("dzorg", PreferenceHelper.getSecureString("userOrgCode", ""));
    }

    @Test
    public void codesOpenTheirIssueAndBadCodesReportBackToTheHomeScreen() {
        startAsGuest();
        // id + newest (resource) + type: the resource's newest issue; app instance 0 names no organisation.
        IssueInfo newest = scan("https://reader.example/qr?id=0&newest=3001&type=3", DetailActivity.class).getParcelableExtra("IssueInfo");
        assertEquals("300101", newest.getIssueId());
        assertEquals(2, AppSettings.displayMode);

        // The four failures are a string with no query, an id and type without newest, an unknown
        // qrid, and a known qrid with type 8, and all four give the same dialog text.
        assertEquals("扫描二维码失败！", scanFails("no query"));
        assertEquals("扫描二维码失败！", scanFails("https://reader.example/qr?id=8001&type=3"));
        assertEquals("扫描二维码失败！", scanFails("https://reader.example/qr?qrid=Q9999&appInstanceId=8001"));
        assertEquals("扫描二维码失败！", scanFails("https://reader.example/qr?qrid=Q1001&type=8"));

        // A shared skt key: refused unless the app holds it, refused to a guest when it needs login.
        String open = shareKey(0);
        String needsLogin = shareKey(1);
        // This key has not been stored in secure preferences yet, so it is refused.
        assertEquals("二维码失效了哦!", scanFails("https://reader.example/share?skt=" + open));
        // A key counts as held once a secure string is stored under its name; the value is
        // irrelevant. "bogus" is held in this way but is not a real key, so validating it fails
        // with an error-prefixed message.
        PreferenceHelper.putSecureString(open, "");
        PreferenceHelper.putSecureString(needsLogin, "");
        PreferenceHelper.putSecureString("bogus", "");
        assertEquals("请先登录后扫码!", scanFails("https://reader.example/share?skt=" + needsLogin));
        // A key refused because login is needed stays stored; only the accepted key below is
        // consumed.
        assertTrue(AppSettings.hasStoredKey(needsLogin));
        assertTrue(scanFails("https://reader.example/share?skt=bogus").startsWith("二维码识别异常:"));
        IssueInfo shared = scan("https://reader.example/share?skt=" + open, DetailActivity.class).getParcelableExtra("IssueInfo");
        assertEquals("100103", shared.getIssueId());
        assertFalse("a key is used once", AppSettings.hasStoredKey(open));
    }

    /** The share key of the magazine resource 1001, as the share board gets it from the validation service. */
    private static String shareKey(int needLogin) {
        // A one-element array lets the anonymous callback hand its result back to this method.
        final String[] url = new String[1];
        // Resource 1001 and issue 100103 are requested, matching the issue the shared-key scan is
        // expected to open; needLogin is passed through unchanged.
        ResValidateApi.requestEncryptResource("0", null, 1001, 100103, 1, 1, needLogin, new IDataBack<ResEncryptResultModel>() {
            @Override
            public void onBack(ResEncryptResultModel model) {
                url[0] = model.getWkUrl();
            }

            @Override
            public void error(String msg) {
            }
        });
        // onBack must have run by the time the looper is idle, since url[0] is read straight
        // after.
        shadowOf(Looper.getMainLooper()).idle();
        // Keeps everything after "skt=": for ".../share?skt=abc", indexOf finds the "s" of "skt=",
        // adding 4 skips the four characters, and "abc" is returned.
        return url[0].substring(url[0].indexOf("skt=") + 4);
    }
}
