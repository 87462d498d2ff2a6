package cn.com.teldadex.dz.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * 可根据标志禁止手势滑动
 */
public class ForbidScrollViewPager extends ViewPager {

    private boolean forbidScroll = false;

    public ForbidScrollViewPager(@NonNull Context context) {
        super(context);
    }

    public ForbidScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Replaces ViewPager's own gesture detection: touches are never taken from the pages,
        // whatever the swipe. When forbidden, onTouchEvent ignores swipes as well.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return forbidScroll ? false : super.onTouchEvent(ev);
    }

    public void setSlide(boolean forbid) {
        this.forbidScroll = forbid;
    }

}
