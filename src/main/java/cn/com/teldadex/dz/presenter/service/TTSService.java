/*
 * Bound service that holds a text-to-speech presenter and pauses or resumes it around phone calls
 * and audio focus changes. Clients bind, get the service through TTSBinder, then call
 * setTtsPlayer; until a presenter is set, the text and state getters return an empty string or
 * false and the play controls do nothing. onCreate registers the call-state listener and requests
 * music audio focus, and onDestroy unregisters the listener and abandons the focus.
 */
package cn.com.teldadex.dz.presenter.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.annotation.Nullable;

import cn.com.teldadex.dz.presenter.tts.TtsPresenter;
import cn.com.teldadex.app.utils.LogUtils;

public class TTSService extends Service {
    private TtsPresenter ttsPlayer;
    /**
     * True only while a call, not the user, caused the current pause, so returning to idle resumes
     * just the playback that a call interrupted.
     */
    private boolean pausedByCall;
    private AudioManager audioManager;
    private AudioFocusListener audioFocusListener;
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (ttsPlayer != null && pausedByCall) {
                        ttsPlayer.resume();
                        pausedByCall = false;
                    }
                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                // Ringing, off-hook and any unlisted state are all handled as a call in progress.
                default:
                    // Skipping an already paused player leaves pausedByCall false, so playback the
                    // user paused stays paused after the call ends.
                    if (ttsPlayer != null && !ttsPlayer.isPaused()) {
                        ttsPlayer.pause();
                        pausedByCall = true;
                    }
                    break;
            }
        }
    };

    private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                // Only full gain and permanent loss are handled; transient losses fall to the
                // default case and leave playback running.
                case AudioManager.AUDIOFOCUS_GAIN:
                    LogUtils.logInfo("tts_audio: GAIN");
                    if (ttsPlayer != null) {
                        ttsPlayer.resume();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    LogUtils.logInfo("tts_audio: LOSS");
                    if (ttsPlayer != null) {
                        ttsPlayer.pause();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public String getTtsTitle() {
        if (ttsPlayer != null) {
            return ttsPlayer.getSourceText();
        } else {
            return "";
        }
    }

    public String getTtsText() {
        if (ttsPlayer != null) {
            return ttsPlayer.getCurrentText();
        } else {
            return "";
        }
    }

    public boolean isPaused() {
        if (ttsPlayer != null) {
            return ttsPlayer.isPaused();
        } else {
            return false;
        }
    }

    public void playNext() {
        if (ttsPlayer != null) {
            // The controls go through the button handlers of the presenter's activity rather than
            // calling the presenter directly.
            ttsPlayer.getActivity().ttsNextBtn();
        }
    }

    public void playPause() {
        if (ttsPlayer != null) {
            ttsPlayer.getActivity().ttsPlayBtn();
        }
    }

    public void playPrevious() {
        if (ttsPlayer != null) {
            ttsPlayer.getActivity().ttsPreBtn();
        }
    }

    public void setTtsPlayer(TtsPresenter ttsPlayer) {
        this.ttsPlayer = ttsPlayer;
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder, but every binder hands back this same service instance.
        return new TTSBinder();
    }

    @Override
    public void onCreate() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        audioFocusListener = new AudioFocusListener();

        // Whether focus is granted or not is only logged; the listener stays registered either way
        // and can still receive later focus changes.
        int result = audioManager.requestAudioFocus(audioFocusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

            LogUtils.logInfo("tts_audio: ok");
        } else {
            LogUtils.logInfo("tts_audio: error");
        }

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // LISTEN_NONE stops the call-state callbacks registered in onCreate.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        if (audioManager != null && audioFocusListener != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        super.onDestroy();
    }

    /**
     * Lets bound clients in the same process reach the service object directly and call its public
     * methods.
     */
    public class TTSBinder extends Binder {
        public TTSService getService() {
            return TTSService.this;
        }
    }
}
