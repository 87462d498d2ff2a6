/*
 * Wires BookVoiceTextActivity's reading-and-playback screen to its layout. This covers a return
 * layout that finishes the activity on click, toolbar and paper titles, a play button, a SeekBar
 * with played and total time labels, the body and source texts, and an issue block with cover,
 * content and name. All thirteen fields are required views looked up under one source view, by
 * default the activity window's decor view. unbind nulls each field and removes the return
 * listener, after which the binding cannot be used again.
 */
package cn.com.teldadex.dz.view.activity;

import androidx.annotation.UiThread;
import androidx.annotation.CallSuper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;

public class BookVoiceTextActivity_ViewBinding implements Unbinder {
  private BookVoiceTextActivity target;

  /**
   * Retained so unbind can detach the listener after target.backLayout has been set to null.
   */
  private View returnView;

  @UiThread
  public BookVoiceTextActivity_ViewBinding(BookVoiceTextActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookVoiceTextActivity_ViewBinding(final BookVoiceTextActivity target, View source) {
    this.target = target;

    View view;
    // Looked up once as a View, then cast to LinearLayout, so the field and the click listener
    // share one instance.
    view = Utils.findRequiredView(source, R.id.returnLy, "field 'returnLy' and method 'back'");
    target.backLayout = Utils.castView(view, R.id.returnLy, "field 'returnLy'", LinearLayout.class);
    returnView = view;
    // The debouncing listener ignores clicks that arrive before it has re-enabled itself on the
    // main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.finish();
      }
    });
    target.toolbarTitleView = Utils.findRequiredViewAsType(source, R.id.toolbarTitleTv, "field 'mToolbarTitle'", TextView.class);
    target.paperTitleView = Utils.findRequiredViewAsType(source, R.id.paper_reader_title, "field 'mVoiceTitle'", TextView.class);
    target.playButton = Utils.findRequiredViewAsType(source, R.id.iv_bookan_voice_playbtn, "field 'mPlayBtn'", ImageView.class);
    // Only the SeekBar is stored here; this binding sets no change listener on it.
    target.progressSeekBar = Utils.findRequiredViewAsType(source, R.id.sb_voice_text, "field 'mSeekBar'", SeekBar.class);
    target.playTimeView = Utils.findRequiredViewAsType(source, R.id.tv_voice_play_time, "field 'mPlayedTime'", TextView.class);
    target.totalTimeView = Utils.findRequiredViewAsType(source, R.id.tv_voice_play_totaltime, "field 'mTotalTime'", TextView.class);
    target.contentTextView = Utils.findRequiredViewAsType(source, R.id.tv_bookan_voice_text, "field 'mTextTv'", TextView.class);
    target.sourceView = Utils.findRequiredViewAsType(source, R.id.tv_bookan_voice_from, "field 'mFromTv'", TextView.class);
    target.issueLayout = Utils.findRequiredViewAsType(source, R.id.item_issue_rl, "field 'mIssueRl'", RelativeLayout.class);
    target.coverView = Utils.findRequiredViewAsType(source, R.id.item_year_cover, "field 'mCoverIv'", ImageView.class);
    target.issueContentView = Utils.findRequiredViewAsType(source, R.id.item_year_context, "field 'mResourceNameTv'", TextView.class);
    target.issueNameView = Utils.findRequiredViewAsType(source, R.id.item_year_issuename, "field 'mIssueNameTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookVoiceTextActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backLayout = null;
    target.toolbarTitleView = null;
    target.paperTitleView = null;
    target.playButton = null;
    target.progressSeekBar = null;
    target.playTimeView = null;
    target.totalTimeView = null;
    target.contentTextView = null;
    target.sourceView = null;
    target.issueLayout = null;
    target.coverView = null;
    target.issueContentView = null;
    target.issueNameView = null;

    returnView.setOnClickListener(null);
    returnView = null;
  }
}
