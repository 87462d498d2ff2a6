/*
 * Single-method callback for values a timer reports; SleepTimer passes remaining milliseconds.
 */
package cn.com.teldadex.dz.presenter.service.audio;

/**
 * 剩余睡眠时间改变的callback
 */
public interface TickCallback<T>{
    void onTick(T value);
}
