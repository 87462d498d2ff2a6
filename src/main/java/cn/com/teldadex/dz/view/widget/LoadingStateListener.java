/*
 * Lets a page show one of four states: loading, empty, error or retry. The empty, error and retry
 * states take a click listener that the page can react to.
 */
package cn.com.teldadex.dz.view.widget;

import android.view.View;

/**
 * Loading, empty, error and retry states of a page.
 */
public interface LoadingStateListener {

    void showLoading(String msg);

    void hideLoading();

    void showEmptyState(String msg, View.OnClickListener listener);

    void showErrorState(String msg, View.OnClickListener listener);

    void showErrorStateWithType(String msg, View.OnClickListener listener, int errorType);

    void showRetryState(View.OnClickListener listener);
}
