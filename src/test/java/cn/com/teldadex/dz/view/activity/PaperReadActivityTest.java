/*
 * Opens a newspaper issue from its detail page and checks the reader's index label as the pager
 * moves within a layout, across layouts and past the end. The first issue comes from a live API
 * call, and the test starts DetailActivity as the download shelf would, then taps start-read and
 * waits for PaperReadActivity. One step within a layout uses setCurrentItem; the steps that cross
 * layouts or hit the end use simulated swipes from drag. The helper waitFor keeps pumping the host
 * until the label reaches the expected text or 20 s pass.
 */
package cn.com.teldadex.dz.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.com.teldadex.dz.AppHost;
import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 17: a newspaper read layout by layout, article by article, opened from its detail page. */
@RunWith(RobolectricTestRunner.class)
public class PaperReadActivityTest {

    @Test
    public void layoutsTurnIntoTheirArticlesAndTheLastLayoutSaysSo() {
        AppHost host = DetailActivityTest.home();
        // blockingFirst waits for the first emission of the observable, and get(0) throws if the
        // returned list is empty.
        IssueInfo issue = RetrofitClient.getApiService().getAudioIssueList("resource/issuesByResourceId", "2001", 2)
                .blockingFirst().data.get(0);
        // fromDownload builds the intent that opens the detail page the way the download shelf
        // does.
        DetailActivity detail = (DetailActivity) host.start(DetailActivityTest.fromDownload(issue));
        detail.findViewById(R.id.startReadTv).performClick();
        PaperReadActivity reader = host.runUntil(PaperReadActivity.class, 15_000);
        assertNotNull(reader);
        TextView index = reader.findViewById(R.id.tv_read_index);
        // The reader loads its pages asynchronously, so the label is polled and not read at once.
        waitFor(host, index, "第1版 要闻1/2");
        assertEquals("城市日报", ((TextView) reader.findViewById(R.id.titleTv)).getText().toString());

        ViewPager pager = reader.findViewById(R.id.paper_reader_viewpager);
        // Passing false turns off the smooth scroll, so the page change and the label update
        // finish before the next line's plain assert.
        pager.setCurrentItem(1, false);
        assertEquals("第1版 要闻2/2", index.getText().toString());
        // A negative dx drags leftwards by half the view width, which moves forward one page; from
        // the last article of layout 1 this crosses into layout 2.
        drag(pager, -pager.getWidth() / 2f);
        waitFor(host, index, "第2版 文化1/1");
        // Layout 2 holds one article (1/1), so a further forward drag finds no next page and the
        // end-of-paper snackbar appears instead.
        drag(pager, -pager.getWidth() / 2f);
        // The return value is ignored; the call only gives the host 200 ms to run posted work so
        // the snackbar can appear.
        host.runUntil(DetailActivity.class, 200);
        TextView snackbar = reader.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(reader.getString(R.string.tips_message_reachlast), snackbar.getText().toString());
        // A positive dx drags back one page; landing on layout 1's second article shows the end
        // swipe left the pager on layout 2.
        drag(pager, pager.getWidth() / 2f);
        waitFor(host, index, "第1版 要闻2/2");
    }

    /**
     * Each round hands the host 200 ms through runUntil; after 20 s the final assertEquals reports
     * the text actually shown.
     */
    private static void waitFor(AppHost host, TextView view, String text) {
        long end = System.currentTimeMillis() + 20_000;
        while (!text.equals(view.getText().toString()) && System.currentTimeMillis() < end) {
            host.runUntil(DetailActivity.class, 200);
        }
        assertEquals(text, view.getText().toString());
    }

    /**
     * Sends only a DOWN and an UP event, with no MOVE between them. Both start from the view's
     * centre and are 100 ms apart. For a width of 1000 and a dx of -500, DOWN is at x 500 and UP
     * is at x 0.
     */
    private static void drag(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
    }
}
