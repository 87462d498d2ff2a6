/*
 * Posts text messages to PushService and follows them through to a notification and a tap. push
 * writes title, content and custom into a Parcel, rebuilds the message with its CREATOR and runs
 * the intent service with it as an extra. It then returns the newest notification if the count has
 * grown. tap takes the notification's saved broadcast intent, calls NotificationClickReceiver
 * directly and returns the next activity the application started. unread adds up the status of the
 * stored messages.
 */
package cn.com.teldadex.dz.presenter.service.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import cn.com.teldadex.dz.Accounts;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import cn.com.teldadex.app.utils.MessageStore;
import cn.com.teldadex.dz.AppHost;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.model.MessageModel;
import cn.com.teldadex.dz.model.XGTextMessageModel;
import cn.com.teldadex.dz.view.activity.MagazineReadActivity;
import cn.com.teldadex.dz.view.activity.MessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job 31: a pushed text message posts a notification; tapping it opens the issue's reader, the URL or the messages. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void pushedIssueMessageNotifiesAndOpensTheReader() throws Exception {
        // Start records from the sign-in are cleared, so getNextStartedActivity in tap returns the
        // screen the notification opens.
        Accounts.signInFresh(new AppHost(), "pass123");
        shadowOf(app).clearNextStartedActivities();

        Notification shown = push("新刊推荐", "学习月刊上新",
                "{\"resource\":{\"resourceType\":1,\"resourceId\":\"1001\"},\"id\":1}");
        assertNotNull("a notification is posted", shown);
        assertEquals("新刊推荐", shown.extras.getString(Notification.EXTRA_TITLE));
        // After this push, the stored messages' status values add up to 2; tapping must bring the
        // sum to 1.
        assertEquals(2, unread());

        Intent opened = tap(shown);
        assertEquals(MagazineReadActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1001", ((IssueInfo) opened.getExtras().getParcelable("issueInfo")).getResourceId());
        // Polls because the change to the stored messages may land after the receiver returns.
        MessageBadgeWait.until(() -> unread() == 1);
        assertEquals("the tapped message is read", 1, unread());
    }

    @Test
    public void pushWithAUrlOpensIt() throws Exception {
        // The earlier notification is tapped after a second one with another url and id is posted,
        // so the check proves each keeps its own url.
        Notification first = push("活动", "读书月", "{\"url\":\"https://m.reader.example/event\",\"id\":2}");
        // a later notification leaves the earlier one's content as it was
        push("活动", "书展", "{\"url\":\"https://m.reader.example/fair\",\"id\":4}");
        Intent opened = tap(first);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://m.reader.example/event", opened.getDataString());
    }

    @Test
    public void pushWithNeitherOpensTheMessagesAndUnknownIssuesPostNothing() throws Exception {
        Intent opened = tap(push("通知", "系统维护", null));
        assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());

        // An unknown issue posts nothing, and nor does an intent without the message.
        assertEquals(null, push("新刊", "无此刊", "{\"resource\":{\"resourceType\":1,\"resourceId\":\"999999\"},\"id\":3}"));
        int before = notifications.getActiveNotifications().length;
        // An intent without the message extra must not change the number of active notifications.
        Robolectric.buildIntentService(PushService.class, new Intent(app, PushService.class)).handleIntent();
        assertEquals(before, notifications.getActiveNotifications().length);
    }

    /** Delivers the text message to PushService as the push receiver does; returns the notification it posts, or null. */
    private Notification push(String title, String content, String custom) throws Exception {
        Parcel parcel = Parcel.obtain();
        parcel.writeString(title);
        parcel.writeString(content);
        parcel.writeString(custom);
        // The position is reset to 0 so that createFromParcel reads from the start of what was
        // written.
        parcel.setDataPosition(0);
        XGTextMessageModel message = XGTextMessageModel.CREATOR.createFromParcel(parcel);
        int before = shadowOf(notifications).size();
        Robolectric.buildIntentService(PushService.class,
                new Intent(app, PushService.class).putExtra("xg_push_textmessage", message)).handleIntent();
        MessageBadgeWait.until(() -> shadowOf(notifications).size() > before);
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        // The newest notification is taken as the one this push posted, and null means none
        // appeared before the wait ended.
        return all.size() > before ? all.get(all.size() - 1) : null;
    }

    /** The user taps the notification: its broadcast reaches NotificationClickReceiver; returns the screen it starts. */
    private Intent tap(Notification notification) {
        // The broadcast saved in the contentIntent is replayed straight into the receiver, without
        // sending the PendingIntent.
        Intent broadcast = shadowOf(notification.contentIntent).getSavedIntent();
        new NotificationClickReceiver().onReceive(app, broadcast);
        return shadowOf(app).getNextStartedActivity();
    }

    private static int unread() {
        int n = 0;
        List<MessageModel> stored = MessageStore.loadMessages();
        // A null store counts as no messages, giving 0.
        for (MessageModel m : stored == null ? java.util.Collections.<MessageModel>emptyList() : stored) {
            n += m.status;
        }
        return n;
    }

    private static final class MessageBadgeWait {
        static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
            // On timeout the loop just returns, so each caller asserts the condition itself
            // afterwards.
            long end = System.currentTimeMillis() + 20_000;
            while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        }
    }
}
