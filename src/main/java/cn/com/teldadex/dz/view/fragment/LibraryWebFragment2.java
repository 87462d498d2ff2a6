/*
 * Shows one news library page in a bridged web view, with pull-to-refresh, an error panel and a
 * JavaScript bridge. newInstance stores the sublevel in the arguments, and initViews binds the
 * views and reads the sublevel back. When the sublevel is present, lazyLoad builds the page URL,
 * wires the listeners, configures the web view and creates the bridge handler. Every refresh,
 * including the automatic one started in initWebView, goes through onRefresh, which loads the URL
 * when online or shows the error panel otherwise. The page reports image geometry and bridge
 * messages through the two JavaScript-exposed methods, and the touch listener uses that geometry
 * to decide which view owns a gesture.
 */
package cn.com.teldadex.dz.view.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.PartyNewsLibrary;
import cn.com.teldadex.dz.presenter.jsbridge.BridgeWebView;
import cn.com.teldadex.dz.presenter.jsbridge.H5ImageInfo;
import cn.com.teldadex.dz.presenter.jsbridge.JsDataAnalyzer;
import cn.com.teldadex.app.utils.DensityUtils;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.dz.view.activity.BaseActivity;
import cn.com.teldadex.dz.view.base.BaseLoadingFragment;
import cn.com.teldadex.dz.view.widget.WebSmartSwipeRefreshLayout;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import cn.com.teldadex.dz.utils.network.NetworkUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * 用于展示网页
 */
public class LibraryWebFragment2 extends BaseLoadingFragment {
    /**
     * Argument key under which newInstance stores the sublevel and initViews reads it back.
     */
    public static final String TYPE_KEY = "type_librarymodel";
    private String libraryUrl;
    LinearLayout errorContainer;
    RelativeLayout takeView;
    BridgeWebView webView;
    WebSmartSwipeRefreshLayout swipeRefreshLayout;
    FrameLayout loadingLayout;

    TextView emptyText;

    JsDataAnalyzer jsBridgeHandler;
    /**
     * Image geometry in device pixels, reported by the page through getH5ImgInfo. While it is
     * null, touches keep the default interception.
     */
    H5ImageInfo imageInfo;
    private PartyNewsLibrary.SublevelsBean sublevel;

    /**
     * URL that each refresh reloads. buildLibraryUrl gives it the same value as libraryUrl, and
     * onRefresh loads nothing while it is empty.
     */
    private String url;
    /**
     * Written on the UI thread in onPageStarted and read in send, which the web view calls on a
     * separate thread, hence volatile.
     */
    private volatile String pageUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_store_webview_common123;
    }

    @Override
    protected void initViews() {
        Bundle bundle = getArguments();
        View view = requireView();
        errorContainer = view.findViewById(R.id.base_shelf_error_container);
        takeView = view.findViewById(R.id.base_shelf_takeview);

        webView = view.findViewById(R.id.library_webView);
        swipeRefreshLayout = view.findViewById(R.id.bookstore_smartswiperefresh);
        loadingLayout = view.findViewById(R.id.fl_loading);
        emptyText = view.findViewById(R.id.tv_com_empty);

        // Tapping the error panel runs retry.
        errorContainer.setOnClickListener((View.OnClickListener) v -> retry());
        sublevel = bundle.getParcelable(TYPE_KEY);
        emptyText.setText(getString(R.string.load_data_fail_msg));
    }

    @Override
    protected void lazyLoad() {
        // Without a sublevel there is no page id to build a URL from, so nothing is wired or
        // loaded.
        if (sublevel == null) {
            return;
        }
        // buildLibraryUrl must run first, because initWebView starts an automatic refresh whose
        // onRefresh reads url.
        buildLibraryUrl(sublevel);
        initListeners();
        initWebView();
        initJsBridge();
    }

    private void initListeners() {
        swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // When offline, a refresh ends at once with a toast and the error panel instead of
                // a load.
                if (!NetworkUtils.isConnected(getActivity())) {
                    DzApplication.getSingleToast().show(getResources().getString(R.string.net_error));
                    showNetworkError();
                } else {
                    if (!TextUtils.isEmpty(url)) {
                        loadUrl(url);
                    }
                }
            }
        });
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float y = event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // When the page sits at the top, a down press nudges it one pixel down, so
                        // getScrollY is above zero as the gesture starts.
                        if (webView.getScrollY() <= 0) {
                            webView.scrollTo(0, 1);
                        }
                        if (imageInfo != null) {
                            LogUtils.logInfo("h5ImageInfo: " + imageInfo.toString());
                            // Keeps the gesture in the web view while the touch y plus the page's
                            // scroll height stays within the image height. For example, y 100 plus
                            // scroll 400 against height 600 gives 500, so parents may not
                            // intercept; at y 300 the sum is 700, so they may.
                            if (y + imageInfo.getScrollHeight() <= imageInfo.getHeight()) {
                                webView.requestDisallowInterceptTouchEvent(true);
                            } else {
                                webView.requestDisallowInterceptTouchEvent(false);
                            }
                        }
                        break;
                }
                // Returning false leaves the event to the web view's own handling.
                return false;
            }
        });
    }

    private void initWebView() {
        webView.setSmartSwipeRefreshLayout(swipeRefreshLayout);
        View header = View.inflate(getActivity(), R.layout.refresh_head, null);
        swipeRefreshLayout.setRefreshHeader(new com.scwang.smartrefresh.layout.impl.RefreshHeaderWrapper(header));
        swipeRefreshLayout.setEnableLoadMore(false);
        // Triggers the refresh listener, which performs the first page load.
        swipeRefreshLayout.autoRefresh();


        // The same object is exposed under two names, so a page can call send and getH5ImgInfo
        // through either name.
        webView.addJavascriptInterface(this, "nativeApp");
        webView.addJavascriptInterface(this, "NativeAppBridge");
        WebSettings webViewSettings = webView.getSettings();
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setAllowFileAccess(true);
        //设置缓存模式
        webViewSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 开启 DOM storage API 功能
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setUseWideViewPort(true);
        webViewSettings.setAllowContentAccess(true);
        webViewSettings.setLoadsImagesAutomatically(true);//支持自动加载图片
        webViewSettings.setDefaultTextEncodingName("UTF-8");//设置编码格式
        // Remote debugging of web contents is turned on only when AppEnvironment reports the app
        // as debuggable.
        if (AppEnvironment.isDebuggable(AppEnvironment.appContext)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consuming long presses keeps the web view's own long-press handling from
                // running.
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtils.logInfo("webview_url_onPageFinished: " + url);
                // Ends the pull-to-refresh header with no delay once the page has loaded.
                swipeRefreshLayout.finishRefresh(0);
                super.onPageFinished(view, url);
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtils.logInfo("webview_url_onPageStarted: " + url);
                // Records the page now loading; send checks it before forwarding bridge data.
                pageUrl = url;
                loadingLayout.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.logInfo("webview_url_shouldOverrideUrlLoading_self_url: " + url);
                // Every navigation loads inside this same web view, and returning true stops the
                // default handling.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of images, scripts and other subresources are ignored; only a
                // main-frame failure shows the error panel.
                if (!request.isForMainFrame()) {
                    return;
                }
                loadingLayout.setVisibility(View.GONE);
                showNetworkError();
            }


        });
    }

    private void buildLibraryUrl(PartyNewsLibrary.SublevelsBean sublevel) {
        // The URL joins the AppSettings instance id and the sublevel id; url and libraryUrl both
        // receive it.
        libraryUrl = "https://reader.example/#/" + AppSettings.getInstanceId() + "/news/" + sublevel.getId();
        LogUtils.logInfo("tymy mLibraryUrl: " + libraryUrl);
        url = libraryUrl;

    }

    private void loadUrl(String libraryUrl) {
        LogUtils.logInfo("library_url: " + libraryUrl);
        if (NetworkUtils.isConnected(getActivity())) {
            // Passing true hides the error panel, which clears any earlier failure before the new
            // load.
            setErrorContainerVisible(true);
            webView.loadUrl(libraryUrl);
        } else {
            showNetworkError();
        }
    }


    /**
     * Builds the fragment with the sublevel in its arguments, where initViews reads it back under
     * TYPE_KEY.
     */
    public static LibraryWebFragment2 newInstance(PartyNewsLibrary.SublevelsBean sublevelsBean) {
        LibraryWebFragment2 fragment = new LibraryWebFragment2();
        Bundle args = new Bundle();
        args.putParcelable(TYPE_KEY, sublevelsBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onFragmentResume() {

    }

    @Override
    protected void onFragmentPause() {

    }

    @Override
    protected View getLoadingTargetView() {
        return takeView;
    }

    private void initJsBridge() {
        // The bridge handler needs its host as a BaseActivity, so the cast fails for any other
        // host activity.
        jsBridgeHandler = new JsDataAnalyzer((BaseActivity) getActivity());
    }

    @JavascriptInterface
    public void send(String value) {
        LogUtils.logInfo("webview_value : " + value);
        if (!LibraryWebFragment.isLibraryPage(pageUrl, libraryUrl)) {
            return;
        }
        jsBridgeHandler.analyzeJsData(value);
    }

    private void setErrorContainerVisible(boolean visible) {
        // Passing true hides the error container and passing false shows it.
        if (visible) {
            errorContainer.setVisibility(View.GONE);
        } else {
            errorContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops any running refresh, then shows the error panel.
     */
    private void showNetworkError() {
        swipeRefreshLayout.finishRefresh(0);
        setErrorContainerVisible(false);
    }

    void retry() {
        if (!NetworkUtils.isConnected(getActivity())) {
            DzApplication.getSingleToast().show("请连接网络后重试");
            return;
        }
        // Hides the panel and starts a refresh; the refresh listener does the reload.
        setErrorContainerVisible(true);
        swipeRefreshLayout.autoRefresh();

    }

    @JavascriptInterface
    public void getH5ImgInfo(int width, int height, int scrollheight) {
        // The values arrive on a web view thread. The posted runnable stores them on the UI
        // thread, where the touch listener reads them.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageInfo = new H5ImageInfo();
                // Page sizes are scaled by screen density into device pixels; for example, height
                // 200 at density 3 becomes 600.
                imageInfo.setWidth((int) (width * DensityUtils.getDensity(getActivity())));
                imageInfo.setHeight((int) (height * DensityUtils.getDensity(getActivity())));
                imageInfo.setScrollHeight((int) (scrollheight * DensityUtils.getDensity(getActivity())));
            }
        });
    }


    @Override
    public void onDestroy() {
        if (webView != null) {
            // Before destroy, the web view is emptied, its history is cleared and it is detached
            // from its parent; afterwards the field is nulled.
            webView.loadDataWithBaseURL(null, "", "text/html",
                    "utf-8", null);
            webView.clearHistory();
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();

    }


}
