/*
 * Binds the paper reader screen's layout views onto fields of a PaperReadActivity and routes taps
 * on seven of them to that activity's methods. The two-argument constructor looks up each required
 * ID under a source view and casts it to the declared widget type. For each clickable view, it
 * also keeps the view in a private field and attaches a debounced listener that calls into the
 * activity. unbind reverses this: it nulls the activity's fields, then detaches each listener
 * through the kept views, and it may run only once per binding.
 */
package cn.com.teldadex.dz.view.activity;

import androidx.annotation.UiThread;
import com.google.android.material.appbar.AppBarLayout;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.view.widget.MagookViewPager;

public final class PaperReadActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled and whose methods the listeners call. unbind sets it to null,
   * which also marks the binding as released.
   */
  private PaperReadActivity target;

  /**
   * Clickable views are held here, apart from the activity's fields, so unbind can still remove
   * their listeners after those fields are cleared.
   */
  private View collectionContainerView;

  private View shareView;

  private View catalogView;

  private View settingView;

  private View rootView;

  private View backView;

  /**
   * The download view has no activity field, so this is the binding's only reference to it.
   */
  private View downloadView;

  /**
   * Uses the window's decor view as the search root, so it must run after the activity's content
   * view is set; otherwise the required lookups find nothing and throw.
   */
  @UiThread
  public PaperReadActivity_ViewBinding(PaperReadActivity activity) {
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public PaperReadActivity_ViewBinding(final PaperReadActivity target, View source) {
    this.target = target;

    // Reused for each clickable view: it is looked up once, cast for the field, stored, then given
    // its listener.
    View view;
    // findRequiredView throws IllegalStateException, quoting the description string, if the ID is
    // absent under source; castView throws likewise if the view is not an ImageView.
    view = Utils.findRequiredView(source, R.id.item_reader_bottom_collection_container, "field 'mCollectionContainer' and method 'onCollectionClick'");
    target.collectButton = Utils.castView(view, R.id.item_reader_bottom_collection_container, "field 'mCollectionContainer'", ImageView.class);
    collectionContainerView = view;
    // The debouncing listener ignores a tap that arrives before the main thread has re-enabled
    // clicks after the previous one, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCollectClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.shareTopBarIv, "field 'mShareLayout' and method 'onShareClick'");
    target.shareButton = Utils.castView(view, R.id.shareTopBarIv, "field 'mShareLayout'", ImageView.class);
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_reader_bottom_catalog_container, "field 'itemCatalogContainer' and method 'showCatalog'");
    target.catalogButton = Utils.castView(view, R.id.item_reader_bottom_catalog_container, "field 'itemCatalogContainer'", ImageView.class);
    catalogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openCatalog();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_reader_bottom_setting_container, "field 'itemReaderBottomSetting' and method 'OnSettingClick'");
    target.settingButton = Utils.castView(view, R.id.item_reader_bottom_setting_container, "field 'itemReaderBottomSetting'", ImageView.class);
    settingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Only this handler and onRootClick receive the tapped view as an argument.
        target.showSettingsPopup(v);
      }
    });
    // These two views are bound without a listener, so this class handles no taps on them.
    target.modeButton = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_mode_container, "field 'readModeIv'", ImageView.class);
    target.listenButton = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_listen_container, "field 'ttsIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.paper_reader_root, "field 'mRootView' and method 'onRootClick'");
    target.rootLayout = Utils.castView(view, R.id.paper_reader_root, "field 'mRootView'", RelativeLayout.class);
    rootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRootClick(v);
      }
    });
    target.pager = Utils.findRequiredViewAsType(source, R.id.paper_reader_viewpager, "field 'mViewPager'", MagookViewPager.class);
    target.pageProgress = Utils.findRequiredViewAsType(source, R.id.pb_pager_index, "field 'mProgressBar'", ProgressBar.class);
    target.pageIndexText = Utils.findRequiredViewAsType(source, R.id.tv_read_index, "field 'mTvReadIndex'", TextView.class);
    target.appBar = Utils.findRequiredViewAsType(source, R.id.appbarlayout, "field 'appBarLayout'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.common_toolbar, "field 'mToolbar'", Toolbar.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.titleTv, "field 'mTvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.backLy, "field 'backLy' and method 'back'");
    target.backLayout = Utils.castView(view, R.id.backLy, "field 'backLy'", LinearLayout.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Back closes the activity directly with finish rather than calling a separate handler.
        target.finish();
      }
    });
    target.bottomContainer = Utils.findRequiredViewAsType(source, R.id.reader_bottom_container, "field 'mLinearLayoutBottom'", LinearLayout.class);
    // Bound only for its click; no activity field receives this view.
    view = Utils.findRequiredView(source, R.id.downloadTopBarIv, "method 'onDownloadClick'");
    downloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDownloadClick();
      }
    });
  }

  @Override
  public void unbind() {
    PaperReadActivity target = this.target;
    // A second call throws instead of doing nothing, because target is nulled just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The local copy keeps the activity reachable for the clean-up below once the field is
    // cleared.
    this.target = null;

    target.collectButton = null;
    target.shareButton = null;
    target.catalogButton = null;
    target.settingButton = null;
    target.modeButton = null;
    target.listenButton = null;
    target.rootLayout = null;
    target.pager = null;
    target.pageProgress = null;
    target.pageIndexText = null;
    target.appBar = null;
    target.toolbar = null;
    target.titleText = null;
    target.backLayout = null;
    target.bottomContainer = null;

    // Removing each listener drops the anonymous object that captured the activity as final
    // target, so the views no longer keep it reachable.
    collectionContainerView.setOnClickListener(null);
    collectionContainerView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    catalogView.setOnClickListener(null);
    catalogView = null;
    settingView.setOnClickListener(null);
    settingView = null;
    rootView.setOnClickListener(null);
    rootView = null;
    backView.setOnClickListener(null);
    backView = null;
    downloadView.setOnClickListener(null);
    downloadView = null;
  }
}
