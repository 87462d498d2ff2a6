/*
 * Base RxJava observer that passes each emitted item to handleData and turns any failure into a
 * user-facing message through showError, both supplied by subclasses. On error it checks
 * connectivity first: when offline the app's network-error string is shown, otherwise the
 * exception's own message.
 */
package cn.com.teldadex.dz.presenter.api;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.app.utils.LogUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import cn.com.teldadex.dz.utils.network.NetworkUtils;

public abstract class ApiObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onComplete() {
        LogUtils.logDebug("Subscribe %s", "onCompleted");
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();

        if(!NetworkUtils.isNetworkAvailable(AppEnvironment.appContext)) {
            showError(AppEnvironment.appContext.getString(R.string.net_error));
        } else {
            // A Throwable that is not an Exception, such as an Error, falls back to the generic
            // network-error string even when the network is up.
            if(e instanceof Exception){
                showError(e.getMessage());
            } else {
                showError(AppEnvironment.appContext.getString(R.string.net_error));
            }
        }
    }

    @Override
    public void onNext(T data) {
        handleData(data);
    }


    public void onFinish() {
    }

    protected abstract void showError(String desc);

    protected abstract void handleData(T data);

}
