package cn.com.teldadex.dz.view.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;

import com.hanks.htextview.rainbow.RainbowTextView;

public class TTSLockScreenActivity_ViewBinding implements Unbinder {
  private TTSLockScreenActivity target;

  @UiThread
  public TTSLockScreenActivity_ViewBinding(TTSLockScreenActivity target) {
    // Uses the decor view, so it must run after the content view is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TTSLockScreenActivity_ViewBinding(TTSLockScreenActivity target, View source) {
    this.target = target;

    // Every lookup is required; a missing id or wrong type throws and leaves the later fields
    // unset.
    target.mBgIv = Utils.findRequiredViewAsType(source, R.id.tts_lock_bg, "field 'mBgIv'", ImageView.class);
    target.mIssueBgIv = Utils.findRequiredViewAsType(source, R.id.iv_tts_lock_img, "field 'mIssueBgIv'", ImageView.class);
    target.mContentTv = Utils.findRequiredViewAsType(source, R.id.tv_tts_lock_content, "field 'mContentTv'", TextView.class);
    target.mIssueTitle = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_listener_title, "field 'mIssueTitle'", TextView.class);
    target.unLockTv = Utils.findRequiredViewAsType(source, R.id.rtv_tts_lock_unlock, "field 'unLockTv'", RainbowTextView.class);
    target.mPlayBtn = Utils.findRequiredViewAsType(source, R.id.iv_listener_play, "field 'mPlayBtn'", ImageView.class);
    target.mPreBtn = Utils.findRequiredViewAsType(source, R.id.iv_listener_pre, "field 'mPreBtn'", ImageView.class);
    target.mNextBtn = Utils.findRequiredViewAsType(source, R.id.iv_listener_next, "field 'mNextBtn'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TTSLockScreenActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so a repeated call hits the check above and throws.
    this.target = null;

    target.mBgIv = null;
    target.mIssueBgIv = null;
    target.mContentTv = null;
    target.mIssueTitle = null;
    target.unLockTv = null;
    target.mPlayBtn = null;
    target.mPreBtn = null;
    target.mNextBtn = null;
  }
}
