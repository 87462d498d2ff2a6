/*
 * Binds a WebViewFragment to its layout. The constructor stores six views in the fragment's fields
 * and makes clicks on the error container call the fragment's reload. unbind clears the fields,
 * the target and that click listener, and it may run only once.
 */
package cn.com.teldadex.dz.view.fragment;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.presenter.jsbridge.BridgeWebView;
import cn.com.teldadex.dz.view.widget.WebSmartSwipeRefreshLayout;

public class WebViewFragment_ViewBinding implements Unbinder {
  private WebViewFragment target;

  private View errorContainerView;

  @UiThread
  public WebViewFragment_ViewBinding(final WebViewFragment target, View source) {
    this.target = target;

    View view;
    // The error container is looked up once and serves both the field and the click listener; the
    // message names both, so a missing view reports which bindings failed.
    view = Utils.findRequiredView(source, R.id.base_shelf_error_container, "field 'mErrorContainer' and method 'reload'");
    target.mErrorContainer = Utils.castView(view, R.id.base_shelf_error_container, "field 'mErrorContainer'", LinearLayout.class);
    errorContainerView = view;
    // The debouncing listener drops clicks that come in rapid succession, so a double tap triggers
    // reload once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reload();
      }
    });
    target.mErrorLayout = Utils.findRequiredViewAsType(source, R.id.base_shelf_takeview, "field 'mErrorLayout'", RelativeLayout.class);
    target.libraryWebView = Utils.findRequiredViewAsType(source, R.id.library_webView, "field 'libraryWebView'", BridgeWebView.class);
    target.mSmartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.bookstore_smartswiperefresh, "field 'mSmartRefreshLayout'", WebSmartSwipeRefreshLayout.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.fl_loading, "field 'loadingLayout'", FrameLayout.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.tv_com_empty, "field 'emptyView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebViewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mErrorContainer = null;
    target.mErrorLayout = null;
    target.libraryWebView = null;
    target.mSmartRefreshLayout = null;
    target.loadingLayout = null;
    target.emptyView = null;

    // The container reference is kept only so its listener can be removed here, ending the view's
    // link to the fragment.
    errorContainerView.setOnClickListener(null);
    errorContainerView = null;
  }
}
