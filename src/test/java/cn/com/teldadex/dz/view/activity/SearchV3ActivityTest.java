/*
 * Tests search from the bookstore tab as a guest. openSearch launches the app from the splash
 * screen and taps the search button of the bookstore fragment. The single test then runs several
 * searches: an empty keyword, a keyword with a highlighted match, a pull-up with no next page,
 * article-title search, a guest tapping a result, and book search chosen in the spinner. It
 * reopens the page to use and clear the history chips. History is read straight from the
 * searchhistory table, counted against a baseline taken at the start. waitFor advances the main
 * looper and sleeps in short steps, so that answers from background threads can arrive.
 */
package cn.com.teldadex.dz.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.teldadex.dz.AppHost;
import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.model.db.MagookDBHelper;
import cn.com.teldadex.dz.view.fragment.BookstoreFragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Job 11: search from the bookstore tab, results highlighted, more on pull-up, history kept and cleared. */
@RunWith(RobolectricTestRunner.class)
public class SearchV3ActivityTest {

    /**
     * Set by openSearch and used again later to wait for the login screen the guest is sent to.
     */
    private AppHost host;

    private SearchV3Activity openSearch() {
        host = new AppHost();
        host.launch(SplashActivity.class);
        MainActivity main = host.runUntil(MainActivity.class, 30_000);
        // Clicks the search button of each BookstoreFragment present; any other fragment is
        // skipped.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BookstoreFragment) {
                f.requireView().findViewById(R.id.rightBtn).performClick();
            }
        }
        return host.runUntil(SearchV3Activity.class, 5_000);
    }

    @Test
    public void aKeywordFindsHighlightedResultsKeptInHistory() {
        SearchV3Activity search = openSearch();
        RecyclerView results = search.findViewById(R.id.searchGridview);

        // An empty keyword sends nothing and saves nothing.
        search.findViewById(R.id.base_search_search).performClick();
        // Lets any work posted by the click run before checking that nothing was loaded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, results.getAdapter().getItemCount());
        // Baseline count, so the later checks count only the rows this test adds.
        int before = historyRows();

        ((EditText) search.findViewById(R.id.base_search_edit)).setText("学习");
        search.findViewById(R.id.base_search_search).performClick();
        // Waits for both the results and the loading overlay to go, so the first row is final
        // before it is read.
        waitFor(() -> results.getAdapter().getItemCount() > 0 && search.findViewById(R.id.fl_loading).getVisibility() == View.GONE);
        // The list has no laid-out children until it is measured and laid out. These raw ints
        // carry no mode bits, so they are read as unspecified specs of 1000 and 2000.
        results.measure(1000, 2000);
        results.layout(0, 0, 1000, 2000);
        TextView name = results.getChildAt(0).findViewById(R.id.tv_name);
        assertEquals("学习月刊", name.getText().toString());
        // One colour span must cover characters 0 to 2, the two characters of the keyword at the
        // start of the title.
        assertEquals(1, ((Spanned) name.getText()).getSpans(0, 2, ForegroundColorSpan.class).length);
        // The history row is written asynchronously, so its count is polled.
        waitFor(() -> historyRows() == before + 1);

        // Pull-up asks for the next page: there is none.
        android.view.ViewGroup refresh = search.findViewById(R.id.erl_refresh);
        long t = SystemClock.uptimeMillis();
        // Feeds the refresh layout a DOWN at y 1500 and a MOVE to y 500, an upward drag of 1000
        // px, which asks for the next page.
        refresh.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 1500, 0));
        refresh.onInterceptTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 500, 500, 0));
        waitFor(() -> "没有更多的内容了".equals(ShadowToast.getTextOfLatestToast()));
        // The empty next page leaves the list at its single result.
        assertEquals(1, results.getAdapter().getItemCount());

        // Another search type: article titles.
        ((TabLayout) search.findViewById(R.id.search_tab)).getTabAt(1).select();
        ((EditText) search.findViewById(R.id.base_search_edit)).setText("读书");
        search.findViewById(R.id.base_search_search).performClick();
        waitFor(() -> results.getAdapter().getItemCount() > 0 && search.findViewById(R.id.fl_loading).getVisibility() == View.GONE);
        // The second keyword adds a second history row.
        waitFor(() -> historyRows() == before + 2);

        // A guest who taps a result is asked to log in.
        results.measure(1000, 2000);
        results.layout(0, 0, 1000, 2000);
        // The row is tapped as a guest, so a log-in prompt comes up instead of a reader.
        results.getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您还未登录，无法阅读！", ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
        // Confirming the prompt asks for the login screen.
        assertNotNull(host.runUntilAsked(LoginActivity.class, 15_000));

        // Another resource type, chosen in the spinner: books, by name.
        ((android.widget.Spinner) search.findViewById(R.id.spinner_resource_type)).setSelection(2);
        ((TabLayout) search.findViewById(R.id.search_tab)).getTabAt(0).select();
        search.findViewById(R.id.base_search_search).performClick();
        // firstName returns null until the list has a child, so this waits for the book result.
        waitFor(() -> "读书札记".equals(firstName(results)));

        // Back to search later: the history shows as chips, a chip searches again, and it can be cleared.
        search.finish();
        SearchV3Activity again = (SearchV3Activity) host.start(new android.content.Intent(search, SearchV3Activity.class));
        RecyclerView chips = again.findViewById(R.id.history_recycler_view);
        // Three searches used two keywords and the count is still baseline plus two, so searching
        // the same keyword again added no row.
        waitFor(() -> chips.getAdapter().getItemCount() == before + 2);
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_history).getVisibility());
        // "学习" was last searched by article title: its chip selects that tab and searches once,
        // and is not saved again.
        chips.measure(1000, 2000);
        chips.layout(0, 0, 1000, 2000);
        assertEquals("学习", ((TextView) chips.getChildAt(1).findViewById(R.id.search_history_text)).getText().toString());
        chips.getChildAt(1).performClick();
        RecyclerView found = again.findViewById(R.id.searchGridview);
        waitFor(() -> found.getAdapter().getItemCount() > 0 && again.findViewById(R.id.fl_loading).getVisibility() == View.GONE);
        // The chip's search selected tab 1.
        assertEquals(1, ((TabLayout) again.findViewById(R.id.search_tab)).getSelectedTabPosition());
        // The newest row by _id is still the second keyword, so the chip's search did not save
        // "学习" again.
        try (Cursor c = MagookDBHelper.getInstance().getReadableDatabase().rawQuery("select content from searchhistory order by _id desc limit 1", null)) {
            c.moveToFirst();
            assertEquals("读书", c.getString(0));
        }
        again.findViewById(R.id.search_history_clear).performClick();
        waitFor(() -> historyRows() == 0);
        // Runs the work posted after clearing so the history panel's visibility is updated.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, again.findViewById(R.id.ll_history).getVisibility());
    }

    /**
     * Lays the list out first, then returns the first row's name, or null when there are no rows
     * yet.
     */
    private static String firstName(RecyclerView results) {
        results.measure(1000, 2000);
        results.layout(0, 0, 1000, 2000);
        return results.getChildCount() == 0 ? null : ((TextView) results.getChildAt(0).findViewById(R.id.tv_name)).getText().toString();
    }

    /**
     * Counts every row of searchhistory, whatever its keyword or search type.
     */
    private static int historyRows() {
        try (Cursor c = MagookDBHelper.getInstance().getReadableDatabase().rawQuery("select count(*) from searchhistory", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /**
     * Returns at once if the condition already holds. Otherwise each round checks the 10 s
     * deadline and then moves the looper clock ahead 50 ms. It also sleeps 20 ms of real time so
     * that background threads can post their answers.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
