/*
 * Receives push text messages on an IntentService worker. It refreshes the stored message list
 * from the server, then turns the message into a notification whose tap broadcasts to
 * NotificationClickReceiver. onHandleIntent reads the parcelled message and calls syncMessages.
 * Every outcome of that request calls handleMessage, which parses the message's custom JSON. When
 * the JSON names a resource, the notification is shown only after a second request for that
 * resource succeeds. The static notificationId advances once per message and serves as both the
 * notification id and the PendingIntent request code.
 */
package cn.com.teldadex.dz.presenter.service.push;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.model.MessageModel;
import cn.com.teldadex.dz.model.XGTextMessageModel;
import cn.com.teldadex.dz.presenter.api.ApiObserver;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.app.utils.MessageStore;
import cn.com.teldadex.app.utils.NotificationHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息处理
 */

public class PushService extends IntentService {

    public static int counter = 0;

    /**
     * Static, so the sequence continues across service instances in the process; handleMessage
     * increments it before use, so the first notification gets id 2.
     */
    private static int notificationId = 1;

    public PushService() {
        super("PushService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.logInfo("PushService onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        LogUtils.logInfo("PushService onHandleIntent");
        if (intent == null) {
            return;
        }
        // Without the parcelled message nothing is synced or shown.
        XGTextMessageModel message = intent.getParcelableExtra("xg_push_textmessage");
        if (message == null) {
            return;
        }

        syncMessages(message);
    }

    private void syncMessages(XGTextMessageModel message) {
        // Fetches the message list with the argument 15 and the cached token; results are observed
        // on the main thread, so handleMessage and the notification code run there.
        RetrofitClient.getAltUcService()
                .getMessageList("uc/messageList", 15, AppSettings.cachedToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<BaseResponse<List<MessageModel>>>() {
                    @Override
                    protected void showError(String msg) {
                        // The stored list is kept on failure, and the notification is still
                        // shown. Every path of syncMessages ends in handleMessage.
                        handleMessage(message);
                    }

                    @Override
                    protected void handleData(BaseResponse<List<MessageModel>> response) {
                        // Only a successful, non-empty response replaces the stored list; e.g. 5
                        // messages with 2 at status 1 give badge 2 and set the new-message flag,
                        // while zero unread leaves the flag as it was.
                        if (response.status == 0 && response.data != null && response.data.size() != 0) {
                            List<MessageModel> messageModelList = new ArrayList<>();
                            for (MessageModel model : response.data) {
                                if (model.status == 1) {
                                    //设置有新通知
                                    AppSettings.setNewMessageFlag(true);
                                    messageModelList.add(model);
                                }
                            }
                            //设置未读消息数
                            AppEnvironment.setBadgeCount(messageModelList.size());
                            // The whole response list is stored, read messages included, so the
                            // click receiver can later find the tapped id in it.
                            MessageStore.saveMessages(response.data);
                            handleMessage(message);
                        } else {
                            // A failed status or empty data keeps the stored list and badge but
                            // still shows the notification.
                            handleMessage(message);
                        }
                    }
                });
    }

    private void buildNotification(Context context, XGTextMessageModel message, IssueInfo issue, int id, int notifyId) {
        // The tap intent carries the fetched IssueInfo and the message id, so the receiver opens a
        // reader and marks that message read.
        Intent intentJump = new Intent(context, NotificationClickReceiver.class);
        intentJump.putExtra("IssueInfo", issue);
        intentJump.putExtra("id", id);
        // Each notification's id is its request code: intents that differ only in extras would
        // otherwise share one PendingIntent, the latest extras replacing the earlier ones.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notifyId, intentJump, PendingIntent.FLAG_UPDATE_CURRENT);

        // Title and body come from the push message, not from the fetched issue.
        String title = message.getTitle();
        String content = message.getContent();

        NotificationHelper helper = new NotificationHelper(context, notifyId);
        helper.showBigText(pendingIntent, R.drawable.logo, "您有一条新通知", title, content, true, true, true);
    }

    private void handleMessage(XGTextMessageModel message) {
        // Wraps back to 1 instead of overflowing; e.g. at Integer.MAX_VALUE - 1 the next id is 1,
        // not Integer.MAX_VALUE.
        if (notificationId >= Integer.MAX_VALUE - 1) {
            notificationId = 1;
        } else {
            notificationId++;
        }

        // Custom content is expected as a JSON object with optional "resource" (itself a JSON
        // string), "url" and "id" fields.
        String customContent = message.getCustomContent();
        IssueInfo issueInfo = new IssueInfo();
        String url = "";
        int id = 0;
        if (customContent != null && customContent.length() != 0) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContent);
                // isNull is true both for a missing key and for an explicit JSON null, so either
                // clears the resource.
                if (!customJson.isNull("resource")) {
                    customContent = customJson.getString("resource");
                    LogUtils.logInfo("Message resource get custom value:%s", customContent);
                } else {
                    customContent = "";
                }
                if (!customJson.isNull("url")) {
                    url = customJson.getString("url");
                } else {
                    url = "";
                }
                if (!customJson.isNull("id")) {
                    id = customJson.getInt("id");
                } else {
                    id = 0;
                }
            } catch (JSONException e) {
                //无法解析时清空
                if (customJson == null) {
                    // If the outer text isn't JSON, customContent is cleared so it isn't parsed as
                    // a resource below; if a later field fails, values read before it are kept.
                    customContent = "";
                }
                e.printStackTrace();
            }
            int resourceType = 0;
            String resourceId = "";
            // The resource string is parsed as a second JSON object; missing or unparsable fields
            // leave type 0 and an empty id.
            if (!TextUtils.isEmpty(customContent)) {
                try {
                    JSONObject resourceJson = new JSONObject(customContent);

                    if (!resourceJson.isNull("resourceType")) {
                        resourceType = resourceJson.getInt("resourceType");
                    }

                    if (!resourceJson.isNull("resourceId")) {
                        resourceId = resourceJson.getString("resourceId");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            issueInfo.setResourceId(resourceId);
            issueInfo.setResourceType(resourceType);
        }

        // Copies are captured by the async observer; finalNotificationId pins this message's id,
        // since notificationId may advance again before the lookup returns.
        int finalId = id;
        int finalNotificationId = notificationId;
        // Without both a resource type and a resource id, the notification is shown at once with
        // no lookup.
        if (issueInfo.getResourceType() == 0 || TextUtils.isEmpty(issueInfo.getResourceId())) {
            if (!TextUtils.isEmpty(url)) {
                String title = message.getTitle();
                String content = message.getContent();
                Intent intentJump = new Intent(AppEnvironment.appContext, NotificationClickReceiver.class);
                // With a url extra and no IssueInfo, the receiver opens the URL in a view intent.
                intentJump.putExtra("url", url);
                intentJump.putExtra("id", id);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(AppEnvironment.appContext, notificationId, intentJump, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationHelper helper = new NotificationHelper(AppEnvironment.appContext, notificationId);
                helper.showBigText(pendingIntent, R.drawable.logo, "您有一条新通知", title, content, true, true, true);
            } else {
                // With only the id, the receiver marks the message read and opens the message
                // list.
                Intent intentJump = new Intent(AppEnvironment.appContext, NotificationClickReceiver.class);
                intentJump.putExtra("id", id);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(AppEnvironment.appContext, notificationId, intentJump, PendingIntent.FLAG_UPDATE_CURRENT);
                String title = message.getTitle();
                String content = message.getContent();
                NotificationHelper helper = new NotificationHelper(AppEnvironment.appContext, notificationId);
                helper.showBigText(pendingIntent, R.drawable.logo, "您有一条新通知", title, content, true, true, true);
            }
        } else {
            // Looks up the referenced resource; the notification waits for this response.
            RetrofitClient.getAltApiService().getIssueInfo("resource/resourcesById",
                    issueInfo.getResourceType(), issueInfo.getResourceId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiObserver<BaseResponse<IssueInfo>>() {
                        @Override
                        protected void handleData(BaseResponse<IssueInfo> issueInfoBaseResponse) {
                            // A failed status or missing data drops the push without any
                            // notification, and showError below does nothing either.
                            if (issueInfoBaseResponse.status != 0 || issueInfoBaseResponse.data == null) {
                                return;
                            }
                            IssueInfo info = issueInfoBaseResponse.data;
                            LogUtils.logInfo("Message issueinfo: " + info.toString());
                            buildNotification(AppEnvironment.appContext, message, info, finalId, finalNotificationId);
                        }

                        @Override
                        protected void showError(String msg) {

                        }
                    });
        }
    }

}
