/*
 * RxJava consumer that turns on the reading screen's loading indicator when it receives a
 * Disposable; the disposable itself is not used.
 */
package cn.com.teldadex.dz.view.activity;

import io.reactivex.functions.Consumer;

import io.reactivex.disposables.Disposable;

class ShowLoadingConsumer implements Consumer<Disposable> {

    final EpubReadActivity activity;

    ShowLoadingConsumer(EpubReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Disposable disposable) throws Exception {
        activity.showLoading(true);
    }
}
