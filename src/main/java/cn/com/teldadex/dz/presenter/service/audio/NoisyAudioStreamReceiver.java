/*
 * Turns the headphone-unplug broadcast into a play/pause action for AudioService, which registers
 * this receiver only while playing.
 */
package cn.com.teldadex.dz.presenter.service.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 耳机播放器状态改变的广播接收器
 */

public class NoisyAudioStreamReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AudioService.sendAction(context, AudioService.AudioActions.ACTION_PLAY_PAUSE);
    }
}
