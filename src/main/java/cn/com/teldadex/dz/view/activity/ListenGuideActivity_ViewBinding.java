/*
 * Binds the one icon on ListenGuideActivity and makes a tap on it call iKnown. unbind() nulls that
 * field and detaches the listener, and it throws when called a second time.
 */
package cn.com.teldadex.dz.view.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;

public class ListenGuideActivity_ViewBinding implements Unbinder {
  private ListenGuideActivity target;

  private View iknownView;

  /**
   * The decor view is the search root, so the content view must already be set.
   */
  @UiThread
  public ListenGuideActivity_ViewBinding(ListenGuideActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ListenGuideActivity_ViewBinding(final ListenGuideActivity target, View source) {
    this.target = target;

    View view;
    // The icon must be an ImageView; a missing id or another view class makes the lookup throw.
    view = Utils.findRequiredView(source, R.id.iknownIv, "field 'knownIcon' and method 'iKnown'");
    target.knownIcon = Utils.castView(view, R.id.iknownIv, "field 'knownIcon'", ImageView.class);
    iknownView = view;
    // Debounced, so a quick double tap calls iKnown once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.iKnown();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The null check turns a second unbind() into an IllegalStateException.
    ListenGuideActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.knownIcon = null;

    iknownView.setOnClickListener(null);
    iknownView = null;
  }
}
