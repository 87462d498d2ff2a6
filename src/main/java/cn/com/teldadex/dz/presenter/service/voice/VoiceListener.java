package cn.com.teldadex.dz.presenter.service.voice;

import cn.com.teldadex.dz.model.BookanVoiceModel;

/**
 * 带有bookan属性的播放监听器
 */

public interface VoiceListener {


    /**
     * 当播放时长发生变化时
     */
    void onPublish(int progress);

    /**
     * 更新播放源时
     */
    void onChange(BookanVoiceModel model);

    /**
     * 播放完毕时
     */
    void onCompletion();

    /**
     * 更新播放列表时
     */
    void onMusicListUpdate();

    /**
     * 恢复播放
     */
    void onPlayerStart();

    /**
     * 暂停播放
     */
    void onPlayerPause();

    /**
     * 缓冲事件
     */
    void onBufferingUpdate(int percent);

    /**
     * 定时器
     */
    void onTimer(long time);
}
