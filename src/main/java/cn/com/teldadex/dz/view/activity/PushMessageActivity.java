/*
 * Displays a web page whose address arrives in the intent's "url" extra, inside a progress web
 * view added to a scroll container under a toolbar titled with the app name. A blank address hides
 * the container and shows a network error message instead. Links followed in the page load in the
 * same view. Back starts MainActivity, while the toolbar's home button only finishes.
 */
package cn.com.teldadex.dz.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.app.utils.StringUtils;
import cn.com.teldadex.dz.view.widget.LoadingDialog;
import cn.com.teldadex.dz.view.widget.MyProgressWebView;

import com.umeng.analytics.MobclickAgent;

public final class PushMessageActivity extends BaseActivity {
  /**
   * Canonical class name, used as the analytics page name in onPause and onResume.
   */
  private static final String CLASS_NAME = PushMessageActivity.class.getCanonicalName();

  Toolbar toolbar;
  TextView titleView;
  TextView errorView;
  ScrollView scrollContainer;

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_pushmessage;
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
  protected TransitionType getTransitionType() {
    return TransitionType.LEFT;
  }

  @Override
  protected void handleIntentExtras(Bundle extras) {

  }

  @Override
  protected void initView() {
    initViews();
  }

  public void initViews() {
    toolbar = findViewById(R.id.common_toolbar);
    titleView = findViewById(R.id.toolbarTitleTv);
    errorView = findViewById(R.id.about_request_failue);
    scrollContainer = findViewById(R.id.about_scroller_container);

    toolbar.setTitle("");
    setSupportActionBar(toolbar);

    ActionBar actionBar = getSupportActionBar();
    if (null != actionBar) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    titleView.setVisibility(View.VISIBLE);
    titleView.setText(getText(R.string.app_name));
    // The web view is created in code, not from the layout, and added to the scroll container.
    MyProgressWebView mWebView = new MyProgressWebView(this);
    scrollContainer.addView(mWebView);
    WebSettings webSettings = mWebView.getSettings();
    webSettings.setDomStorageEnabled(true);
    // JavaScript and DOM storage are enabled so that scripted pages can run.
    webSettings.setJavaScriptEnabled(true);
    webSettings.setLoadsImagesAutomatically(true);
    webSettings.setDefaultTextEncodingName("UTF-8");
    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    mWebView.setVerticalScrollBarEnabled(false);
    mWebView.setHorizontalScrollBarEnabled(false);
    //设置进度条
    LoadingDialog progressDialog = LoadingDialog.create(this, LoadingDialog.LoadingStyle.CIRCLE);
    progressDialog.setMessage(getResources().getString(R.string.loading));

    //设置webview
    String url = getIntent().getStringExtra("url");
    // 直接在webview中加载的地址
    if (!StringUtils.isBlank(url)) {
      LogUtils.logDebugMessage("url:" + url);
      mWebView.loadUrl(url);
    }else {
      //显示出错信息
      scrollContainer.setVisibility(View.GONE);
      errorView.setVisibility(View.VISIBLE);
      errorView.setText(R.string.net_error);
    }

    mWebView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL here and returning true keeps every navigation inside this WebView
        // instead of passing it to another app.
        view.loadUrl(url);
        return true;
      }


    });
  }


  @Override
  public void onBackPressed() {
    // After the default back handling, MainActivity is started so that back from this page lands
    // on the main screen.
    super.onBackPressed();
    startActivity(new Intent(this, MainActivity.class));
    finish();

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId())
    {
      // Home only finishes; unlike back, it does not start MainActivity.
      case android.R.id.home:
        finish();
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd(CLASS_NAME);
    MobclickAgent.onPause(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onPageStart(CLASS_NAME);
    MobclickAgent.onResume(this);
  }

  @Override protected void onStop() {
    super.onStop();
  }
}
