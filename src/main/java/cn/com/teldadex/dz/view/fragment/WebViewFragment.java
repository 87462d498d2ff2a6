/*
 * Shows a library web page for one column model inside a WebView with pull-to-refresh. newInstance
 * stores the model in the arguments and initViews reads it back. The first lazy load builds the
 * URL, installs the refresh and touch listeners, configures the WebView and starts an automatic
 * refresh, and each refresh loads the pending URL when the network is connected. Page callbacks
 * toggle the loading overlay and end the refresh, while main-frame errors or no connection reveal
 * the clickable error container. Page scripts call back through two bridge names, and onDestroy
 * tears the WebView down.
 */
package cn.com.teldadex.dz.view.fragment;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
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
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.common.ScreenUtils;
import cn.com.teldadex.dz.common.UserSession;
import cn.com.teldadex.dz.model.InstanceInfo;
import cn.com.teldadex.dz.presenter.jsbridge.BridgeWebView;
import cn.com.teldadex.dz.presenter.jsbridge.H5ImageInfo;
import cn.com.teldadex.dz.presenter.jsbridge.JsDataAnalyzer;
import cn.com.teldadex.dz.utils.DisplayUtils;
import cn.com.teldadex.dz.utils.LogUtils;
import cn.com.teldadex.dz.utils.network.NetworkUtils;
import cn.com.teldadex.dz.view.activity.BaseActivity;
import cn.com.teldadex.dz.view.base.BaseLazyFragment;
import cn.com.teldadex.dz.view.widget.ToastUtils;
import cn.com.teldadex.dz.view.widget.WebSmartSwipeRefreshLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.impl.RefreshHeaderWrapper;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class WebViewFragment extends BaseLazyFragment {

    @BindView(R.id.library_webView)
    BridgeWebView libraryWebView;
    @BindView(R.id.base_shelf_takeview)
    RelativeLayout mErrorLayout;
    @BindView(R.id.base_shelf_error_container)
    LinearLayout mErrorContainer;
    @BindView(R.id.bookstore_smartswiperefresh)
    WebSmartSwipeRefreshLayout mSmartRefreshLayout;
    @BindView(R.id.fl_loading)
    FrameLayout loadingLayout;
    @BindView(R.id.tv_com_empty)
    TextView emptyView;
    /**
     * 组合栏目参数
     */
    private InstanceInfo.InstanceInfoBean.BaseBean.LibraryModel libraryModel;
    private String libraryUrl;
    /**
     * URL that each refresh loads; only buildUrl sets it, and it stays null if the model's type
     * matches no branch, in which case refreshes load nothing.
     */
    private String pendingUrl;
    /**
     * onPageStarted writes this on the UI thread, and send reads it on the WebView's bridge
     * thread, hence volatile.
     */
    private volatile String pageUrl;
    /**
     * 有没加载完毕
     */
    private boolean isLoaded;
    JsDataAnalyzer jsHandler;
    H5ImageInfo imageInfo;

    /**
     * Bound to clicks on the error container; when online it hides that container first, so the
     * retry runs behind the normal refresh header.
     */
    @OnClick(R.id.base_shelf_error_container)
    void reload() {
        if (!NetworkUtils.isConnected(getActivity())) {
            Toast.makeText(getActivity(), "请连接网络后重试", Toast.LENGTH_SHORT).show();
        } else {
            setErrorVisible(true);
            mSmartRefreshLayout.autoRefresh();
        }
    }

    /**
     * The argument key must match the one initViews reads; fragment arguments are kept when the
     * system re-creates the fragment.
     */
    public static WebViewFragment newInstance(InstanceInfo.InstanceInfoBean.BaseBean.LibraryModel libraryModel) {

        WebViewFragment webViewFragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("type_librarymodel", libraryModel);
        webViewFragment.setArguments(bundle);
        return webViewFragment;
    }

    @Override
    protected void initViews() {
        Bundle bundle = getArguments();
        // Without arguments libraryModel stays null and onLazyLoad skips all setup, leaving the
        // WebView unconfigured.
        if (bundle != null) {
            libraryModel = bundle.getParcelable("type_librarymodel");
        }
        emptyView.setText(getString(R.string.load_data_fail_msg));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_store_webview_common;
    }

    @Override
    protected void onLazyLoad() {
        // Order matters: buildUrl sets pendingUrl and onFirstHidden installs the refresh listener
        // before initWebView calls autoRefresh, whose listener loads that URL.
        if (libraryModel != null) {
            buildUrl(libraryModel);
            onFirstHidden();
            initWebView();
            lazyLoad();
        }
    }

    private void lazyLoad() {
        jsHandler = new JsDataAnalyzer((BaseActivity) getActivity());
    }

    private void onFirstHidden() {
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // With no connection the refresh is ended and the error container shown instead of
                // loading.
                if (!NetworkUtils.isConnected(getActivity())) {
                    ToastUtils.makeText(getActivity(), getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    showError();
                    return;
                }
                if (!TextUtils.isEmpty(pendingUrl)) {
                    loadLibraryUrl(pendingUrl);
                }

            }
        });
        libraryWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final float x = event.getX();
                final float y = event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        LogUtils.debug("tymy ACTION_DOWN getScrollY() =" + libraryWebView.getScrollY());
                        // At the top of the page a touch-down nudges the WebView one pixel down,
                        // so its scroll offset is never zero as a gesture starts; DOWN falls
                        // through to the break, and returning false leaves the event to the
                        // WebView.
                        if (libraryWebView.getScrollY() <= 0) {
                            libraryWebView.scrollTo(0, 1);
                        }
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP:
                        break;
                }
                return false;
            }
        });
    }

    private void initWebView() {
        libraryWebView.setSmartSwipeRefreshLayout(mSmartRefreshLayout);
        View headerView = View.inflate(getActivity(), R.layout.refresh_head, null);
        RefreshHeaderWrapper clickHeader = new RefreshHeaderWrapper(headerView);
        mSmartRefreshLayout.setRefreshHeader(clickHeader);
        mSmartRefreshLayout.setEnableLoadMore(false);
        mSmartRefreshLayout.autoRefresh();
        // Both names expose this fragment's bridge methods, getH5ImgInfo and send, to page
        // scripts.
        libraryWebView.addJavascriptInterface(this, "nativeApp");
        libraryWebView.addJavascriptInterface(this, "NativeAppBridge");
        libraryWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        libraryWebView.getSettings().setJavaScriptEnabled(true);
        libraryWebView.getSettings().setAppCachePath(getActivity().getApplicationContext().getCacheDir()
                .getAbsolutePath());
        libraryWebView.getSettings().setAllowFileAccess(true);
        libraryWebView.getSettings().setAppCacheEnabled(true);
        libraryWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        libraryWebView.getSettings().setDomStorageEnabled(true);
        libraryWebView.getSettings().setUseWideViewPort(true);
        libraryWebView.getSettings().setAllowContentAccess(true); // default
        libraryWebView.getSettings().setLoadsImagesAutomatically(true);
        libraryWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        /**
         * 是否是debug模式
         */
        if (ScreenUtils.isEnabled(ScreenUtils.DEBUG_MODE) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        libraryWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consuming the long click blocks the WebView's default long-press behaviour such
                // as text selection.
                return true;
            }
        });
        libraryWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.info("webview_url_shouldOverrideUrlLoading_self_url: " + url);
                // Every link, whatever its host, loads in this same WebView; returning true stops
                // the default handling.
                view.loadUrl(url);
                return true;
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtils.info("webview_url_onPageStarted：" + url);
                pageUrl = url;
                if (loadingLayout != null) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtils.info("webview_url_onPageFinished：" + url);
                // Ends the refresh animation with no delay on every finished page, including pages
                // loaded after an error.
                mSmartRefreshLayout.finishRefresh(0);
                super.onPageFinished(view, url);
                if (loadingLayout != null) {
                    loadingLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of images, scripts and other sub-resources are ignored; only a failed
                // main document shows the error state.
                if (!request.isForMainFrame()) {
                    return;
                }
///////////////异常处理//////////////
                if (loadingLayout != null) {
                    loadingLayout.setVisibility(View.GONE);
                }
                showError();
            }

        });
    }

    /**
     * Each URL is the library base, the session's instance id, then a path chosen by type: type
     * 100 ends in /0, while types 1, 2, 3 and 6 use category, 5 topic, 13 answer, and 4 and 7
     * article, each followed by type and id. For type 5 with id 42 the URL ends in /topic/5/42.
     * Other types leave libraryUrl unchanged.
     */
    private void buildUrl(InstanceInfo.InstanceInfoBean.BaseBean.LibraryModel libraryModel) {
        if (libraryModel.getType() == 100) {
            libraryUrl = "https://library.example/#/" + UserSession.getInstanceId() + "/0";
        } else if (libraryModel.getType() == 1 || libraryModel.getType() == 2 || libraryModel.getType() == 3
                || libraryModel.getType() == 6) {
            libraryUrl = "https://library.example/#/" + UserSession.getInstanceId() + "/category/" + libraryModel.getType() + "/" + libraryModel.getId();
        } else if (libraryModel.getType() == 5) {
            libraryUrl = "https://library.example/#/" + UserSession.getInstanceId() + "/topic/" + libraryModel.getType() + "/" + libraryModel.getId();
        } else if (libraryModel.getType() == 13) {
            libraryUrl = "https://library.example/#/" + UserSession.getInstanceId() + "/answer/" + libraryModel.getType() + "/" + libraryModel.getId();
        } else if (libraryModel.getType() == 4 || libraryModel.getType() == 7) {
            libraryUrl = "https://library.example/#/" + UserSession.getInstanceId() + "/article/" + libraryModel.getType() + "/" + libraryModel.getId();
        }
        pendingUrl = libraryUrl;
    }

    private void loadLibraryUrl(String libraryUrl) {
        LogUtils.info("library_url: " + libraryUrl);
        if (NetworkUtils.isConnected(getActivity())) {
            // Hides any earlier error container before the page starts loading.
            setErrorVisible(true);
            libraryWebView.loadUrl(libraryUrl);
        } else {
            showError();
        }
    }

    private void showError() {
        mSmartRefreshLayout.finishRefresh(0);
        setErrorVisible(false);
    }

    /**
     * Despite the parameter name, true hides the error container and false shows it; the refresh
     * header is untouched here.
     */
    private void setErrorVisible(boolean isHeadViewDisable) {
        if (isHeadViewDisable) {
            mErrorContainer.setVisibility(View.GONE);
        } else {
            mErrorContainer.setVisibility(View.VISIBLE);
        }
    }

    //接受H5提供的图片信息
    @JavascriptInterface
    public void getH5ImgInfo(final int width, final int height, final int offset) {
        // Bridge calls arrive off the UI thread, so the work is posted to it. The page gives sizes
        // in CSS pixels, which are scaled by screen density and truncated: width 100 at density
        // 2.75 gives 275.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageInfo = new H5ImageInfo();
                imageInfo.setWidth((int) (width * DisplayUtils.getDensity(getActivity())));
                imageInfo.setHeight((int) (height * DisplayUtils.getDensity(getActivity())));
                imageInfo.setScrollHeight((int) (offset * DisplayUtils.getDensity(getActivity())));
                LogUtils.info("webview_value : h5ImageInfo    " + imageInfo.toString());
            }
        });
    }

    @JavascriptInterface
    public void send(String value) {
        LogUtils.info("webview_value : " + value);
        // Messages reach jsHandler only when the library-page check on the current page URL and
        // the built library URL passes; other messages are just logged.
        if (!LibraryWebFragment.isLibraryPage(pageUrl, libraryUrl)) {
            return;
        }
        jsHandler.analyzeJsData(value);
    }

    List<Rect> rectList = new ArrayList<>();

    @Override
    public void onVisible() {

    }

    @Override
    protected void onInvisible() {

    }

    @Override
    protected View getLoadingTargetView() {
        return mErrorLayout;
    }

    /**
     * 回收WebView
     */
    @Override
    public void onDestroy() {
        if (libraryWebView != null) {
            // The WebView is blanked, its history cleared and then detached from its parent before
            // destroy, and the field is nulled so the destroyed view is no longer referenced.
            libraryWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            libraryWebView.clearHistory();
            if (libraryWebView.getParent() != null) {
                ViewGroup parent = (ViewGroup) libraryWebView.getParent();
                parent.removeView(libraryWebView);
            }
            libraryWebView.destroy();
            libraryWebView = null;
        }
        super.onDestroy();
    }
}
