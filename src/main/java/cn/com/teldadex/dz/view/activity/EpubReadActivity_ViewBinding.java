/*
 * Connects EpubReadActivity's view fields to the views in its layout. It also routes clicks on the
 * toolbar buttons, the cover images, the catalog close text, the listen controls and the back area
 * to methods on the activity. The constructor looks up each view by resource id under one root
 * view and casts it to the field's type. For a clickable view, it keeps the view in a private
 * field and attaches a debouncing listener that calls into the target. unbind() undoes all of
 * this: it nulls every activity field, detaches each listener and drops the held views. It may run
 * only once, after the constructor has finished.
 */
package cn.com.teldadex.dz.view.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import com.google.android.material.appbar.AppBarLayout;
import androidx.core.widget.NestedScrollView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;

public class EpubReadActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind(), which treats a null value here as proof that it
   * has already run.
   */
  private EpubReadActivity target;

  /**
   * Holds only the views that get a click listener, so that unbind() can remove those listeners
   * later; views without a listener need no field here.
   */
  private View collectionContainerView;
  private View shareView;
  private View catalogView;
  private View settingView;
  private View listenView;
  private View ttsBgView;
  private View ttsBigView;
  private View closeCatelogView;
  private View downloadView;
  private View modeView;
  private View ttsPreView;
  private View ttsPlayView;
  private View ttsNextView;
  private View backView;

  /**
   * Searches from the window's decor view, so the activity's content view must already be set;
   * otherwise the first required lookup throws.
   */
  @UiThread
  public EpubReadActivity_ViewBinding(EpubReadActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Throws IllegalStateException at the first missing id or wrongly typed view. Fields and
   * listeners bound before that point stay assigned.
   */
  @UiThread
  public EpubReadActivity_ViewBinding(final EpubReadActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the quoted description in its message when the id is not under
    // source. The same view then serves both as the field value and as the click source.
    view = Utils.findRequiredView(source, R.id.item_reader_bottom_collection_container, "field 'mCollectionContainer' and method 'onCollectionClick'");
    // castView throws unless the view is an ImageView or a subclass of it, so the layout must use
    // that type for this id.
    target.collectionButton = Utils.castView(view, R.id.item_reader_bottom_collection_container, "field 'mCollectionContainer'", ImageView.class);
    collectionContainerView = view;
    // The anonymous listener captures target, which is why unbind() must detach it. The
    // ButterKnife debouncing base ignores clicks on any debounced view until a re-enable task
    // posted to the main thread runs, so a fast double tap calls toggleCollect once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Passes the tapped view through to the activity; onCatalogClick, showSettingPopup and
        // onDownloadClick below also receive it.
        target.toggleCollect(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.shareTopBarIv, "field 'itemReaderBottomShareContainer' and method 'onShareClick'");
    target.shareButton = Utils.castView(view, R.id.shareTopBarIv, "field 'itemReaderBottomShareContainer'", ImageView.class);
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_reader_bottom_catalog_container, "field 'itemCatalogContainer' and method 'onCatalogClick'");
    target.catalogButton = Utils.castView(view, R.id.item_reader_bottom_catalog_container, "field 'itemCatalogContainer'", ImageView.class);
    catalogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCatalogClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_reader_bottom_setting_container, "field 'itemReaderBottomSetting' and method 'OnSettingClick'");
    target.settingButton = Utils.castView(view, R.id.item_reader_bottom_setting_container, "field 'itemReaderBottomSetting'", ImageView.class);
    settingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showSettingPopup(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_reader_bottom_listen_container, "field 'listenIv' and method 'onListenClick'");
    target.listenButton = Utils.castView(view, R.id.item_reader_bottom_listen_container, "field 'listenIv'", ImageView.class);
    listenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onListenClick();
      }
    });
    // From here, views get a typed field but no listener, so no private view field is kept for
    // them and unbind() only nulls them.
    target.readerCountContainer = Utils.findRequiredViewAsType(source, R.id.reader_count_container, "field 'mRelayCountContainer'", LinearLayout.class);
    target.readerCount = Utils.findRequiredViewAsType(source, R.id.reader_count, "field 'readerCount'", TextView.class);
    target.readerIndex = Utils.findRequiredViewAsType(source, R.id.reader_index, "field 'readerIndex'", TextView.class);
    target.timeTipTv = Utils.findRequiredViewAsType(source, R.id.timeTipTv, "field 'timeTipTv'", TextView.class);
    target.batteryImage = Utils.findRequiredViewAsType(source, R.id.batteryIv, "field 'batteryIv'", ImageView.class);
    target.epubreaderLy = Utils.findRequiredViewAsType(source, R.id.epub_reader_root_view, "field 'epubreaderLy'", RelativeLayout.class);
    target.bigCoverCard = Utils.findRequiredViewAsType(source, R.id.cv_audio_big_img_container, "field 'bigImageContainer'", CardView.class);
    // The background cover image closes the catalog through closeCatalogFromPanel. The big cover
    // image and the close text below use closeCatalogFromOverlay and closeCatalogFromButton, so
    // there are three entry points.
    view = Utils.findRequiredView(source, R.id.ttsBgIv, "field 'ttsBgIv' and method 'closeCatelog1'");
    target.coverBgImage = Utils.castView(view, R.id.ttsBgIv, "field 'ttsBgIv'", ImageView.class);
    ttsBgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeCatalogFromPanel();
      }
    });
    view = Utils.findRequiredView(source, R.id.ttsBigIv, "field 'ttsBigIv' and method 'closeCatelog2'");
    target.bigCoverImage = Utils.castView(view, R.id.ttsBigIv, "field 'ttsBigIv'", ImageView.class);
    ttsBigView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeCatalogFromOverlay();
      }
    });
    target.smallCoverImage = Utils.findRequiredViewAsType(source, R.id.iv_audio_small_img, "field 'smallImage'", ImageView.class);
    target.audioListButton = Utils.findRequiredViewAsType(source, R.id.audioListIv, "field 'audioListIv'", ImageView.class);
    target.playStrategyButton = Utils.findRequiredViewAsType(source, R.id.playStrategIv, "field 'playStrategIv'", ImageView.class);
    target.audioTitleText = Utils.findRequiredViewAsType(source, R.id.tv_audio_title, "field 'issueTitle'", TextView.class);
    target.audioTipText = Utils.findRequiredViewAsType(source, R.id.tv_audio_tip, "field 'issueTip'", TextView.class);
    target.issueNameText = Utils.findRequiredViewAsType(source, R.id.tv_audio_issue_name, "field 'issueName'", TextView.class);
    target.issueYearText = Utils.findRequiredViewAsType(source, R.id.tv_audio_issue_year, "field 'issueYear'", TextView.class);
    target.bottomListScroll = Utils.findRequiredViewAsType(source, R.id.bottomListLy, "field 'bottomListLy'", NestedScrollView.class);
    // The close control must be a TextView; castView throws if the layout uses another type for
    // this id.
    view = Utils.findRequiredView(source, R.id.closeCatelogTv, "field 'closeCatelogTv' and method 'closeCatelog'");
    target.closeCatalogText = Utils.castView(view, R.id.closeCatelogTv, "field 'closeCatelogTv'", TextView.class);
    closeCatelogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeCatalogFromButton();
      }
    });
    target.ttsStrategyText = Utils.findRequiredViewAsType(source, R.id.tv_tts_play_strategy, "field 'tv_tts_play_strategy'", TextView.class);
    target.ttsSortText = Utils.findRequiredViewAsType(source, R.id.tv_tts_sort, "field 'tv_tts_sort'", TextView.class);
    view = Utils.findRequiredView(source, R.id.downloadTopBarIv, "field 'itemReaderBotomOpopContainer' and method 'onDownloadClick'");
    target.downloadButton = Utils.castView(view, R.id.downloadTopBarIv, "field 'itemReaderBotomOpopContainer'", ImageView.class);
    downloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDownloadClick(v);
      }
    });
    target.mReaderContainer = Utils.findRequiredViewAsType(source, R.id.epub_reader_content, "field 'mReaderContainer'", FrameLayout.class);
    target.processLayout = Utils.findRequiredViewAsType(source, R.id.ll_reader_process, "field 'mReaderProcessContainer'", RelativeLayout.class);
    target.bottomContainer = Utils.findRequiredViewAsType(source, R.id.epub_reader_bottom_container, "field 'epubReaderBottomContainer'", LinearLayout.class);
    // The mode button's handler takes no view argument, unlike the collection, catalog, setting
    // and download handlers.
    view = Utils.findRequiredView(source, R.id.item_reader_bottom_mode_container, "field 'modeIv' and method 'switchMode'");
    target.modeButton = Utils.castView(view, R.id.item_reader_bottom_mode_container, "field 'modeIv'", ImageView.class);
    modeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onModeClick();
      }
    });
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbarlayout, "field 'appbarlayout'", AppBarLayout.class);
    target.listenerContainer = Utils.findRequiredViewAsType(source, R.id.fl_listenerbook, "field 'mListenerBookContainer'", FrameLayout.class);
    // The RecyclerView is only bound here; its adapter and layout manager must be set by the
    // activity.
    target.categoryList = Utils.findRequiredViewAsType(source, R.id.lv_tts_category, "field 'mRecyclerView'", RecyclerView.class);
    target.listenerControlLayout = Utils.findRequiredViewAsType(source, R.id.listenerbook_controlview_ll, "field 'mListenerBookControlView'", LinearLayout.class);
    target.listenerTitle = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_listener_title, "field 'mBookTitleTv'", TextView.class);
    target.progressSeekBar = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_listener_seekbar, "field 'mTTSSeekbar'", SeekBar.class);
    // Previous, play and next each call a no-argument method on the activity and keep their own
    // view so unbind() can clear each listener separately.
    view = Utils.findRequiredView(source, R.id.iv_listener_pre, "field 'mTTSPreBtn' and method 'ttsPreBtn'");
    target.prevButton = Utils.castView(view, R.id.iv_listener_pre, "field 'mTTSPreBtn'", ImageView.class);
    ttsPreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ttsPreBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_listener_play, "field 'mTTSPlayBtn' and method 'ttsPlayBtn'");
    target.playButton = Utils.castView(view, R.id.iv_listener_play, "field 'mTTSPlayBtn'", ImageView.class);
    ttsPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ttsPlayBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_listener_next, "field 'mTTSNextBtn' and method 'ttsNextBtn'");
    target.nextButton = Utils.castView(view, R.id.iv_listener_next, "field 'mTTSNextBtn'", ImageView.class);
    ttsNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ttsNextBtn();
      }
    });
    target.audioScrollView = Utils.findRequiredViewAsType(source, R.id.nsl_audio, "field 'mNestedScrollView'", NestedScrollView.class);
    // The back area has no field on the activity. It is looked up only to attach the handler, so
    // unbind() clears its listener but nulls no activity field for it.
    view = Utils.findRequiredView(source, R.id.backLy, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleBackClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads the field into a local before nulling it, so the clearing below still reaches the
    // activity while a repeated call finds null and throws.
    EpubReadActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the activity holds no references to views; activity code that reads these fields
    // later gets null.
    target.collectionButton = null;
    target.shareButton = null;
    target.catalogButton = null;
    target.settingButton = null;
    target.listenButton = null;
    target.readerCountContainer = null;
    target.readerCount = null;
    target.readerIndex = null;
    target.timeTipTv = null;
    target.batteryImage = null;
    target.epubreaderLy = null;
    target.bigCoverCard = null;
    target.coverBgImage = null;
    target.bigCoverImage = null;
    target.smallCoverImage = null;
    target.audioListButton = null;
    target.playStrategyButton = null;
    target.audioTitleText = null;
    target.audioTipText = null;
    target.issueNameText = null;
    target.issueYearText = null;
    target.bottomListScroll = null;
    target.closeCatalogText = null;
    target.ttsStrategyText = null;
    target.ttsSortText = null;
    target.downloadButton = null;
    target.mReaderContainer = null;
    target.processLayout = null;
    target.bottomContainer = null;
    target.modeButton = null;
    target.appBarLayout = null;
    target.listenerContainer = null;
    target.categoryList = null;
    target.listenerControlLayout = null;
    target.listenerTitle = null;
    target.progressSeekBar = null;
    target.prevButton = null;
    target.playButton = null;
    target.nextButton = null;
    target.audioScrollView = null;

    // Removing each listener drops the reference to the activity that the listener captured, and
    // nulling the view field releases the view. Every view given a listener in the constructor is
    // cleared here, including backView.
    collectionContainerView.setOnClickListener(null);
    collectionContainerView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    catalogView.setOnClickListener(null);
    catalogView = null;
    settingView.setOnClickListener(null);
    settingView = null;
    listenView.setOnClickListener(null);
    listenView = null;
    ttsBgView.setOnClickListener(null);
    ttsBgView = null;
    ttsBigView.setOnClickListener(null);
    ttsBigView = null;
    closeCatelogView.setOnClickListener(null);
    closeCatelogView = null;
    downloadView.setOnClickListener(null);
    downloadView = null;
    modeView.setOnClickListener(null);
    modeView = null;
    ttsPreView.setOnClickListener(null);
    ttsPreView = null;
    ttsPlayView.setOnClickListener(null);
    ttsPlayView = null;
    ttsNextView.setOnClickListener(null);
    ttsNextView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
