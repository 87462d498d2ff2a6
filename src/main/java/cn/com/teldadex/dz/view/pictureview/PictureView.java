/*
 * Wraps a PhotoViewAttacher around this image view and hands every zoom, scale, tap and matrix
 * call straight to it. Each way of setting a new image, and each size change, ends in
 * attacher.update(), so the attacher always works from the current drawable and bounds. Scale type
 * is the one setting that falls back to the plain ImageView behaviour, and only while no attacher
 * exists yet.
 */
package cn.com.teldadex.dz.view.pictureview;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Zoomable page image of the magazine reader; PhotoViewAttacher does the zoom and the taps.
 */
public class PictureView extends AppCompatImageView implements IPictureView {

    /**
     * Created in the constructor after super() returns, so it is still null during the superclass
     * constructor; the null checks below depend on that.
     */
    protected PhotoViewAttacher attacher;

    public PictureView(Context context) {
        this(context, null);
    }

    public PictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this lets the attacher drive this view's image matrix and receive its touches
        // from here on.
        attacher = new PhotoViewAttacher(this);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // The superclass constructor can call this while it reads the layout attributes, before
        // attacher is assigned, which is why the null check is needed.
        super.setImageDrawable(drawable);
        if (attacher != null) {
            // Makes the attacher recompute its base matrix for the new drawable.
            attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // New view bounds change the fit of the image, so the attacher recalculates here too.
        attacher.update();
    }

    @Override
    public void setAllowParentInterceptOnEdge(boolean allow) {
        attacher.setAllowParentInterceptOnEdge(allow);
    }

    @Override
    public float getMinScale() {
        return attacher.getMinScale();
    }

    @Override
    public void setMinScale(float minScale) {
        attacher.setMinScale(minScale);
    }

    @Override
    public float getMidScale() {
        return attacher.getMidScale();
    }

    @Override
    public void setMidScale(float midScale) {
        attacher.setMidScale(midScale);
    }

    @Override
    public float getMaxScale() {
        return attacher.getMaxScale();
    }

    @Override
    public void setMaxScale(float maxScale) {
        attacher.setMaxScale(maxScale);
    }

    @Override
    public float getScale() {
        return attacher.getScale();
    }

    @Override
    public void setOnViewScaleListener(PhotoViewAttacher.OnViewScaleListener listener) {
        attacher.setOnViewScaleListener(listener);
    }

    @Override
    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        attacher.setOnViewTapListener(listener);
    }

    @Override
    public void setOnViewDoubleListener(PhotoViewAttacher.OnViewDoubleListener listener) {
        attacher.setOnViewDoubleListener(listener);
    }

    @Override
    public void setResetDrawFlag(boolean isResetDraw) {
        attacher.setResetDrawFlag(isResetDraw);
    }

    @Override
    public void setTapDisable(boolean isTapDisable) {
        attacher.setTapDisable(isTapDisable);
    }

    @Override
    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }

    @Override
    public ScaleType getScaleType() {
        // While attacher is still null, the ImageView value answers the question.
        return attacher == null ? super.getScaleType() : attacher.getScaleType();
    }

    @Override
    public boolean canZoom() {
        return attacher.canZoom();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // The ImageView constructor can apply a scale type from the layout attributes before
        // attacher exists; that value then goes to the superclass instead.
        if (attacher == null) {
            super.setScaleType(scaleType);
        } else {
            attacher.setScaleType(scaleType);
        }
    }

    @Override
    public void setScaleable(boolean scaleable) {
        attacher.setScaleable(scaleable);
    }

    @Override
    public void setZoomable(boolean zoomable) {
        attacher.setZoomable(zoomable);
    }

    @Override
    public void zoomTo(float scale, float focalX, float focalY) {
        attacher.zoomTo(scale, focalX, focalY);
    }

    @Override
    public void setOnMatrixChangeListener(PhotoViewAttacher.OnMatrixChangedListener onMatrixChangedListener) {
        attacher.setOnMatrixChangeListener(onMatrixChangedListener);
    }

    @Override
    public RectF getDisplayRect() {
        return attacher.getDisplayRect();
    }
}
