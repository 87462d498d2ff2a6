/*
 * Shows one library page in a JavaScript-enabled WebView with pull-to-refresh, and passes messages
 * from the page to a JsDataAnalyzer. The LibraryModel comes from the arguments. lazyLoad turns its
 * type and id into a URL, wires the listeners and the WebView, and starts an auto refresh whose
 * listener loads that URL when the network is available. WebViewClient callbacks record the
 * current page URL and switch the loading and error views. The send bridge method forwards data
 * only while the recorded page has the same scheme and host as the built URL.
 */
package cn.com.teldadex.dz.view.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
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

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import cn.com.teldadex.dz.utils.network.NetworkUtils;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.InstanceInfo;
import cn.com.teldadex.dz.presenter.jsbridge.BridgeWebView;
import cn.com.teldadex.dz.presenter.jsbridge.H5ImageInfo;
import cn.com.teldadex.dz.presenter.jsbridge.JsDataAnalyzer;
import cn.com.teldadex.app.utils.DensityUtils;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.dz.view.activity.BaseActivity;
import cn.com.teldadex.dz.view.base.BaseLoadingFragment;
import cn.com.teldadex.dz.view.widget.WebSmartSwipeRefreshLayout;
import com.scwang.smartrefresh.layout.impl.RefreshHeaderWrapper;

public class LibraryWebFragment extends BaseLoadingFragment {

    RelativeLayout takeView;
    BridgeWebView webView;

    WebSmartSwipeRefreshLayout refreshLayout;

    /**
     * Set by buildLibraryUrl; send checks pageUrl against this value.
     */
    private String url;

    private InstanceInfo.InstanceInfoBean.BaseBean.LibraryModel libraryModel;

    LinearLayout errorContainer;
    FrameLayout loadingView2;
    TextView emptyText;

    JsDataAnalyzer bridgePresenter;

    /**
     * The URL reloaded on refresh and retry; buildLibraryUrl sets it equal to url.
     */
    private String currentUrl;
    /**
     * Written by onPageStarted on the UI thread and read by send on the WebView's JavaScript
     * bridge thread; volatile makes the write visible there.
     */
    private volatile String pageUrl;

    /*H5 图片放大展示的数据*/
    H5ImageInfo imageInfo;

    private void setListeners() {

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {                    //刷新监听
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

                // With no network, the refresh is ended and the error view shown instead of
                // loading.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    DzApplication.getSingleToast().show(getResources().getString(R.string.net_error));
                    showErrorView();
                    return;
                }

                // Nothing loads when currentUrl is empty, which happens when buildLibraryUrl meets
                // a type it does not map.
                if (!TextUtils.isEmpty(currentUrl)) {
                    loadLibraryUrl(currentUrl);
                }
            }
        });


        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                float touchX = motionEvent.getX();
                float touchY = motionEvent.getY();
                int action = motionEvent.getAction();

                if (action == MotionEvent.ACTION_DOWN) {      //按下事件
                    LogUtils.logError("debug ACTION_DOWN getScrollY() =" + webView.getScrollY());

                    // 滚动位置不大于 0 时稍微下移，避免触发下拉刷新
                    if (webView.getScrollY() <= 0) {
                        webView.scrollTo(0, 1);
                    }
                }

                // Returning false lets the WebView handle the touch as usual.
                return false;
            }
        });
    }

    private void initWebView() {
        //给webview 添加上拉  下拉 效果
        webView.setSmartSwipeRefreshLayout(refreshLayout);

        // The header view is inflated from refresh_head and wrapped as the refresh header;
        // load-more is turned off, so only pull-down works.
        View localView = View.inflate(getActivity(), R.layout.refresh_head, null);
        refreshLayout.setRefreshHeader(new RefreshHeaderWrapper(localView));
        refreshLayout.setEnableLoadMore(false);
        // Fires the OnRefreshListener, which does the first load of currentUrl.
        refreshLayout.autoRefresh(); //进入时自动触发刷新
        //注入js接口对象
        webView.addJavascriptInterface(this, "nativeApp");
        // The same object is exposed under two names, so pages can call send or getH5ImgInfo
        // through either one.
        webView.addJavascriptInterface(this, "NativeAppBridge");

        WebSettings webSettings = webView.getSettings();  //获取websettings对象
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);  //设置js可以自动打开窗口
        webSettings.setJavaScriptEnabled(true);  //设置js接口使能
        webSettings.setAllowFileAccess(true);  //设置可以访问文件
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);  //设置缓存策略
        webSettings.setDomStorageEnabled(true);   //开启DOM存储
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowContentAccess(true);  //设置内容可访问
        webSettings.setLoadsImagesAutomatically(true);   //自动加载图片
        webSettings.setDefaultTextEncodingName("UTF-8"); //设置编码格式

        // Remote debugging of web contents is enabled for the whole process, and only in
        // debuggable builds.
        if (AppEnvironment.isDebuggable(AppEnvironment.appContext)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Consuming the long click stops the WebView's own long-press handling.
                return true;    //禁止长按操作
            }
        });

        webView.setWebViewClient(new WebViewClient() {        //页面加载回调
            @Override
            public void onPageFinished(WebView webView, String url) {

                LogUtils.logInfo("webview_url_onPageFinished：" + url);
                // Ends the refresh animation at once when any page finishes.
                refreshLayout.finishRefresh(0);
                super.onPageFinished(webView, url);

                if (loadingView2 != null) {
                    loadingView2.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                LogUtils.logInfo("webview_url_onPageStarted：" + url);
                // Records the URL that send compares against the library URL.
                pageUrl = url;
                if (loadingView2 != null) {
                    loadingView2.setVisibility(View.VISIBLE);
                }
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of subresources are ignored; only a main-frame failure shows the error
                // view.
                if (!request.isForMainFrame()) {
                    return;
                }
                if (loadingView2 != null) {
                    loadingView2.setVisibility(View.GONE);
                }
                showErrorView();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                LogUtils.logInfo("webview_url_shouldOverrideUrlLoading_self_url: " + url);
                // Each navigation is loaded in this same WebView, and returning true stops the
                // default handling, so links stay inside this fragment.
                webView.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * Maps the model type to a route: 0 is the home page; 1, 2, 3 and 6 are category; 5 is topic;
     * 13 is answer; 4 and 7 are article; 10 is video. Each non-home route ends with the type and
     * the model id, so type 5 with id 42 ends in topic/5/42. Any other type leaves url unchanged
     * (null on the first call), and currentUrl is still copied from it.
     */
    private void buildLibraryUrl(InstanceInfo.InstanceInfoBean.BaseBean.LibraryModel libraryModel) {
        if (libraryModel.getType() == 0) {     //首页
            url = "https://library.example/#/" + AppSettings.getInstanceId() + "/0";
        } else if (libraryModel.getType() == 1 || libraryModel.getType() == 2 || libraryModel.getType() == 3 || libraryModel.getType() == 6) {    // 分类
            url = "https://library.example/#/" + AppSettings.getInstanceId() + "/category/" + libraryModel.getType() + "/" + libraryModel.getId();
        } else if (libraryModel.getType() == 5) {  //专题
            url = "https://library.example/#/" + AppSettings.getInstanceId() + "/topic/" + libraryModel.getType() + "/" + libraryModel.getId();
        } else if (libraryModel.getType() == 13) {   //答题
            url = "https://library.example/#/" + AppSettings.getInstanceId() + "/answer/" + libraryModel.getType() + "/" + libraryModel.getId();
        } else if (libraryModel.getType() == 4 || libraryModel.getType() == 7) {   //文章
            url = "https://library.example/#/" + AppSettings.getInstanceId() + "/article/" + libraryModel.getType() + "/" + libraryModel.getId();
        } else if (libraryModel.getType() == 10) {   //视频
            url = "https://library.example/#/" + AppSettings.getInstanceId() + "/video/" + libraryModel.getType() + "/" + libraryModel.getId();
        }
        currentUrl = url;
    }

    private void loadLibraryUrl(String libraryUrl) {
        LogUtils.logInfo("library_url: " + libraryUrl);
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // Hides the error view before loading; when offline, the error view is shown and
            // nothing loads.
            setLoadingVisible(true);
            webView.loadUrl(libraryUrl);
        } else {
            showErrorView();
        }
    }

    public static LibraryWebFragment newInstance(InstanceInfo.InstanceInfoBean.BaseBean.LibraryModel libraryModel) {

        LibraryWebFragment fragment = new LibraryWebFragment();
        Bundle bundle = new Bundle();
        // initViews reads the model back under this key.
        bundle.putParcelable("type_librarymodel", libraryModel);

        fragment.setArguments(bundle);
        return fragment;
    }

    private void initPresenter() {
        // Requires the host to be a BaseActivity, or the cast fails.
        bridgePresenter = new JsDataAnalyzer((BaseActivity) getActivity());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_store_webview_common;
    }

    @Override
    protected View getLoadingTargetView() {
        return takeView;
    }

    @Override
    protected void initViews() {
        // requireView throws if the view has not been created yet, so this must run after the view
        // is inflated.
        View rootView = requireView();

        errorContainer = rootView.findViewById(R.id.base_shelf_error_container);
        // Tapping the error area retries the load.
        errorContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retry();
            }
        });

        takeView = rootView.findViewById(R.id.base_shelf_takeview);
        webView = rootView.findViewById(R.id.library_webView);
        refreshLayout = rootView.findViewById(R.id.bookstore_smartswiperefresh);

        loadingView2 = rootView.findViewById(R.id.fl_loading);
        emptyText = rootView.findViewById(R.id.tv_com_empty);

        Bundle bundle = getArguments();
        if (bundle != null) {
            libraryModel = bundle.getParcelable("type_librarymodel");
        }
        emptyText.setText(getString(R.string.load_data_fail_msg));
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // The WebView is emptied, its history cleared and it is detached from its parent
            // before destroy. webView is then set to null, so a second call skips this block.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onFragmentPause() {

    }

    @Override
    public void onFragmentResume() {

    }

    @Override
    protected void lazyLoad() {
        // Without a model in the arguments nothing is set up, and the WebView stays unconfigured.
        if (libraryModel == null) return;
        buildLibraryUrl(libraryModel);

        // setListeners runs before initWebView, so the refresh listener exists when initWebView
        // starts the auto refresh.
        setListeners();
        initWebView();
        initPresenter();
    }


    /**
     * js调用native
     */
    @JavascriptInterface
    public void send(String value) {
        LogUtils.logInfo("webview_value : " + value);
        // Messages are dropped while the shown page's scheme or host differ from the built library
        // URL, so pages on other hosts do not reach the analyzer.
        if (!isLibraryPage(pageUrl, url)) {
            return;
        }
        bridgePresenter.analyzeJsData(value);
    }

    /**
     * Scheme and host are compared case-insensitively; path, port, query and fragment are ignored.
     * An empty URL or a missing host gives false.
     */
    static boolean isLibraryPage(String url, String libraryUrl) {
        // For example, a page and a library URL that both use https, with hosts differing only in
        // letter case, give true; the same host over http against https gives false. A page
        // without a host gives false, because equalsIgnoreCase(null) is false.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(libraryUrl)) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri library = Uri.parse(libraryUrl);
        return library.getHost() != null && library.getHost().equalsIgnoreCase(page.getHost())
                && library.getScheme() != null && library.getScheme().equalsIgnoreCase(page.getScheme());
    }

    private void setLoadingVisible(boolean toLoad) {
        // Only the error container is toggled: true hides it and false shows it.
        if (toLoad) {
            errorContainer.setVisibility(View.GONE);
        } else {
            errorContainer.setVisibility(View.VISIBLE);
        }
    }

    private void showErrorView() {

        // Ends the pull animation at once and shows the error area.
        refreshLayout.finishRefresh(0);
        setLoadingVisible(false);
    }

    void retry() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            DzApplication.getSingleToast().show("请连接网络后重试");
            return;
        }
        setLoadingVisible(true);
        // The auto refresh calls the refresh listener, which reloads currentUrl.
        refreshLayout.autoRefresh();
    }

    /**
     * js 回传的图片信息，按屏幕密度换算后保存
     */
    @JavascriptInterface
    public void getH5ImgInfo(final int height, final int width, final int imgheigth) {
        // Bridge calls arrive off the UI thread, so the work is posted to it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageInfo = new H5ImageInfo();
                // Each value is scaled by screen density and truncated to int; with density 2.0, a
                // height of 300 becomes a scroll height of 600. The first argument sets the scroll
                // height and the third sets the image height.
                imageInfo.setScrollHeight((int) (height * DensityUtils.getDensity(getActivity())));
                imageInfo.setWidth(((int) (width * DensityUtils.getDensity(getActivity()))));
                imageInfo.setHeight((int) (imgheigth * DensityUtils.getDensity(getActivity())));

                LogUtils.logInfo("webview_value : h5ImageInfo    " + imageInfo.toString());
            }

        });

    }
}
