/*
 * Binds a DetailActivity to its layout in one pass: required views are found under a root view,
 * cast to their widget types and written into the activity's fields, and five views get click
 * handlers that forward to the activity's finish, subscribe, catalog, share and download methods.
 * The clicked views are also kept here so unbind can remove their listeners after nulling every
 * activity field. The download layout is the only clicked view without an activity field.
 * Construction runs on the UI thread after the content view exists, and unbind may run once.
 */
package cn.com.teldadex.dz.view.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;

public class DetailActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses it as its already-cleared flag.
   */
  private DetailActivity target;

  /**
   * This and the four View fields below hold the views given listeners; each is set once in the
   * constructor and nulled in unbind after its listener is removed.
   */
  private View returnLyView;

  private View subscribeLyView;

  private View lookallTvView;

  private View shareLyView;

  private View downloadLyView;

  @UiThread
  public DetailActivity_ViewBinding(DetailActivity target) {
    // Delegates with the decor view as root, so the lookups cover the whole window content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DetailActivity_ViewBinding(final DetailActivity target, View source) {
    this.target = target;

    View view;
    target.titleView = Utils.findRequiredViewAsType(source, R.id.toolbarTitleTv, "field 'tvTitle'", TextView.class);
    // Found as a plain View first so one instance is both cast into the field and given a
    // listener, without a second lookup by id.
    view = Utils.findRequiredView(source, R.id.returnLy, "field 'returnLy' and method 'back'");
    target.returnLayout = Utils.castView(view, R.id.returnLy, "field 'returnLy'", LinearLayout.class);
    returnLyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.finish();
      }
    });
    target.resourceNameView = Utils.findRequiredViewAsType(source, R.id.resourceNameTv, "field 'resourceNameTv'", TextView.class);
    target.coverView = Utils.findRequiredViewAsType(source, R.id.coverIv, "field 'coverIv'", ImageView.class);
    target.issueNameView = Utils.findRequiredViewAsType(source, R.id.issueNameTv, "field 'issueNameTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.subscribeLy, "field 'subscribeLy' and method 'doCollectionAction'");
    target.subscribeLayout = Utils.castView(view, R.id.subscribeLy, "field 'subscribeLy'", LinearLayout.class);
    subscribeLyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The listener only forwards the click; what subscribing does is decided by the activity.
        target.onSubscribeClick();
      }
    });
    target.subscribeIcon = Utils.findRequiredViewAsType(source, R.id.subscribeImg, "field 'subscribeImg'", ImageView.class);
    target.subscribeTextView = Utils.findRequiredViewAsType(source, R.id.subscribeTv, "field 'subscribeTv'", TextView.class);
    target.audioPlayCountView = Utils.findRequiredViewAsType(source, R.id.audioPlayCountTv, "field 'audioPlayCountTv'", TextView.class);
    target.audioIntroView = Utils.findRequiredViewAsType(source, R.id.tv_audio_intro, "field 'audioIntroTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lookallTv, "field 'lookallTv' and method 'lookAll'");
    target.lookAllView = Utils.castView(view, R.id.lookallTv, "field 'lookallTv'", TextView.class);
    lookallTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openCatalog();
      }
    });
    target.catalogListView = Utils.findRequiredViewAsType(source, R.id.catalogLv, "field 'catalogLv'", ListView.class);
    view = Utils.findRequiredView(source, R.id.shareLy, "field 'shareLy' and method 'share'");
    target.shareLayout = Utils.castView(view, R.id.shareLy, "field 'shareLy'", RelativeLayout.class);
    shareLyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareIssue();
      }
    });
    target.downloadIcon = Utils.findRequiredViewAsType(source, R.id.downloadIv, "field 'downloadIv'", ImageView.class);
    target.downloadTextView = Utils.findRequiredViewAsType(source, R.id.downloadTv, "field 'downloadTv'", TextView.class);
    target.originalAppearanceView = Utils.findRequiredViewAsType(source, R.id.originalAppearanceIv, "field 'originalAppearanceIv'", ImageView.class);
    target.textIconView = Utils.findRequiredViewAsType(source, R.id.textIv, "field 'textIv'", ImageView.class);
    target.startReadView = Utils.findRequiredViewAsType(source, R.id.startReadTv, "field 'startReadTv'", TextView.class);
    target.epubFrameLayout = Utils.findRequiredViewAsType(source, R.id.epubFrameLayout, "field 'epubFrameLayout'", FrameLayout.class);
    // The three base_shelf ids are also bound by DjVoiceActivity_ViewBinding, so both screens'
    // layouts must contain views with these ids and types.
    target.shelfRecyclerView = Utils.findRequiredViewAsType(source, R.id.base_shelf_recyclerview, "field 'likeRecyclerView'", RecyclerView.class);
    target.shelfErrorContainer = Utils.findRequiredViewAsType(source, R.id.base_shelf_error_container, "field 'mErrorContainer'", LinearLayout.class);
    target.shelfTakeView = Utils.findRequiredViewAsType(source, R.id.base_shelf_takeview, "field 'mErrorLayout'", RelativeLayout.class);
    // The description names only a method, so a missing downloadLy view is reported as a method
    // binding; no cast is made since nothing but the listener uses it.
    view = Utils.findRequiredView(source, R.id.downloadLy, "method 'download'");
    downloadLyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDownloadClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DetailActivity target = this.target;
    // The guard runs before anything is cleared, so a repeated call throws without changing any
    // state.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.returnLayout = null;
    target.resourceNameView = null;
    target.coverView = null;
    target.issueNameView = null;
    target.subscribeLayout = null;
    target.subscribeIcon = null;
    target.subscribeTextView = null;
    target.audioPlayCountView = null;
    target.audioIntroView = null;
    target.lookAllView = null;
    target.catalogListView = null;
    target.shareLayout = null;
    target.downloadIcon = null;
    target.downloadTextView = null;
    target.originalAppearanceView = null;
    target.textIconView = null;
    target.startReadView = null;
    target.epubFrameLayout = null;
    target.shelfRecyclerView = null;
    target.shelfErrorContainer = null;
    target.shelfTakeView = null;

    // Each listener captures the activity, so removing it drops the view's reference to the
    // activity after the fields are gone.
    returnLyView.setOnClickListener(null);
    returnLyView = null;
    subscribeLyView.setOnClickListener(null);
    subscribeLyView = null;
    lookallTvView.setOnClickListener(null);
    lookallTvView = null;
    shareLyView.setOnClickListener(null);
    shareLyView = null;
    downloadLyView.setOnClickListener(null);
    downloadLyView = null;
  }
}
