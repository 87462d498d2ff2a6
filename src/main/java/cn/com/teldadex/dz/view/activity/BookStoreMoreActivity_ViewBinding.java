/*
 * Binds six views under a source view to BookStoreMoreActivity's fields, with no click handling:
 * the error container, the error layout, the AVLoading indicator, the toolbar, the toolbar title
 * and the RecyclerView. The one-argument constructor passes the activity window's decor view as
 * source. unbind sets the six fields back to null once and throws IllegalStateException on a
 * repeat call.
 */
package cn.com.teldadex.dz.view.activity;

import androidx.annotation.UiThread;
import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;

import com.wang.avi.AVLoadingIndicatorView;

public class BookStoreMoreActivity_ViewBinding implements Unbinder {
  private BookStoreMoreActivity target;

  @UiThread
  public BookStoreMoreActivity_ViewBinding(BookStoreMoreActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookStoreMoreActivity_ViewBinding(BookStoreMoreActivity target, View source) {
    this.target = target;

    // A missing id or a view of another class makes the lookup throw, naming the field
    // description, so the layout must hold every id below.
    target.mErrorContainer = Utils.findRequiredViewAsType(source, R.id.base_shelf_error_container, "field 'mErrorContainer'", LinearLayout.class);
    target.mErrorLayout = Utils.findRequiredViewAsType(source, R.id.base_shelf_takeview, "field 'mErrorLayout'", RelativeLayout.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.avi, "field 'loadingView'", AVLoadingIndicatorView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.common_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbarTitleTv, "field 'mToolbarTitle'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_bookstore_more, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookStoreMoreActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields so the check above catches a second unbind.
    this.target = null;

    target.mErrorContainer = null;
    target.mErrorLayout = null;
    target.loadingView = null;
    target.mToolbar = null;
    target.mToolbarTitle = null;
    target.mRecyclerView = null;
  }
}
