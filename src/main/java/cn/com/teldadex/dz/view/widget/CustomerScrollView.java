/*
 * Gives a ScrollView an elastic edge: once scrolled to the top or bottom, further drags move the
 * first child by a quarter of the finger's travel, and on release it snaps back with a short
 * animation. onFinishInflate picks up that child, onTouchEvent feeds each event to handleTouch
 * before normal scrolling, and originalRect, empty at rest, records where the child sat before the
 * drag. Scroll changes are also passed to an optional listener.
 */
package cn.com.teldadex.dz.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class CustomerScrollView extends ScrollView {
    /**
     * Divides finger travel, so a 40 px move shifts the content 10 px.
     */
    private static final int DRAG_FACTOR = 4; // 回弹因子

    private Rect originalRect = new Rect();
    private View contentView;
    private float lastTouchY;
    private OnScrollChangedListener scrollListener;

    public CustomerScrollView(Context context) {
        super(context);
    }

    public CustomerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Moves the content view back to its recorded original position.
     */
    public void resetPosition() {
        // 创建移动回初始位置的动画
        Animation anim = new TranslateAnimation(0, 0, contentView.getTop(), originalRect.top);
        anim.setDuration(200); // 设置动画持续时间
        contentView.startAnimation(anim); // 应用动画
        // The child is put back at its recorded bounds at once; the animation only draws the
        // return over 200 ms.
        contentView.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom); // 调整内容视图位置

        // Emptying the rect makes isMoved false and lets the next edge drag record fresh bounds.
        originalRect.setEmpty(); // 清空记录位置
    }

    /**
     * Handles touch events for scrolling.
     * @param ev The MotionEvent to handle.
     */

    public void handleTouch(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 记录触摸点的初始位置
                lastTouchY = ev.getY();
                break;
            // Cancel is handled like a release, so the content also returns when the gesture is
            // taken away.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 恢复内容视图到初始位置
                if (isMoved()) {
                    resetPosition();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float currentY = ev.getY();
                // The cast applies to the difference before the integer division, which truncates
                // toward zero: moving from y 100 to 60 gives 40 / 4 = 10, and a move under 4 px
                // gives 0.
                int dragOffset = (int) (lastTouchY - currentY) / DRAG_FACTOR;
                lastTouchY = currentY;

                if (isAtEdge()) {
                    // The first move at an edge only records the bounds; shifting starts on the
                    // following move.
                    if (originalRect.isEmpty()) {
                        // 记录初始位置
                        originalRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(),
                                contentView.getBottom());
                    } else {
                        // 按拖动距离移动内容视图
                        contentView.layout(contentView.getLeft(), contentView.getTop() - dragOffset,
                                contentView.getRight(), contentView.getBottom() - dragOffset);
                    }
                }
                break;
        }
    }

    /**
     * Checks if the content view has been moved.
     * @return true if the content view has been moved, false otherwise.
     */

    public boolean isMoved() {
        return !originalRect.isEmpty();
    }

    /**
     * Checks if the ScrollView is at the edge.
     * @return true if the ScrollView is at the edge, false otherwise.
     */

    public boolean isAtEdge() {
        // Largest scroll offset: scrollY 0 is the top and scrollY equal to this is the bottom. If
        // the child is shorter than the view this is negative, so only the top case can match.
        int scrollViewHeight = contentView.getMeasuredHeight() - getHeight();
        int scrollY = getScrollY();
        return (scrollY == 0 || scrollY == scrollViewHeight);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first child is tracked; with none, contentView stays null and onTouchEvent
        // skips handleTouch.
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // 通知监听器滚动位置变化
        if (scrollListener != null) {
            scrollListener.onScrollChanged(x, y, oldx, oldy);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (contentView == null) {
            return super.onTouchEvent(ev);
        }
        handleTouch(ev);
        // The event still reaches ScrollView, so ordinary scrolling continues alongside the pull
        // effect.
        return super.onTouchEvent(ev);
    }

    public void setOnScrollListener(OnScrollChangedListener listener) {
        this.scrollListener = listener;
    }

    // 定义滚动变化监听器接口
    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
