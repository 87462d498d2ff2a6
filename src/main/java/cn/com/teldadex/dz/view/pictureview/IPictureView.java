package cn.com.teldadex.dz.view.pictureview;

import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

/**
 * Contract for a zoomable picture view. All callback types are nested in PhotoViewAttacher, so any
 * implementation depends on that class. The min, mid and max scales are separate zoom levels, and
 * getScale reports the scale currently applied to the Drawable.
 */
public interface IPictureView {

    /**
     * 允许父视图拦截边缘事件
     * @param allow 是否允许 拦截
     */
    void setAllowParentInterceptOnEdge(boolean allow);

    /**
     * @return MinimumScale
     */
    float getMinScale();

    /**
     * Sets the minimum scale
     *
     * @param minScale scale
     */
    void setMinScale(float minScale);

    /**
     * @return MiddleScale
     */
    float getMidScale();

    /**
     * Sets the middle scale
     *
     * @param midScale scale
     */
    void setMidScale(float midScale);

    /**
     * @return MaximumScale
     */
    float getMaxScale();

    /**
     * Sets the maximum scale
     *
     * @param maxScale scale
     */
    void setMaxScale(float maxScale);

    /**
     * @return The current scale applied to the Drawable.
     */
    float getScale();

    /**
     * Register a callback to be invoked when the view is scaled
     *
     * @param listener Listener
     */
    void setOnViewScaleListener(
            PhotoViewAttacher.OnViewScaleListener listener
    );

    /**
     * Register a callback to be invoked when the view is tapped
     *
     * @param listener Listener
     */
    void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener);

    /**
     * Register a callback to be invoked when the view is double tap
     *
     * @param listener Listener
     */
    void setOnViewDoubleListener(PhotoViewAttacher.OnViewDoubleListener listener);

    /**
     *
     * @param isResetDraw ResetDraw
     */
    void setResetDrawFlag(boolean isResetDraw);

    /**
     *
     * @param isTapDisable TapDisable
     */
    void setTapDisable(boolean isTapDisable);

    /**
     * Register a callback to be invoked when the Photo displayed by this view is tapped with a
     * single tap.
     *
     * @param listener Listener to set
     */
    void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener);

    /**
     * Returns the current scale type in use by the ImageView.
     */
    ImageView.ScaleType getScaleType();

    /**
     * Returns whether the image can be zoomed
     * @return able to zoom
     */
    boolean canZoom();

    /**
     * Controls how the image should be resized or moved to match the size of the ImageView.
     *
     * @param scaleType The desired scaling mode.
     */
    void setScaleType(ImageView.ScaleType scaleType);

    /**
     * Controls whether the image will be scaleable
     *
     * @param scaleable Whether the user can scale the image
     */
    void setScaleable(boolean scaleable);

    /**
     * Controls whether the image will be zoomable
     *
     * @param zoomable Whether the user can zoom the image
     */
    void setZoomable(boolean zoomable);

    /**
     * Zooms to a scale to the focal point.
     * @param scale     The scale we want the image to be at.
     * @param focalX    The x focus point.
     * @param focalY    The y focus point.
     */
    void zoomTo(float scale, float focalX, float focalY);

    /**
     * Implement {@link View#setOnLongClickListener(View.OnLongClickListener)} in this
     */
    void setOnLongClickListener(View.OnLongClickListener listener);

    /**
     * Set a callback to be notified when the Image display matrix changes.
     *
     * @param onMatrixChangedListener The callback.
     */
    void setOnMatrixChangeListener(PhotoViewAttacher.OnMatrixChangedListener onMatrixChangedListener);

    /**
     * Bounds of the displayed picture as a float rectangle. The interface sets no rule for what
     * this returns when nothing is displayed.
     */
    RectF getDisplayRect();
}
