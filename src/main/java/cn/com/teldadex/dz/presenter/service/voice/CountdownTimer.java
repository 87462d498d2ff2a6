/*
 * Runs one shared countdown on the service's handler, ticking once per second until the remaining
 * time runs out and then pausing playback. init must supply the service, handler and callback
 * before startCountdown or cancel, because those fields start null. Each tick, and each start with
 * a non-positive timeout, reports its value through the callback.
 */
package cn.com.teldadex.dz.presenter.service.voice;

import androidx.annotation.NonNull;

import cn.com.teldadex.dz.presenter.service.audio.TickCallback;
import cn.com.teldadex.app.utils.PreferenceHelper;

import com.badoo.mobile.util.WeakHandler;

/**
 *
 * 定时器类
 */

public class CountdownTimer {

    private long remaining;
    private TickCallback<Long> callback;
    private VoiceService service;

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            remaining -= 1000;
            if (remaining > 0) {
                callback.onTick(remaining);
                handler.postDelayed(this, 1000L);
            } else {
                // At the end the callback still gets the final value, which can be zero or
                // negative, e.g. a 500 ms timeout ends at -500.
                service.pausePlayback();

                callback.onTick(remaining);

                PreferenceHelper.putSecureInt("voiceclock", 0);
            }
        }
    };

    private WeakHandler handler;

    private CountdownTimer() {

    }

    public static CountdownTimer getInstance() {
        return SingletonHolder.getInstance();
    }

    public void init(@NonNull VoiceService s, @NonNull WeakHandler h, @NonNull TickCallback<Long> c) {
        this.service = s;
        this.handler = h;
        this.callback = c;
    }

    public void startCountdown(long timeout) { // timeout = 0,取消计时,timeout >0新增
        // Removing any pending tick first keeps a single countdown running when a new one replaces
        // it.
        cancel();

        if (timeout > 0) {
            // The extra second offsets the decrement done on the first tick, so a 60000 ms timeout
            // first reports 60000, then 59000.
            this.remaining = timeout + 1000;
            handler.post(tickRunnable);
        } else if(timeout < 0){
            this.remaining = 0;
            callback.onTick(timeout);
        } else {
            this.remaining = 0;
            callback.onTick(timeout);

            PreferenceHelper.putSecureInt("voiceclock", 0);
        }
    }

    public void cancel() {
        handler.removeCallbacks(tickRunnable);
    }

    private static class SingletonHolder {
        private static final CountdownTimer INSTANCE = new CountdownTimer();
        static CountdownTimer getInstance() {
            return INSTANCE;
        }
    }

}
