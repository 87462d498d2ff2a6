/*
 * Binds CatalogMoreActivity's outer LinearLayout, ForbidScrollViewPager and XTabLayout to views
 * under a source view, which is the activity window's decor view by default. Nothing is attached
 * as a listener, so unbind only nulls the three fields, once.
 */
package cn.com.teldadex.dz.view.activity;

import androidx.annotation.UiThread;
import androidx.annotation.CallSuper;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.view.widget.ForbidScrollViewPager;

import com.androidkun.xtablayout.XTabLayout;

public class CatalogMoreActivity_ViewBinding implements Unbinder {
  private CatalogMoreActivity target;

  @UiThread
  public CatalogMoreActivity_ViewBinding(CatalogMoreActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CatalogMoreActivity_ViewBinding(CatalogMoreActivity target, View source) {
    this.target = target;

    target.moreLayout = Utils.findRequiredViewAsType(source, R.id.catalogMoreLy, "field 'catalogMoreLy'", LinearLayout.class);
    // Each lookup throws if the id is missing or the view is not of the requested class, so the
    // layout needs all three ids.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.catalogViewPager, "field 'mViewPager'", ForbidScrollViewPager.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.catalogMoreTabLayout, "field 'mTabLayout'", XTabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CatalogMoreActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.moreLayout = null;
    target.mViewPager = null;
    target.mTabLayout = null;
  }
}
