package cn.com.teldadex.dz.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.com.teldadex.dz.AppHost;
import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.FlatCategory;
import cn.com.teldadex.dz.model.IssueInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        epub.delete();
        DetailActivity detail = (DetailActivity) host.start(DetailActivityTest.fromDownload(issue));
        detail.findViewById(R.id.startReadTv).performClick();
        EpubReadActivity reader = host.runUntil(EpubReadActivity.class, 5_000);
        assertNotNull(reader);
        long end = System.currentTimeMillis() + 8_000;
        while ((reader.mEpubReaderFragment == null || reader.mEpubReaderFragment.getReaderControler() == null
                || reader.mEpubReaderFragment.buildFlatCategories().isEmpty()) && System.currentTimeMillis() < end) {
            host.runUntil(DetailActivity.class, 200);
        }
        assertTrue(epub.length() > 0);
        assertTrue(epub.getAbsolutePath().contains(".bookandz/file"));
        ArrayList<FlatCategory> toc = reader.mEpubReaderFragment.buildFlatCategories();
        assertEquals("第一章 江边", toc.get(0).category.getName());

        reader.findViewById(R.id.item_reader_bottom_catalog_container).performClick();
        Intent catalog = shadowOf(reader).getNextStartedActivity();
        assertEquals(CatalogMoreActivity.class.getName(), catalog.getComponent().getClassName());
        assertEquals(toc.size(), catalog.getParcelableArrayListExtra("catalogs").size());
    }
}
