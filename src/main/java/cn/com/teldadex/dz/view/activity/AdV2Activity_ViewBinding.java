/*
 * Looks up the ViewPager with id vp_viewpager under the source view and stores it in
 * AdV2Activity.viewPager; unbind sets it back to null.
 */
package cn.com.teldadex.dz.view.activity;

import androidx.annotation.UiThread;
import androidx.annotation.CallSuper;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;

public class AdV2Activity_ViewBinding implements Unbinder {
  private AdV2Activity target;

  @UiThread
  public AdV2Activity_ViewBinding(AdV2Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AdV2Activity_ViewBinding(AdV2Activity target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.vp_viewpager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdV2Activity target = this.target;
    // A second unbind call finds target already null and throws, so each binding can be released
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
  }
}
