/*
 * Shows one news channel's web page in a bridge WebView inside a pull-to-refresh layout, and sets
 * it up only once the fragment has a channel bean in its arguments. onLazyLoad builds the channel
 * URL, wires the refresh and touch listeners, configures the WebView and creates the JS data
 * analyzer. The auto-refresh it starts reaches the refresh listener, which loads currentUrl. Page
 * callbacks toggle the loading overlay and end the refresh. A missing network or a main-frame
 * error shows the error container, and a click on it retries. Page script calls back in through
 * two interface names: getH5ImgInfo stores image bounds that decide touch interception, and send
 * forwards messages to the analyzer only from the channel page.
 */
package cn.com.teldadex.dz.view.fragment;

import android.graphics.Bitmap;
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
import cn.com.teldadex.dz.model.PartyNewsLibrary;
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
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Lazily loaded fragment whose views are bound by the generated
 * PartyNewsWebViewFragment_ViewBinding.
 */
public class PartyNewsWebViewFragment extends BaseLazyFragment {

    @BindView(R.id.library_webView)
    BridgeWebView libraryWebView;
    @BindView(R.id.bookstore_smartswiperefresh)
    WebSmartSwipeRefreshLayout mSmartRefreshLayout;
    @BindView(R.id.fl_loading)
    FrameLayout loadingLayout;

    @BindView(R.id.base_shelf_takeview)
    RelativeLayout mErrorLayout;
    @BindView(R.id.tv_com_empty)
    TextView emptyView;

    /**
     * Argument key under which newInstance stores the channel bean and initViews reads it back.
     */
    public static final String TYPE_LIBRARY_MODEL = "type_librarymodel";
    private PartyNewsLibrary.SublevelsBean sublevelsBean;
    /**
     * URL that every pull-to-refresh reloads; only buildLibraryUrl sets it, so it equals
     * libraryUrl.
     */
    private String currentUrl;
    /**
     * Channel entry URL; send compares it with pageUrl.
     */
    private String libraryUrl;
    /**
     * Last URL reported by onPageStarted. It is volatile because send reads it on the WebView's
     * JavaScript bridge thread, not the UI thread.
     */
    private volatile String pageUrl;
    JsDataAnalyzer jsBridgeHandler;

    /**
     * Scaled image bounds written by getH5ImgInfo. While it is null, onTouch leaves the parent's
     * interception alone.
     */
    H5ImageInfo h5ImageInfo;


    @BindView(R.id.base_shelf_error_container)
    LinearLayout mErrorContainer;

    @OnClick(R.id.base_shelf_error_container)
    void reload() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "请连接网络后重试", Toast.LENGTH_SHORT).show();
        } else {
            toggleErrorContainer(true);
            mSmartRefreshLayout.autoRefresh();
        }
    }

    /**
     * Passes the channel bean through arguments so the fragment can be recreated with it;
     * initViews reads it under TYPE_LIBRARY_MODEL.
     */
    public static PartyNewsWebViewFragment newInstance(PartyNewsLibrary.SublevelsBean sublevelsBean) {
        PartyNewsWebViewFragment fragment = new PartyNewsWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(TYPE_LIBRARY_MODEL, sublevelsBean);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected void initViews() {
        // Relies on arguments set by newInstance; the bean itself may be null, and then onLazyLoad
        // sets nothing up.
        sublevelsBean = getArguments().getParcelable(TYPE_LIBRARY_MODEL);
        emptyView.setText(getString(R.string.load_data_fail_msg));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_store_webview_common123;
    }

    @Override
    protected void onLazyLoad() {
        if (sublevelsBean != null) {
            // The URL is built first because initWebView starts an auto-refresh whose listener
            // loads currentUrl.
            buildLibraryUrl(sublevelsBean);
            initRefresh();
            initWebView();
            initJsBridge();
        }
    }

    private void initJsBridge() {
        jsBridgeHandler = new JsDataAnalyzer((BaseActivity) getActivity());
    }

    /**
     * webview 下拉刷新由smartrefreshlayout处理
     */
    private void initRefresh() {


        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Offline: shows a toast, ends the refresh animation and shows the error
                // container, without touching the page.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.makeText(getActivity(), getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    showErrorState();
                    return;
                }
                if (!TextUtils.isEmpty(currentUrl)) {
                    loadLibraryUrl(currentUrl);
                }
            }
        });


        libraryWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // y is measured from the WebView's top, in pixels.
                float y = event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // WebView在最顶部时偏移1像素
                        if (libraryWebView.getScrollY() <= 0) {
                            libraryWebView.scrollTo(0, 1);
                        }
                        //根据图片位置决定父布局是否拦截触摸事件
                        if (h5ImageInfo != null) {
                            LogUtils.error("h5ImageInfo: " + h5ImageInfo.toString());
                            // Example: bottom 200 px and top 50 px as stored by getH5ImgInfo. A
                            // touch at y 120 gives 170 <= 200, so the parent may not intercept and
                            // the page gets the gesture. At y 180 it gives 230 > 200, so the
                            // parent may intercept, for instance to pull-refresh.
                            if (y + h5ImageInfo.getScrollHeight() <= h5ImageInfo.getHeight()) {
                                libraryWebView.requestDisallowInterceptTouchEvent(true);
                            } else {
                                libraryWebView.requestDisallowInterceptTouchEvent(false);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Returning false lets the WebView handle every event as usual.
                return false;
            }
        });
    }

    private void initWebView() {
        // Links the WebView to the refresh layout.
        libraryWebView.setSmartSwipeRefreshLayout(mSmartRefreshLayout);
        View view = View.inflate(getActivity(), R.layout.refresh_head, null);
        mSmartRefreshLayout.setRefreshHeader(new com.scwang.smartrefresh.layout.impl.RefreshHeaderWrapper(view));


        // Only pull-down refresh is used.
        mSmartRefreshLayout.setEnableLoadMore(false);


        // The resulting refresh callback loads currentUrl, which buildLibraryUrl has set before
        // this point.
        mSmartRefreshLayout.autoRefresh();
        // The fragment is exposed under two names, so pages using either one reach getH5ImgInfo
        // and send.
        libraryWebView.addJavascriptInterface(this, "nativeApp");
        libraryWebView.addJavascriptInterface(this, "NativeAppBridge");
        libraryWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        libraryWebView.getSettings().setJavaScriptEnabled(true);
        libraryWebView.getSettings().setAppCachePath(getActivity().getApplicationContext().getCacheDir().getAbsolutePath());
        libraryWebView.getSettings().setAllowFileAccess(true);
        libraryWebView.getSettings().setAppCacheEnabled(true);
        libraryWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        libraryWebView.getSettings().setDomStorageEnabled(true);
        libraryWebView.getSettings().setUseWideViewPort(true);//开启响应式布局支持
        libraryWebView.getSettings().setAllowContentAccess(true);
        libraryWebView.getSettings().setLoadsImagesAutomatically(true);
        libraryWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        //DEBUG模式并且版本在4.4及以上打开调试
        if (ScreenUtils.isDebugMode(ScreenUtils.DEBUG_BUILD) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        libraryWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consuming the long click suppresses the WebView's default long-press handling,
                // such as text selection.
                return true;
            }
        });

        libraryWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.error("webview_url_shouldOverrideUrlLoading_self_url: " + url);
                // Every navigation stays inside this WebView: it is loaded here and reported as
                // handled.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                LogUtils.error("webview_url_onPageStarted: " + s);
                // Recorded so that send can tell whether messages come from the channel page.
                pageUrl = s;
                loadingLayout.setVisibility(View.VISIBLE);
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                LogUtils.error("webview_url_onPageFinished: " + s);
                // Ends the refresh animation with no delay once the page is done.
                mSmartRefreshLayout.finishRefresh(0);
                super.onPageFinished(webView, s);
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                // On API 23 and later this overload is also called for failed subresources; only a
                // main frame failure shows the error view.
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                if (!webResourceRequest.isForMainFrame()) {
                    return;
                }
                loadingLayout.setVisibility(View.GONE);
                showErrorState();
            }
        });
    }

    /**
     * 构建频道栏目url
     * url固定规则：
     * host/#/userid/news/channelid
     */
    private void buildLibraryUrl(PartyNewsLibrary.SublevelsBean sublevelsBean) {
        // Route form host/#/userid/news/channelid; for example, user 42 and channel 7 give the
        // hash route #/42/news/7.
        libraryUrl = "https://partynews.example/#/" + UserSession.getUserId() + "/news/" + sublevelsBean.getId();
        LogUtils.error("tymy mLibraryUrl: " + libraryUrl);
        //同时记录为当前url
        currentUrl = libraryUrl;
    }

    private void loadLibraryUrl(String library_url) {
        LogUtils.error("library_url: " + library_url);
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // Any error view still shown is hidden before the new load starts.
            toggleErrorContainer(true);
            libraryWebView.loadUrl(library_url);
        } else {
            // Offline: no load is attempted and the error state is shown.
            showErrorState();
        }
    }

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
     * Ends any running refresh at once and shows the error container; used for offline cases and
     * main-frame load errors.
     */
    private void showErrorState() {
        mSmartRefreshLayout.finishRefresh(0);
        toggleErrorContainer(false);
    }

    private void toggleErrorContainer(boolean hasNetwork) {
        // true hides the error container and false shows it.
        if (hasNetwork) {
            mErrorContainer.setVisibility(View.GONE);
        } else {
            mErrorContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        if (libraryWebView != null) {
            // Loading an empty document first stops the current page's content before the WebView
            // is torn down.
            libraryWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            libraryWebView.clearHistory();

            // The WebView is detached from its parent before destroy, as required for a WebView
            // that is being destroyed.
            ViewGroup parent = (ViewGroup) libraryWebView.getParent();
            if (parent != null) {
                parent.removeView(libraryWebView);
            }

            libraryWebView.destroy();
            // Cleared so the null check above skips the teardown if it runs again.
            libraryWebView = null;
        }
        super.onDestroy();
    }

    @JavascriptInterface
    public void getH5ImgInfo(int left, int bottom, int top) {
        // JavascriptInterface methods run on a WebView background thread, so the bounds are
        // written on the UI thread, where onTouch reads them.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                h5ImageInfo = new H5ImageInfo();
                // Page values are scaled by screen density into pixels; for example, bottom 100 at
                // density 3 becomes 300. width holds left, height holds bottom and scrollHeight
                // holds top.
                h5ImageInfo.setWidth((int) (left * DisplayUtils.getDensity(getActivity())));
                h5ImageInfo.setHeight((int) (bottom * DisplayUtils.getDensity(getActivity())));
                h5ImageInfo.setScrollHeight((int) (top * DisplayUtils.getDensity(getActivity())));
            }
        });
    }

    /**
     * js和原生通信方法
     */
    @JavascriptInterface
    public void send(String s) {
        LogUtils.error("webview_value : " + s);
        // Messages are dropped unless LibraryWebFragment.isLibraryPage accepts the current pageUrl
        // against the channel's libraryUrl.
        if (!LibraryWebFragment.isLibraryPage(pageUrl, libraryUrl)) {
            return;
        }
        jsBridgeHandler.analyzeJsData(s);
    }
}
