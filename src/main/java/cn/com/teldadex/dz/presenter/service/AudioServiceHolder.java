/*
 * Keeps one process-wide AudioService reference behind static get and set calls, so the code that
 * sets it and the code that later reads it share the same holder instance.
 */
package cn.com.teldadex.dz.presenter.service;

import cn.com.teldadex.dz.presenter.service.audio.AudioService;

/**
 * AudioService 服务持有者
 */

public class AudioServiceHolder {
    /**
     * 音频播放服务
     */
    private AudioService audioService;

    private AudioServiceHolder() {

    }

    private static class InstanceHolder {
        /**
         * The nested class is loaded only when getInstance first runs, so the holder is created on
         * the first call to getAudioService or setAudioService.
         */
        private static AudioServiceHolder instance = new AudioServiceHolder();

        static AudioServiceHolder getInstance() {
            return instance;
        }

    }

    private static AudioServiceHolder getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * 获取AudioService对象
     *
     * @return
     */
    public static AudioService getAudioService() {

        // Returns null until setAudioService has been called.
        return getInstance().audioService;
    }

    /**
     * 设置AudioService对象
     */
    public static void setAudioService(AudioService audioService) {
        getInstance().audioService = audioService;
    }

}
