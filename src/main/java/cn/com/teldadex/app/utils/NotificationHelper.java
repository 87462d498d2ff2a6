/*
 * Posts status-bar notifications in several layouts, all under the one ID given at construction.
 * Most show methods first call buildNotification. It replaces compatBuilder with a fresh builder
 * carrying the ticker, title, text, auto-cancel, maximum priority and the chosen sound, vibration
 * and light defaults. The show method then adds actions, icons or a style and posts through
 * showBuiltNotification. showBigText instead uses the platform Notification.Builder prepared by
 * buildBaseNotification. Because every post uses the same ID, each call replaces whatever
 * notification the previous call showed.
 */
package cn.com.teldadex.app.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;

/**
 * 通知帮助类 这里使用的是NotificationCompat.Builder
 *
 */
@SuppressLint("NewApi")
public class NotificationHelper {

    private static final int DEFAULT_FLAGS = Notification.DEFAULT_LIGHTS;

    private NotificationManager manager;

    /**
     * Holds the notification most recently built by any show method.
     */
    private Notification notification;

    private Context context;

    /**
     * Set and used only on the showBigText path.
     */
    private Notification.Builder builder;

    /**
     * Replaced on every buildNotification call, so settings from an earlier show never carry over.
     */
    private NotificationCompat.Builder compatBuilder;

    private int notificationId;

    /**
     * Uptime in milliseconds cast to int, taken at construction and again in showWithProgress; the
     * cast wraps once uptime passes 2^31 ms, about 24.8 days.
     */
    int lastUpdateTime = (int) SystemClock.uptimeMillis();

    public NotificationHelper(Context contxet, int notificationID) {
        this.notificationId = notificationID;
        this.context = contxet;
        // 初始化各种信息
        this.manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // 使用NotificationCompat.Builder可以在不同版本都使用，
        // 因为android3.0之后才加入Notification.Builder
        compatBuilder = new NotificationCompat.Builder(context);

    }

    /**
     * show the given notification
     */
    private void showBuiltNotification() {
        // Builds from whatever compatBuilder currently holds, so it must come after
        // buildNotification and any extra setup.
        notification = compatBuilder.build();
        manager.notify(notificationId, notification);
    }

    private void buildBaseNotification(PendingIntent contentIntent, int icon,
                                       String tickerStr, boolean sound, boolean vibrate, boolean light) {

        // Defaults are bit flags: sound and light on gives DEFAULT_SOUND | DEFAULT_LIGHTS, that is
        // 1 | 4 = 5, while all three false leaves 0 and no defaults.
        int flags = sound ? Notification.DEFAULT_SOUND : 0;
        // A fresh platform builder each time, so nothing from an earlier showBigText remains.
        builder = new Notification.Builder(context);
        // 设置contentIntent
        builder.setContentIntent(contentIntent);
        // 设置Small Icon
        builder.setSmallIcon(icon);

        // 设置滚动文字
        builder.setTicker(tickerStr);
        // 设置When
        builder.setWhen(System.currentTimeMillis());

        flags = vibrate ? flags | Notification.DEFAULT_VIBRATE : flags;
        flags = light ? flags | Notification.DEFAULT_LIGHTS : flags;

        builder.setDefaults(flags);
    }

    private void buildNotification(PendingIntent contentIntent, int icon,
                                   String tickerStr, String contentTitle, String contenText, boolean sound,
                                   boolean vibrate, boolean light) {

        int flags = sound ? Notification.DEFAULT_SOUND : 0;
        compatBuilder = new NotificationCompat.Builder(context);
        // 设置contentIntent
        compatBuilder.setContentIntent(contentIntent);

        // 设置Small Icon
        compatBuilder.setSmallIcon(icon);

        // 设置滚动文字
        compatBuilder.setTicker(tickerStr);

        // 设置contentTitle标题
        compatBuilder.setContentTitle(contentTitle);

        // 设置contentText内容
        compatBuilder.setContentText(contenText);

        // 设置when时间
        compatBuilder.setWhen(System.currentTimeMillis());

        // 点击后自取消
        compatBuilder.setAutoCancel(true);

        // 设置优先级（android 4.1之后才有的）
        // PRIORITY_MAX（最高），PRIORITY_HIGH（高） ，default（默认） ，PRIORITY_LOW（低）
        // 优先级决定通知将显示在状态栏扩展视图中的什么位置（从上到下）
        // 可用"adb shell dumpsys notification"查看
        compatBuilder.setPriority(Notification.PRIORITY_MAX);

        flags = vibrate ? flags | Notification.DEFAULT_VIBRATE : flags;
        flags = light ? flags | Notification.DEFAULT_LIGHTS : flags;

        compatBuilder.setDefaults(flags);
    }


    public void cancelAll() {
        // Cancels every notification this app has posted, not just this helper's ID.
        manager.cancelAll();
    }

    /**
     * 通知中需要显示两个ACTION时
     *
     * @param bgIconId       大背景图标
     */
    public void showWithActions(PendingIntent contentIntent, int icon,
                                int bgIconId, String title, String text, String tickerStr,
                                int icon1, String title1, PendingIntent intent1, int icon2,
                                String title2, PendingIntent intent2, boolean sound,
                                boolean vibrate, boolean light) {

        // The large icon and both actions are added after the base setup and before the build.
        buildNotification(contentIntent, icon, tickerStr, title, text, sound,
                vibrate, light);

        // 设置大背景
        compatBuilder.setLargeIcon(BitmapFactory.decodeResource(
                context.getResources(), bgIconId));
        // 设置ACTION1
        compatBuilder.addAction(icon1, title1, intent1);
        // 设置ACTION2
        compatBuilder.addAction(icon2, title2, intent2);

        showBuiltNotification();
    }

    // 背景大图片的Style
    public void showWithBigPicture(PendingIntent contentIntent, int icon,
                                   String title, String tickerStr, String text, int bgIconId,
                                   boolean sound, boolean vibrate, boolean light) {
        buildNotification(contentIntent, icon, tickerStr, title, null, sound,
                vibrate, light);

        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = true;
        // inSampleSize 2 halves each dimension, so a 1000×800 resource decodes to 500×400, a
        // quarter of the pixels.
        options.inSampleSize = 2;
        Bitmap bigPic = BitmapFactory.decodeResource(
                context.getResources(), bgIconId, options);
        style.bigPicture(bigPic);
        // The same downsampled bitmap serves as both the expanded picture and the expanded large
        // icon.
        style.bigLargeIcon(bigPic);

        compatBuilder.setContentText(text);
        compatBuilder.setStyle(style);

        showBuiltNotification();
    }

    /**
     * 显示带两个ACTION的通知
     */
    public void showWithProgress(int smallIconId, int icon1, String title1,
                                 PendingIntent intent1, int icon2, String title2,
                                 PendingIntent intent2, String contentTitle, String contentText,
                                 String tickerText, boolean sound, boolean vibrate, boolean light) {

        // 记录时间

        lastUpdateTime = (int) SystemClock.uptimeMillis();

        // intent2 is both the tap target of the whole notification and the intent of the second
        // action.
        buildNotification(intent2, smallIconId, tickerText,
                contentTitle, contentText, sound, vibrate, light);

        // 设置ACTION1
        compatBuilder.addAction(icon1, title1, intent1);
        // 设置ACTION2
        compatBuilder.addAction(icon2, title2, intent2);

        showBuiltNotification();

    }

    public void showWithRemoteViews(RemoteViews contentView,
                                    PendingIntent contentIntent, int icon, String tickerText,
                                    boolean sound, boolean vibrate, boolean light) {
        buildNotification(contentIntent, icon, tickerText, null, null, sound,
                vibrate, light);
        // Built here instead of through showBuiltNotification because contentView has to be set on
        // the finished Notification object.
        notification = compatBuilder.build();
        // 设置remoteview
        notification.contentView = contentView;

        manager.notify(notificationId, notification);
    }

    public void showInboxStyle(PendingIntent contentIntent, int icon,
                               int largeIconID, ArrayList<String> contentList, String tickerText,
                               String contentTitle, String summaryText, boolean sound,
                               boolean vibrate, boolean light) {
        // summaryText becomes the collapsed content text; the expanded summary is built separately
        // below.
        buildNotification(contentIntent, icon, tickerText, contentTitle,
                summaryText, sound, vibrate, light);

        Bitmap smallIcon = BitmapFactory.decodeResource(context.getResources(),
                largeIconID);
        compatBuilder.setLargeIcon(smallIcon);

        // 设定可点击清除
        compatBuilder.setAutoCancel(true);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        // 在内容列表中增加文字
        for (String text : contentList) {
            inboxStyle.addLine(text);
        }
        // Three lines with the title "News" give the summary "[3条]News"; a null contentList throws
        // in the loop above.
        inboxStyle.setSummaryText("[" + contentList.size() + "条]"
                + contentTitle);
        compatBuilder.setStyle(inboxStyle);

        showBuiltNotification();
    }

    public void showBigText(PendingIntent contentIntent, int icon,
                            String tickerText, String bigTitle, String bigText,
                            boolean sound, boolean vibrate, boolean light) {
        buildBaseNotification(contentIntent, icon, tickerText, sound, vibrate,
                light);
        builder.setContentTitle(bigTitle);
        builder.setContentText(bigText);
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setAutoCancel(true);
        // BigTextStyle wraps the platform builder, and its build() returns the finished
        // notification whose expanded view shows the long text.
        notification = new Notification.BigTextStyle(builder).bigText(bigText)
                .build();
        manager.notify(notificationId, notification);
    }

    public void show(PendingIntent contentIntent, int icon, String bigTitle,
                     String bigText, String tickerText, boolean sound,
                     boolean vibrate, boolean light) {
        buildNotification(contentIntent, icon, tickerText, bigTitle, bigText,
                sound, vibrate, light);
        showBuiltNotification();
    }

    public void showDownloadProgress(PendingIntent contentIntent, int icon,
                                     String bigTitle, String bigText, String tickerText,
                                     boolean sound, boolean vibrate, boolean light) {
        buildNotification(contentIntent, icon, tickerText, bigTitle, bigText,
                sound, vibrate, light);
        // The thread keeps its own reference, so a later show call that replaces compatBuilder
        // does not change the builder this thread updates.
        final NotificationCompat.Builder progressBuilder = compatBuilder;

        // 设置进度条，每0.5秒前进10%
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Eleven updates from 0 to 100 in steps of 10, each 500 ms apart, take about 5.5
                // seconds; an interrupt is only logged and the loop continues.
                for (int incr = 0; incr <= 100; incr += 10) {
                    progressBuilder.setProgress(100, incr, false);
                    manager.notify(notificationId, progressBuilder.build());
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Done with loop, now indicate finished:
                progressBuilder.setContentText("下载完成")
                        .setProgress(0, 0, false);

                // The preceding setProgress(0, 0, false) removed the bar, so this final post shows
                // only the finished text.
                manager.notify(notificationId, progressBuilder.build());

            }
        }).start();
    }


}
