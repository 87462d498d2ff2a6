/*
 * Drives the message screen through its UI under Robolectric and checks listing, opening, marking
 * read and deleting against both the views and the server's message list. The test signs in fresh
 * and waits for the Mine tab badge. It then opens the screen from the Mine tab and works through
 * the notices tab (0) and the recommendations tab (1). Server-side effects are polled with
 * MessageBadgeTest.waitFor against serverList. The static helpers openMessages, row, serverList,
 * idle and text are shared with MessageBadgeTest, and row idles and lays out the list itself, so
 * callers need not.
 */
package cn.com.teldadex.dz.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.com.teldadex.dz.Accounts;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.teldadex.dz.AppHost;
import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.config.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 29: the Mine tab's message icon opens the notices and recommendations; opening one marks it read, edit mode deletes. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @Test
    public void messagesAreListedOpenedMarkedReadAndDeleted() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = Accounts.signInFresh(host, "pass123");
        // Waiting for the badge means the user's messages have been loaded before the message
        // screen is opened.
        MessageBadgeTest.waitFor(() -> MessageBadgeTest.mineBadge(main).getVisibility() == View.VISIBLE, 10_000);
        MessageActivity messages = openMessages(host, main);

        assertEquals("通知", messages.mViewPager.getAdapter().getPageTitle(0).toString());
        // The notice must be on tab 0 only; the recommendation's absence there shows the two kinds
        // are split between the tabs.
        View notice = row(messages, 0, "系统通知");
        assertNotNull("the notice is listed", notice);
        assertNull(row(messages, 0, "新刊推荐"));
        assertNotNull("the notice's unread mark", notice.findViewById(R.id.notoceMarkIv).getVisibility() == View.VISIBLE ? notice : null);

        // Clicking the title opens the content screen, and the server then lists message id 2 with
        // status 0, which the assertion below takes as read.
        notice.findViewById(R.id.messageTitleTv).performClick();
        MessageContentActivity content = host.runUntil(MessageContentActivity.class, 15_000);
        assertNotNull(content);
        MessageBadgeTest.waitFor(() -> serverList().contains("\"id\": 2, \"status\": 0"), 15_000);
        assertTrue(serverList(), serverList().contains("\"id\": 2, \"status\": 0"));

        messages.mViewPager.setCurrentItem(1);
        idle();
        View recommend = row(messages, 1, "新刊推荐");
        assertNotNull("the recommendation is listed", recommend);
        // The recommendation is opened through its cover container, which leads to DetailActivity
        // rather than the content screen.
        recommend.findViewById(R.id.item_shelf_cover_contain).performClick();
        assertNotNull("an issue message opens the issue", host.runUntil(DetailActivity.class, 15_000));
        MessageBadgeTest.waitFor(() -> serverList().contains("\"id\": 1, \"status\": 0"), 15_000);
        assertTrue(serverList().contains("\"id\": 1, \"status\": 0"));

        // Edit mode on the notices: nothing checked is refused, select all then delete removes it here and on the server.
        messages.mViewPager.setCurrentItem(0);
        idle();
        // someTv toggles edit mode; its label switching to the cancel text confirms edit mode is
        // on.
        messages.someTv.performClick();
        assertEquals("取消", messages.someTv.getText().toString());
        View fragmentView = ((androidx.fragment.app.Fragment) fragment(messages, 0)).getView();
        // With nothing checked the delete button only shows a toast, and the notice stays listed.
        fragmentView.findViewById(R.id.tv_message_delete).performClick();
        assertEquals("请选择消息", ShadowToast.getTextOfLatestToast());
        ((android.widget.CheckBox) fragmentView.findViewById(R.id.cb_message_all)).setChecked(true);
        fragmentView.findViewById(R.id.tv_message_delete).performClick();
        idle();
        assertNull(row(messages, 0, "系统通知"));
        // The pattern "\"id\": 2," matches that message whatever its status, so the wait ends only
        // once the server has dropped it entirely.
        MessageBadgeTest.waitFor(() -> !serverList().contains("\"id\": 2,"), 15_000);
        assertFalse(serverList().contains("\"id\": 2,"));

        // With no notice left, edit mode is refused.
        messages.someTv.performClick();
        assertEquals("没有消息", ShadowToast.getTextOfLatestToast());
    }

    static MessageActivity openMessages(AppHost host, MainActivity main) {
        // Tab 3 is the Mine tab; it is selected first so that the messageIv in its view can be
        // clicked.
        main.mTabLayout.getTabAt(3).select();
        idle();
        main.findViewById(R.id.messageIv).performClick();
        MessageActivity messages = host.runUntil(MessageActivity.class, 15_000);
        assertNotNull(messages);
        return messages;
    }

    /**
     * The fragment is chosen by type, not by pager position: MessageFragment for position 0 and
     * MessageFragment2 for any other position, or null if none is attached.
     */
    private static Object fragment(MessageActivity messages, int position) {
        return messages.getSupportFragmentManager().getFragments().stream()
                .filter(f -> position == 0 ? f instanceof cn.com.teldadex.dz.view.fragment.MessageFragment
                        : f instanceof cn.com.teldadex.dz.view.fragment.MessageFragment2)
                .findFirst().orElse(null);
    }

    /** The list row of the given tab that shows the text, or null. */
    static View row(MessageActivity messages, int tab, String text) {
        idle();
        View root = ((androidx.fragment.app.Fragment) fragment(messages, tab)).getView();
        RecyclerView list = root.findViewById(R.id.rv_message);
        // RecyclerView creates its row views during layout, so the list is given a fixed 1080x1920
        // size and laid out here; before that it has no children to search.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Only rows bound inside that viewport are searched, and the first whose gathered text
        // contains the given text is returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static String serverList() {
        try {
            // The list is fetched with the cached session token, and checked exceptions are
            // wrapped because the method is called from BooleanSupplier lambdas, which cannot
            // throw them.
            return Accounts.call("GET", "uc/messageList?productId=15&token=" + AppSettings.cachedToken);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void idle() {
        // Runs every task that is due now on the main looper, so posted UI work completes before
        // the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertNull(Object o) {
        org.junit.Assert.assertNull(o);
    }

    /**
     * Collects text depth-first: a TextView returns its own text, a ViewGroup returns its
     * children's text joined with no separator, and any other view returns an empty string. For
     * example, a row with a title "A" and a date "B" gives "AB", so a search can match across two
     * views.
     */
    static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
