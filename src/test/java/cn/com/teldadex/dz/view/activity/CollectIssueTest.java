/*
 * Runs collecting an issue from the magazine reader, first as a guest and then as a signed-in
 * user, on one AppHost. A guest's tap on the collect button opens login. After registering and
 * signing in, the display mode moves from 2 to 1. A first tap then sets the collected icon and
 * toast, adds a row to collectionsingleperson and puts the issue on shelf 1; a second tap reverses
 * all three. openReader passes the issue under the key "issueInfo".
 */
package cn.com.teldadex.dz.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.com.teldadex.dz.Accounts;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import cn.com.teldadex.dz.AppHost;
import cn.com.teldadex.dz.ShelfSession;
import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.IssueInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 23: collect and uncollect an issue from the magazine reader. */
@RunWith(RobolectricTestRunner.class)
public class CollectIssueTest {

    @Test
    public void guestIsSentToLoginThenCollectReachesServerAndDatabase() throws Exception {
        AppHost host = new AppHost();
        assertNotNull(ShelfSession.startAsGuest(host));
        // Guest startup leaves displayMode at 2; after sign-in it is expected to be 1.
        assertEquals(2, AppSettings.displayMode);
        IssueInfo issue = ShelfSession.issue(1, "1001");

        MagazineReadActivity reader = openReader(host, issue);
        reader.findViewById(R.id.item_reader_bottom_collection_container).performClick();
        LoginActivity login = host.runUntil(LoginActivity.class, 15_000);
        assertNotNull("a guest is sent to log in", login);

        Accounts.orgCurrent();
        assertNotNull(Accounts.signIn(host, login, Accounts.register("123456"), "123456"));
        assertEquals(1, AppSettings.displayMode);

        // The reader is started again after sign-in, so the collect button is read from a screen
        // created under the signed-in account.
        reader = openReader(host, issue);
        ImageView collect = reader.findViewById(R.id.item_reader_bottom_collection_container);
        collect.performClick();
        // A bounded 2-second run lets the collect request and the database write finish before the
        // icon, toast and tables are checked.
        host.runUntil(MainActivity.class, 2_000);
        // getCreatedFromResId tells which drawable resource the button now shows: the collected
        // one after the first tap.
        assertEquals(R.drawable.reader_bottom_collected, shadowOf(collect.getDrawable()).getCreatedFromResId());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.collected), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShelfSession.rows("collectionsingleperson", issue.getIssueId()));
        String shelf = ShelfSession.shelf(1);
        // The shelf text must hold the issue id as a JSON pair, with exactly one space after the
        // colon; the shelf text is the assert message on failure.
        assertTrue(shelf, shelf.contains("\"issueId\": \"" + issue.getIssueId() + "\""));

        collect.performClick();
        host.runUntil(MainActivity.class, 2_000);
        assertEquals(R.drawable.reader_bottom_uncollect, shadowOf(collect.getDrawable()).getCreatedFromResId());
        assertEquals(0, ShelfSession.rows("collectionsingleperson", issue.getIssueId()));
        shelf = ShelfSession.shelf(1);
        // After uncollecting, the issue id must not appear anywhere in the shelf text.
        assertTrue(shelf, !shelf.contains(issue.getIssueId()));
    }

    private static MagazineReadActivity openReader(AppHost host, IssueInfo issue) {
        Bundle bundle = new Bundle();
        // The reader reads the issue under lowercase "issueInfo", while
        // DetailActivityTest.fromDownload uses "IssueInfo" for the detail page.
        bundle.putParcelable("issueInfo", issue);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagazineReadActivity.class).putExtras(bundle);
        return (MagazineReadActivity) host.start(intent);
    }
}
