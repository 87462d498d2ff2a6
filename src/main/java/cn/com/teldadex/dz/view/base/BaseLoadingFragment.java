/*
 * Implements PageStateView on top of BaseFragment's loading helpers: empty and message states show
 * on the target view, and clearAll restores it.
 */
package cn.com.teldadex.dz.view.base;

import android.view.View;

import cn.com.teldadex.dz.view.widget.PageStateView;

public abstract class BaseLoadingFragment extends BaseFragment implements PageStateView {

    @Override
    public void showRetry(View.OnClickListener onClickListener) {

    }

    @Override
    public void clearAll() {
        // Passes false, so the empty message is ignored and the target view is restored.
        updateLoadingMessage(false, "");
    }

    @Override
    public void showEmptyWithIcon(String empty, View.OnClickListener viewListener, int code) {
        updateLoadingStateWithCode(true, empty, viewListener, code);
    }

    @Override
    public void showEmpty(String empty, View.OnClickListener viewListener) {
        updateLoadingState(true, empty, viewListener);
    }

    @Override
    public void showMessage(String message) {
        updateLoadingMessage(true, message);
    }

    @Override
    public void showError(String message, View.OnClickListener viewListener) {

    }
}
