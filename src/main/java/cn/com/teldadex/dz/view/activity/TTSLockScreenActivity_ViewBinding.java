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
    // The decor view serves as the root, so this constructor only works once the activity's
    // content view has been inflated.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TTSLockScreenActivity_ViewBinding(TTSLockScreenActivity target, View source) {
    this.target = target;

    // Each lookup throws if its id is absent from the layout or the view is not the stated class;
    // the quoted name appears only in that exception's message.
    target.bgImage = Utils.findRequiredViewAsType(source, R.id.tts_lock_bg, "field 'mBgIv'", ImageView.class);
    target.coverImage = Utils.findRequiredViewAsType(source, R.id.iv_tts_lock_img, "field 'mIssueBgIv'", ImageView.class);
    target.contentText = Utils.findRequiredViewAsType(source, R.id.tv_tts_lock_content, "field 'mContentTv'", TextView.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_listener_title, "field 'mIssueTitle'", TextView.class);
    target.unlockText = Utils.findRequiredViewAsType(source, R.id.rtv_tts_lock_unlock, "field 'unLockTv'", RainbowTextView.class);
    target.playButton = Utils.findRequiredViewAsType(source, R.id.iv_listener_play, "field 'mPlayBtn'", ImageView.class);
    target.prevButton = Utils.findRequiredViewAsType(source, R.id.iv_listener_pre, "field 'mPreBtn'", ImageView.class);
    target.nextButton = Utils.findRequiredViewAsType(source, R.id.iv_listener_next, "field 'mNextBtn'", ImageView.class);
  }

  /**
   * Marked so that a subclass overriding unbind must call this version, which is the only place
   * these fields are cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    TTSLockScreenActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bgImage = null;
    target.coverImage = null;
    target.contentText = null;
    target.titleText = null;
    target.unlockText = null;
    target.playButton = null;
    target.prevButton = null;
    target.nextButton = null;
  }
}
