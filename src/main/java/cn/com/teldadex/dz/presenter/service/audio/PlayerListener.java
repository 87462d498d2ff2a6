/*
 * Callbacks that AudioService sends to registered listeners for start, pause, progress, issue
 * change, buffering and sleep-timer ticks.
 */
package cn.com.teldadex.dz.presenter.service.audio;

import cn.com.teldadex.dz.model.IssueInfo;

// 音频播放器的回调函数
public interface PlayerListener {
        // 监听播放状态（播放、暂停）
        void onPlayerStart();
        void onPlayerPause();

        // 监听歌曲进度
        void onPublish(int progress);

        // 监听歌曲切换Issue
        void onChange(IssueInfo issueInfo);

        // 监听缓存进度
        void onBufferingUpdate(int percent);

        // 监听播放列表更新
        void onMusicListUpdate();

        void onTimer(long ms);
    }
