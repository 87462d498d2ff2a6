/*
 * Looks up the toolbar, title text, return layout and bridge web view under a root view and
 * assigns them to a ContentWebViewActivity's fields; unbind nulls those four fields once. No click
 * handlers are attached, so nothing else needs detaching.
 */
package cn.com.teldadex.dz.view.activity;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.presenter.jsbridge.BridgeWebView;

public final class ContentWebViewActivity_ViewBinding implements Unbinder {
  private ContentWebViewActivity target;

  @UiThread
  public ContentWebViewActivity_ViewBinding(ContentWebViewActivity target) {
    // The root is the decor view, so the activity's content view must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ContentWebViewActivity_ViewBinding(ContentWebViewActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.common_toolbar, "field 'mToolbar'", Toolbar.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.toolbarTitleTv, "field 'mToolbarTitle'", TextView.class);
    target.returnLayout = Utils.findRequiredViewAsType(source, R.id.returnLy, "field 'returnLy'", LinearLayout.class);
    // Each required lookup throws, with the quoted description in its message, if the id is
    // missing or the view is not of the given class.
    target.webView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'webView'", BridgeWebView.class);
  }

  @Override
  public void unbind() {
    ContentWebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.titleView = null;
    target.returnLayout = null;
    target.webView = null;
  }
}
