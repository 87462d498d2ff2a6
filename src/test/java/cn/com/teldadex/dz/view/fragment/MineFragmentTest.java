/*
 * Exercises each entry of the Mine tab through the running app. The entries are log out (with and
 * without a remembered password), the version check with its install-permission prompt, signature
 * check and installer hand-off, feedback validation and the about page, clearing the cache and
 * then all downloads, the landscape reader switch, the share QR popup and the double back press.
 * Each test gets its own AppHost, and the @Before method reopens PreferenceHelper's static stores
 * against the test's application. Small helpers read a view's text, click by id, start the app as
 * a guest, wait for a dialog holding a given view, and write zero-filled files of an exact size.
 */
package cn.com.teldadex.dz.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.com.teldadex.dz.Accounts;
import cn.com.teldadex.dz.AppHost;
import cn.com.teldadex.dz.R;
import cn.com.teldadex.app.utils.PreferenceHelper;
import cn.com.teldadex.dz.config.AppConstants;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.presenter.api.ApiPaths;
import cn.com.teldadex.dz.presenter.api.ImageUrls;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;
import cn.com.teldadex.dz.view.activity.AboutActivity;
import cn.com.teldadex.dz.view.activity.DetailActivity;
import cn.com.teldadex.dz.view.activity.LoginActivity;
import cn.com.teldadex.dz.view.activity.MagazineReadActivity;
import cn.com.teldadex.dz.view.activity.MagazineReadLActivity;
import cn.com.teldadex.dz.view.activity.MainActivity;
import cn.com.teldadex.dz.view.activity.SplashActivity;
import cn.com.teldadex.dz.view.activity.SuggestActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipFile;

/** Jobs 37 to 44: the entries of the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /**
     * A new AppHost for every test, since JUnit creates a fresh test-class instance for each test
     * method.
     */
    private final AppHost host = new AppHost();

    /** A new process: the preference stores the app keeps in statics are opened afresh, as AppHost.launch does. */
    @Before
    public void freshPreferences() {
        ReflectionHelpers.setStaticField(PreferenceHelper.class, "defaultPrefs", null);
        ReflectionHelpers.setStaticField(PreferenceHelper.class, "recordPrefs", null);
        PreferenceHelper.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads a TextView's text inside the Mine fragment's view; a ClassCastException means the id
     * is not a TextView.
     */
    private static String text(MineFragment mine, int id) {
        return ((TextView) mine.requireView().findViewById(id)).getText().toString();
    }

    private static void click(MineFragment mine, int id) {
        mine.requireView().findViewById(id).performClick();
    }

    /** The app started from the launcher as a guest, on its Mine tab. */
    private MainActivity guestHome() {
        // Launches from SplashActivity without signing in and waits up to 30 seconds for
        // MainActivity, so the session is a guest's.
        host.launch(SplashActivity.class);
        MainActivity main = host.runUntil(MainActivity.class, 30_000);
        assertNotNull(main);
        return main;
    }

    /** Waits for the latest dialog to show one holding this view. */
    private static Dialog shownDialog(int id) {
        // Requires isShowing and the view together, so an older dialog that is still showing only
        // counts if it holds id; the wait's result is not checked here, so callers rely on the
        // returned dialog.
        Accounts.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null, 30_000);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Creates the parent folders and writes the given number of zero bytes, so sizes in the cache
     * test are exact; write(big, 250_000) yields a 250,000-byte file.
     */
    private static void write(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[bytes]);
    }

    /** Job 37: log out of a personal session. */
    @Test
    public void logoutEndsTheSessionAndOpensTheGuestHome() {
        // The token is kept and issueCache seeded so the log out can be shown to empty the cache
        // and end this token on the server.
        MainActivity main = Accounts.signInFresh(host, "pw1234");
        String token = AppSettings.cachedToken;
        AppSettings.issueCache.put(1, new cn.com.teldadex.dz.model.IssueInfo());

        // The loginTv entry logs out: a new MainActivity replaces the old one, which finishes.
        click(Accounts.mineTab(main), R.id.loginTv);
        MainActivity guest = host.runUntil(MainActivity.class, 30_000);
        assertNotSame(main, guest);
        assertTrue(main.isFinishing());
        // The expected guest state after log out; the stored password is cleared here because
        // isCheckBox was not set, unlike in the next test.
        assertEquals(2, AppSettings.displayMode);
        assertEquals(25957, AppSettings.getInstanceId());
        assertEquals(0, AppSettings.issueCache.size());
        assertFalse(PreferenceHelper.getSecureBoolean("isLogined", true));
        assertEquals("", PreferenceHelper.getSecureString("userkey", ""));
        assertEquals("", PreferenceHelper.getSecureString("userPassword", ""));
        assertEquals("请点击登录", text(Accounts.mineTab(guest), R.id.phoneNumTv));
        // the server ended the session
        assertTrue(Accounts.until(() -> Accounts.call("GET", "uc/messageList?productId=15&token=" + token).contains("4001"), 10_000));

        // the guest's profile row leads to the login screen, which asks for the password again
        click(Accounts.mineTab(guest), R.id.myprofileIv);
        LoginActivity login = host.runUntil(LoginActivity.class, 10_000);
        assertNotNull(login);
        // An empty password field shows that nothing was carried over from the ended session.
        assertEquals("", ((EditText) login.findViewById(R.id.met_loginv2_person_pwd)).getText().toString());
    }

    /** Job 37: a remembered password survives the log out. */
    @Test
    public void logoutKeepsARememberedPassword() {
        // Setting isCheckBox before sign-in marks the password as remembered, so after log out
        // userPassword must still be pw5678.
        PreferenceHelper.putSecureBoolean("isCheckBox", true);
        MainActivity main = Accounts.signInFresh(host, "pw5678");
        click(Accounts.mineTab(main), R.id.loginTv);
        assertNotNull(host.runUntil(MainActivity.class, 30_000));
        assertEquals("pw5678", PreferenceHelper.getSecureString("userPassword", ""));
    }

    /** Job 38: a newer version is offered, downloaded and handed to the system installer. */
    @Test
    public void newerVersionIsDownloadedAndOpensTheInstaller() throws Exception {
        MineFragment mine = Accounts.mineTab(guestHome());
        // Waits for the label naming the installed version, which differs from the up-to-date
        // label checked in latestVersionIsReported.
        assertTrue(Accounts.until(() -> text(mine, R.id.setting_version_tick).equals("当前版本是V1.0.0"), 30_000));

        // the user has not allowed installs from this app yet: asked, and "取消" ends it
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // While install requests are refused, the version entry asks first; button2 is the
        // negative button, and clicking it must dismiss the dialog.
        shadowOf(pm).setCanRequestPackageInstalls(false);
        click(mine, R.id.checkVersionLy);
        AlertDialog ask = (AlertDialog) shownDialog(android.R.id.button2);
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());

        shadowOf(pm).setCanRequestPackageInstalls(true);
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The installed package's signature is set here so the downloaded archive's signer can be
        // compared with it in each round.
        Signature key = new Signature("0a0b0c0d");
        shadowOf(pm).getInternalMutablePackageInfo(pkg).signatures = new Signature[]{key};
        // Where the test expects the update to be saved: the external downloads folder, named from
        // APP_PREFIX and the version code.
        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                AppConstants.APP_PREFIX + AppEnvironment.getVersionCode() + ".apk");
        // The host's package parser reads the archive: first signed by someone else, then like the app.
        for (Signature signer : new Signature[]{new Signature("0e0f"), key}) {
            PackageInfo archive = new PackageInfo();
            archive.packageName = pkg;
            archive.signatures = new Signature[]{signer};
            shadowOf(pm).setPackageArchiveInfo(apk.getPath(), archive);

            // Dialogs are reset each round so shownDialog waits for this round's offer instead of
            // finding the previous round's.
            ShadowDialog.reset();
            click(mine, R.id.checkVersionLy);
            Dialog offer = shownDialog(R.id.tv_dialog_title);
            assertEquals("发现新版本", ((TextView) offer.findViewById(R.id.tv_dialog_title)).getText().toString());
            assertTrue(((TextView) offer.findViewById(R.id.tv_dialog_content)).getText().toString().contains("修复若干问题"));
            offer.findViewById(R.id.btn_dialog_confirm).performClick();
            Dialog download = ShadowDialog.getLatestDialog();
            ProgressBar bar = download.findViewById(R.id.item_dialog_download_progress_pb);
            TextView sizes = download.findViewById(R.id.item_dialog_download_progress_text);
            // The download dialog closes when done; its bar must read 100 and the size text must
            // show two-decimal megabytes, for example 1.23MB/1.23MB.
            assertTrue(Accounts.until(() -> !download.isShowing(), 30_000));
            assertEquals(100, bar.getProgress());
            assertTrue(sizes.getText().toString().matches("\\d+\\.\\d\\dMB/\\d+\\.\\d\\dMB"));
            // Compared by identity: only the second round's signer is key, so the first round must
            // leave no file and no installer.
            if (signer != key) {
                // not signed like the app: removed, no installer
                assertFalse(apk.exists());
                assertNull(installer());
            }
        }
        // After the matching round, an ACTION_VIEW intent with the apk MIME type must be found,
        // using the app's provider authority and granting read permission.
        Intent install = installer();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("cn.com.teldadex.dz.myprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        byte[] viaProvider;
        // Reading through the content URI must give as many bytes as the file, and the archive's
        // manifest must carry versionCode 2, the version being offered.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(install.getData())) {
            viaProvider = in.readAllBytes();
        }
        assertEquals(apk.length(), viaProvider.length);
        try (ZipFile zip = new ZipFile(apk)) {
            String manifest = new String(zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(manifest.contains("android:versionCode=\"2\""));
        }
    }

    /** The system installer the app asked for, if any (other screens it asked for are passed over). */
    private static Intent installer() {
        // Drains the started-activity queue and returns the first intent with the apk MIME type;
        // other intents are consumed along the way, so a later call sees only later starts, and an
        // empty queue gives null.
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if ("application/vnd.android.package-archive".equals(next.getType())) {
                return next;
            }
        }
        return null;
    }

    /** Job 38: the installed version is the latest. */
    @Test
    public void latestVersionIsReported() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Setting the installed versionCode to 2, the version the offered apk carries, makes the
        // check report the latest version instead of offering an update.
        shadowOf(pm).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 2;
        MineFragment mine = Accounts.mineTab(guestHome());
        assertTrue(Accounts.until(() -> text(mine, R.id.setting_version_tick).equals("当前已是最新版本V1.0.0"), 30_000));
        click(mine, R.id.checkVersionLy);
        assertTrue(Accounts.toast("当前已是最新版本", 30_000));
    }

    /** Jobs 39 and 40: feedback is checked and sent; the about page loads. */
    @Test
    public void feedbackIsCheckedAndSentAndAboutLoads() {
        MainActivity main = Accounts.signInFresh(host, "pw1234");
        click(Accounts.mineTab(main), R.id.feedbackLy);
        SuggestActivity suggest = host.runUntil(SuggestActivity.class, 10_000);
        assertNotNull(suggest);
        // Each send checks one rule: blank content, a seven-digit phone number, an email without
        // @, and finally a valid form.
        assertEquals("不能提交空内容", send(suggest, " ", "13900000000", "a@mail.example"));
        assertEquals("手机号码错误", send(suggest, "字太小", "1390000", "a@mail.example"));
        assertEquals("邮箱地址错误", send(suggest, "字太小", "13900000000", "mail.example"));
        assertEquals("提交成功，感谢您的反馈", send(suggest, "字太小", "13900000000", "a@mail.example"));
        // The page must be finishing within 1.1 seconds of looper time after a successful send.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_100));
        assertTrue(suggest.isFinishing());
        // The device named in feedback is this one: two phones give two machine codes.
        android.provider.Settings.Secure.putString(suggest.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // machineCode is read under two different ANDROID_ID values and the two results must
        // differ, so it is derived from the device id.
        Object machine = AppSettings.buildDeviceJsonWithApiVersion(suggest).opt("machineCode");
        android.provider.Settings.Secure.putString(suggest.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "3f1a2b4c5d6e7f80");
        assertFalse(machine.equals(AppSettings.buildDeviceJsonWithApiVersion(suggest).opt("machineCode")));

        click(Accounts.mineTab(main), R.id.myself_about_container);
        AboutActivity about = host.runUntil(AboutActivity.class, 10_000);
        assertNotNull(about);
        assertEquals("关于我们", ((TextView) about.findViewById(R.id.toolbarTitleTv)).getText().toString());
        // The WebView's last loaded URL must be the about URL, and fetching that URL must return
        // the page titled "关于我们".
        String url = shadowOf((WebView) about.findViewById(R.id.about_webView)).getLastLoadedUrl();
        assertEquals(ImageUrls.getPartyAboutUrl(), url);
        assertTrue(new String(Accounts.bytes(url), StandardCharsets.UTF_8).contains("<title>关于我们</title>"));
    }

    /** Fills the feedback form, taps send; returns the toast it leads to. */
    private static String send(SuggestActivity suggest, String content, String phone, String email) {
        ((EditText) suggest.findViewById(R.id.feedback_et_content)).setText(content);
        ((EditText) suggest.findViewById(R.id.feedback_et_phone)).setText(phone);
        ((EditText) suggest.findViewById(R.id.feedback_et_email)).setText(email);
        // Toasts are reset before the click so the wait sees only the toast this send raises.
        ShadowToast.reset();
        suggest.findViewById(R.id.sendBtn).performClick();
        Accounts.until(() -> ShadowToast.getTextOfLatestToast() != null, 30_000);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Job 41: the cache and then the downloads are cleared. */
    @Test
    public void cacheAndDownloadsAreCleared() throws Exception {
        MainActivity main = guestHome();
        // Files are placed under the storage root's .bookandz folders, the app cache and the files
        // folder, with sizes chosen so the cache estimate can be checked.
        String root = AppEnvironment.getStorageDir() + "/.bookandz/";
        File ad = new File(root + "ad/" + AppSettings.getInstanceName() + "/page.png");
        File small = new File(root + "image/small.jpg");
        File big = new File(root + "image/big.jpg");
        File epub = new File(root + "file/book.epub");
        File paper = new File(root + "paper/page.jpg");
        File data = new File(main.getCacheDir(), "data/part");
        write(ad, 1000);
        write(small, 150_000);
        write(big, 250_000);
        write(epub, 5000);
        write(paper, 3000);
        File own = new File(main.getFilesDir(), "kept/own.dat");
        write(own, 2000);
        write(data, 600_000);

        MineFragment mine = Accounts.mineTab(main);
        // the cache folder counts once: 600,000 bytes in it, 2,000 in the files folder and 1,000 of ads
        assertTrue(Accounts.until(() -> text(mine, R.id.setting_clear_tick).endsWith("KB")
                && Double.parseDouble(text(mine, R.id.setting_clear_tick).replace("KB", "")) >= 588, 30_000));
        // Read once the estimate reaches 588 KB so the toast below can match it exactly; 603,000
        // bytes divided by 1,024 is 588.87, which is why 588 is the floor.
        String size = text(mine, R.id.setting_clear_tick);

        // The first clear must remove the small image, the epub and the cache data but keep
        // big.jpg and the paper page, and the label must reset to 0.00M.
        click(mine, R.id.clearCacheLy);
        shownDialog(R.id.btn_dialog_confirm).findViewById(R.id.btn_dialog_confirm).performClick();
        assertTrue(Accounts.toast("已清除缓存 " + size, 30_000));
        assertEquals("0.00M", text(mine, R.id.setting_clear_tick));
        assertFalse(small.exists());
        assertFalse(epub.exists());
        assertFalse(data.exists());
        assertTrue(big.exists());
        assertTrue(paper.exists());
        // cleared: a second tap finds nothing to clear
        ShadowDialog.reset();
        click(mine, R.id.clearCacheLy);
        assertNull(ShadowDialog.getLatestDialog());

        // Tapping the size label offers clearing all downloads; confirming must also remove what
        // the first clear kept, the ad page and the files-folder file.
        click(mine, R.id.setting_clear_tick);
        Dialog confirm = shownDialog(R.id.clear_cache_dialog_confirm);
        assertEquals("确定要清除全部下载吗？", ((TextView) confirm.findViewById(R.id.clear_cache_dialog_notice)).getText().toString());
        confirm.findViewById(R.id.clear_cache_dialog_confirm).performClick();
        assertTrue(Accounts.until(() -> !big.exists() && !paper.exists() && !ad.exists() && !own.exists(), 30_000));
    }

    /** Job 42: the landscape switch decides which reader a landscape device opens. */
    @Test
    public void landscapeSwitchPicksTheTwoPageReader() {
        MineFragment mine = Accounts.mineTab(guestHome());
        ImageView switchView = mine.requireView().findViewById(R.id.myself_readerland_switch);
        // The switch starts off; one click turns it on and must show btn_switch_open.
        assertFalse(AppSettings.isReaderLandscape());
        switchView.performClick();
        assertTrue(AppSettings.isReaderLandscape());
        assertEquals(R.drawable.btn_switch_open, shadowOf(switchView.getDrawable()).getCreatedFromResId());

        // With landscape qualifiers, the switch decides between MagazineReadLActivity when on and
        // MagazineReadActivity when off.
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(MagazineReadLActivity.class, readerOpened());
        switchView.performClick();
        assertFalse(AppSettings.isReaderLandscape());
        assertEquals(R.drawable.btn_switch_close, shadowOf(switchView.getDrawable()).getCreatedFromResId());
        assertEquals(MagazineReadActivity.class, readerOpened());
    }

    /** Opens a downloaded magazine's detail page and taps "read"; returns the reader it asks for. */
    private Class<?> readerOpened() {
        Bundle bundle = new Bundle();
        // Fetches issue 1001 synchronously through the API service with blockingFirst, so the
        // bundle holds the server's IssueInfo before the detail page starts.
        bundle.putParcelable("IssueInfo", RetrofitClient.getApiService().getIssueInfo(ApiPaths.RESOURCES_BY_ID_PATH, 1, "1001").blockingFirst().data);
        bundle.putBoolean("isFromDownload", true);
        DetailActivity detail = (DetailActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtras(bundle));
        detail.findViewById(R.id.startReadTv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The next started activity is read before the detail page closes, and its component names
        // the reader class the tap asked for.
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        host.close(detail);
        try {
            // Class.forName turns the component name into a class so callers compare classes; a
            // missing class is rethrown unchecked.
            return Class.forName(asked.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Job 43: the share QR code in a popup over a dimmed window. */
    @Test
    public void shareQrCodePopupDimsTheWindowUntilClosed() {
        MainActivity main = guestHome();
        MineFragment mine = Accounts.mineTab(main);
        // The popup must show with the window alpha at 0.3, and alpha must return to 1.0 once the
        // close button is clicked.
        click(mine, R.id.qrcodeShareLy);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(0.3f, main.getWindow().getAttributes().alpha, 0.001f);
        popup.getContentView().findViewById(R.id.my_qrcode_close).performClick();
        assertFalse(popup.isShowing());
        assertEquals(1.0f, main.getWindow().getAttributes().alpha, 0.001f);
    }

    /** Job 44: back twice within two seconds sends the app to the background. */
    @Test
    public void backTwiceWithinTwoSecondsMovesTheAppToTheBackground() throws Exception {
        MainActivity main = guestHome();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the exit toast.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // the timer resets the first press after two seconds
        Thread.sleep(3_000);
        // After the wait, this press counts as a first press again and must not move the task; the
        // press right after it does, and the activity must not be finishing.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(shadowOf(main).isTaskMovedToBack());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }
}
