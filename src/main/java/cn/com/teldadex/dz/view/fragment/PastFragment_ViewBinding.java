/*
 * Looks up the fragment's content frame, view pager and tab strip in a view tree by ID and stores
 * them on the target's fields. Calling unbind later nulls those same fields. The constructor runs
 * on the UI thread before the fragment reads the fields, and unbind may run only once per
 * instance.
 */
package cn.com.teldadex.dz.view.fragment;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;

import com.androidkun.xtablayout.XTabLayout;

public class PastFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind, then null; that null marks the binding as cleared.
   */
  private PastFragment target;

  @UiThread
  public PastFragment_ViewBinding(PastFragment target, View source) {
    this.target = target;

    // Each lookup throws if source lacks the ID or the view has another type; the quoted text only
    // labels the field in that error.
    target.pastContentLy = Utils.findRequiredViewAsType(source, R.id.pastContentLy, "field 'pastContentLy'", FrameLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_bookstorecontainer, "field 'mViewPager'", ViewPager.class);
    target.mTablayout = Utils.findRequiredViewAsType(source, R.id.bookstorecontainer_pager_tabs, "field 'mTablayout'", XTabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PastFragment target = this.target;
    // A second unbind fails here instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pastContentLy = null;
    target.mViewPager = null;
    target.mTablayout = null;
  }
}
