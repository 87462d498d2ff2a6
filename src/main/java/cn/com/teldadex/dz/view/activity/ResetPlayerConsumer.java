/*
 * RxJava consumer that stops the reading screen's TTS player whenever a value arrives; the
 * received string is not used.
 */
package cn.com.teldadex.dz.view.activity;

import io.reactivex.functions.Consumer;

class ResetPlayerConsumer implements Consumer<String> {

    final EpubReadActivity activity;

    ResetPlayerConsumer(EpubReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(String timerType) throws Exception {
        EpubReadActivity.getTtsPlayer(activity).stop();
    }
}
