// Stand-in for Umeng share (com.umeng.socialize.ShareAction), an outside service: open() shows the
// share board (a list dialog of the platforms given) and tells the board listener which one was
// chosen; share() stands in for the platform's app, which takes the share and reports, on the main
// thread, onStart and then onResult to the share listener.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {

    private final Activity activity;

    private SHARE_MEDIA[] displayList = SHARE_MEDIA.values();

    private ShareBoardlistener boardListener;

    private String text;

    private UMWeb web;

    private SHARE_MEDIA platform;

    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /** Shows the share board; the chosen entry goes to the board listener. */
    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < displayList.length; i++) {
            names[i] = displayList[i].name();
        }
        new AlertDialog.Builder(activity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (boardListener != null) {
                            SnsPlatform entry = new SnsPlatform();
                            entry.mPlatform = displayList[which];
                            entry.mShowWord = "umeng_sharebutton_" + displayList[which].name().toLowerCase();
                            boardListener.onclick(entry, displayList[which]);
                        }
                    }
                })
                .show();
    }

    /** Shares to the platform set; the listener hears onStart, then onResult. */
    public void share() {
        if (callback == null) {
            return;
        }
        final UMShareListener listener = callback;
        final SHARE_MEDIA target = platform;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(target);
                listener.onResult(target);
            }
        });
    }
}
