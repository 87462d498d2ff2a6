/*
 * Shows a notification's HTML body in a bridge web view under a toolbar titled "通知".
 * handleIntentExtras stores the "Content" string, initView finds the views, wires the back row to
 * finish() and hands the string to loadContent. onDestroy blanks the page, detaches the web view
 * and destroys it.
 */
package cn.com.teldadex.dz.view.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.presenter.jsbridge.BridgeWebView;
import cn.com.teldadex.app.utils.LogUtils;

public class MessageContentActivity extends BaseActivity {
    Toolbar toolbar;
    TextView titleView;
    LinearLayout returnLayout;
    BridgeWebView contentWebView;
    /**
     * HTML body taken from the "Content" extra; it stays null when the key is absent and is passed
     * to loadContent as it is.
     */
    private String content;

    /**
     * Loads the string as UTF-8 HTML with no base URL, then sets a transparent background,
     * single-column layout and JavaScript on the same view, and gives the view focus.
     */
    private void loadContent(String content) {
        contentWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        contentWebView.setBackgroundColor(getResources().getColor(R.color
                .transparent));// 设置背景色透明
        contentWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 支持js
        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.requestFocus();
        // Every link the page follows is loaded inside this web view rather than handed to another
        // app.
        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);// 使用当前WebView处理跳转
                return true;// true表示此事件在此处被处理，不需要再广播
            }
        });
    }

    @Override
    protected BaseActivity.TransitionType getTransitionType() {
        return TransitionType.LEFT;
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.common_toolbar);
        titleView = (TextView) findViewById(R.id.toolbarTitleTv);
        returnLayout = (LinearLayout) findViewById(R.id.returnLy);
        returnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        contentWebView = (BridgeWebView) findViewById(R.id.tv_content);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("通知");
        loadContent(content);
    }

    @Override
    protected void handleIntentExtras(Bundle extras) {
        // Assumes a non-null extras bundle; only the body is read, and it is logged at error
        // level.
        content = extras.getString("Content");
        LogUtils.logError("tymy  content=" + content);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_messagecontent;
    }

    @Override
    protected View getTargetView() {
        return null;
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }

    @Override
    protected void onDestroy() {

        // The field is null when initView never ran. Blanking the page and clearing history come
        // first, then the view leaves its parent before destroy(). Setting the field to null keeps
        // a repeated call from touching the destroyed view.
        if (contentWebView != null) {
            contentWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            contentWebView.clearHistory();

            ((ViewGroup) contentWebView.getParent()).removeView(contentWebView);
            contentWebView.destroy();
            contentWebView = null;
        }
        super.onDestroy();
    }
}
