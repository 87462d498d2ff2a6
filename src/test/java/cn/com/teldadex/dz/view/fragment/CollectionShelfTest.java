/*
 * Drives the collection shelf end to end under Robolectric. A freshly signed-in user has one
 * magazine and one paper added to their collections by a server call. The shelf's collection child
 * fragment is then reloaded and its grid must show both names. Tapping the first cover must start
 * DetailActivity with that issue. In edit mode, selecting and deleting must empty the
 * collectionsingleperson rows, the server's shelf and the fragment's list. The three static
 * helpers are reused by the other shelf tests: child finds a shown fragment by type, waitFor pumps
 * the main looper until a condition holds, and text flattens a view tree's text for contains
 * checks.
 */
package cn.com.teldadex.dz.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.com.teldadex.dz.Accounts;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.teldadex.dz.AppHost;
import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.ShelfSession;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.view.activity.DetailActivity;
import cn.com.teldadex.dz.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 24: the collection shelf lists the user's collections, opens a cover and deletes in edit mode. */
@RunWith(RobolectricTestRunner.class)
public class CollectionShelfTest {

    @Test
    public void shelfListsCollectionsOpensCoverAndBatchDeletes() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = Accounts.signInFresh(host, "123456");
        assertNotNull(main);
        IssueInfo magazine = ShelfSession.issue(1, "1001");
        IssueInfo paper = ShelfSession.issue(2, "2001");
        // Adds both issues to the server-side collections, using the signed-in user's stored
        // userkey as token, so the shelf has exactly the two entries the wait below counts.
        ShelfSession.get("https://ucapi.reader.example/uc/infoAdd?type=1&instanceId=25959&magazines=" + magazine.getIssueId()
                + "&papers=" + paper.getIssueId() + "&token=" + cn.com.teldadex.app.utils.PreferenceHelper.getSecureString("userkey", ""));

        // Tab 0 holds the bookshelf; selecting it first makes BookshelfFragment present before
        // child looks it up, otherwise child throws an AssertionError naming the type.
        main.mTabLayout.getTabAt(0).select();
        BookshelfFragment shelf = child(main.getSupportFragmentManager(), BookshelfFragment.class);
        SubscribeShelfFragment collections = child(shelf.getChildFragmentManager(), SubscribeShelfFragment.class);
        // Forces a reload so the list reflects the collections added above rather than what was
        // loaded when the shelf first showed.
        collections.onReloadRequested();
        RecyclerView grid = shelf.requireView().findViewById(R.id.base_shelf_recyclerview);
        waitFor(() -> grid.getAdapter().getItemCount() == 2, host);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // A RecyclerView creates no cell views until measured and laid out; measure(0, 0) passes
        // unspecified specs and layout gives it a 1080 by 1920 area, so getChildAt and text below
        // find cells.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        String names = text(grid);
        assertTrue(names, names.contains(magazine.getResourceName()) && names.contains(paper.getResourceName()));
        // Also waits for a collectionsingleperson row for the magazine, so the later check that
        // the delete removed it starts from a row that existed.
        waitFor(() -> ShelfSession.rows("collectionsingleperson", magazine.getIssueId()) >= 1, host);

        // The first cell's card must start DetailActivity, and the IssueInfo parcelable must match
        // collections.issues.get(0), tying the first cell to the first list entry.
        grid.getChildAt(0).findViewById(R.id.item_issue_cardview).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(collections.issues.get(0).getIssueId(), ((IssueInfo) open.getExtras().getParcelable("IssueInfo")).getIssueId());

        // Edit mode shows the operator bar; the select control then marks cells so the delete
        // covers both issues, and the latest dialog's confirm button commits it.
        shelf.requireView().findViewById(R.id.editTv).performClick();
        assertEquals(View.VISIBLE, shelf.operatorContainer.getVisibility());
        shelf.selectView.performClick();
        shelf.requireView().findViewById(R.id.base_shelf_operator_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_dialog_confirm).performClick();
        // Both local rows must be gone before the server shelf is read, and that shelf must then
        // contain neither issue id.
        waitFor(() -> ShelfSession.rows("collectionsingleperson", magazine.getIssueId()) == 0
                && ShelfSession.rows("collectionsingleperson", paper.getIssueId()) == 0, host);
        String server = ShelfSession.shelf(1);
        assertFalse(server, server.contains(magazine.getIssueId()) || server.contains(paper.getIssueId()));
        // The fragment's list empties after the delete, and edit mode ends with the operator bar
        // GONE.
        waitFor(() -> collections.issues.isEmpty(), host);
        assertEquals(View.GONE, shelf.operatorContainer.getVisibility());
    }

    /**
     * Returns the first fragment of the requested type among those the manager currently holds; if
     * none is attached, for example because the tab holding it was not selected, it fails with an
     * AssertionError naming the type.
     */
    static <T extends Fragment> T child(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /**
     * Polls done on the test thread, idling the main looper between checks so posted UI work runs
     * and sleeping 50 ms so background threads progress; after 30 seconds of wall time the
     * assertion fails with "timed out". A condition that turns true on the tenth poll takes about
     * 500 ms.
     */
    static void waitFor(java.util.function.BooleanSupplier done, AppHost host) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle after the condition holds flushes UI work posted in response, so
        // assertions that follow see the updated views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Concatenates, depth first, the text of every TextView under view, each followed by a space
     * so names from different cells do not run together; views that are neither TextView nor
     * ViewGroup add nothing.
     */
    static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                all.append(text(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
