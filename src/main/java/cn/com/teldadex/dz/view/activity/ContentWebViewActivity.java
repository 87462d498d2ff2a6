/*
 * Shows the web page whose URL arrives in the intent, inside a BridgeWebView. The page has a thin
 * load-progress bar, the page's own title in the toolbar, and back navigation that walks web
 * history before closing. Page scripts can call into the activity: send passes raw strings to a
 * JsDataAnalyzer, and getH5ImgInfo records an image's size and scroll offset scaled by density,
 * which the touch listener uses to decide whether parent views may intercept a drag. Fullscreen
 * video is moved into a separate container while the orientation is flipped, and window fullscreen
 * flags follow the orientation. onDestroy blanks the web view, detaches it and destroys it.
 */
package cn.com.teldadex.dz.view.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.presenter.jsbridge.BridgeWebView;
import cn.com.teldadex.dz.presenter.jsbridge.H5ImageInfo;
import cn.com.teldadex.dz.presenter.jsbridge.JsDataAnalyzer;
import cn.com.teldadex.app.utils.DensityUtils;
import cn.com.teldadex.app.utils.LogUtils;

import com.umeng.analytics.MobclickAgent;

import cn.com.teldadex.dz.utils.network.NetworkUtils;

public final class ContentWebViewActivity extends BaseActivity {
    /**
     * Intent extra key under which handleIntentExtras reads the page URL.
     */
    public static final String LIBRARY_URL = "library_url";

    Toolbar toolbar;
    TextView titleView;
    LinearLayout returnLayout;
    BridgeWebView webView;
    private String libraryUrl;
    private FrameLayout videoContainer;
    private String pageTitle;
    JsDataAnalyzer jsBridge;
    ProgressBar progressBar;
    /**
     * Last image metrics reported by the page, already multiplied by density; null until the page
     * calls getH5ImgInfo.
     */
    H5ImageInfo imageInfo;

    private void initViews() {
        initProgressBar();
        // The activity itself is exposed to page scripts under both names, so each
        // @JavascriptInterface method here can be reached through either one.
        webView.addJavascriptInterface(this, "nativeApp");
        webView.addJavascriptInterface(this, "NativeAppBridge");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setWebChromeClient(new WebChromeClient() {
            WebChromeClient.CustomViewCallback customViewCallback;

            // 视频全屏播放时调用
            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
                // Entering fullscreen video flips the orientation, hides the page and moves the
                // player view into videoContainer.
                Log.i("ToVmp", "onShowCustomView");
                toggleOrientation();
                webView.setVisibility(View.GONE);
                videoContainer.setVisibility(View.VISIBLE);
                videoContainer.addView(view);
                this.customViewCallback = customViewCallback;
                super.onShowCustomView(view, customViewCallback);
            }

            @Override
            public void onHideCustomView() {
                Log.i("ToVmp", "onHideCustomView");
                // Calling toggleOrientation again reverses the flip made on entry; the page is
                // shown again and the container is emptied.
                toggleOrientation();
                webView.setVisibility(View.VISIBLE);
                videoContainer.setVisibility(View.GONE);
                videoContainer.removeAllViews();
                super.onHideCustomView();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is created in initProgressBar before this client is set, so this check
                // only matters if that order changes.
                if (progressBar == null) {
                    return;
                }
                // At 100 the bar hides; any lower value shows it again, so each new navigation
                // brings it back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    if (progressBar.getVisibility() == View.GONE)//开始加载网页时显示进度条
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);//设置进度值
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The toolbar shows the page's own title, and pageTitle keeps a copy.
                ContentWebViewActivity.this.titleView.setText(title);
                pageTitle = title;
            }
        });
        // The URL is loaded only when a network is available; otherwise a toast is shown, the page
        // stays blank and no retry follows.
        if (NetworkUtils.isNetworkConnected(this)) {
            webView.loadUrl(libraryUrl);
        } else {
            showToast(getString(R.string.net_error));
        }
    }

    private void initProgressBar() {
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // Full width and 8 raw pixels high. It is added as a child of the web view, so it sits
        // over the top of the page.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 8);
        progressBar.setLayoutParams(layoutParams);
        Drawable drawable = getResources().getDrawable(R.drawable.web_progress_bar_states);
        progressBar.setProgressDrawable(drawable);
        webView.addView(progressBar);
    }

    private void toggleOrientation() {
        // Toggles between fixed landscape and fixed portrait based on the current configuration;
        // the requested orientation then stays locked until the next toggle.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //切换到横屏模式
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            Log.i("ToVmp", "横屏");
        } else {
            //否则切换成竖屏模式
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Log.i("ToVmp", "竖屏");
        }
    }

    private void bindListeners() {
        returnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the hardware back key in onKeyDown: step back in web history first, and
                // close only when there is no history.
                if (webView.canGoBack()) {// 表示按返回键
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                float motionEventY = motionEvent.getY();
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // On each touch-down, a page at or above the top is scrolled to y = 1 before
                    // the image check.
                    if (webView.getScrollY() <= 0) {
                        webView.scrollTo(0, 1);
                    }
                    if (imageInfo != null) {
                        LogUtils.logInfo("h5ImageInfo: " + imageInfo.toString());
                        // Decides whether parents may take the drag. Example: density 2 with
                        // reported height 200 and scrollHeight 50 gives stored values 400 and 100;
                        // a touch at y 250 gives 250 + 100 = 350 <= 400, so interception is
                        // disallowed and the touch stays with the page.
                        if ((motionEventY + imageInfo.getScrollHeight()) <= imageInfo.getHeight()) {
                            webView.requestDisallowInterceptTouchEvent(true);

                        } else {
                            webView.requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                // Returning false lets the web view handle the event as usual.
                return false;
            }
        });
    }

    private void initBridge() {
        jsBridge = new JsDataAnalyzer(this);
    }

    @Override
    protected TransitionType getTransitionType() {
        return TransitionType.LEFT;
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.common_toolbar);
        titleView = (TextView) findViewById(R.id.toolbarTitleTv);
        returnLayout = (LinearLayout) findViewById(R.id.returnLy);
        webView = (BridgeWebView) findViewById(R.id.video_view);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        try {
            // Requests hardware acceleration for the window; any exception is swallowed, so setup
            // continues without it.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } catch (Exception e) {
        }
        titleView.setVisibility(View.VISIBLE);
        // Settings and the first load happen here, before listeners and the bridge are attached.
        initViews();
        bindListeners();
        initBridge();
    }

    @JavascriptInterface
    public void getH5ImgInfo(final int width, final int height, final int scrollHeight) {
        // Script-called methods run off the UI thread, so the update is posted to the UI thread,
        // where the touch listener reads imageInfo.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageInfo = new H5ImageInfo();
                // Each value the page reports is multiplied by screen density and truncated to an
                // int; for example, density 3 turns width 120 into 360.
                imageInfo.setWidth((int) (width * DensityUtils.getDensity(ContentWebViewActivity.this)));
                imageInfo.setHeight((int) (height * DensityUtils.getDensity(ContentWebViewActivity.this)));
                imageInfo.setScrollHeight((int) (scrollHeight * DensityUtils.getDensity(ContentWebViewActivity.this)));
            }
        });
    }


    @Override
    protected void handleIntentExtras(Bundle bundle) {
        // URL to load, stored for initViews to pass to loadUrl.
        libraryUrl = bundle.getString(LIBRARY_URL);
        Log.i("Api", "进入" + libraryUrl);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait clears fullscreen and forces it off; landscape does the reverse, so fullscreen
        // video fills the screen.
        switch (newConfig.orientation) {
            //竖屏
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            //横屏
            case Configuration.ORIENTATION_LANDSCAPE:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up after super.onCreate; only the fullscreen-video callbacks read it.
        videoContainer = (FrameLayout) findViewById(R.id.flVideoContainer);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Teardown order: blank the page and clear history, detach the view from its parent,
            // then destroy it and drop the reference. The null check skips all of this if the view
            // was never set.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through web history when possible and consumes the key; otherwise default
        // handling takes over.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics page timing, paired with the start and resume in onResume.
        MobclickAgent.onPageEnd(className);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(className);
        MobclickAgent.onResume(this);
    }

    @JavascriptInterface
    public void send(String value) {
        // Page scripts reach this under either exposed name. The raw string is logged, then handed
        // to the JsDataAnalyzer created in initBridge.
        LogUtils.logInfo("webview_value : " + value);
        jsBridge.analyzeJsData(value);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_contentwebview;
    }

    @Override
    protected View getTargetView() {
        return null;
    }

    @Override
    protected boolean isLoginRequired() {
        // Login is required to open this page.
        return true;
    }
}
