/*
 * PictureView subclass that adapts this package's tap listener to the pictureview attacher and
 * passes setScale on to the inherited attacher.
 */
package cn.com.teldadex.dz.view.photoview;

import android.content.Context;
import android.util.AttributeSet;

import cn.com.teldadex.dz.view.pictureview.PictureView;

/**
 * Zoomable image view (pinch, double tap, pan) reporting single taps to an OnViewTapListener.
 */
public class PhotoView extends PictureView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnViewTapListener(final OnViewTapListener listener) {
        // A method reference turns the listener into the attacher's own listener type with the
        // same view and coordinates; null clears it.
        setOnViewTapListener(listener == null ? null
                : (cn.com.teldadex.dz.view.pictureview.PhotoViewAttacher.OnViewTapListener) listener::onViewTap);
    }

    public void setScale(float scale, boolean animate) {
        attacher.setScale(scale, animate);
    }
}
