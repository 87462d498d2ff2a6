/*
 * Checks the past-issues screen reached from the magazine reader's catalogue button. pastIssuesOf
 * starts the reader for an issue, waits for CatalogMoreActivity, confirms its second tab reads
 * "往期" and clicks it. tab and strip reach the tab views through the XTabLayout's first child. The
 * first test waits for the year tabs and the first page's cover list, then checks them and sends a
 * guest to login from a cover. The second test points the issue at a resource with no past issues
 * and waits for the toast.
 */
package cn.com.teldadex.dz.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.com.teldadex.dz.AppHost;
import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.model.IssueInfo;

import com.androidkun.xtablayout.XTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 19: past issues, from the magazine reader's catalogue (tab 往期). */
@RunWith(RobolectricTestRunner.class)
public class CatalogMoreActivityTest {

    /**
     * The reader is started with the bundle MagazineReadActivity.buildBundle makes for the issue,
     * with false as its second argument.
     */
    private static CatalogMoreActivity pastIssuesOf(AppHost host, IssueInfo issue) {
        MagazineReadActivity reader = (MagazineReadActivity) host.start(new Intent(RuntimeEnvironment.getApplication(),
                MagazineReadActivity.class).putExtras(MagazineReadActivity.buildBundle(issue, false)));
        reader.findViewById(R.id.item_reader_bottom_catalog_container).performClick();
        CatalogMoreActivity more = host.runUntil(CatalogMoreActivity.class, 15_000);
        // The label is checked before the click, so a reordered tab strip fails here rather than
        // opening the wrong page.
        assertEquals("往期", tab(more.mTabLayout, 1).getText().toString());
        tab(more.mTabLayout, 1).performClick();
        return more;
    }

    /** The tab the user sees at the given place of the strip. */
    private static android.widget.TextView tab(XTabLayout tabs, int i) {
        // Tabs are counted from 0; index 1 is the second tab the user sees.
        return (android.widget.TextView) strip(tabs).getChildAt(i);
    }

    private static android.view.ViewGroup strip(XTabLayout tabs) {
        // The tab views are read as children of the XTabLayout's first child, the strip.
        return (android.view.ViewGroup) tabs.getChildAt(0);
    }

    @Test
    public void yearTabsShowTheCoversAndAGuestTappingOneIsSentToLogin() {
        AppHost host = DetailActivityTest.home();
        CatalogMoreActivity more = pastIssuesOf(host, DetailActivityTest.issue(1, "1001"));
        XTabLayout years = null;
        RecyclerView covers = null;
        // Tabs, pager adapter and covers load asynchronously, so the view tree is inspected again
        // after each 200 ms run until all are ready or 20 seconds pass.
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            host.runUntil(DetailActivity.class, 200);
            years = more.findViewById(R.id.bookstorecontainer_pager_tabs);
            ViewPager pages = more.findViewById(R.id.vp_bookstorecontainer);
            if (years != null && strip(years).getChildCount() > 0 && pages.getAdapter() != null) {
                // The pager's first child exists only once it has made a page, so a null child
                // leaves covers null and the loop continues.
                covers = pages.getChildAt(0) == null ? null : pages.getChildAt(0).findViewById(R.id.pastyear_recyclerview);
                if (covers != null && covers.getAdapter() != null && covers.getAdapter().getItemCount() > 0) {
                    break;
                }
            }
        }
        assertEquals(2, strip(years).getChildCount());
        // The years are expected in order "2026", then "2025".
        assertEquals("2026", tab(years, 0).getText().toString());
        assertEquals("2025", tab(years, 1).getText().toString());
        assertEquals(1, covers.getAdapter().getItemCount());

        // A RecyclerView creates its item views only on layout, so it is measured at 480 by 800
        // and laid out before its first child is taken.
        covers.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        covers.layout(0, 0, 480, 800);
        covers.getChildAt(0).findViewById(R.id.item_issue_cardview).performClick();
        assertNotNull(host.runUntil(LoginActivity.class, 15_000));
        // Besides opening login, the tap must also finish the past-issues screen.
        assertTrue(more.isFinishing());
    }

    @Test
    public void aResourceWithoutPastIssuesSaysSo() {
        AppHost host = DetailActivityTest.home();
        IssueInfo gone = DetailActivityTest.issue(1, "1002");
        // The resource id is changed after fetching the issue, so the past-issues request asks for
        // "1999" rather than "1002".
        gone.setResourceId("1999");
        pastIssuesOf(host, gone);
        long end = System.currentTimeMillis() + 20_000;
        // The toast may come after several host runs; the latest toast text is polled for up to 20
        // seconds.
        while (!"往期不存在".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            host.runUntil(DetailActivity.class, 200);
        }
        assertEquals("往期不存在", ShadowToast.getTextOfLatestToast());
    }
}
