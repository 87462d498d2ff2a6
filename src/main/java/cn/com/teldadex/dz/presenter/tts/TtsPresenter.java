/*
 * Common playback contract for the speech presenters: engine setup, voice and speed settings,
 * speaking with pause, resume, stop and release, and accessors for source and current-segment
 * text.
 */
package cn.com.teldadex.dz.presenter.tts;

import cn.com.teldadex.dz.view.activity.EpubReadActivity;

public interface TtsPresenter {
    void init();

    void setSourceText(String text);

    EpubReadActivity getActivity();

    void setVoiceType(int type);

    void setSpeed(int speed);

    boolean isPaused();

    void destory();

    String getSourceText();

    void speak(String text);

    void stop();

    void pause();

    void resume();

    void setReloadNeeded(boolean need);

    String getCurrentText();
}
