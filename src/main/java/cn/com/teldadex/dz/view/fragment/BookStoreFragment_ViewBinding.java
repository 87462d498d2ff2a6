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

/**
 * Binds BookStoreFragment's view fields and the click on the empty-state card. unbind clears both
 * again.
 */
public class BookStoreFragment_ViewBinding implements Unbinder {
  private BookStoreFragment target;

  private View nullClickView;

  @UiThread
  public BookStoreFragment_ViewBinding(final BookStoreFragment target, View source) {
    this.target = target;

    // Each lookup throws if the layout lacks the id or the view has a different type.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_bookstorecontainer, "field 'mViewPager'", ForbidScrollViewPager.class);
    target.mTablayout = Utils.findRequiredViewAsType(source, R.id.bookstorecontainer_pager_tabs, "field 'mTablayout'", XTabLayout.class);
    target.mLibraryFragmentContainer = Utils.findRequiredViewAsType(source, R.id.ll_bookstorecontainer_content, "field 'mLibraryFragmentContainer'", LinearLayout.class);
    target.mNullContainer = Utils.findRequiredViewAsType(source, R.id.bookstore_fragment_null_container, "field 'mNullContainer'", RelativeLayout.class);
    target.mMoreTv = Utils.findRequiredViewAsType(source, R.id.bookstore_more, "field 'mMoreTv'", TextView.class);
    target.appbarlayout = Utils.findRequiredViewAsType(source, R.id.appbarlayout, "field 'appbarlayout'", FrameLayout.class);
    target.menubarlayout = Utils.findRequiredViewAsType(source, R.id.menubarlayout, "field 'menubarlayout'", RelativeLayout.class);
    target.accountbarlayout = Utils.findRequiredViewAsType(source, R.id.accountbarlayout, "field 'accountbarlayout'", LinearLayout.class);
    target.leftBtn = Utils.findRequiredViewAsType(source, R.id.leftBtn, "field 'leftBtn'", ImageView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.titleTv, "field 'titleTv'", TextView.class);
    target.rightBtn = Utils.findRequiredViewAsType(source, R.id.rightBtn, "field 'rightBtn'", ImageView.class);
    target.logoIv = Utils.findRequiredViewAsType(source, R.id.logoIv, "field 'logoIv'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.item_bookstore_null_cardview, "method 'onNullClick'");
    nullClickView = view;
    // The debouncing listener ignores a click that arrives before the previous one has been reset,
    // so a quick double tap opens the page once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNullClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BookStoreFragment target = this.target;
    // A second unbind call throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mTablayout = null;
    target.mLibraryFragmentContainer = null;
    target.mNullContainer = null;
    target.mMoreTv = null;
    target.appbarlayout = null;
    target.menubarlayout = null;
    target.accountbarlayout = null;
    target.leftBtn = null;
    target.titleTv = null;
    target.rightBtn = null;
    target.logoIv = null;

    // Removing the listener stops the card view from holding onto the fragment.
    nullClickView.setOnClickListener(null);
    nullClickView = null;
  }
}
