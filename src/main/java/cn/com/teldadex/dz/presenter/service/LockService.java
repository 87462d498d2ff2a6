/*
 * Background service that, while running, waits for the screen to turn off and then opens the
 * lock-screen activity chosen by the lock type it was last started with. onStartCommand stores the
 * issue and type from the start intent, the receiver registered in onCreate reads those fields
 * when the screen goes off, and onDestroy unregisters that receiver. Because both paths share
 * these fields, a later start intent changes which screen the next screen-off event opens.
 */
package cn.com.teldadex.dz.presenter.service;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import cn.com.teldadex.dz.application.ActivityStack;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.view.activity.AudioLockScreenActivity;
import cn.com.teldadex.dz.view.activity.TTSLockScreenActivity;
import cn.com.teldadex.dz.view.activity.VoiceLockScreenActivity;

/**
 * 锁屏服务
 */
public class LockService extends Service {
    private String className = getClass().getSimpleName();
    private IssueInfo lockIssue;
    /**
     * Any value other than 0, 1 or 2 makes the screen-off branch start no activity at all.
     */
    private int lockType = 0; // 0阅读锁屏，1听刊锁屏,2语音锁屏

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Screen-on broadcasts are received but nothing is done for them.
            if (action.equals(Intent.ACTION_SCREEN_ON)) {

            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                // 获取栈顶activity
                Activity topActivity = ActivityStack.getInstance().getTopActivity();
                if (lockType == 0) {

                    // If this lock screen is already the top activity, returning early keeps
                    // repeated screen-off events from stacking more copies of it; the match is
                    // made against the fully qualified class name string.
                    if (topActivity != null &&
                            topActivity.getLocalClassName().equals("cn.com.teldadex.dz.view.activity.TTSLockScreenActivity")) {
                        // 当前已经是锁屏界面，直接退出
                        return;
                    }

                    Intent i = new Intent(LockService.this, TTSLockScreenActivity.class);
                    // NEW_TASK is needed because startActivity is called from a Service context
                    // rather than from an activity.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // lockIssue is whatever the last start intent carried and stays null if no
                    // start intent has set it.
                    i.putExtra("lock_issue", lockIssue);
                    startActivity(i);
                } else if (lockType == 1) {
                    if (topActivity != null &&
                            topActivity.getLocalClassName().equals("cn.com.teldadex.dz.view.activity.AudioLockScreenActivity")) {
                        // 当前已经是锁屏界面，直接退出
                        return;
                    }
                    Intent i = new Intent(LockService.this, AudioLockScreenActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("lock_issue", lockIssue);
                    startActivity(i);
                } else if (lockType == 2) {
                    if (topActivity != null &&
                            topActivity.getLocalClassName().equals("cn.com.teldadex.dz.view.activity.VoiceLockScreenActivity")) {
                        // 当前已经是锁屏界面，直接退出
                        return;
                    }
                    // The voice lock screen is started without the issue extra, unlike the other
                    // two types.
                    Intent i = new Intent(LockService.this, VoiceLockScreenActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }

            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // 注册接收锁屏广播的动态的接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // Screen on and off broadcasts are delivered only to receivers registered at runtime,
        // which is why the receiver is registered here and not declared statically.
        registerReceiver(screenReceiver, filter);

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only used by starting it.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 解注册锁屏广播接受器
        unregisterReceiver(screenReceiver);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent leaves the stored issue and type unchanged.
        if (intent != null) {
            lockIssue = intent.getParcelableExtra("lock_issue");
            // A start intent without a lock_type extra selects type 0.
            lockType = intent.getIntExtra("lock_type", 0); // 默认为阅读锁屏
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
