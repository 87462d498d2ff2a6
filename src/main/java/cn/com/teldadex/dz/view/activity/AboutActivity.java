/*
 * Shows the about page in a BridgeWebView under a toolbar titled with the about string, and its
 * return area closes the screen. The page URL comes from ImageUrls and is loaded only if a network
 * is available when the view is built; otherwise a toast is shown and the view stays empty. The
 * back key walks the web history before leaving. onDestroy tears the web view down, onPause and
 * onResume report the page to MobclickAgent analytics, and the screen declares that login is
 * required.
 */
package cn.com.teldadex.dz.view.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.presenter.api.ImageUrls;
import cn.com.teldadex.dz.presenter.jsbridge.BridgeWebView;

import com.umeng.analytics.MobclickAgent;

import cn.com.teldadex.dz.utils.network.NetworkUtils;

public final class AboutActivity extends BaseActivity {

    BridgeWebView webView;

    TextView titleView;

    LinearLayout returnLayout;


    /**
     * No extras are read; the page depends only on ImageUrls.
     */
    @Override
    protected void handleIntentExtras(Bundle intentExtras) {

    }

    @Override
    protected TransitionType getTransitionType() {
        return TransitionType.LEFT;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.toolbarTitleTv);
        returnLayout = (LinearLayout) findViewById(R.id.returnLy);
        returnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.about));
        webView = (BridgeWebView) findViewById(R.id.about_webView);
        // JavaScript, automatic window opening, file and content access and DOM storage are
        // enabled, and LOAD_NO_CACHE makes the page load from the network each time.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // setWebContentsDebuggingEnabled is static, so on debuggable builds it applies to every
        // web view in the process, not just this one.
        if (AppEnvironment.isDebuggable(AppEnvironment.appContext)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // Network availability is checked once, here; a page that failed for lack of network is
        // not retried when the network returns.
        if (NetworkUtils.isNetworkAvailable(this)) {
            webView.loadUrl(ImageUrls.getPartyAboutUrl());
        } else {
            showToast(getString(R.string.net_error));
        }
        // Every link is loaded in this same view rather than handed to another app, which builds
        // the history that onKeyDown walks back through.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the back key is intercepted, and only while the web view has history; otherwise the
        // base class handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Blanks the content and clears the history first, then detaches the view from its
            // parent before destroy, as WebView expects; nulling the field keeps later code from
            // touching the destroyed view.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(className); // 保证 onPageEnd 在onPause
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(className);
        MobclickAgent.onResume(this);          //统计时长
    }


    @Override
    protected boolean isLoginRequired() {
        return true;
    }

    @Override
    protected View getTargetView() {
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_about;
    }
}
