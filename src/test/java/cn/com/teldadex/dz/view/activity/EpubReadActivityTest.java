/*
 * Opens issue 3002 from its detail page after deleting any local EPUB copy, so the reader must
 * fetch the file again. It then waits up to 20 seconds for the reader fragment, its controller and
 * a non-empty flat contents list. Checks cover the stored file and the first chapter name, and
 * that the catalog button starts CatalogMoreActivity with every entry. They also cover edge taps
 * turning the page forward and back, and the style popup raising the font size and setting
 * background 2. tap sends a down/up pair at mid-height.
 */
package cn.com.teldadex.dz.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.TextView;

import cn.com.teldadex.dz.AppHost;
import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.FlatCategory;
import cn.com.teldadex.dz.model.IssueInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/** Job 15: a book read as EPUB text, opened from its detail page. */
@RunWith(RobolectricTestRunner.class)
public class EpubReadActivityTest {

    @Test
    public void theEpubIsDownloadedOpenedAndItsContentsListed() {
        AppHost host = DetailActivityTest.home();
        IssueInfo issue = DetailActivityTest.issue(3, "3002");
        File epub = AppSettings.getLocalEpubFile(issue);
        // Deleting the file first makes the later length check show a new download rather than a
        // leftover copy.
        epub.delete();
        DetailActivity detail = (DetailActivity) host.start(DetailActivityTest.fromDownload(issue));
        detail.findViewById(R.id.startReadTv).performClick();
        EpubReadActivity reader = host.runUntil(EpubReadActivity.class, 15_000);
        assertNotNull(reader);
        // Polls in 200 ms host runs because the fragment, its controller and the contents list
        // appear at different times; after 20 seconds the loop stops and the asserts below fail
        // instead.
        long end = System.currentTimeMillis() + 20_000;
        while ((reader.mEpubReaderFragment == null || reader.mEpubReaderFragment.getReaderControler() == null
                || reader.mEpubReaderFragment.buildFlatCategories().isEmpty()) && System.currentTimeMillis() < end) {
            host.runUntil(DetailActivity.class, 200);
        }
        assertTrue(epub.length() > 0);
        assertTrue(epub.getAbsolutePath().contains(".bookandz/file"));
        ArrayList<FlatCategory> toc = reader.mEpubReaderFragment.buildFlatCategories();
        assertEquals("第一章 江边", toc.get(0).category.getName());

        reader.findViewById(R.id.item_reader_bottom_catalog_container).performClick();
        // The started intent is read from the shadow, not waited for, so only its target class and
        // the size of its catalogs extra are checked.
        Intent catalog = shadowOf(reader).getNextStartedActivity();
        assertEquals(CatalogMoreActivity.class.getName(), catalog.getComponent().getClassName());
        assertEquals(toc.size(), catalog.getParcelableArrayListExtra("catalogs").size());

        android.view.View page = reader.mEpubReaderFragment.getReaderView();
        TextView index = reader.findViewById(R.id.reader_index);
        String first = index.getText().toString();
        // A tap 2 pixels from the right edge turns to the next page and one 2 pixels from the left
        // comes back, so an index of 4 becomes 5, then 4 again.
        tap(page, page.getWidth() - 2);
        host.runUntil(DetailActivity.class, 200);
        assertEquals(Integer.parseInt(first) + 1, Integer.parseInt(index.getText().toString()));
        tap(page, 2);
        host.runUntil(DetailActivity.class, 200);
        assertEquals(first, index.getText().toString());

        // The size is read before the popup opens so the plus button's effect can be compared
        // against it.
        int size = AppSettings.getFontSizeConfig(AppSettings.getInstanceId());
        reader.findViewById(R.id.item_reader_bottom_setting_container).performClick();
        android.widget.PopupWindow style = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        style.getContentView().findViewById(R.id.fontsizeAddIv).performClick();
        style.getContentView().findViewById(R.id.eyeprotectionIv).performClick();
        assertTrue(AppSettings.getFontSizeConfig(AppSettings.getInstanceId()) > size);
        // After the eye-protection tap the stored background setting must be 2.
        assertEquals(2, AppSettings.getBackgroundConfig(AppSettings.getInstanceId()));
    }

    /**
     * Both events share down time t, the up comes 50 ms later, and both land at half the view's
     * height.
     */
    private static void tap(android.view.View view, int x) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
    }
}
