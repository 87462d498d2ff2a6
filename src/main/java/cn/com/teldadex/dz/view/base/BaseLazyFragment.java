/*
 * Maps the LoadingStateListener callbacks onto BaseFragment's loading helpers, so subclasses get
 * loading and error display without writing it themselves.
 */
package cn.com.teldadex.dz.view.base;

import android.view.View;

import cn.com.teldadex.dz.view.widget.LoadingStateListener;

/**
 * 实现加载状态接口的fragment
 */

public abstract class BaseLazyFragment extends BaseFragment implements LoadingStateListener {

    @Override
    public void showLoading(String msg) {
        updateLoadingMessage(true, msg);
    }

    @Override
    public void hideLoading() {
        // Hiding passes an empty message with the flag turned off.
        updateLoadingMessage(false, "");
    }

    /**
     * Empty-state and retry requests do nothing here; a subclass must override them to show
     * anything.
     */
    @Override
    public void showEmptyState(String msg, View.OnClickListener listener) {
    }

    @Override
    public void showErrorState(String msg, View.OnClickListener listener) {
        updateLoadingState(true, msg, listener);
    }

    @Override
    public void showErrorStateWithType(String msg, View.OnClickListener listener, int errorType) {
        updateLoadingStateWithCode(true, msg, listener, errorType);
    }

    @Override
    public void showRetryState(View.OnClickListener listener) {
    }
}
