/*
 * Binds four views of the push message screen, namely the toolbar, its title, an error text and a
 * scroll container, onto a PushMessageActivity; no click handlers are attached. Each lookup throws
 * if the ID is missing or the view has the wrong widget type. unbind nulls the fields and throws
 * if called a second time.
 */
package cn.com.teldadex.dz.view.activity;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;

public final class PushMessageActivity_ViewBinding implements Unbinder {
  private PushMessageActivity target;

  @UiThread
  public PushMessageActivity_ViewBinding(PushMessageActivity activity) {
    // Searches the whole window's decor view, so the content view must already be set.
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public PushMessageActivity_ViewBinding(PushMessageActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.common_toolbar, "field 'mToolbar'", Toolbar.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.toolbarTitleTv, "field 'mToolbarTitle'", TextView.class);
    target.errorView = Utils.findRequiredViewAsType(source, R.id.about_request_failue, "field 'tvRequestError'", TextView.class);
    target.scrollContainer = Utils.findRequiredViewAsType(source, R.id.about_scroller_container, "field 'sv'", ScrollView.class);
  }

  @Override
  public void unbind() {
    PushMessageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.titleView = null;
    target.errorView = null;
    target.scrollContainer = null;
  }
}
