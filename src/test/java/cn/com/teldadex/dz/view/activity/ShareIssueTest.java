/*
 * Tests the share button of the issue detail page. The first test signs in a fresh account and
 * waits for the Mine tab badge, then takes an issue from the stored messages. It opens
 * DetailActivity with isFromDownload set and checks the six entries of the share board in order,
 * plus the toasts for one share and one favourite. The second test starts as a guest and checks
 * that tapping share starts LoginActivity. openBoard taps share, then waits for an AlertDialog
 * that differs from the last one seen, because the board appears only after the share link
 * arrives. choose taps a row and then allows 300 ms for the result toast.
 */
package cn.com.teldadex.dz.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import cn.com.teldadex.dz.Accounts;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import cn.com.teldadex.dz.AppHost;
import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.IssueInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 28 (detail page; the readers call the same ShareHelper): the share button opens the share board; a share reports its result; a guest is sent to log in. */
@RunWith(RobolectricTestRunner.class)
public class ShareIssueTest {

    @Test
    public void sharingAnIssueFromItsDetailPage() throws Exception {
        AppHost host = new AppHost();
        // Registers and signs in a new account with the given password and returns its home
        // screen.
        MainActivity main = Accounts.signInFresh(host, "pass123");
        // The licence check closes a detail page opened online, so it is opened as the download shelf opens it.
        MessageBadgeTest.waitFor(() -> MessageBadgeTest.mineBadge(main).getVisibility() == android.view.View.VISIBLE, 10_000);
        // Each message with resources overwrites issue, so the last such message supplies it; if
        // none has any, null is put into the intent.
        IssueInfo issue = null;
        for (cn.com.teldadex.dz.model.MessageModel m : cn.com.teldadex.app.utils.MessageStore.loadMessages()) {
            if (!m.resources.isEmpty()) {
                issue = m.resources.get(0);
            }
        }
        DetailActivity detail = (DetailActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("IssueInfo", issue).putExtra("isFromDownload", true));
        // The condition never holds; the call is only there to let about 1 s of the detail page's
        // start-up work run before sharing.
        MessageBadgeTest.waitFor(() -> false, 1_000);

        String[] board = {"SINA", "WEIXIN", "WEIXIN_CIRCLE", "WEIXIN_FAVORITE", "QQ", "QZONE"};
        // Every call to openBoard taps share again and returns a new board, so each row is checked
        // on a board of its own.
        assertEquals(board.length, openBoard(detail).getCount());
        for (int i = 0; i < board.length; i++) {
            assertEquals(board[i], String.valueOf(openBoard(detail).getItemAtPosition(i)));
        }
        // Row 1 is WEIXIN and leads to the share-success toast; row 3, WEIXIN_FAVORITE, leads to
        // the favourite toast.
        choose(openBoard(detail), 1);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        choose(openBoard(detail), 3);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGuestIsSentToLogIn() {
        AppHost host = new AppHost();
        host.launch(SplashActivity.class);
        assertNotNull(host.runUntil(MainActivity.class, 30_000));
        // Mode 2 confirms the app is in the guest state before the detail page opens.
        assertEquals(2, AppSettings.displayMode);
        // A bare issue with only a resource type, resource id and issue id, opened without
        // isFromDownload.
        IssueInfo issue = new IssueInfo();
        issue.setResourceType(1);
        issue.setResourceId("1001");
        issue.setIssueId("100103");
        DetailActivity detail = (DetailActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("IssueInfo", issue));
        // Clears the intents queued so far, so the next one read is the start caused by the share
        // tap.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        detail.findViewById(R.id.shareLy).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Taps share and waits for the share link and the board it opens. */
    private static ListView openBoard(DetailActivity detail) throws InterruptedException {
        // The dialog is compared by identity, so an old board still held as latest is not mistaken
        // for the new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        detail.findViewById(R.id.shareLy).performClick();
        MessageBadgeTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 15_000);
        return ShadowAlertDialog.getLatestAlertDialog().getListView();
    }

    private static void choose(ListView board, int position) throws InterruptedException {
        // The row position is also passed as the item id.
        board.performItemClick(board.getChildAt(position), position, position);
        MessageBadgeTest.waitFor(() -> false, 300);
    }
}
