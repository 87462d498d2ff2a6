/*
 * Holds one process-wide VoiceService reference in a lazily created singleton; getService returns
 * null until setService runs, and each setService call replaces the earlier value.
 */
package cn.com.teldadex.dz.presenter.service.voice;

public class VoiceServiceHolder {

    private VoiceService service;

    private static VoiceServiceHolder getHolder() {
        return HolderInstance.getInstance();
    }

    public static VoiceService getService() {
        return getHolder().service;
    }

    public static void setService(VoiceService s) {
        getHolder().service = s;
    }

    private VoiceServiceHolder() {

    }

    private static class HolderInstance {
        private static VoiceServiceHolder INSTANCE = new VoiceServiceHolder();

        static VoiceServiceHolder getInstance() {
            return INSTANCE;
        }
    }
}
