/*
 * Assigns the five view fields of AudioDownloadedFragment from views found by id under the given
 * root, and clears all five on unbind. Each lookup is required, so binding fails with an exception
 * naming the field in two cases: the layout lacks one of these ids, or it holds a view of another
 * type under that id.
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

public class AudioDownloadedFragment_ViewBinding implements Unbinder {
  private AudioDownloadedFragment target;

  @UiThread
  public AudioDownloadedFragment_ViewBinding(AudioDownloadedFragment target, View source) {
    this.target = target;

    target.mErrorContainer = Utils.findRequiredViewAsType(source, R.id.base_messgae_error_container, "field 'mErrorContainer'", LinearLayout.class);
    target.mErrorLayout = Utils.findRequiredViewAsType(source, R.id.base_message_takeview, "field 'mErrorLayout'", RelativeLayout.class);
    target.mContentContainer = Utils.findRequiredViewAsType(source, R.id.ll_audio_downloaded_container, "field 'mContentContainer'", LinearLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_audio_downloaded, "field 'mRecyclerView'", RecyclerView.class);
    target.mDownloadDetailTv = Utils.findRequiredViewAsType(source, R.id.tv_audio_downloaded_detail, "field 'mDownloadDetailTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioDownloadedFragment target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mErrorContainer = null;
    target.mErrorLayout = null;
    target.mContentContainer = null;
    target.mRecyclerView = null;
    // Nulling the fields drops the fragment's references to the view tree it was bound to.
    target.mDownloadDetailTv = null;
  }
}
