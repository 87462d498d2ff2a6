/*
 * Connects a BookstoreFragment's view fields to the views of its inflated layout, and later
 * disconnects them. The constructor looks up each view by id, checks that it has the expected
 * widget type and stores it straight into a fragment field. One more view gets a click listener
 * that forwards to the fragment. After construction, unbind may run only once: it nulls every
 * bound field and removes the listener, and any later call throws.
 */
package cn.com.teldadex.dz.view.fragment;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.view.widget.ForbidScrollViewPager;

import com.androidkun.xtablayout.XTabLayout;

public class BookStoreFragment_ViewBinding implements Unbinder {
  private BookstoreFragment target;

  /**
   * Kept only so that unbind can find this view again and remove the listener set on it.
   */
  private View nullClickView;

  @UiThread
  public BookStoreFragment_ViewBinding(final BookstoreFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view is of another
    // type. The quoted text only names the member in that error message.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.vp_bookstorecontainer, "field 'mViewPager'", ForbidScrollViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.bookstorecontainer_pager_tabs, "field 'mTablayout'", XTabLayout.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.ll_bookstorecontainer_content, "field 'mLibraryFragmentContainer'", LinearLayout.class);
    target.nullContainer = Utils.findRequiredViewAsType(source, R.id.bookstore_fragment_null_container, "field 'mNullContainer'", RelativeLayout.class);
    target.moreButton = Utils.findRequiredViewAsType(source, R.id.bookstore_more, "field 'mMoreTv'", TextView.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbarlayout, "field 'appbarlayout'", FrameLayout.class);
    target.menuBarLayout = Utils.findRequiredViewAsType(source, R.id.menubarlayout, "field 'menubarlayout'", RelativeLayout.class);
    target.accountBarLayout = Utils.findRequiredViewAsType(source, R.id.accountbarlayout, "field 'accountbarlayout'", LinearLayout.class);
    target.scanButton = Utils.findRequiredViewAsType(source, R.id.leftBtn, "field 'leftBtn'", ImageView.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.titleTv, "field 'titleTv'", TextView.class);
    target.searchButton = Utils.findRequiredViewAsType(source, R.id.rightBtn, "field 'rightBtn'", ImageView.class);
    target.logoImage = Utils.findRequiredViewAsType(source, R.id.logoIv, "field 'logoIv'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.item_bookstore_null_cardview, "method 'onNullClick'");
    nullClickView = view;
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // quick double tap reaches the fragment once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAfterSaleClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BookstoreFragment target = this.target;
    // A null target means unbind has already run, so a repeated call fails loudly instead of
    // passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field is nulled so the fragment no longer holds views from a layout that is being torn
    // down.
    target.viewPager = null;
    target.tabLayout = null;
    target.contentLayout = null;
    target.nullContainer = null;
    target.moreButton = null;
    target.appBarLayout = null;
    target.menuBarLayout = null;
    target.accountBarLayout = null;
    target.scanButton = null;
    target.titleText = null;
    target.searchButton = null;
    target.logoImage = null;

    // Removing the listener drops the anonymous class that captures the fragment, so the view no
    // longer points back to it.
    nullClickView.setOnClickListener(null);
    nullClickView = null;
  }
}
