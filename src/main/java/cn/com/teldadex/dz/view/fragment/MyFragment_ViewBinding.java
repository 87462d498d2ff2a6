/*
 * Binds MyFragment's layout for ButterKnife. The constructor finds each required view in source,
 * casts it to the field's type and assigns it to the fragment. Clickable views get debouncing
 * click or long-click listeners that forward to fragment methods, and those views are also kept
 * here so the listeners can be removed later. unbind clears the fragment's view fields and every
 * listener; it may run only once per binding.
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

public class MyFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; setting it to null marks the binding as cleared.
   */
  private MyFragment target;

  /**
   * Kept only so unbind can detach the listeners set on these views.
   */
  private View readerLandSwitchView;
  private View clearTickView;
  private View loginView;
  private View orgSwitchView;
  private View aboutView;
  private View feedbackView;
  private View checkVersionView;
  private View clearCacheView;
  private View qrcodeShareView;

  @UiThread
  public MyFragment_ViewBinding(final MyFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent; the description string names the field and
    // method for that error message.
    view = Utils.findRequiredView(source, R.id.myself_readerland_switch, "field 'mIvSwitchReadMode' and method 'onReaderLand'");
    target.mIvSwitchReadMode = Utils.castView(view, R.id.myself_readerland_switch, "field 'mIvSwitchReadMode'", ImageView.class);
    readerLandSwitchView = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap calls
    // the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReaderLand();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_clear_tick, "field 'mTvCache' and method 'showClearDownloadDialog'");
    target.mTvCache = Utils.castView(view, R.id.setting_clear_tick, "field 'mTvCache'", TextView.class);
    clearTickView = view;
    // The fragment's boolean result is returned, so it decides whether the long click is consumed.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.showClearDownloadDialog();
      }
    });
    view = Utils.findRequiredView(source, R.id.loginTv, "field 'loginTv' and method 'handleLogout'");
    target.loginTv = Utils.castView(view, R.id.loginTv, "field 'loginTv'", TextView.class);
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleLogout();
      }
    });
    // Views without handlers are found and cast in one step with no listener; nothing needs to be
    // kept for them.
    target.seprateLoginView = Utils.findRequiredView(source, R.id.seprateLoginView, "field 'seprateLoginView'");
    target.appbarlayout = Utils.findRequiredViewAsType(source, R.id.appbarlayout, "field 'appbarlayout'", FrameLayout.class);
    target.menubarlayout = Utils.findRequiredViewAsType(source, R.id.menubarlayout, "field 'menubarlayout'", RelativeLayout.class);
    target.accountbarlayout = Utils.findRequiredViewAsType(source, R.id.accountbarlayout, "field 'accountbarlayout'", LinearLayout.class);
    target.accountbar_top = Utils.findRequiredViewAsType(source, R.id.accountbar_top, "field 'accountbar_top'", FrameLayout.class);
    target.myprofileIv = Utils.findRequiredViewAsType(source, R.id.myprofileIv, "field 'myprofileIv'", TextView.class);
    target.messageIv = Utils.findRequiredViewAsType(source, R.id.messageIv, "field 'messageIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.orgSwitchIv, "field 'orgSwitchIv' and method 'resetOrg'");
    target.orgSwitchIv = Utils.castView(view, R.id.orgSwitchIv, "field 'orgSwitchIv'", LinearLayout.class);
    orgSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resetOrg();
      }
    });
    target.headImgIv = Utils.findRequiredViewAsType(source, R.id.headImgIv, "field 'headImgIv'", ImageView.class);
    target.phoneNumTv = Utils.findRequiredViewAsType(source, R.id.phoneNumTv, "field 'phoneNumTv'", TextView.class);
    // The field name differs from the layout id; the lookup goes by the id setting_version_tick.
    target.versionTv = Utils.findRequiredViewAsType(source, R.id.setting_version_tick, "field 'versionTv'", TextView.class);
    target.orgTv = Utils.findRequiredViewAsType(source, R.id.orgTv, "field 'orgTv'", TextView.class);
    // Bound only for the click handler; no fragment field receives this view.
    view = Utils.findRequiredView(source, R.id.myself_about_container, "method 'onAbout'");
    aboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAbout();
      }
    });
    view = Utils.findRequiredView(source, R.id.feedbackLy, "method 'onFeedback'");
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFeedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.checkVersionLy, "method 'onCheckVersion'");
    checkVersionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckVersion();
      }
    });
    view = Utils.findRequiredView(source, R.id.clearCacheLy, "method 'onClearCache'");
    clearCacheView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearCache();
      }
    });
    view = Utils.findRequiredView(source, R.id.qrcodeShareLy, "method 'showQrCodePopupwindow'");
    qrcodeShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showQrCodePopupwindow();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyFragment target = this.target;
    // A second unbind throws instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's fields drops its references to the views, so they are not held after
    // the fragment's view is gone.
    target.mIvSwitchReadMode = null;
    target.mTvCache = null;
    target.loginTv = null;
    target.seprateLoginView = null;
    target.appbarlayout = null;
    target.menubarlayout = null;
    target.accountbarlayout = null;
    target.accountbar_top = null;
    target.myprofileIv = null;
    target.messageIv = null;
    target.orgSwitchIv = null;
    target.headImgIv = null;
    target.phoneNumTv = null;
    target.versionTv = null;
    target.orgTv = null;

    // Each listener captures the target, so it is removed before the view reference is dropped;
    // the long-click view is cleared with the matching setter.
    readerLandSwitchView.setOnClickListener(null);
    readerLandSwitchView = null;
    clearTickView.setOnLongClickListener(null);
    clearTickView = null;
    loginView.setOnClickListener(null);
    loginView = null;
    orgSwitchView.setOnClickListener(null);
    orgSwitchView = null;
    aboutView.setOnClickListener(null);
    aboutView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
    checkVersionView.setOnClickListener(null);
    checkVersionView = null;
    clearCacheView.setOnClickListener(null);
    clearCacheView = null;
    qrcodeShareView.setOnClickListener(null);
    qrcodeShareView = null;
  }
}
