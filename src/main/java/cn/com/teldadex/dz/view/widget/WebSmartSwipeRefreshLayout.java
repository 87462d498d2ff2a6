package cn.com.teldadex.dz.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * SmartRefreshLayout around a BridgeWebView: it takes a pull for a refresh only while the page
 * is scrolled to its top, and leaves every other gesture to the page.
 */
public class WebSmartSwipeRefreshLayout extends SmartRefreshLayout {

    private boolean webAtTop = true;

    public WebSmartSwipeRefreshLayout(Context context) {
        super(context);
    }

    public WebSmartSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Called by BridgeWebView as its page scrolls. */
    public void setWebAtTop(boolean atTop) {
        this.webAtTop = atTop;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return webAtTop && super.onInterceptTouchEvent(ev);
    }
}
