/*
 * Checks the magazine page reader on issues opened from DetailActivityTest's home screen.
 * savedPage polls the readpositionrecord table for up to 20 seconds until the issue has a row, and
 * returns its page or -1. The first test opens issue 1001 in portrait and checks the page count,
 * that page 1's large image URL answers 200, and the recent-read list. It then moves to page 3,
 * closes, and checks the stored page and that reopening restores it. The second test checks the
 * catalogue, collection and mode buttons, then opens 1002 in landscape and checks the two-page
 * spread layout.
 */
package cn.com.teldadex.dz.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.com.teldadex.dz.AppHost;
import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.model.db.DBRecentRead;
import cn.com.teldadex.dz.model.db.MagookDBHelper;
import cn.com.teldadex.dz.presenter.api.ImageUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

/** Job 14: a magazine read page by page, opened from its detail page. */
@RunWith(RobolectricTestRunner.class)
public class MagazineReadActivityTest {

    static int savedPage(String issueId) {
        long end = System.currentTimeMillis() + 20_000;
        // -1 means no row yet; the loop reruns the query with a new cursor, closed each time,
        // until a page is found or the deadline passes.
        int page = -1;
        while (page < 0 && System.currentTimeMillis() < end) {
            Cursor cur = MagookDBHelper.getInstance().getReadableDatabase()
                    .rawQuery("select page from readpositionrecord where issueid=?", new String[]{issueId});
            if (cur.moveToFirst()) {
                page = cur.getInt(0);
            }
            cur.close();
        }
        return page;
    }

    @Test
    public void pagesSwipeAndThePositionComesBackOnReopen() throws Exception {
        AppHost host = DetailActivityTest.home();
        // Landscape reading is turned off so the detail page opens the portrait reader.
        AppSettings.setReaderLandscape(false);
        IssueInfo issue = DetailActivityTest.issue(1, "1001");
        DetailActivity detail = (DetailActivity) host.start(DetailActivityTest.fromDownload(issue));
        detail.findViewById(R.id.startReadTv).performClick();
        MagazineReadActivity reader = host.runUntil(MagazineReadActivity.class, 15_000);
        assertNotNull(reader);

        ViewPager pager = reader.findViewById(R.id.reader_pager);
        assertEquals(issue.getCount(), pager.getAdapter().getCount());
        assertEquals(String.valueOf(issue.getCount()), ((TextView) reader.findViewById(R.id.reader_count)).getText().toString());
        // Fetches page 1's large image over HTTP, so the server must answer that URL.
        HttpURLConnection page = (HttpURLConnection) new URL(ImageUrls.getBigPageUrl(issue, 1)).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(DBRecentRead.getInstance().getAll(AppSettings.getInstanceId()).toString().contains(issue.getIssueId()));

        // Item 2 is zero-based and shows as index 3; the saved page is 3 and reopening returns the
        // pager to item 2, so the record holds one-based pages.
        pager.setCurrentItem(2, false);
        assertEquals("3", ((TextView) reader.findViewById(R.id.reader_index)).getText().toString());
        host.close(reader);
        // The host runs up to 500 ms after the close so the position is written before savedPage
        // polls.
        host.runUntil(DetailActivity.class, 500);
        assertEquals(3, savedPage(issue.getIssueId()));

        detail.findViewById(R.id.startReadTv).performClick();
        MagazineReadActivity again = host.runUntil(MagazineReadActivity.class, 15_000);
        // A 1-second run lets the reader apply the stored position before the current item is
        // read.
        host.runUntil(DetailActivity.class, 1_000);
        assertEquals(2, ((ViewPager) again.findViewById(R.id.reader_pager)).getCurrentItem());
    }

    @Test
    public void readerButtonsOpenCatalogueTextAndLoginAndLandscapeOpensTheTwoPageReader() {
        AppHost host = DetailActivityTest.home();
        IssueInfo issue = DetailActivityTest.issue(3, "3001");
        // The reader is started directly from a bundle, with no detail page in between.
        MagazineReadActivity reader = (MagazineReadActivity) host.start(new android.content.Intent(
                RuntimeEnvironment.getApplication(), MagazineReadActivity.class).putExtras(MagazineReadActivity.buildBundle(issue, false)));
        reader.findViewById(R.id.item_reader_bottom_catalog_container).performClick();
        assertNotNull(host.runUntil(CatalogMoreActivity.class, 15_000));
        // The collection button leads to LoginActivity.
        reader.findViewById(R.id.item_reader_bottom_collection_container).performClick();
        assertNotNull(host.runUntil(LoginActivity.class, 15_000));
        // The mode button opens the EPUB reader and finishes this reader.
        reader.findViewById(R.id.item_reader_bottom_mode_container).performClick();
        assertNotNull(host.runUntil(EpubReadActivity.class, 15_000));
        assertTrue(reader.isFinishing());

        // The landscape qualifier and the setting are set together, and the setting is turned off
        // again once the reader is open.
        RuntimeEnvironment.setQualifiers("+land");
        AppSettings.setReaderLandscape(true);
        DetailActivity detail = (DetailActivity) host.start(DetailActivityTest.fromDownload(DetailActivityTest.issue(1, "1002")));
        detail.findViewById(R.id.startReadTv).performClick();
        MagazineReadLActivity landscape = host.runUntil(MagazineReadLActivity.class, 15_000);
        host.runUntil(VoiceReadActivityTest.NoActivity.class, 1_000);
        AppSettings.setReaderLandscape(false);
        // no stored position: page 1; a spread's two pages stand side by side and fill the pager
        assertEquals("1", ((TextView) landscape.findViewById(R.id.reader_index)).getText().toString());
        ViewPager pager = landscape.findViewById(R.id.reader_pager_landscape);
        // The pager is moved to item 1 and laid out for 500 ms; of its children, exactly one must
        // show both halves.
        pager.setCurrentItem(1, false);
        host.runUntil(VoiceReadActivityTest.NoActivity.class, 500);
        int spreads = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            android.view.View left = pager.getChildAt(i).findViewById(R.id.item_reader_land_left);
            android.view.View right = pager.getChildAt(i).findViewById(R.id.item_reader_land_right);
            // A child counts as a spread when both halves are visible: they must match the pager's
            // height, meet with no gap, and their widths must add up to the pager's width.
            if (left.getVisibility() == android.view.View.VISIBLE && right.getVisibility() == android.view.View.VISIBLE) {
                spreads++;
                assertEquals(pager.getHeight(), left.getHeight());
                assertEquals(left.getRight(), right.getLeft());
                assertEquals(pager.getWidth(), left.getWidth() + right.getWidth());
            }
        }
        assertEquals(1, spreads);
    }
}
