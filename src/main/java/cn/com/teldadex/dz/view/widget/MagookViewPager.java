/*
 * Passes every touch on to the normal ViewPager and also watches it for a horizontal swipe that
 * starts and ends past either end of the pages. A swipe counts only if its finger travel is more
 * than four times the system touch slop. The callback fires on finger up, and only when an adapter
 * with at least one page is set.
 */
package cn.com.teldadex.dz.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that reports a swipe past its last page (direction 0) or before its first page
 * (direction 1) to a BoundScrollCallback.
 */
public class MagookViewPager extends ViewPager {

    public interface BoundScrollCallback {
        void onBoundScroll(int direction);
    }

    private BoundScrollCallback boundScrollCallback;
    /**
     * X of the last ACTION_DOWN; the swipe distance on ACTION_UP is measured from it.
     */
    private float downX;
    private final int touchSlop;

    public MagookViewPager(Context context) {
        this(context, null);
    }

    public MagookViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Four times the scaled slop, so short drags never count. With a scaled slop of 8 px, the
        // threshold is 32 px.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    public void setBoundScrollCallBack(BoundScrollCallback callback) {
        this.boundScrollCallback = callback;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && boundScrollCallback != null
                && getAdapter() != null && getAdapter().getCount() > 0) {
            float dx = ev.getX() - downX;
            // A leftward swipe of more than touchSlop on the last page reports 0. With touchSlop
            // 32, dx = -40 on the last page fires the callback and dx = -20 does not.
            if (dx < -touchSlop && getCurrentItem() == getAdapter().getCount() - 1) {
                boundScrollCallback.onBoundScroll(0);
            } else if (dx > touchSlop && getCurrentItem() == 0) {
                boundScrollCallback.onBoundScroll(1);
            }
        }
        // The event always reaches the ViewPager, so normal paging is unchanged by the bound
        // checks above.
        return super.dispatchTouchEvent(ev);
    }
}
