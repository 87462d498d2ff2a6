/*
 * Wraps the ZLAndroidWidget page view so that a ScrollEdgeListener hears when a page turn runs
 * past the first or last page. Both startAnimatedScrolling overloads look up the application's
 * current view and test whether it can scroll toward the requested page. When it cannot, they call
 * notifyScrollEdge, then hand the scroll to the superclass unchanged. The footer is turned off and
 * long touches are enabled.
 */
package cn.com.teldadex.dz.view.widget.epub;

import android.content.Context;
import android.util.AttributeSet;

import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.core.view.ZLViewEnums;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

public class EpubReaderView extends ZLAndroidWidget {

    /**
     * Null until setScrollEdgeCallBack is called; while null, notifyScrollEdge returns without
     * doing anything.
     */
    private ScrollEdgeListener scrollEdgeCallback;

    @Override
    public boolean drawFooter() {
        return false;
    }

    @Override
    public boolean longTouchEnable() {
        return true;
    }

    private void notifyScrollEdge(ZLViewEnums.PageIndex index, ZLView view) {
        if (scrollEdgeCallback == null) {
            return;
        }

        // Only text views report edges; for a text view that can scroll neither way, the left edge
        // is reported and the right one is not.
        if (view instanceof ZLTextView) {
            final ZLTextView textView = (ZLTextView) view;
            if (!textView.canScrollLeft(index)) {
                scrollEdgeCallback.onScrollLeftEdge();
            } else if (!textView.canScrollRight(index)) {
                scrollEdgeCallback.onScrollRightEdge();
            }
        }
    }

    public void setScrollEdgeCallBack(ScrollEdgeListener callback) {
        this.scrollEdgeCallback = callback;
    }

    @Override
    public void startAnimatedScrolling(ZLViewEnums.PageIndex pageIndex,
                                       int x,
                                       int y,
                                       ZLViewEnums.Direction direction,
                                       int speed) {

        final ZLView view = ZLApplication.Instance().getCurrentView();
        // A request for the current page is treated like a blocked turn, so the listener is
        // consulted; the superclass scroll still runs in every case.
        if (pageIndex == ZLViewEnums.PageIndex.current || !view.canScroll(pageIndex)) {
            notifyScrollEdge(pageIndex, view);
        }
        super.startAnimatedScrolling(pageIndex, x, y, direction, speed);
    }

    @Override
    public void startAnimatedScrolling(int x, int y, int speed) {
        final ZLView view = ZLApplication.Instance().getCurrentView();
        // This overload has no page index, so the animation provider derives the target page from
        // the gesture coordinates.
        final ZLViewEnums.PageIndex index = getAnimationProvider().getPageToScrollTo(x, y);
        if (!view.canScroll(index)) {
            notifyScrollEdge(index, view);
        }
        super.startAnimatedScrolling(x, y, speed);
    }

    public EpubReaderView(Context context) {
        super(context);
    }

    public EpubReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EpubReaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
