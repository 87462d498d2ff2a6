/*
 * Robolectric test of the recent-reads shelf. It signs in and opens MagazineReadActivity on one
 * issue. It then waits for the read to show up in the local RecentReadsingleperson rows and in the
 * server's shelf 2. The Bookshelf's second tab should list the issue. Deleting it through edit
 * mode, select and the confirm dialog should remove it locally, on the server and from the
 * fragment's list.
 */
package cn.com.teldadex.dz.view.fragment;

import static cn.com.teldadex.dz.view.fragment.CollectionShelfTest.child;
import static cn.com.teldadex.dz.view.fragment.CollectionShelfTest.text;
import static cn.com.teldadex.dz.view.fragment.CollectionShelfTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.com.teldadex.dz.Accounts;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.teldadex.dz.AppHost;
import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.ShelfSession;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.view.activity.MagazineReadActivity;
import cn.com.teldadex.dz.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 25: opening a reader records a recent read that the recent shelf lists and deletes. */
@RunWith(RobolectricTestRunner.class)
public class RecentShelfTest {

    @Test
    public void readerRecordsRecentReadAndShelfListsAndDeletesIt() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = Accounts.signInFresh(host, "123456");
        assertNotNull(main);
        IssueInfo issue = ShelfSession.issue(1, "1002");

        Bundle bundle = new Bundle();
        // The reader gets its issue from the "issueInfo" parcelable extra; opening it is the only
        // step taken before the read must be recorded.
        bundle.putParcelable("issueInfo", issue);
        MagazineReadActivity reader = (MagazineReadActivity) host.start(
                new Intent(RuntimeEnvironment.getApplication(), MagazineReadActivity.class).putExtras(bundle));
        waitFor(() -> ShelfSession.rows("RecentReadsingleperson", issue.getIssueId()) >= 1, host);
        String server = ShelfSession.shelf(2);
        // The server's shelf text is the failure message, so a failed contains check shows what
        // the shelf held.
        assertTrue(server, server.contains("\"issueId\": \"" + issue.getIssueId() + "\""));
        reader.finish();

        main.mTabLayout.getTabAt(0).select();
        BookshelfFragment shelf = child(main.getSupportFragmentManager(), BookshelfFragment.class);
        ((android.view.ViewGroup) shelf.tabLayout.getChildAt(0)).getChildAt(1).performClick();
        RecentShelfFragment recent = child(shelf.getChildFragmentManager(), RecentShelfFragment.class);
        // The reload is forced because the fragment may have loaded before the read was recorded.
        recent.onReloadRequested();
        RecyclerView grid = recent.requireView().findViewById(R.id.base_shelf_recyclerview);
        waitFor(() -> grid.getAdapter().getItemCount() == 1, host);
        // The grid is measured and laid out at 1080 by 1920 so that the RecyclerView binds item
        // views, which text(grid) then reads.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        assertTrue(text(grid), text(grid).contains(issue.getResourceName()));

        // Edit mode shows the select control, select marks the listed issue, and delete only asks.
        // The removal happens after the dialog's confirm button.
        shelf.requireView().findViewById(R.id.editTv).performClick();
        shelf.selectView.performClick();
        shelf.requireView().findViewById(R.id.base_shelf_operator_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        // The deletion is checked in three places: the local table, server shelf 2 and the
        // fragment's issues list. Each is polled, because the removal goes through asynchronous
        // steps.
        waitFor(() -> ShelfSession.rows("RecentReadsingleperson", issue.getIssueId()) == 0, host);
        waitFor(() -> !ShelfSession.shelfHas(2, issue.getIssueId()), host);
        waitFor(() -> recent.issues.isEmpty(), host);
    }
}
