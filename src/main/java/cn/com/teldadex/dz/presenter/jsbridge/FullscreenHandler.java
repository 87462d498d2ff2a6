/*
 * Receives a WebChromeClient custom view to show with its callback, and the later request to hide
 * it.
 */
package cn.com.teldadex.dz.presenter.jsbridge;

import android.view.View;
import android.webkit.WebChromeClient;

public interface FullscreenHandler {
    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    void onHideCustomView();
}
