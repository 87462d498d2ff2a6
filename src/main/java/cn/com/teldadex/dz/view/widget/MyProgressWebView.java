/*
 * Puts a horizontal ProgressBar as a child at the top-left of the WebView and feeds it the load
 * progress from its WebChromeClient. The bar hides once progress reaches 100.
 */
package cn.com.teldadex.dz.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * WebView with a thin progress bar along its top edge while a page loads.
 */
public class MyProgressWebView extends WebView {

    private final ProgressBar progressBar;

    public MyProgressWebView(Context context) {
        this(context, null);
    }

    public MyProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        int height = (int) (3 * getResources().getDisplayMetrics().density);
        // WebView layouts use absolute positioning, so these params place the bar at x 0, y 0 with
        // full width and 3 dp height (truncated, e.g. 8 px at density 2.75).
        progressBar.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));
        addView(progressBar);
        // This takes the WebView's one chrome client slot, so setting another client later stops
        // the bar from updating.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                super.onProgressChanged(view, newProgress);
            }
        });
    }
}
