package cn.com.teldadex.dz.view.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;

public class VoiceReadActivity_ViewBinding implements Unbinder {
  private VoiceReadActivity target;

  /**
   * Kept so unbind can remove the listener set on this view; the same holds for each view field
   * below.
   */
  private View subscribeLyView;

  private View clockLyView;

  private View speedLyView;

  private View catalogLyView;

  private View returnIvView;

  /**
   * This view and the next have no field on the activity, so these are the only references kept to
   * them.
   */
  private View pre15View;

  private View next15View;

  @UiThread
  public VoiceReadActivity_ViewBinding(VoiceReadActivity target) {
    // The decor view is the lookup root, so the content view must be inflated before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VoiceReadActivity_ViewBinding(final VoiceReadActivity target, View source) {
    this.target = target;

    View view;
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.audio_root_view, "field 'mRootView'", FrameLayout.class);
    target.issueCover = Utils.findRequiredViewAsType(source, R.id.iv_player_cover, "field 'issueCover'", ImageView.class);
    target.issueCoverBg = Utils.findRequiredViewAsType(source, R.id.iv_player_cover_bg, "field 'issueCoverBg'", ImageView.class);
    target.topLl = Utils.findRequiredViewAsType(source, R.id.ll_top_area, "field 'topLl'", LinearLayout.class);
    target.actionLl = Utils.findRequiredViewAsType(source, R.id.ll_player_action, "field 'actionLl'", LinearLayout.class);
    target.playTimeTv = Utils.findRequiredViewAsType(source, R.id.tv_audio_play_time, "field 'playTimeTv'", TextView.class);
    target.playTotalTimeTv = Utils.findRequiredViewAsType(source, R.id.tv_audio_play_totaltime, "field 'playTotalTimeTv'", TextView.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.sb_audio, "field 'mSeekBar'", SeekBar.class);
    target.playIconIv = Utils.findRequiredViewAsType(source, R.id.iv_audio_playicon, "field 'playIconIv'", ImageView.class);
    target.playPreIconIv = Utils.findRequiredViewAsType(source, R.id.iv_audio_preicon, "field 'playPreIconIv'", ImageView.class);
    target.playNextIconIv = Utils.findRequiredViewAsType(source, R.id.iv_audio_nexticon, "field 'playNextIconIv'", ImageView.class);
    // Each clickable view is first found untyped, then cast into the activity's field and given a
    // listener, so the field and the listener refer to the same instance; castView throws if the
    // widget type differs.
    view = Utils.findRequiredView(source, R.id.subscribeLy, "field 'subscribeLy' and method 'onCollectionClick'");
    target.subscribeLy = Utils.castView(view, R.id.subscribeLy, "field 'subscribeLy'", LinearLayout.class);
    subscribeLyView = view;
    // DebouncingOnClickListener ignores further clicks until the re-enable it posts to the main
    // thread has run, so a rapid double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Only this handler receives the clicked view; the other handlers take no arguments.
        target.onCollectionClick(v);
      }
    });
    target.subscribeTv = Utils.findRequiredViewAsType(source, R.id.tv_player_subscribe, "field 'subscribeTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.clockLy, "field 'clockLy' and method 'onClockClick'");
    target.clockLy = Utils.castView(view, R.id.clockLy, "field 'clockLy'", LinearLayout.class);
    clockLyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClockClick();
      }
    });
    target.clockTv = Utils.findRequiredViewAsType(source, R.id.tv_player_clock, "field 'clockTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.speedLy, "field 'speedLy' and method 'onSpeedClick'");
    target.speedLy = Utils.castView(view, R.id.speedLy, "field 'speedLy'", LinearLayout.class);
    speedLyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSpeedClick();
      }
    });
    target.speedTv = Utils.findRequiredViewAsType(source, R.id.tv_player_voice_speed, "field 'speedTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.catalogLy, "field 'catalogLy' and method 'onCatalogClick'");
    target.catalogLy = Utils.castView(view, R.id.catalogLy, "field 'catalogLy'", LinearLayout.class);
    catalogLyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCatalogClick();
      }
    });
    target.actionCatalogTv = Utils.findRequiredViewAsType(source, R.id.tv_player_catalog, "field 'actionCatalogTv'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.toolbarTitleTv, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.returnIv, "field 'returnIv' and method 'back'");
    target.returnIv = Utils.castView(view, R.id.returnIv, "field 'returnIv'", ImageView.class);
    returnIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    // The description names only a method, since no activity field is filled from this id.
    view = Utils.findRequiredView(source, R.id.tv_oper_pre_15, "method 'onPre15Click'");
    pre15View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPre15Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_oper_next_15, "method 'onNext15Click'");
    next15View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNext15Click();
      }
    });
  }

  /**
   * Subclasses that override unbind must call this version, or the fields and listeners below stay
   * set.
   */
  @Override
  @CallSuper
  public void unbind() {
    VoiceReadActivity target = this.target;
    // A second call throws here, before any field or listener is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.issueCover = null;
    target.issueCoverBg = null;
    target.topLl = null;
    target.actionLl = null;
    target.playTimeTv = null;
    target.playTotalTimeTv = null;
    target.mSeekBar = null;
    target.playIconIv = null;
    target.playPreIconIv = null;
    target.playNextIconIv = null;
    target.subscribeLy = null;
    target.subscribeTv = null;
    target.clockLy = null;
    target.clockTv = null;
    target.speedLy = null;
    target.speedTv = null;
    target.catalogLy = null;
    target.actionCatalogTv = null;
    target.tvTitle = null;
    target.returnIv = null;

    // The anonymous listeners capture the final target, so leaving them on the views would keep
    // the activity reachable for as long as the views live.
    subscribeLyView.setOnClickListener(null);
    subscribeLyView = null;
    clockLyView.setOnClickListener(null);
    clockLyView = null;
    speedLyView.setOnClickListener(null);
    speedLyView = null;
    catalogLyView.setOnClickListener(null);
    catalogLyView = null;
    returnIvView.setOnClickListener(null);
    returnIvView = null;
    pre15View.setOnClickListener(null);
    pre15View = null;
    next15View.setOnClickListener(null);
    next15View = null;
  }
}
