/*
 * Finds nine required views under a root view, among them an error container, a swipe-refresh
 * layout, three text views and a voice list, and writes them into a DjVoiceActivity's fields. No
 * click listeners are registered, so unbind only nulls those fields, and it throws if called a
 * second time. Construction fails if any id is absent from the layout or names a view of a
 * different widget class.
 */
package cn.com.teldadex.dz.view.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;

public class DjVoiceActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; checked so a repeated unbind is rejected.
   */
  private DjVoiceActivity target;

  @UiThread
  public DjVoiceActivity_ViewBinding(DjVoiceActivity target) {
    // Searches from the window's decor view, so the activity's content must be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DjVoiceActivity_ViewBinding(DjVoiceActivity target, View source) {
    this.target = target;

    target.errorContainer = Utils.findRequiredViewAsType(source, R.id.base_shelf_error_container, "field 'mErrorContainer'", LinearLayout.class);
    target.takeView = Utils.findRequiredViewAsType(source, R.id.base_shelf_takeview, "field 'mErrorLayout'", RelativeLayout.class);
    target.headBg = Utils.findRequiredViewAsType(source, R.id.fl_head_bg, "field 'mHeadImgFl'", FrameLayout.class);
    // The swipe-refresh layout is stored as found; no refresh listener is attached by this
    // binding.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_bookan_voice, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.backIv, "field 'backIv'", ImageView.class);
    target.downloadListTv = Utils.findRequiredViewAsType(source, R.id.tv_bookan_voice_download_list, "field 'downloadListTv'", TextView.class);
    target.clockTv = Utils.findRequiredViewAsType(source, R.id.tv_bookan_voice_clock, "field 'clockTv'", TextView.class);
    target.shareTv = Utils.findRequiredViewAsType(source, R.id.tv_bookan_voice_share, "field 'shareTv'", TextView.class);
    target.voiceRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_bookan_voice_list, "field 'voicelistRv'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DjVoiceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.errorContainer = null;
    target.takeView = null;
    target.headBg = null;
    target.refreshLayout = null;
    target.backButton = null;
    target.downloadListTv = null;
    target.clockTv = null;
    target.shareTv = null;
    target.voiceRecyclerView = null;
  }
}
