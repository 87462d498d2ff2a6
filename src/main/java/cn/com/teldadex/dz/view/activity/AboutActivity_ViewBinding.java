/*
 * Binds AboutActivity's toolbar title and return layout to views found under a source view, and
 * makes a click on the return layout finish the activity. The one-argument constructor uses the
 * window's decor view as the source. unbind clears those fields and the click listener, and can
 * run only once per binding.
 */
package cn.com.teldadex.dz.view.activity;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;

public final class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  private View returnView;

  @UiThread
  public AboutActivity_ViewBinding(AboutActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.toolbarTitleTv, "field 'mToolbarTitle'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.returnLy, "field 'returnLy' and method 'back'");
    target.returnLayout = Utils.castView(view, R.id.returnLy, "field 'returnLy'", LinearLayout.class);
    returnView = view;
    // The debouncing listener ignores a second click that arrives before it has re-enabled itself
    // on the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.finish();
      }
    });
  }

  @Override
  public void unbind() {
    AboutActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.returnLayout = null;

    returnView.setOnClickListener(null);
    returnView = null;
  }
}
