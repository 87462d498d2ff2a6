/*
 * Binds the scan result screen onto a ScanResultActivity: the title, result text, cover image with
 * status tags, name and a download button. Three views get debounced click listeners: the return
 * layout finishes the activity, and the cover image and the download button call the activity's
 * handlers with the tapped view. Those three views are also kept in private fields so unbind can
 * detach their listeners after nulling the activity's eleven fields; a second unbind throws.
 */
package cn.com.teldadex.dz.view.activity;

import androidx.annotation.UiThread;
import androidx.annotation.CallSuper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;

public class ScanResultActivity_ViewBinding implements Unbinder {
  private ScanResultActivity target;

  /**
   * Holds the three listener-bearing views so unbind can remove their listeners; each is the same
   * object as one of the activity's fields.
   */
  private View returnView;

  private View scanImageView;

  private View downloadView;

  @UiThread
  public ScanResultActivity_ViewBinding(ScanResultActivity activity) {
    // Uses the decor view as the search root, so call it only after the content view is set.
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public ScanResultActivity_ViewBinding(final ScanResultActivity target, View source) {
    this.target = target;

    View view;
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbarTitleTv, "field 'tvTitle'", TextView.class);
    // Throws IllegalStateException, quoting the description, if returnLy is absent; castView
    // throws if the view is not a LinearLayout.
    view = Utils.findRequiredView(source, R.id.returnLy, "field 'returnLy' and method 'back'");
    target.returnLayout = Utils.castView(view, R.id.returnLy, "field 'returnLy'", LinearLayout.class);
    returnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.finish();
      }
    });
    target.scanResultText = Utils.findRequiredViewAsType(source, R.id.scan_result_textview, "field 'scanReusltText'", TextView.class);
    target.imageContainer = Utils.findRequiredViewAsType(source, R.id.scan_result_image_container, "field 'scanResultImageContainer'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.scan_result_image, "field 'scanRsultImage' and method 'imageClick'");
    target.coverImage = Utils.castView(view, R.id.scan_result_image, "field 'scanRsultImage'", ImageView.class);
    scanImageView = view;
    // Passes the tapped cover view to the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCoverClick(v);
      }
    });
    // These four tag images are bound without listeners; each lookup throws if its ID is missing
    // or the view is not an ImageView.
    target.publishingTag = Utils.findRequiredViewAsType(source, R.id.iv_bookan_publishing, "field 'publishingTag'", ImageView.class);
    target.newTag = Utils.findRequiredViewAsType(source, R.id.iv_bookan_newtag, "field 'ivNewTag'", ImageView.class);
    target.sellWellTag = Utils.findRequiredViewAsType(source, R.id.iv_bookan_sellwell, "field 'ivSellWell'", ImageView.class);
    target.ttsTag = Utils.findRequiredViewAsType(source, R.id.iv_bookan_tts, "field 'ivTtsTag'", ImageView.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.scan_result_name, "field 'scanResultName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.scan_result_download, "field 'btnDownload' and method 'downloadClick'");
    target.downloadButton = Utils.castView(view, R.id.scan_result_download, "field 'btnDownload'", TextView.class);
    downloadView = view;
    // Debounced like the others; the handler receives the download view itself.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDownloadClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ScanResultActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled first, so the guard above rejects any later call.
    this.target = null;

    target.toolbarTitle = null;
    target.returnLayout = null;
    target.scanResultText = null;
    target.imageContainer = null;
    target.coverImage = null;
    target.publishingTag = null;
    target.newTag = null;
    target.sellWellTag = null;
    target.ttsTag = null;
    target.nameText = null;
    target.downloadButton = null;

    // Detaching the listeners releases the activity, which each anonymous listener captured as
    // final target.
    returnView.setOnClickListener(null);
    returnView = null;
    scanImageView.setOnClickListener(null);
    scanImageView = null;
    downloadView.setOnClickListener(null);
    downloadView = null;
  }
}
