/*
 * Pauses, stops, resumes or ducks the owning AudioService in response to system audio-focus
 * changes on the music stream. AudioService calls requestFocus before each start and release when
 * it is destroyed. In between, the system calls onAudioFocusChange, which reads the service's
 * state and drives it back through stopPlayback, pausePlayback and togglePlayPause. The resume
 * flag and the saved volume carry state from a loss event to the next gain.
 */
package cn.com.teldadex.dz.presenter.service.audio;

import android.content.Context;
import android.media.AudioManager;

import androidx.annotation.NonNull;

public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener{

    /**
     * 控制音频输出
     */
    private AudioService service;
    /**
     * 控制音量
     */
    private AudioManager audioManager;
    /**
     * 是否应该恢复
     */
    private boolean resumeOnFocusGain;
    /**
     * 已经播放的音量
     */
    private int savedVolume;

    public AudioFocusManager(@NonNull AudioService service) {
        this.service = service;
        audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * A preparing player is stopped rather than paused, because pausePlayback only acts in the
     * playing state.
     */
    private void pauseOnFocusLoss() {
        if (service.isPreparing()) {
            service.stopPlayback();
        }else if (service.isPlaying()) {
            service.pausePlayback();
        }
    }

    private boolean isActive() {
        return service.isPreparing() || service.isPlaying();
    }

    public void release() {
        audioManager.abandonAudioFocus(this);
    }

    /**
     * Asks for long-lived focus on the music stream and returns true only when it is granted;
     * AudioService.startPlayback starts nothing otherwise.
     */
    public boolean requestFocus() {
        return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            // Ducking halves the music volume and remembers the old level, e.g. 9 becomes 4 with 9
            // saved; nothing happens when idle or already at zero.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                int oldVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (isActive() && oldVolume > 0) {
                    savedVolume = oldVolume;
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oldVolume / 2, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
                break;
            // A short loss pauses or stops playback and marks it to resume on the next gain.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (isActive()) {
                    pauseOnFocusLoss();
                    resumeOnFocusGain = true;
                }
                break;
            // A permanent loss clears the resume flag even when nothing was active, so a later
            // gain does not restart playback.
            case AudioManager.AUDIOFOCUS_LOSS:
                if (isActive()) {
                    pauseOnFocusLoss();
                }
                resumeOnFocusGain = false;
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                // Resumes through togglePlayPause: from paused it restarts the player, and from
                // stopped it prepares the current index again.
                if (!isActive() && resumeOnFocusGain) {
                    service.togglePlayPause();
                }
                int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // The volume is restored only if it still equals the halved value, e.g. saved 9
                // and current 4; if the level was changed meanwhile it is left alone.
                if (savedVolume > 0 && current == savedVolume / 2) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
                resumeOnFocusGain = false;
                savedVolume = 0;
                break;
        }
    }

}
