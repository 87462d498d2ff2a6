/*
 * Handles the broadcast sent when a push notification is tapped. It first marks the tapped message
 * as read in the stored message list and recomputes the unread badge count and new-message flag.
 * It then opens a screen chosen from the intent extras. An IssueInfo extra opens a reader picked
 * by createTargetIntent. A non-empty url opens a view intent for that URI. Otherwise the message
 * list activity opens.
 */
package cn.com.teldadex.dz.presenter.service.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.model.MessageModel;
import cn.com.teldadex.dz.presenter.api.ImageUrls;
import cn.com.teldadex.app.utils.MessageStore;
import cn.com.teldadex.dz.view.activity.EpubReadActivity;
import cn.com.teldadex.dz.view.activity.MagazineReadActivity;
import cn.com.teldadex.dz.view.activity.MagazineReadLActivity;
import cn.com.teldadex.dz.view.activity.MessageActivity;
import cn.com.teldadex.dz.view.activity.PaperReadActivity;

import java.util.List;

import cn.com.teldadex.dz.utils.network.NetworkUtils;

/**
 * 推送消息点击监听
 */
public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        IssueInfo issueInfo = intent.getParcelableExtra("IssueInfo");
        String url = intent.getStringExtra("url");
        // A missing "id" extra gives 0, so no stored message is marked read unless one really has
        // id 0.
        int id = intent.getIntExtra("id", 0);

        List<MessageModel> models = MessageStore.loadMessages();
        if (models != null && models.size() > 0) {
            int count = 0;
            for (MessageModel model : models) {
                // The tapped message is set to status 0, and every other message still at status 1
                // is counted as unread; e.g. three unread messages with one tapped gives count 2.
                if (id == model.id) {
                    model.status = 0;
                } else if (id != model.id) {
                    if (model.status == 1) {
                        count++;
                    }
                }
            }
            // Badge and flag are only updated when the stored list is non-empty; with no stored
            // messages they keep their previous values.
            AppEnvironment.setBadgeCount(count);
            if (count > 0) {
                AppSettings.setNewMessageFlag(true);
            } else {
                AppSettings.setNewMessageFlag(false);
            }
            // Saving the mutated list is what persists the read state of the tapped message.
            MessageStore.saveMessages(models);
        }

        if (issueInfo != null) {
            Intent tIntent = createTargetIntent(context, issueInfo);
            // A receiver has no activity task, so FLAG_ACTIVITY_NEW_TASK is required for
            // startActivity from this context; all three branches set it.
            tIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(tIntent);
        } else if (!TextUtils.isEmpty(url)) {
            Intent jumpIntent = new Intent(Intent.ACTION_VIEW);
            jumpIntent.setData(Uri.parse(url));
            jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(jumpIntent);
        } else {
            Intent pInt = new Intent(context, MessageActivity.class);
            pInt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(pInt);
        }
    }

    private Intent createTargetIntent(Context context, IssueInfo issueInfo) {
        if (issueInfo == null) {
            return null;
        }
        Intent targetIntent;
        // Resource type 2 always goes to the paper reader, whatever the network or orientation;
        // each branch adds the same clean_badge extra to its bundle.
        if (issueInfo.getResourceType() == 2) {
            //报纸
            Bundle bundle = PaperReadActivity.buildBundle(issueInfo);
            bundle.putInt("clean_badge", 1113);
            targetIntent = new Intent(context, PaperReadActivity.class);
            targetIntent.putExtras(bundle);

        } else if (ImageUrls.hasHtml(issueInfo) && NetworkUtils.isNetworkAvailable(context)) {
            //html 导读，目次
            Bundle bundle = EpubReadActivity.buildBundle(issueInfo);
            bundle.putInt("clean_badge", 1113);
            // The HTML reader is chosen only when the issue has HTML and the network is available;
            // offline, such issues fall through to the magazine readers.
            targetIntent = new Intent(context, EpubReadActivity.class);
            targetIntent.putExtras(bundle);

        } else {
            // The landscape magazine reader needs both the current configuration to be landscape
            // and the reader-landscape setting on; it returns early so the portrait bundle below
            // is not built.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    && AppSettings.isReaderLandscape()) {
                Bundle bundle = MagazineReadLActivity.buildBundle(issueInfo);
                bundle.putInt("clean_badge", 1113);
                targetIntent = new Intent(context, MagazineReadLActivity.class);
                targetIntent.putExtras(bundle);
                return targetIntent;
            }

            // Default for every other case, including landscape devices with the landscape setting
            // off.
            Bundle bundle = MagazineReadActivity.buildBundle(issueInfo);
            bundle.putInt("clean_badge", 1113);
            targetIntent = new Intent(context, MagazineReadActivity.class);
            targetIntent.putExtras(bundle);
        }

        return targetIntent;
    }
}
