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

/**
 * Binds the reader screen's views and click handlers onto the activity's fields, and unbind()
 * undoes each assignment. Every id is required, so a layout that lacks any one of them fails
 * construction.
 */
public class EpubReadActivity_ViewBinding implements Unbinder {
  private EpubReadActivity target;

  /**
   * These clickable views are kept only so unbind() can remove their listeners, each of which
   * holds the activity.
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
   * Searches the whole window starting from the decor view. The content view must already be set,
   * or the first required lookup throws.
   */
  @UiThread
  public EpubReadActivity_ViewBinding(EpubReadActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Lookups run in this order and throw on the first missing id or wrong view type. Fields
   * assigned before the failure stay set. The quoted text only names the field and method in that
   * error message.
   */
  @UiThread
  public EpubReadActivity_ViewBinding(final EpubReadActivity target, View source) {
    this.target = target;

    View view;
    // Uses findRequiredView and then castView, not findRequiredViewAsType, because the raw view is
    // also kept for its listener.
    view = Utils.findRequiredView(source, R.id.item_reader_bottom_collection_container, "field 'mCollectionContainer' and method 'onCollectionClick'");
    target.mCollectionContainer = Utils.castView(view, R.id.item_reader_bottom_collection_container, "field 'mCollectionContainer'", ImageView.class);
    collectionContainerView = view;
    // A debounced listener drops a repeat tap that arrives before the previous one is handled, and
    // that applies across all such listeners.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Passes the tapped view on. Handlers such as onShareClick take no argument.
        target.onCollectionClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.shareTopBarIv, "field 'itemReaderBottomShareContainer' and method 'onShareClick'");
    target.itemReaderBottomShareContainer = Utils.castView(view, R.id.shareTopBarIv, "field 'itemReaderBottomShareContainer'", ImageView.class);
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_reader_bottom_catalog_container, "field 'itemCatalogContainer' and method 'onCatalogClick'");
    target.itemCatalogContainer = Utils.castView(view, R.id.item_reader_bottom_catalog_container, "field 'itemCatalogContainer'", ImageView.class);
    catalogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCatalogClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_reader_bottom_setting_container, "field 'itemReaderBottomSetting' and method 'OnSettingClick'");
    target.itemReaderBottomSetting = Utils.castView(view, R.id.item_reader_bottom_setting_container, "field 'itemReaderBottomSetting'", ImageView.class);
    settingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnSettingClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_reader_bottom_listen_container, "field 'listenIv' and method 'onListenClick'");
    target.listenIv = Utils.castView(view, R.id.item_reader_bottom_listen_container, "field 'listenIv'", ImageView.class);
    listenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onListenClick();
      }
    });
    // Views with no handler need only the one-step lookup and type check, and nothing is kept for
    // unbind() beyond the field.
    target.mRelayCountContainer = Utils.findRequiredViewAsType(source, R.id.reader_count_container, "field 'mRelayCountContainer'", LinearLayout.class);
    target.readerCount = Utils.findRequiredViewAsType(source, R.id.reader_count, "field 'readerCount'", TextView.class);
    target.readerIndex = Utils.findRequiredViewAsType(source, R.id.reader_index, "field 'readerIndex'", TextView.class);
    target.timeTipTv = Utils.findRequiredViewAsType(source, R.id.timeTipTv, "field 'timeTipTv'", TextView.class);
    target.batteryIv = Utils.findRequiredViewAsType(source, R.id.batteryIv, "field 'batteryIv'", ImageView.class);
    target.epubreaderLy = Utils.findRequiredViewAsType(source, R.id.epub_reader_root_view, "field 'epubreaderLy'", RelativeLayout.class);
    target.bigImageContainer = Utils.findRequiredViewAsType(source, R.id.cv_audio_big_img_container, "field 'bigImageContainer'", CardView.class);
    // Both tts images, and closeCatelogTv below, each call their own close handler: closeCatelog1,
    // closeCatelog2 and closeCatelog.
    view = Utils.findRequiredView(source, R.id.ttsBgIv, "field 'ttsBgIv' and method 'closeCatelog1'");
    target.ttsBgIv = Utils.castView(view, R.id.ttsBgIv, "field 'ttsBgIv'", ImageView.class);
    ttsBgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeCatelog1();
      }
    });
    view = Utils.findRequiredView(source, R.id.ttsBigIv, "field 'ttsBigIv' and method 'closeCatelog2'");
    target.ttsBigIv = Utils.castView(view, R.id.ttsBigIv, "field 'ttsBigIv'", ImageView.class);
    ttsBigView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeCatelog2();
      }
    });
    target.smallImage = Utils.findRequiredViewAsType(source, R.id.iv_audio_small_img, "field 'smallImage'", ImageView.class);
    target.audioListIv = Utils.findRequiredViewAsType(source, R.id.audioListIv, "field 'audioListIv'", ImageView.class);
    target.playStrategIv = Utils.findRequiredViewAsType(source, R.id.playStrategIv, "field 'playStrategIv'", ImageView.class);
    target.issueTitle = Utils.findRequiredViewAsType(source, R.id.tv_audio_title, "field 'issueTitle'", TextView.class);
    target.issueTip = Utils.findRequiredViewAsType(source, R.id.tv_audio_tip, "field 'issueTip'", TextView.class);
    target.issueName = Utils.findRequiredViewAsType(source, R.id.tv_audio_issue_name, "field 'issueName'", TextView.class);
    target.issueYear = Utils.findRequiredViewAsType(source, R.id.tv_audio_issue_year, "field 'issueYear'", TextView.class);
    target.bottomListLy = Utils.findRequiredViewAsType(source, R.id.bottomListLy, "field 'bottomListLy'", NestedScrollView.class);
    view = Utils.findRequiredView(source, R.id.closeCatelogTv, "field 'closeCatelogTv' and method 'closeCatelog'");
    target.closeCatelogTv = Utils.castView(view, R.id.closeCatelogTv, "field 'closeCatelogTv'", TextView.class);
    closeCatelogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeCatelog();
      }
    });
    target.tv_tts_play_strategy = Utils.findRequiredViewAsType(source, R.id.tv_tts_play_strategy, "field 'tv_tts_play_strategy'", TextView.class);
    target.tv_tts_sort = Utils.findRequiredViewAsType(source, R.id.tv_tts_sort, "field 'tv_tts_sort'", TextView.class);
    view = Utils.findRequiredView(source, R.id.downloadTopBarIv, "field 'itemReaderBotomOpopContainer' and method 'onDownloadClick'");
    target.itemReaderBotomOpopContainer = Utils.castView(view, R.id.downloadTopBarIv, "field 'itemReaderBotomOpopContainer'", ImageView.class);
    downloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDownloadClick(v);
      }
    });
    target.mReaderContainer = Utils.findRequiredViewAsType(source, R.id.epub_reader_content, "field 'mReaderContainer'", FrameLayout.class);
    target.mReaderProcessContainer = Utils.findRequiredViewAsType(source, R.id.ll_reader_process, "field 'mReaderProcessContainer'", RelativeLayout.class);
    target.epubReaderBottomContainer = Utils.findRequiredViewAsType(source, R.id.epub_reader_bottom_container, "field 'epubReaderBottomContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.item_reader_bottom_mode_container, "field 'modeIv' and method 'switchMode'");
    target.modeIv = Utils.castView(view, R.id.item_reader_bottom_mode_container, "field 'modeIv'", ImageView.class);
    modeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.switchMode();
      }
    });
    target.appbarlayout = Utils.findRequiredViewAsType(source, R.id.appbarlayout, "field 'appbarlayout'", AppBarLayout.class);
    target.mListenerBookContainer = Utils.findRequiredViewAsType(source, R.id.fl_listenerbook, "field 'mListenerBookContainer'", FrameLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.lv_tts_category, "field 'mRecyclerView'", RecyclerView.class);
    target.mListenerBookControlView = Utils.findRequiredViewAsType(source, R.id.listenerbook_controlview_ll, "field 'mListenerBookControlView'", LinearLayout.class);
    target.mBookTitleTv = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_listener_title, "field 'mBookTitleTv'", TextView.class);
    target.mTTSSeekbar = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_listener_seekbar, "field 'mTTSSeekbar'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.iv_listener_pre, "field 'mTTSPreBtn' and method 'ttsPreBtn'");
    target.mTTSPreBtn = Utils.castView(view, R.id.iv_listener_pre, "field 'mTTSPreBtn'", ImageView.class);
    ttsPreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ttsPreBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_listener_play, "field 'mTTSPlayBtn' and method 'ttsPlayBtn'");
    target.mTTSPlayBtn = Utils.castView(view, R.id.iv_listener_play, "field 'mTTSPlayBtn'", ImageView.class);
    ttsPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ttsPlayBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_listener_next, "field 'mTTSNextBtn' and method 'ttsNextBtn'");
    target.mTTSNextBtn = Utils.castView(view, R.id.iv_listener_next, "field 'mTTSNextBtn'", ImageView.class);
    ttsNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ttsNextBtn();
      }
    });
    target.mNestedScrollView = Utils.findRequiredViewAsType(source, R.id.nsl_audio, "field 'mNestedScrollView'", NestedScrollView.class);
    // Bound only for its click handler, with no field on the activity, so unbind() clears just its
    // listener.
    view = Utils.findRequiredView(source, R.id.backLy, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  /**
   * A subclass that overrides unbind() must call this one, or the fields and listeners stay bound.
   */
  @Override
  @CallSuper
  public void unbind() {
    EpubReadActivity target = this.target;
    // A second unbind() throws instead of repeating. That works because target is cleared first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity no longer reaches its views, and reading any of these fields gives
    // null.
    target.mCollectionContainer = null;
    target.itemReaderBottomShareContainer = null;
    target.itemCatalogContainer = null;
    target.itemReaderBottomSetting = null;
    target.listenIv = null;
    target.mRelayCountContainer = null;
    target.readerCount = null;
    target.readerIndex = null;
    target.timeTipTv = null;
    target.batteryIv = null;
    target.epubreaderLy = null;
    target.bigImageContainer = null;
    target.ttsBgIv = null;
    target.ttsBigIv = null;
    target.smallImage = null;
    target.audioListIv = null;
    target.playStrategIv = null;
    target.issueTitle = null;
    target.issueTip = null;
    target.issueName = null;
    target.issueYear = null;
    target.bottomListLy = null;
    target.closeCatelogTv = null;
    target.tv_tts_play_strategy = null;
    target.tv_tts_sort = null;
    target.itemReaderBotomOpopContainer = null;
    target.mReaderContainer = null;
    target.mReaderProcessContainer = null;
    target.epubReaderBottomContainer = null;
    target.modeIv = null;
    target.appbarlayout = null;
    target.mListenerBookContainer = null;
    target.mRecyclerView = null;
    target.mListenerBookControlView = null;
    target.mBookTitleTv = null;
    target.mTTSSeekbar = null;
    target.mTTSPreBtn = null;
    target.mTTSPlayBtn = null;
    target.mTTSNextBtn = null;
    target.mNestedScrollView = null;

    // Removing the listeners drops each view's reference to the activity, because every listener
    // captured the target.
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
