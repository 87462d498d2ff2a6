package cn.com.teldadex.dz.view.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;

import com.hanks.htextview.rainbow.RainbowTextView;

public class VoiceLockScreenActivity_ViewBinding implements Unbinder {
  private VoiceLockScreenActivity target;

  @UiThread
  public VoiceLockScreenActivity_ViewBinding(VoiceLockScreenActivity target) {
    // Relies on the window's decor view, so the activity must have set its content before binding,
    // or the first required lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VoiceLockScreenActivity_ViewBinding(VoiceLockScreenActivity target, View source) {
    this.target = target;

    target.backgroundView = Utils.findRequiredViewAsType(source, R.id.tts_lock_bg, "field 'mBgIv'", ImageView.class);
    // As with every lookup here, a missing id or a widget that is not a CardView ends construction
    // with an exception, and later fields stay unset.
    target.coverCard = Utils.findRequiredViewAsType(source, R.id.fl_year_cover, "field 'mIssueBgCv'", CardView.class);
    target.coverImage = Utils.findRequiredViewAsType(source, R.id.iv_tts_lock_img, "field 'mIssueBgIv'", ImageView.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_listener_title, "field 'mIssueTitle'", TextView.class);
    target.unlockText = Utils.findRequiredViewAsType(source, R.id.rtv_tts_lock_unlock, "field 'unLockTv'", RainbowTextView.class);
    target.playButton = Utils.findRequiredViewAsType(source, R.id.iv_listener_play, "field 'mPlayBtn'", ImageView.class);
    target.prevButton = Utils.findRequiredViewAsType(source, R.id.iv_listener_pre, "field 'mPreBtn'", ImageView.class);
    target.nextButton = Utils.findRequiredViewAsType(source, R.id.iv_listener_next, "field 'mNextBtn'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VoiceLockScreenActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backgroundView = null;
    target.coverCard = null;
    target.coverImage = null;
    target.titleText = null;
    target.unlockText = null;
    target.playButton = null;
    target.prevButton = null;
    target.nextButton = null;
  }
}
