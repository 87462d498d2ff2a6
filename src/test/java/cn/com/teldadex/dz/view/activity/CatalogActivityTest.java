/*
 * Walks from an issue's detail page through its table of contents into a reader, once for a
 * magazine and once for a newspaper, on one shared AppHost. The magazine half expects the page
 * pager to land on page 5. The newspaper half fetches its issue through the API client and expects
 * the paper reader's index label to read "第2版 文化1/1". tapRow is the shared step in both halves: it
 * finds the catalogue row by its visible name and clicks it.
 */
package cn.com.teldadex.dz.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.com.teldadex.dz.AppHost;
import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 18: the table of contents opened from the detail page; a row opens the reader at its place. */
@RunWith(RobolectricTestRunner.class)
public class CatalogActivityTest {

    /** Taps the catalogue row that shows the given name. */
    static void tapRow(AppHost host, ListView list, String name) {
        // The catalogue may fill its adapter after the screen opens, so the rows are scanned again
        // and again until this 20-second deadline.
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                // Passing a null convertView inflates and binds a fresh row for position i, so the
                // row can be inspected and clicked even if the ListView has not laid out any
                // children.
                View row = adapter.getView(i, null, list);
                TextView text = row == null ? null : row.findViewById(R.id.item_menu_content);
                // The shown text is trimmed before comparing, so padding around a title still
                // matches; the first matching row wins.
                if (text != null && text.getText().toString().trim().equals(name)) {
                    // The click goes to the row's root view, so the row's own click handling runs
                    // instead of the list's item click.
                    row.findViewById(R.id.item_menu_root).performClick();
                    return;
                }
            }
            // No match on this pass: the host runs for a bounded 200 ms so pending work can fill
            // the list before the next scan.
            host.runUntil(DetailActivity.class, 200);
        }
        // Reached only after the 20-second deadline passes with no row showing the name.
        throw new AssertionError("no catalogue row " + name);
    }

    @Test
    public void aMagazineRowOpensThePageReaderAtItsPageAndAPaperRowTheLayout() {
        AppHost host = DetailActivityTest.home();
        IssueInfo magazine = DetailActivityTest.issue(1, "1001");
        DetailActivity detail = (DetailActivity) host.start(DetailActivityTest.fromDownload(magazine));
        host.runUntil(DetailActivity.class, 1_000);
        detail.findViewById(R.id.lookallTv).performClick();
        // Clicking the look-all text must open CatalogActivity within 15 seconds.
        CatalogActivity catalog = host.runUntil(CatalogActivity.class, 15_000);
        tapRow(host, (ListView) catalog.findViewById(R.id.catelogList), "读书分享会侧记");
        MagazineReadActivity reader = host.runUntil(MagazineReadActivity.class, 15_000);
        // A further short run gives the opened reader time to move its pager before its current
        // item is read below.
        host.runUntil(DetailActivity.class, 1_000);
        // the catalogue's page 5 opens page 5 (the issue's content begins at its first image: start 0)
        assertEquals(5, ((ViewPager) reader.findViewById(R.id.reader_pager)).getCurrentItem() + 1);

        // The newspaper is the first issue in the list returned for resource "2001" with type 2,
        // fetched synchronously by blockingFirst.
        IssueInfo paper = RetrofitClient.getApiService().getAudioIssueList("resource/issuesByResourceId", "2001", 2)
                .blockingFirst().data.get(0);
        detail = (DetailActivity) host.start(DetailActivityTest.fromDownload(paper));
        host.runUntil(DetailActivity.class, 1_000);
        detail.findViewById(R.id.lookallTv).performClick();
        catalog = host.runUntil(CatalogActivity.class, 15_000);
        tapRow(host, (ListView) catalog.findViewById(R.id.catelogList), "老街新韵");
        PaperReadActivity paperReader = host.runUntil(PaperReadActivity.class, 15_000);
        assertNotNull(paperReader);
        TextView index = paperReader.findViewById(R.id.tv_read_index);
        // The label is filled asynchronously, so it is polled for up to 20 seconds; the assert
        // after the loop reports the text actually shown if it never matches.
        long end = System.currentTimeMillis() + 20_000;
        while (!"第2版 文化1/1".equals(index.getText().toString()) && System.currentTimeMillis() < end) {
            host.runUntil(DetailActivity.class, 200);
        }
        assertEquals("第2版 文化1/1", index.getText().toString());
    }
}
