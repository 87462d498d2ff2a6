package cn.com.teldadex.dz.view.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;

public class VoiceDownloadListActivity_ViewBinding implements Unbinder {
  private VoiceDownloadListActivity target;

  @UiThread
  public VoiceDownloadListActivity_ViewBinding(VoiceDownloadListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VoiceDownloadListActivity_ViewBinding(VoiceDownloadListActivity target, View source) {
    this.target = target;

    // Fails with an exception if the layout lacks this id or holds a widget other than a Toolbar
    // there.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.common_toolbar, "field 'mToolbar'", Toolbar.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.toolbarTitleTv, "field 'mToolbarTitle'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.rv_voice_list, "field 'downloadListRv'", RecyclerView.class);
    target.downloadButton = Utils.findRequiredViewAsType(source, R.id.tv_voice_download, "field 'downloadTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VoiceDownloadListActivity target = this.target;
    // Unbinding twice throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.titleView = null;
    target.listView = null;
    target.downloadButton = null;
  }
}
