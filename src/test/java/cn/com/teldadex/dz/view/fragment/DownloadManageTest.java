/*
 * Covers the download shelf's management flow for a registered user. An audio issue is downloaded
 * from its detail page. A magazine download is started from the reader and cut short by a
 * connectivity broadcast, and the download tab must then list both items with the stopped one's
 * exact percentage. Taps on the stopped cell cycle its state, checked through the status icon's
 * drawable and the settled progress, until it finishes. A tap on the audio cell opens its detail
 * page, and an edit-mode delete must clear both download rows, the grid and the audio file.
 * Helpers find cells by their text after a phone-sized layout and wait for ShelfSession's recorded
 * progress.
 */
package cn.com.teldadex.dz.view.fragment;

import static cn.com.teldadex.dz.view.fragment.CollectionShelfTest.child;
import static cn.com.teldadex.dz.view.fragment.CollectionShelfTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.teldadex.dz.Accounts;
import cn.com.teldadex.dz.AppHost;
import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.ShelfSession;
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

import java.io.File;
import java.time.Duration;

/** Job 27: "我的下载" on the shelf lists downloads with their progress, pauses, resumes, opens and deletes them. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManageTest {

    @Test
    public void theDownloadShelfPausesResumesOpensAndDeletes() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = ShelfSession.loginWhileCurrent(host, Accounts.register("123456", "dzguest"), 9000);
        assertNotNull(main);

        IssueInfo audio = ShelfSession.issue(5, "5001");
        // Opens the audio issue's detail page with isFromDownload set, as the download shelf
        // itself does later, and waits for its catalog to list three entries before the download
        // control is tapped.
        DetailActivity detail = (DetailActivity) host.start(open(DetailActivity.class, "IssueInfo", audio)
                .putExtra("isFromDownload", true));
        ListView episodes = detail.findViewById(R.id.catalogLv);
        assertTrue(until(() -> episodes.getAdapter() != null && episodes.getAdapter().getCount() == 3));
        detail.findViewById(R.id.downloadLy).performClick();
        // The audio's download is tracked by resource id, unlike the magazine's below, which is
        // keyed by issue id; it must reach 100 before the page closes.
        assertTrue(until(() -> ShelfSession.progress("downloadsingleperson", audio.getResourceId()) == 100));
        host.close(detail);

        main.mTabLayout.getTabAt(0).select();
        BookshelfFragment shelf = child(main.getSupportFragmentManager(), BookshelfFragment.class);
        ((ViewGroup) shelf.tabLayout.getChildAt(0)).getChildAt(2).performClick();
        // The click on the tab strip's third child above shows DownloadFragment, which child then
        // finds; one cell, the finished audio, is expected at first.
        DownloadFragment downloads = child(shelf.getChildFragmentManager(), DownloadFragment.class);
        RecyclerView grid = downloads.requireView().findViewById(R.id.base_shelf_recyclerview);
        assertTrue(until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1));

        IssueInfo issue = ShelfSession.issue(1, "1001", 2);
        MagazineReadActivity reader = (MagazineReadActivity) host.start(open(MagazineReadActivity.class, "issueInfo", issue));
        reader.findViewById(R.id.downloadTopBarIv).performClick();
        // Sent right after the reader's download tap, this DISCONNECTED wifi broadcast stops the
        // magazine download before it completes; settled then waits until its progress holds
        // still.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.DISCONNECTED)));
        host.close(reader);
        int stopped = settled(issue.getIssueId());
        downloads.onReloadRequested(); // as when the home screen shows again
        assertTrue(until(() -> grid.getAdapter().getItemCount() == 2));
        View cell = row(grid, issue.getResourceName());
        // The stopped cell must show the in-progress label with the exact settled percentage,
        // which must be below 100; for example, a download stopped at 50 must read "下载中 50%".
        assertTrue(text(cell), stopped < 100 && text(cell).contains("下载中 " + stopped + "%"));

        // The connection is back: a tap marks the stopped download paused, the next starts it again and a third pauses it.
        String name = issue.getResourceName();
        tap(grid, name);
        // row lays the grid out again on every call, so each tap and icon check acts on the cell
        // currently showing this name; icon reports the drawable resource the status image was
        // created from.
        assertEquals(R.drawable.ic_download_pause, icon(grid, name));
        tap(grid, name);
        assertEquals(R.drawable.ic_download_start, icon(grid, name));
        tap(grid, name);
        // After the third tap the download is paused again and must settle below 100; the fourth
        // tap resumes it until the cell reads "下载完成" and the recorded progress is 100.
        int paused = settled(issue.getIssueId());
        assertTrue("progress " + paused, paused < 100);
        tap(grid, name);
        assertTrue(until(() -> text(row(grid, issue.getResourceName())).contains("下载完成")));
        assertEquals(100, ShelfSession.progress("downloadsingleperson", issue.getIssueId()));

        // Tapping a finished download opens its detail page, and the intent must carry
        // isFromDownload as true.
        tap(grid, audio.getResourceName());
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getExtras().getBoolean("isFromDownload"));

        // The path is built from an issue made with the same first two arguments as audio; the
        // file must exist now so the last assertion shows that the delete removed it.
        File mp3 = new File(AppSettings.getAudioFilePath(ShelfSession.issue(5, "5001", 0)));
        assertTrue(mp3.isFile());
        // Edit, select, delete; the idle lets the confirmation dialog be created before
        // getLatestDialog reads it.
        shelf.editView.performClick();
        shelf.selectView.performClick();
        shelf.requireView().findViewById(R.id.base_shelf_operator_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        // Both download rows must go: the magazine's is keyed by issue id and the audio's by
        // resource id.
        assertTrue(until(() -> ShelfSession.rows("downloadsingleperson", issue.getIssueId()) == 0
                && ShelfSession.rows("downloadsingleperson", audio.getResourceId()) == 0));
        // A further second of looper time lets the grid and the empty view update after the rows
        // are removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, downloads.emptyView.getVisibility());
        assertFalse(mp3.exists());
    }

    /** Runs the app until the issue's recorded progress stays the same for a while; returns it. */
    private static int settled(String issueId) {
        // Takes a reading, waits out Accounts.until's 1,000 ms with a condition that never holds,
        // and reads again, stopping at the first pair of equal readings. For example, readings of
        // 40, 55, 55 return 55 after two waits.
        int last;
        int now = ShelfSession.progress("downloadsingleperson", issueId);
        do {
            last = now;
            Accounts.until(() -> false, 1_000);
            now = ShelfSession.progress("downloadsingleperson", issueId);
        } while (now != last);
        return now;
    }

    /**
     * Builds an explicit intent for screen carrying issue as a parcelable under key; the detail
     * page is given "IssueInfo" and the reader "issueInfo", and Bundle keys are case-sensitive.
     */
    private static Intent open(Class<?> screen, String key, IssueInfo issue) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(key, issue);
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(bundle);
    }

    /** The grid's cell that shows this name, laid out as on a phone screen. */
    private static View row(RecyclerView grid, String name) {
        // Exact 1080 by 1920 specs make the RecyclerView create the cells that fit a phone screen;
        // a cell outside that area is not a child and produces the not-listed error.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (text(grid.getChildAt(i)).contains(name)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not listed: " + text(grid));
    }

    /**
     * Clicks the card of the named cell, the control that pauses, resumes or opens the download in
     * the flow above.
     */
    private static void tap(RecyclerView grid, String name) {
        row(grid, name).findViewById(R.id.item_download_cardview).performClick();
    }

    /** The drawable the cell's status icon shows. */
    private static int icon(RecyclerView grid, String name) {
        ImageView icon = row(grid, name).findViewById(R.id.item_download_progress_downloadStatus);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /**
     * The 30-second wait used for every condition here; callers assert its result, so a timeout
     * fails the test.
     */
    private static boolean until(java.util.function.BooleanSupplier condition) {
        return Accounts.until(condition, 30_000);
    }
}
