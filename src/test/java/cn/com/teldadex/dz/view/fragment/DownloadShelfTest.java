/*
 * Three Robolectric scenarios for downloading from the magazine reader. The first starts a
 * download from the reader's top bar and waits for full progress. It checks that the issue's list
 * file names one non-empty file per counted page, then finds the finished issue on the download
 * shelf, whose tap opens DetailActivity with isFromDownload set. The second sends a lost-wifi
 * broadcast right after starting and expects progress to stop below 100 and stay there. The third
 * expects a guest to be sent to login, and a signed-in user whose download right is 0 to get a
 * dialog and no download record.
 */
package cn.com.teldadex.dz.view.fragment;

import static cn.com.teldadex.dz.view.fragment.CollectionShelfTest.child;
import static cn.com.teldadex.dz.view.fragment.CollectionShelfTest.text;
import static cn.com.teldadex.dz.view.fragment.CollectionShelfTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.com.teldadex.dz.Accounts;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;

import cn.com.teldadex.dz.AppHost;
import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.ShelfSession;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.view.activity.DetailActivity;
import cn.com.teldadex.dz.view.activity.MagazineReadActivity;
import cn.com.teldadex.dz.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Jobs 26 and 27: download an issue from the reader, see it in "我的下载" and open it from there. */
@RunWith(RobolectricTestRunner.class)
public class DownloadShelfTest {

    @Test
    public void readerDownloadsPagesAndTheDownloadShelfOpensTheFinishedIssue() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = ShelfSession.loginWhileCurrent(host, Accounts.register("123456", "dzguest"), 9000);
        assertNotNull(main);
        IssueInfo issue = ShelfSession.issue(1, "1001");

        Bundle bundle = new Bundle();
        bundle.putParcelable("issueInfo", issue);
        MagazineReadActivity reader = (MagazineReadActivity) host.start(
                new Intent(RuntimeEnvironment.getApplication(), MagazineReadActivity.class).putExtras(bundle));
        reader.findViewById(R.id.downloadTopBarIv).performClick();
        // The toast confirms the download was queued; startsWith accepts whatever text follows
        // that prefix.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("已添加到下载中"));
        waitFor(() -> ShelfSession.progress("downloadsingleperson", issue.getIssueId()) == 100, host);
        // The list file under the storage directory's .bookandz/file folder is named after the
        // issue id and holds one path per line; its line count must equal issue.getCount() and
        // every listed file must be non-empty.
        File list = new File(AppEnvironment.getStorageDir() + "/.bookandz/file/" + issue.getIssueId() + ".txt");
        assertEquals(issue.getCount(), Files.readAllLines(list.toPath()).size());
        for (String page : Files.readAllLines(list.toPath())) {
            assertTrue(page, new File(page).length() > 0);
        }
        reader.finish();

        main.mTabLayout.getTabAt(0).select();
        BookshelfFragment shelf = child(main.getSupportFragmentManager(), BookshelfFragment.class);
        ((android.view.ViewGroup) shelf.tabLayout.getChildAt(0)).getChildAt(2).performClick();
        DownloadFragment downloads = child(shelf.getChildFragmentManager(), DownloadFragment.class);
        // The reload is forced so the list picks up the download that finished while the reader
        // was open.
        downloads.onReloadRequested();
        RecyclerView grid = downloads.requireView().findViewById(R.id.base_shelf_recyclerview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1, host);
        // Laid out like the grid in CollectionShelfTest, so cell views exist for text and
        // getChildAt.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        String shown = text(grid);
        assertTrue(shown, shown.contains(issue.getResourceName()) && shown.contains("下载完成"));

        // Tapping the finished cell's card must start DetailActivity with isFromDownload true.
        grid.getChildAt(0).findViewById(R.id.item_download_cardview).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getExtras().getBoolean("isFromDownload"));
    }

    /** Job 45: the home screen's network receiver pauses a running download when the connection drops. */
    @Test
    public void lostConnectionPausesTheRunningDownload() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = ShelfSession.loginWhileCurrent(host, Accounts.register("123456", "dzguest"), 9000);
        IssueInfo issue = ShelfSession.issue(1, "1001", 2);
        MagazineReadActivity reader = openReader(host, issue);
        reader.findViewById(R.id.downloadTopBarIv).performClick();
        NetworkInfo lost = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        // The broadcast carries a DISCONNECTED wifi NetworkInfo in EXTRA_NETWORK_INFO and is sent
        // through the home activity, whose receiver is the one under test.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, lost));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppSettings.isSyncing);
        // Three seconds of real time let the download threads react; paused >= 0 rules out -1, the
        // value the last test expects when no download record exists.
        Thread.sleep(3_000);
        shadowOf(Looper.getMainLooper()).idle();
        int paused = ShelfSession.progress("downloadsingleperson", issue.getIssueId());
        assertTrue("progress " + paused, paused >= 0 && paused < 100);
        // A further second with no change shows that the download is paused rather than merely
        // slow.
        Thread.sleep(1_000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(paused, ShelfSession.progress("downloadsingleperson", issue.getIssueId()));
    }

    /** Job 26's checks: a guest is sent to log in, and a unit without download right gets the notice, no download. */
    @Test
    public void downloadIsRefusedToAGuestAndWithoutDownloadRight() throws Exception {
        AppHost host = new AppHost();
        IssueInfo issue = ShelfSession.issue(1, "1002");
        // Sets displayMode to 2, the value MineFragmentTest checks after log out, so the first tap
        // below comes from a guest session.
        AppSettings.displayMode = 2;
        openReader(host, issue).findViewById(R.id.downloadTopBarIv).performClick();
        assertNotNull(host.runUntil(cn.com.teldadex.dz.view.activity.LoginActivity.class, 15_000));

        // After sign-in, this account's download right is 0; the second tap must show a dialog and
        // leave progress at -1, meaning no download record was made.
        Accounts.signInFresh(host, "123456");
        assertEquals(0, AppSettings.getDownloadRight());
        openReader(host, issue).findViewById(R.id.downloadTopBarIv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(-1, ShelfSession.progress("downloadsingleperson", issue.getIssueId()));
    }

    /**
     * Starts the reader with the issue under "issueInfo", the key the reader is given throughout
     * these tests, and returns the started activity.
     */
    private static MagazineReadActivity openReader(AppHost host, IssueInfo issue) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("issueInfo", issue);
        return (MagazineReadActivity) host.start(
                new Intent(RuntimeEnvironment.getApplication(), MagazineReadActivity.class).putExtras(bundle));
    }
}
