/*
 * Reads its three options from the launch extras, then sets up the toolbar title, the controller
 * bar and the first page in initView. The back key walks the browser history before it closes the
 * activity.
 */
package cn.com.teldadex.dz.view.base;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.view.activity.BaseActivity;
import cn.com.teldadex.dz.view.widget.BrowserLayout;

/**
 * A web page under a toolbar: opens BUNDLE_KEY_URL with BUNDLE_KEY_TITLE as its title; the
 * browser's back/forward bar shows unless BUNDLE_KEY_SHOW_BOTTOM_BAR is false.
 */
public class BaseWebActivity extends BaseActivity {

    Toolbar mToolBar;
    BrowserLayout mBrowserLayout;

    private String url;
    private String title;
    /**
     * Defaults to true, so that missing extras or a missing key still show the controller bar.
     */
    private boolean showBottomBar = true;

    @Override
    protected void handleIntentExtras(Bundle bundle) {
        if (bundle != null) {
            url = bundle.getString("BUNDLE_KEY_URL");
            title = bundle.getString("BUNDLE_KEY_TITLE");
            showBottomBar = bundle.getBoolean("BUNDLE_KEY_SHOW_BOTTOM_BAR", true);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_baseweb;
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
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    protected void initView() {
        mToolBar = findViewById(R.id.common_toolbar);
        mBrowserLayout = findViewById(R.id.common_web_browser_layout);
        // A null title leaves the toolbar with the title it already has.
        if (title != null) {
            mToolBar.setTitle(title);
        }
        mToolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow closes the activity at once and skips the page history that
                // the back key walks.
                finish();
            }
        });
        if (showBottomBar) {
            mBrowserLayout.showController();
        } else {
            mBrowserLayout.hideController();
        }
        // Without a URL no page is loaded.
        if (url != null) {
            mBrowserLayout.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // The null check covers a back press while mBrowserLayout is still unset; with history
        // left, back goes to the previous page instead of finishing.
        if (mBrowserLayout != null && mBrowserLayout.canGoBack()) {
            mBrowserLayout.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
