/*
 * Connects system audio focus changes to a VoiceService. requestFocus runs before playback starts,
 * and onAudioFocusChange later ducks, pauses or resumes audio using the service's own state
 * checks. Two fields carry state between callbacks: resumeOnFocus remembers that a transient loss
 * paused active audio, and savedVolume keeps the music volume from before ducking so a later gain
 * can put it back.
 */
package cn.com.teldadex.dz.presenter.service.voice;

import android.content.Context;
import android.media.AudioManager;

import androidx.annotation.NonNull;

/**
 * 音频焦点助手类
 */

public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

    private VoiceService service;
    private AudioManager audioManager;

    /**
     * Set only when a transient loss interrupts active audio; cleared by a permanent loss and
     * after every gain.
     */
    private boolean     resumeOnFocus;
    /**
     * Music stream volume saved before ducking; 0 means there is nothing to restore.
     */
    private int         savedVolume;

    public AudioFocusHelper(@NonNull VoiceService service) {
        this.service = service;
        this.audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 释放播放焦点，生命周期结束回掉音频焦点
     */
    public void release() {
        audioManager.abandonAudioFocus(this);
    }

    /**
     * 请求播放焦点
     */
    public boolean requestFocus() {
        // request audio focus from audio manager and handle result
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // Any result other than granted returns false, and startPlayback then leaves the player
        // untouched.
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override public void onAudioFocusChange(int focusChange) {

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                final int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                boolean playing = isActive();
                if (playing && currentVolume > 0) {
                    savedVolume = currentVolume;
                    // Integer halving, e.g. 7 becomes 3; the check for a volume above zero avoids
                    // saving a muted level.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume / 2, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (isActive()) {
                    pauseOnFocusLoss();
                    resumeOnFocus = true;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                if (isActive()) {
                    pauseOnFocusLoss();
                }
                resumeOnFocus = false;
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                if (!isActive() && resumeOnFocus) {
                    service.togglePlayPause();
                }

                int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Restores only if the volume still equals the ducked value, e.g. saved 7 and
                // current 3; if the user changed the volume in the meantime, it is left alone.
                if (savedVolume > 0 && volume == savedVolume / 2) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
                resumeOnFocus = false;
                savedVolume = 0;
                break;
        }
    }

    /**
     * While the player is still preparing there is nothing to pause, so stopPlayback resets it; a
     * playing stream is paused so a later gain can resume it.
     */
    private void pauseOnFocusLoss() {
        if (service.isPrepared()) {
            service.stopPlayback();
        } else if (service.isPlaying()) {
            service.pausePlayback();
        }
    }

    private boolean isActive() {
        return service.isPrepared() || service.isPlaying();
    }
}
