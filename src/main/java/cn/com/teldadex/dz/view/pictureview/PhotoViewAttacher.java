/*
 * Keeps two matrices: baseMatrix fits the drawable into the view by the scale type, suppMatrix
 * holds the user's zoom and pan, and their product becomes the ImageView's matrix. Touches go to a
 * ScaleGestureDetector and a GestureDetector. Each gesture or zoom that changes suppMatrix is
 * followed by checkBounds, which centres an image smaller than the view or pulls a larger one to
 * fill it, and then by applyMatrix. getScale reads only suppMatrix, so 1 means the fitted size.
 * update has to run after the drawable or the view size changes, or the base fit stays stale.
 */
package cn.com.teldadex.dz.view.pictureview;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Zoom and pan of an ImageView through its image matrix: pinch to zoom, drag to pan a zoomed
 * image, double tap to step the zoom (or to call an OnViewDoubleListener instead), single taps
 * reported to the tap listeners. At the edge of a zoomed image the parent (a pager) may take the
 * drag over.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    public interface OnPhotoTapListener {
        /** x and y are fractions (0..1) of the shown image. */
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnViewTapListener {
        /** x and y are view coordinates of a tap outside or without an image. */
        void onViewTap(View view, float x, float y);
    }

    public interface OnViewDoubleListener {
        void OnViewDouble();
    }

    public interface OnViewScaleListener {
        void onViewScale(float scale);
    }

    public interface OnMatrixChangedListener {
        void onMatrixChanged(RectF rect);
    }

    private final ImageView imageView;
    /**
     * Fit of the drawable in the padded view, rebuilt by updateBaseMatrix.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * User zoom and pan on top of the fit; update resets it while resetDraw is true.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Scratch product of base and supp, reused so that no Matrix is created per frame.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Reused by getDisplayRect: callers get this same object, and its value changes on the next
     * call.
     */
    private final RectF displayRect = new RectF();
    private final float[] values = new float[9];
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    /**
     * Zoom levels relative to the fitted image, in the units of getScale.
     */
    private float minScale = 1f;
    private float midScale = 1.75f;
    private float maxScale = 3f;
    private boolean allowParentInterceptOnEdge = true;
    private boolean zoomable = true;
    private boolean scaleable = true;
    private boolean tapDisable;
    /**
     * When false, update refits the base but keeps the user's zoom and pan.
     */
    private boolean resetDraw = true;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;
    private OnViewDoubleListener viewDoubleListener;
    private OnViewScaleListener viewScaleListener;
    private OnMatrixChangedListener matrixChangedListener;

    public PhotoViewAttacher(final ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        // With MATRIX the view draws through setImageMatrix; the requested scale type lives in
        // scaleType and takes effect through baseMatrix.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down makes onTouch report it as handled, so the view keeps
                // receiving the rest of the gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapDisable) {
                    return false;
                }
                RectF rect = getDisplayRect();
                // A tap on the image gives its position as fractions of the shown rectangle, e.g.
                // x 150 over a rect from 100 to 300 gives 0.25; taps off the image, or with no
                // photo listener, fall through to the view listener.
                if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                    photoTapListener.onPhotoTap(imageView, (e.getX() - rect.left) / rect.width(),
                            (e.getY() - rect.top) / rect.height());
                    return true;
                }
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(imageView, e.getX(), e.getY());
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double-tap listener takes over completely, and no zoom step happens then.
                if (viewDoubleListener != null) {
                    viewDoubleListener.OnViewDouble();
                    return true;
                }
                if (!scaleable || !zoomable) {
                    return false;
                }
                float scale = getScale();
                // With the default levels, scale 1 goes to 1.75, 1.75 goes to 3, and 3 goes back
                // to 1.
                float target = scale < midScale ? midScale : scale < maxScale ? maxScale : minScale;
                animateScale(target, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // At or below the minimum scale drags are not consumed, which leaves them to the
                // parent.
                if (getScale() <= minScale) {
                    return false;
                }
                // dx and dy are scroll distances (last minus current), so translating by their
                // negatives moves the image with the finger.
                suppMatrix.postTranslate(-dx, -dy);
                boolean atEdge = checkBounds(dx);
                ViewParent parent = imageView.getParent();
                if (parent != null) {
                    // The parent may intercept only when edge handoff is allowed and the drag
                    // pushed against a horizontal edge; otherwise the drag stays with the image.
                    parent.requestDisallowInterceptTouchEvent(!(allowParentInterceptOnEdge && atEdge));
                }
                applyMatrix();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!zoomable) {
                    return false;
                }
                float factor = detector.getScaleFactor();
                float scale = getScale();
                // Scaling goes on while below maxScale or shrinking, and while above half of
                // minScale or growing; e.g. at scale 3 with max 3 only a factor under 1 applies. A
                // pinch under minScale is sprung back on finger up in onTouch.
                if ((scale < maxScale || factor < 1f) && (scale > minScale / 2 || factor > 1f)) {
                    suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    // A dx of 0 only corrects the position; the edge result is not used here.
                    checkBounds(0);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With no drawable there is nothing to transform, so the touch is not consumed.
        if (imageView.getDrawable() == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ViewParent parent = imageView.getParent();
            if (parent != null) {
                // A zoomed image stops the parent from intercepting from the first event on; at
                // minimum scale the parent may page.
                parent.requestDisallowInterceptTouchEvent(getScale() > minScale);
            }
        }
        // Both detectors see every event: the scale detector runs first, and neither result skips
        // the other.
        boolean handled = scaleDetector.onTouchEvent(event);
        handled = gestureDetector.onTouchEvent(event) || handled;
        int action = event.getActionMasked();
        // A pinch that ended below minScale animates back to it about the view centre.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getScale() < minScale) {
            animateScale(minScale, imageView.getWidth() / 2f, imageView.getHeight() / 2f);
        }
        return handled;
    }

    /** Called when the drawable or the view size changes: fits the image again. */
    public void update() {
        updateBaseMatrix();
        if (resetDraw) {
            suppMatrix.reset();
        }
        checkBounds(0);
        applyMatrix();
    }

    private void updateBaseMatrix() {
        Drawable d = imageView.getDrawable();
        // Size without padding; ImageView already offsets its drawing by the padding, so the
        // translation below is relative to the padded area.
        int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        // Any unknown size, e.g. before layout, leaves an identity base matrix.
        if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        // CENTER_CROP takes the larger factor so the image covers the area, any other type the
        // smaller so it fits. E.g. a 1000x500 drawable in 500x500: fit uses 0.5 and moves y by
        // 125, crop uses 1 and moves x by -250.
        float scale = scaleType == ImageView.ScaleType.CENTER_CROP
                ? Math.max(vw / dw, vh / dh) : Math.min(vw / dw, vh / dh);
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((vw - dw * scale) / 2f, (vh - dh * scale) / 2f);
    }

    private Matrix getDrawMatrix() {
        // Base first, then supp, so the user's zoom and pan act in view coordinates on top of the
        // fit.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private void applyMatrix() {
        imageView.setImageMatrix(getDrawMatrix());
        if (matrixChangedListener != null) {
            RectF rect = getDisplayRect();
            if (rect != null) {
                matrixChangedListener.onMatrixChanged(rect);
            }
        }
    }

    /** Keeps the image inside the view; true when a horizontal drag by dx hit an edge. */
    private boolean checkBounds(float dx) {
        RectF rect = getDisplayRect();
        if (rect == null) {
            // Without a drawable there is nothing to clamp, and the drag counts as being at an
            // edge.
            return true;
        }
        int vw = imageView.getWidth();
        int vh = imageView.getHeight();
        float deltaX = 0, deltaY = 0;
        boolean atEdge = false;
        // Vertically a shorter image is centred, and a taller one is moved so that no gap shows at
        // the top or bottom.
        if (rect.height() <= vh) {
            deltaY = (vh - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < vh) {
            deltaY = vh - rect.bottom;
        }
        // Horizontally the same rule applies, and the edge flag decides the handoff: a narrow
        // image is always at an edge, the left edge counts for dx of 0 or less (finger moving
        // right), the right edge for dx of 0 or more.
        if (rect.width() <= vw) {
            deltaX = (vw - rect.width()) / 2f - rect.left;
            atEdge = true;
        } else if (rect.left >= 0) {
            deltaX = -rect.left;
            atEdge = dx <= 0;
        } else if (rect.right <= vw) {
            deltaX = vw - rect.right;
            atEdge = dx >= 0;
        }
        // The correction is added to suppMatrix; the caller shows it through applyMatrix.
        suppMatrix.postTranslate(deltaX, deltaY);
        return atEdge;
    }

    private void animateScale(final float target, final float fx, final float fy) {
        // Runs from the current to the target scale in 200 ms; each frame zooms by the ratio to
        // the current scale, so the frames end at the target.
        ValueAnimator animator = ValueAnimator.ofFloat(getScale(), target);
        animator.setDuration(200);
        animator.addUpdateListener(a -> zoomTo((Float) a.getAnimatedValue(), fx, fy));
        animator.start();
    }

    public void zoomTo(float scale, float focalX, float focalY) {
        // Turns an absolute scale into a relative factor, e.g. from 1.5 to 3 gives 2.
        float factor = scale / getScale();
        suppMatrix.postScale(factor, factor, focalX, focalY);
        checkBounds(0);
        applyMatrix();
        if (viewScaleListener != null) {
            // Called with the requested scale on every zoomTo, each animation frame included.
            viewScaleListener.onViewScale(scale);
        }
    }

    public void setScale(float scale, boolean animate) {
        float fx = imageView.getWidth() / 2f;
        float fy = imageView.getHeight() / 2f;
        if (animate) {
            animateScale(scale, fx, fy);
        } else {
            zoomTo(scale, fx, fy);
        }
    }

    public float getScale() {
        suppMatrix.getValues(values);
        // Reads the zoom from suppMatrix only, as the length of its x column; the fit in
        // baseMatrix is left out, so 1 means fitted.
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
                + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    public RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        // Maps the drawable's own bounds through the whole draw matrix into view coordinates.
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(displayRect);
        return displayRect;
    }

    public void setAllowParentInterceptOnEdge(boolean allow) {
        allowParentInterceptOnEdge = allow;
    }

    public float getMinScale() {
        return minScale;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public float getMidScale() {
        return midScale;
    }

    public void setMidScale(float midScale) {
        this.midScale = midScale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        // A MATRIX argument is ignored; any other type is stored and refits the image through
        // update.
        if (scaleType != ImageView.ScaleType.MATRIX) {
            this.scaleType = scaleType;
            update();
        }
    }

    public boolean canZoom() {
        return zoomable;
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        // Turning zoom off refits the image; with resetDraw true this also drops the current zoom
        // and pan.
        if (!zoomable) {
            update();
        }
    }

    public void setScaleable(boolean scaleable) {
        this.scaleable = scaleable;
    }

    public void setTapDisable(boolean tapDisable) {
        this.tapDisable = tapDisable;
    }

    public void setResetDrawFlag(boolean resetDraw) {
        this.resetDraw = resetDraw;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    public void setOnViewDoubleListener(OnViewDoubleListener listener) {
        viewDoubleListener = listener;
    }

    public void setOnViewScaleListener(OnViewScaleListener listener) {
        viewScaleListener = listener;
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        matrixChangedListener = listener;
    }
}
