/*
 * Assigns AudioLockScreenActivity's eight view fields from the views under a source view. These
 * are the background, the issue cover card and image, the title, a RainbowTextView unlock label,
 * and the play, previous and next buttons. No click listeners are attached, so unbind only has
 * fields to clear. The one-argument constructor uses the window's decor view as the source.
 */
package cn.com.teldadex.dz.view.activity;

import androidx.annotation.UiThread;
import androidx.annotation.CallSuper;
import androidx.cardview.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;

import com.hanks.htextview.rainbow.RainbowTextView;

public class AudioLockScreenActivity_ViewBinding implements Unbinder {
  private AudioLockScreenActivity target;

  @UiThread
  public AudioLockScreenActivity_ViewBinding(AudioLockScreenActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AudioLockScreenActivity_ViewBinding(AudioLockScreenActivity target, View source) {
    this.target = target;

    // Each lookup throws if its id is absent under source or the view is not of the requested
    // class, so the layout must contain all eight ids.
    target.mBgIv = Utils.findRequiredViewAsType(source, R.id.tts_lock_bg, "field 'mBgIv'", ImageView.class);
    target.mIssueBgCv = Utils.findRequiredViewAsType(source, R.id.fl_year_cover, "field 'mIssueBgCv'", CardView.class);
    target.mIssueBgIv = Utils.findRequiredViewAsType(source, R.id.iv_tts_lock_img, "field 'mIssueBgIv'", ImageView.class);
    target.mIssueTitle = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_listener_title, "field 'mIssueTitle'", TextView.class);
    target.unLockTv = Utils.findRequiredViewAsType(source, R.id.rtv_tts_lock_unlock, "field 'unLockTv'", RainbowTextView.class);
    target.mPlayBtn = Utils.findRequiredViewAsType(source, R.id.iv_listener_play, "field 'mPlayBtn'", ImageView.class);
    target.mPreBtn = Utils.findRequiredViewAsType(source, R.id.iv_listener_pre, "field 'mPreBtn'", ImageView.class);
    target.mNextBtn = Utils.findRequiredViewAsType(source, R.id.iv_listener_next, "field 'mNextBtn'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioLockScreenActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind fail at the check above.
    this.target = null;

    target.mBgIv = null;
    target.mIssueBgCv = null;
    target.mIssueBgIv = null;
    target.mIssueTitle = null;
    target.unLockTv = null;
    target.mPlayBtn = null;
    target.mPreBtn = null;
    target.mNextBtn = null;
  }
}
