/*
 * RxJava consumer that hides the reading screen's loading indicator, switches its play button to
 * the pause icon and speaks the received text through the TTS player.
 */
package cn.com.teldadex.dz.view.activity;

import cn.com.teldadex.dz.R;

import io.reactivex.functions.Consumer;

class PlayStartConsumer implements Consumer<String> {

    final EpubReadActivity activity;

    PlayStartConsumer(EpubReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(String content) throws Exception {
        activity.showLoading(false);
        activity.playButton.setImageResource(R.drawable.btn_listener_pause);
        EpubReadActivity.getTtsPlayer(activity).speak(content);
    }
}
