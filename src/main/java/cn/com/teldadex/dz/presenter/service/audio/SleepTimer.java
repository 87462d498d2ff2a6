/*
 * Counts down a sleep timer in one-second steps on the service's handler, reports the remaining
 * time through a callback and pauses AudioService when it runs out. A single instance is created
 * lazily. AudioService.onCreate calls init to supply the service, handler and callback, and this
 * must happen before any start or cancel.
 */
package cn.com.teldadex.dz.presenter.service.audio;

import androidx.annotation.NonNull;

import cn.com.teldadex.app.utils.PreferenceHelper;

import com.badoo.mobile.util.WeakHandler;

public class SleepTimer {

    private WeakHandler handler;
    private AudioService service;
    /**
     * 睡眠剩余的时间
     */
    private long remainingMillis;
    private TickCallback<Long> callback;

    private SleepTimer() {}

    /**
     * 开始睡眠倒计时，0 表示取消，负数表示关闭计时
     */
    public void start(long millis) {
        cancel();
        if(millis > 0) {
            // One extra second is added because the first tick runs at once and subtracts a
            // second. For example, start(3000) reports 3000, 2000 and 1000, then pauses at 0 three
            // seconds later.
            this.remainingMillis = millis + 1000;
            handler.post(tickRunnable);
        } else if(millis < 0) {
            remainingMillis = 0;
            callback.onTick(-1L);
        } else {
            remainingMillis = 0l;
            callback.onTick(0l);
            PreferenceHelper.putSecureInt("audioclock",0);
        }
    }

    public void cancel() {
        handler.removeCallbacks(tickRunnable);
    }

    private static class SingletonHolder {
        private static final SleepTimer INSTANCE = new SleepTimer();
    }

    public static SleepTimer getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void init(@NonNull AudioService service, @NonNull WeakHandler handler, @NonNull TickCallback<Long> callback) {
        this.service = service;
        this.handler = handler;
        this.callback = callback;
    }

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            remainingMillis = remainingMillis - 1000;
            if (remainingMillis > 0) {
                callback.onTick(remainingMillis);
                handler.postDelayed(this, 1000);
            } else {
                service.pausePlayback();
                callback.onTick(remainingMillis);
                PreferenceHelper.putSecureInt("audioclock",0);
            }
        }

    };

}
