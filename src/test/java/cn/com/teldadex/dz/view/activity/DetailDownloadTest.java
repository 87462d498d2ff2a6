/*
 * Tests downloads started from an issue's detail page. The first test signs in and downloads an
 * EPUB book (type 3), a newspaper (type 2) and an audio programme (type 5). Each waits for its
 * progress in downloadsingleperson and checks the files on disk, then the shelf's "我的下载" tab must
 * list three finished rows. The second test checks the guards: a guest is sent to login, a
 * disconnected network shows a toast, and a user without download right gets a notice dialog and
 * no table row. open waits for the catalogue to load before any download tap, openAndDownload also
 * expects the ADDED toast, and until bounds each wait at 30 seconds.
 */
package cn.com.teldadex.dz.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.teldadex.app.utils.CacheManager;
import cn.com.teldadex.dz.Accounts;
import cn.com.teldadex.dz.AppHost;
import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.ShelfSession;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.model.db.MagookDBHelper;
import cn.com.teldadex.dz.view.fragment.BookshelfFragment;
import cn.com.teldadex.dz.view.fragment.DownloadFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Job 26: downloads started from an issue's detail page (opened as "我的下载" opens it). */
@RunWith(RobolectricTestRunner.class)
public class DetailDownloadTest {

    /**
     * ADDED is the toast expected right after the download tap; DONE is the toast expected once a
     * download finishes. Both must match exactly, including the embedded line break.
     */
    private static final String ADDED = "已添加到下载中，您可以\n在“书架-我的下载”中查看";
    private static final String DONE = "该资源已下载，您可以\n在“书架-我的下载”中查看";

    /** An EPUB book, a newspaper issue and an audio programme each land on disk and in the download table. */
    @Test
    public void theDetailPageDownloadsAnEpubANewspaperAndAnAudioProgramme() throws Exception {
        AppHost host = new AppHost();
        // loginWhileCurrent signs in the newly registered account; the returned MainActivity is
        // used at the end to open the shelf.
        MainActivity main = ShelfSession.loginWhileCurrent(host, Accounts.register("123456", "dzguest"), 9000);
        assertNotNull(main);

        IssueInfo book = ShelfSession.issue(3, "3001");
        DetailActivity detail = openAndDownload(host, book);
        // The book's progress is looked up by issue id and must reach exactly 100.
        assertTrue(until(() -> ShelfSession.progress("downloadsingleperson", book.getIssueId()) == 100));
        assertTrue(Accounts.toast(DONE, 15_000));
        byte[] epub = Files.readAllBytes(new File(AppSettings.getEpubFilePath(book)).toPath());
        // An EPUB is a ZIP container, and ZIP files begin with the bytes "PK"; a file of more than
        // 1 KB starting that way is taken as a real book.
        assertTrue(epub.length > 1024 && epub[0] == 'P' && epub[1] == 'K');
        host.close(detail);

        IssueInfo paper = ShelfSession.issue(2, "2001");
        detail = openAndDownload(host, paper);
        // The newspaper's progress is only required to reach at least 100.
        assertTrue(until(() -> ShelfSession.progress("downloadsingleperson", paper.getIssueId()) >= 100));
        // Newspaper articles are checked in the cache directory under the app's storage dir, not
        // in a single file.
        CacheManager articles = CacheManager.forDirectory(new File(AppEnvironment.getStorageDir() + "/.bookandz/paper"));
        // The key is the issue id plus "01_aritclecontent", spelled as the cache uses it.
        // String.valueOf turns a missing entry into "null", so the wait keeps polling instead of
        // throwing.
        assertTrue(until(() -> String.valueOf(articles.getString(paper.getIssueId() + "01_aritclecontent")).contains("全市读书月活动启动")));
        host.close(detail);

        IssueInfo audio = ShelfSession.issue(5, "5001");
        detail = openAndDownload(host, audio);
        // Audio progress is looked up by the resource id, not the issue id as for the book and the
        // newspaper.
        assertTrue(until(() -> ShelfSession.progress("downloadsingleperson", audio.getResourceId()) == 100));
        for (int i = 0; i < 3; i++) {
            // Items 0, 1 and 2 of the programme must each have left a non-empty audio file.
            assertTrue(new File(AppSettings.getAudioFilePath(ShelfSession.issue(5, "5001", i))).length() > 0);
        }
        host.close(detail);

        // "我的下载" on the shelf shows the three finished.
        main.mTabLayout.getTabAt(0).select();
        // The condition is never true, so this is a fixed 200 ms run that lets the shelf tab show
        // its fragment.
        Accounts.until(() -> false, 200);
        Fragment shelf = only(main.getSupportFragmentManager(), BookshelfFragment.class);
        ((ViewGroup) ((ViewGroup) shelf.requireView().findViewById(R.id.bookshelf_pager_tabs)).getChildAt(0)).getChildAt(2).performClick();
        RecyclerView grid = only(shelf.getChildFragmentManager(), DownloadFragment.class).requireView().findViewById(R.id.base_shelf_recyclerview);
        // The grid fills asynchronously; the wait ends once it holds exactly three items.
        assertTrue(until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3));
        // Laying out the grid at 1080 by 1920 makes it create the three row views read below.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        for (int i = 0; i < 3; i++) {
            assertEquals("下载完成", ((TextView) grid.getChildAt(i).findViewById(R.id.item_download_progress)).getText().toString());
        }
    }

    /** The checks before a download: a guest logs in, no connection, and a unit without download right. */
    @Test
    public void aGuestLogsInAndNoConnectionOrNoDownloadRightStartsNothing() throws Exception {
        AppHost host = DetailActivityTest.home();
        IssueInfo audio = ShelfSession.issue(5, "5001");
        DetailActivity detail = (DetailActivity) host.start(DetailActivityTest.fromDownload(audio));
        detail.findViewById(R.id.downloadLy).performClick();
        // A guest's tap on download opens login instead of starting anything.
        assertNotNull(host.runUntil(LoginActivity.class, 15_000));
        host.close(detail);

        Accounts.signInFresh(host, "123456");
        // A freshly signed-in account is expected to have download right 0, which the dialog below
        // shows.
        assertEquals(0, AppSettings.getDownloadRight());
        detail = open(host, audio);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current active network and the Wi-Fi info are saved so they can be put back after
        // the offline check.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A disconnected Wi-Fi info is made the active network, so the next tap sees no
        // connection.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        detail.findViewById(R.id.downloadLy).performClick();
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
        // The saved infos are put back, ending with the network that was active before, so the
        // next tap passes the connection check.
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        shadowOf(connectivity).setActiveNetworkInfo(online);

        detail.findViewById(R.id.downloadLy).performClick();
        android.app.Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        // The notice shows the right value in parentheses and the organisation phone from
        // AppSettings.
        assertEquals("下载权限不足（0），请联系 " + AppSettings.getOrgPhone(),
                ((TextView) notice.findViewById(R.id.dialog_notice_message)).getText().toString());
        // A fixed one-second run gives any asynchronous insert time to land before the table is
        // counted.
        Accounts.until(() -> false, 1_000);
        // The audio is counted by its resource id, as its progress was looked up in the first
        // test.
        assertEquals(0, rowsOfUser(audio.getResourceId()));
        host.close(detail);
    }

    private static <T extends Fragment> T only(FragmentManager fragments, Class<T> type) {
        // Returns the first fragment of the given type the manager holds, or fails naming the
        // type.
        for (Fragment fragment : fragments.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static DetailActivity open(AppHost host, IssueInfo issue) {
        DetailActivity detail = (DetailActivity) host.start(DetailActivityTest.fromDownload(issue));
        ListView catalog = detail.findViewById(R.id.catalogLv);
        // Tapping download before the catalogue has loaded would test a page without its issue
        // data, so open waits for at least one catalogue row.
        assertTrue(until(() -> catalog.getAdapter() != null && catalog.getAdapter().getCount() > 0));
        return detail;
    }

    private static DetailActivity openAndDownload(AppHost host, IssueInfo issue) {
        DetailActivity detail = open(host, issue);
        detail.findViewById(R.id.downloadLy).performClick();
        assertEquals(ADDED, ShadowToast.getTextOfLatestToast());
        return detail;
    }

    /** The current user's rows in the download table that name the issue. */
    private static int rowsOfUser(String issueId) {
        // A separate read-only connection is opened on the helper's database file; it is closed in
        // finally, and the cursor by try-with-resources.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(MagookDBHelper.getInstance().getReadableDatabase().getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // Only rows of the current user count, so downloads by other accounts do not affect the
        // check.
        try (Cursor c = db.rawQuery("select count(*) from downloadsingleperson where issueid = ? and personid = ?",
                new String[]{issueId, String.valueOf(AppSettings.getUserId())})) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }

    private static boolean until(java.util.function.BooleanSupplier condition) {
        // All waits in this class share a 30-second limit and return whether the condition became
        // true in time.
        return Accounts.until(condition, 30_000);
    }
}
