/*
 * Checks the unread count after a personal login in two places: the Mine tab's badge view, and the
 * badge_count of the last badge-update broadcast the app sent. Reading each message through
 * MessageActivityTest's helpers should lower the broadcast count by one. Reaching zero should hide
 * the badge. waitFor is the polling helper that both message tests share.
 */
package cn.com.teldadex.dz.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import cn.com.teldadex.dz.Accounts;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import cn.com.teldadex.dz.AppHost;
import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.view.widget.MyBadgeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job 30: after a personal login the home screen loads the user's messages and the Mine tab shows the unread badge. */
@RunWith(RobolectricTestRunner.class)
public class MessageBadgeTest {

    @Test
    public void unreadMessagesShowOnTheMineTab() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = Accounts.signInFresh(host, "pass123");
        assertNotNull(main);
        assertEquals(1, AppSettings.displayMode);
        waitFor(() -> mineBadge(main).getVisibility() == View.VISIBLE, 10_000);
        assertEquals(View.VISIBLE, mineBadge(main).getVisibility());
        // Two unread messages are expected, matching the notice and the recommendation read below.
        assertEquals(2, lastBadgeCount());

        // Reading one lowers the count; reading the last one hides the Mine tab's badge.
        MessageActivity messages = MessageActivityTest.openMessages(host, main);
        MessageActivityTest.row(messages, 0, "系统通知").findViewById(R.id.messageTitleTv).performClick();
        // The count is read right after the click with no looper idle, so the update broadcast
        // must already have been sent by then.
        assertEquals(1, lastBadgeCount());
        // The condition never holds, so this only pumps the main looper for the full 500 ms,
        // giving the badge time to change before it is checked to still be visible.
        waitFor(() -> false, 500);
        assertEquals(View.VISIBLE, mineBadge(main).getVisibility());
        messages.mViewPager.setCurrentItem(1);
        MessageActivityTest.row(messages, 1, "新刊推荐").findViewById(R.id.messageTitleTv).performClick();
        assertEquals(0, lastBadgeCount());
        waitFor(() -> mineBadge(main).getVisibility() == View.GONE, 15_000);
        assertEquals(View.GONE, mineBadge(main).getVisibility());
    }

    /** The badge on the Mine tab's icon. */
    static MyBadgeView mineBadge(MainActivity main) {
        // The badge is searched for inside tab 3's custom view because it can sit at any depth
        // there.
        return find(main.mTabLayout.getTabAt(3).getCustomView());
    }

    /**
     * Depth-first search returning the first MyBadgeView in child order, or null if there is none.
     */
    private static MyBadgeView find(View view) {
        if (view instanceof MyBadgeView) {
            return (MyBadgeView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                MyBadgeView found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static int lastBadgeCount() {
        // Broadcasts are scanned newest first, so the badge_count of the latest BADGE_COUNT_UPDATE
        // is returned; -1 means none was sent or the extra is absent.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.get(i).getAction())) {
                return sent.get(i).getIntExtra("badge_count", -1);
            }
        }
        return -1;
    }

    static void waitFor(java.util.function.BooleanSupplier done, long millis) throws InterruptedException {
        // Returns without failing on timeout, so callers assert the condition afterwards. Each
        // pass idles the main looper, then sleeps 50 ms so other threads can post results. A
        // condition already true on entry returns at once, without idling.
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
