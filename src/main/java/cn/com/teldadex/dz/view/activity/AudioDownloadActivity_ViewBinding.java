/*
 * Fills AudioDownloadActivity's toolbar, issue summary, collection button, tab layout and pager
 * fields from the views under a source view, and routes clicks on the collection text to
 * onCollectionClick. The one-argument constructor takes the activity window's decor view as that
 * source. Each lookup fails with an exception naming the given field description if the id is
 * missing or the view has another type. unbind reverses this once: it nulls every field and
 * removes the collection listener.
 */
package cn.com.teldadex.dz.view.activity;

import androidx.annotation.UiThread;
import androidx.annotation.CallSuper;
import com.google.android.material.tabs.TabLayout;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.view.widget.ForbidScrollViewPager;

public class AudioDownloadActivity_ViewBinding implements Unbinder {
  private AudioDownloadActivity target;

  /**
   * Kept apart from the typed field so unbind can still remove the listener after
   * target.collectionTv has been cleared.
   */
  private View collectionView;

  @UiThread
  public AudioDownloadActivity_ViewBinding(AudioDownloadActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AudioDownloadActivity_ViewBinding(final AudioDownloadActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.common_toolbar, "field 'mToolbar'", Toolbar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.toolbarTitleTv, "field 'tvTitle'", TextView.class);
    target.audioNumTv = Utils.findRequiredViewAsType(source, R.id.tv_audio_issue_num, "field 'audioNumTv'", TextView.class);
    target.briefLl = Utils.findRequiredViewAsType(source, R.id.ll_audio_download_brief, "field 'briefLl'", LinearLayout.class);
    target.issueName = Utils.findRequiredViewAsType(source, R.id.tv_audio_issue_name, "field 'issueName'", TextView.class);
    target.issueYear = Utils.findRequiredViewAsType(source, R.id.tv_audio_issue_year, "field 'issueYear'", TextView.class);
    target.smallImageIv = Utils.findRequiredViewAsType(source, R.id.iv_audio_small_img, "field 'smallImageIv'", ImageView.class);
    View view;
    // The view is found once and then cast, so the same instance serves both the field and the
    // click handler.
    view = Utils.findRequiredView(source, R.id.tv_audio_download_collection, "field 'collectionTv' and method 'onCollectionClick'");
    target.collectionTv = Utils.castView(view, R.id.tv_audio_download_collection, "field 'collectionTv'", TextView.class);
    collectionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed through, which here is the collection text view.
        target.onCollectionClick(p0);
      }
    });
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tl_audio_download, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_audio_download_container, "field 'mViewPager'", ForbidScrollViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioDownloadActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.tvTitle = null;
    target.audioNumTv = null;
    target.briefLl = null;
    target.issueName = null;
    target.issueYear = null;
    target.smallImageIv = null;
    target.collectionTv = null;
    target.mTabLayout = null;
    target.mViewPager = null;

    // Removing the listener drops the anonymous class's reference to the activity.
    collectionView.setOnClickListener(null);
    collectionView = null;
  }
}
