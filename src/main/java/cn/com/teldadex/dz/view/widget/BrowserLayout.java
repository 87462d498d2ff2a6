/*
 * Builds an in-app browser as a vertical stack: a thin progress bar, a WebView that takes the
 * leftover height, and a bar of back, forward, refresh and open-externally buttons. Both
 * constructors run initLayout, which creates every child, so webView and controllerView are set
 * before any public method is called. The WebChromeClient drives the progress bar. The
 * WebViewClient stores each finished page's address in currentUrl, which refresh reloads and the
 * go button hands to an outside app through an ACTION_VIEW intent.
 */
package cn.com.teldadex.dz.view.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.app.utils.StringUtils;

public class BrowserLayout extends LinearLayout {

    private Context context = null;
    private WebView webView = null;
    private View controllerView = null;
    private ProgressBar progressBar = null;
    /**
     * Set only when a page finishes loading, so it is null until the first page completes and lags
     * behind a page still loading.
     */
    private String currentUrl;

    public WebView getWebView() {
        if (webView == null) {
            return null;
        } else {
            return  webView;
        }
    }

    public BrowserLayout(Context context) {
        super(context);
        initLayout(context);
    }

    public BrowserLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public boolean canGoBack() {
        // Returns false rather than throwing when no WebView exists; the button handlers check
        // this before navigating.
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    public boolean canGoForward() {
        return webView != null && webView.canGoForward();
    }

    public void goForward() {
        if (webView != null) {
            webView.goForward();
        }
    }

    public void hideController() {
        // GONE frees the bar's space, so the weighted WebView grows to fill it.
        controllerView.setVisibility(GONE);
    }

    public void showController() {
        controllerView.setVisibility(VISIBLE);
    }
    private void initLayout(Context context) {
        this.context = context;

        setOrientation(LinearLayout.VERTICAL);

        // Inflated with a null parent, so the bar's size comes from the addView call below rather
        // than the layout file's root.
        progressBar = (ProgressBar) LayoutInflater.from(context).inflate(R.layout.progress_horizontal, null);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        // COMPLEX_UNIT_PX returns the value unchanged, so the bar is 5 raw pixels high on every
        // screen density.
        addView(progressBar, LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, 5, this.getResources().getDisplayMetrics()));

        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);

        // Height 0 with weight 1 gives the WebView all the height left after the progress bar and
        // controller are measured.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0, 1.0f);
        addView(webView, layoutParams);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // At 100 the bar hides; any lower value, such as 30 early in a new load, shows it
                // again with that progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(GONE);
                } else {
                    progressBar.setVisibility(VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Recording the address here rather than at load start means refresh and go act on
                // the last page that completed.
                currentUrl = url;
            }
        });

        controllerView = LayoutInflater.from(context).inflate(R.layout.browser_controller, null);
        ImageButton backButton = (ImageButton) controllerView.findViewById(R.id.browser_controller_back);
        ImageButton forwardButton = (ImageButton) controllerView.findViewById(R.id.browser_controller_forward);
        ImageButton goButton = (ImageButton) controllerView.findViewById(R.id.browser_controller_go);
        ImageButton refreshButton = (ImageButton) controllerView.findViewById(R.id.browser_controller_refresh);

        // A tap at the start or end of history does nothing because of the guard.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canGoBack()) {
                    goBack();
                }
            }
        });

        forwardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canGoForward()) {
                    goForward();
                }
            }
        });

        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                loadUrl(currentUrl);
            }
        });

        goButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the intent while no page has finished, since currentUrl is then null or
                // blank.
                if (!StringUtils.isBlank(currentUrl)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(currentUrl));
                    BrowserLayout.this.context.startActivity(intent);
                }
            }
        });

        // Added last, so the controller sits below the WebView in the vertical order.
        addView(controllerView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }
}
