/*
 * Binds seven views from a fragment's layout to fields of an AudioDownloadingFragment, then clears
 * them. The constructor looks up each view by resource id in the source view and stores it on the
 * target. Unbind nulls those fields and drops the target, so it works once per binding.
 */
package cn.com.teldadex.dz.view.fragment;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;

public class AudioDownloadingFragment_ViewBinding implements Unbinder {
  private AudioDownloadingFragment target;

  @UiThread
  public AudioDownloadingFragment_ViewBinding(AudioDownloadingFragment target, View source) {
    // Kept so unbind can reach the same fragment later; null marks the binding as cleared.
    this.target = target;

    // Each lookup throws, citing the quoted description, if the id is absent or the view has
    // another type, so the layout must hold all seven views.
    target.errorContainer = Utils.findRequiredViewAsType(source, R.id.base_messgae_error_container, "field 'mErrorContainer'", LinearLayout.class);
    target.takeView = Utils.findRequiredViewAsType(source, R.id.base_message_takeview, "field 'mErrorLayout'", RelativeLayout.class);
    target.downloadingContainer = Utils.findRequiredViewAsType(source, R.id.ll_audio_downloading_container, "field 'mContentContainer'", LinearLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_audio_downloading, "field 'mRecyclerView'", RecyclerView.class);
    target.detailText = Utils.findRequiredViewAsType(source, R.id.tv_audio_downloading_detail, "field 'mDownloadingTv'", TextView.class);
    target.pauseAllButton = Utils.findRequiredViewAsType(source, R.id.tv_audio_downloading_pause_all, "field 'mDownloadingPauseAllTv'", TextView.class);
    target.deleteAllButton = Utils.findRequiredViewAsType(source, R.id.tv_audio_downloading_deltel_all, "field 'mDownloadingDeleteAllTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioDownloadingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a second unbind fails at the check above.
    this.target = null;

    target.errorContainer = null;
    target.takeView = null;
    target.downloadingContainer = null;
    target.recyclerView = null;
    target.detailText = null;
    target.pauseAllButton = null;
    target.deleteAllButton = null;
  }
}
