/*
 * A ViewDragHelper, enabled for the left edge only, drives the drag. The touch overrides feed it
 * events, DragCallback decides what it may capture and where it may move, and onLayout places the
 * content at the offset the callback recorded. Both the release path and scrollToFinishActivity
 * settle the content frame by frame through the settle runnable. The activity finishes once the
 * content's left edge reaches the layout's width.
 */
package cn.com.teldadex.dz.view.widget.swipeback;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * Holds the activity's content. A drag from the left edge moves the content right; released
 * past a third of the width (or flung), the content slides out and the activity finishes.
 */
public class SwipeBackLayout extends FrameLayout {

    /**
     * At width 900, a release with the content past 300 px slides it out.
     */
    private static final float FINISH_FRACTION = 1f / 3f;

    private final ViewDragHelper dragHelper;
    private Activity activity;
    private View contentView;
    private boolean enableGesture = true;
    private int contentLeft;

    public SwipeBackLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        // 400 dp per second: at density 3 this is 1200 px/s. The helper reports release velocities
        // below this as 0.
        dragHelper.setMinVelocity(getResources().getDisplayMetrics().density * 400);
    }

    /** Moves the activity's decor content into this layout. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        // The window's own background is cleared by SwipeBackHelper, so the theme's background
        // goes onto the moved content instead. Themes that give no resource fall back to white.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        if (background != 0) {
            decorChild.setBackgroundResource(background);
        } else {
            decorChild.setBackgroundColor(Color.WHITE);
        }
        // The decor's first child has to leave the decor before it can be added here, since a view
        // has only one parent.
        decor.removeView(decorChild);
        addView(decorChild);
        contentView = decorChild;
        decor.addView(this);
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    public void scrollToFinishActivity() {
        // smoothSlideViewTo gives false when there is nothing to animate, and then the activity
        // finishes at once. Otherwise finish() comes from onViewPositionChanged when the slide
        // reaches the width.
        if (contentView == null || !dragHelper.smoothSlideViewTo(contentView, getWidth(), 0)) {
            finish();
            return;
        }
        ViewCompat.postOnAnimation(this, settle);
    }

    /** Moves the settling content one animation frame on, until it rests. */
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            // continueSettling gives true while the view is still moving, so the runnable posts
            // itself for the next frame until it rests.
            if (dragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(SwipeBackLayout.this, this);
            }
        }
    };

    private void finish() {
        // The guard keeps a finish already under way from being started again. The zero transition
        // stops the system playing an exit animation after the slide.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enableGesture) {
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableGesture) {
            return false;
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here, so the helper sees the moves
        // and the release.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (contentView != null) {
            // Lays the content out at the dragged offset rather than at FrameLayout's place, so a
            // relayout during a drag does not snap the content back to 0.
            contentView.layout(contentLeft, 0, contentLeft + contentView.getMeasuredWidth(),
                    contentView.getMeasuredHeight());
        } else {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        private boolean edgeTouched;

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only a gesture that began on the left edge may capture the content, so drags started
            // elsewhere reach the content's own views.
            return child == contentView && edgeTouched;
        }

        @Override
        public void onEdgeTouched(int edgeFlags, int pointerId) {
            edgeTouched = (edgeFlags & ViewDragHelper.EDGE_LEFT) != 0;
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            dragHelper.captureChildView(contentView, pointerId);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A range above zero lets the helper treat horizontal moves past the touch slop as a
            // drag.
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // At width 1080, a proposed left of -30 becomes 0 and 1200 becomes 1080.
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // onLayout reads this offset.
            contentLeft = left;
            invalidate();
            if (left >= getWidth()) {
                finish();
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            edgeTouched = false;
            // Any rightward fling counts as out, whatever the position. At width 900, left 250
            // with velocity 0 settles back to 0.
            boolean out = xvel > 0 || contentLeft > getWidth() * FINISH_FRACTION;
            if (dragHelper.settleCapturedViewAt(out ? getWidth() : 0, 0)) {
                ViewCompat.postOnAnimation(SwipeBackLayout.this, settle);
            }
        }
    }
}
