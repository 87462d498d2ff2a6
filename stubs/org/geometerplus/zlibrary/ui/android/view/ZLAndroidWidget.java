// Stand-in for the FBReader engine's Android widget: a View that draws the application's current text view
// (the current page), turns pages on a tap in the left or right third or a horizontal drag, runs the
// "navigate" action on a tap in the middle, and tells its listener after each page turn.
package org.geometerplus.zlibrary.ui.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.core.view.ZLViewEnums;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public class ZLAndroidWidget extends View implements ZLViewWidget {
    public interface PageChangedListener {
        void changed();
    }

    private final AnimationProvider myAnimationProvider = new AnimationProvider();
    private PageChangedListener myPageChangedListener;
    private int myDownX;
    private int myDownY;

    public ZLAndroidWidget(Context context) {
        super(context);
    }

    public ZLAndroidWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZLAndroidWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPageChangedListener(PageChangedListener listener) {
        myPageChangedListener = listener;
    }

    /** Whether the page number is drawn in the bottom margin. */
    public boolean drawFooter() {
        return true;
    }

    /** Whether a long press may start something; this stand-in has no text selection to start. */
    public boolean longTouchEnable() {
        return false;
    }

    protected AnimationProvider getAnimationProvider() {
        return myAnimationProvider;
    }

    @Override
    public void repaint() {
        postInvalidate();
    }

    /** Forgets the listener and any drag in progress. */
    public void reset() {
        myPageChangedListener = null;
        myAnimationProvider.setStart(0);
    }

    private static ZLView currentView() {
        final ZLApplication application = ZLApplication.Instance();
        return application != null ? application.getCurrentView() : null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final ZLView view = currentView();
        if (view instanceof ZLTextView) {
            ((ZLTextView) view).setSize(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final ZLView view = currentView();
        if (view instanceof ZLTextView) {
            ((ZLTextView) view).setSize(getWidth(), getHeight());
            ((ZLTextView) view).paint(canvas, drawFooter());
        }
    }

    /** Turns to the given page if the view can, without animation in this stand-in. */
    public void startAnimatedScrolling(ZLViewEnums.PageIndex pageIndex, int x, int y, ZLViewEnums.Direction direction, int speed) {
        turn(pageIndex);
    }

    /** Ends a drag at (x, y): turns to the page the drag leads to. */
    public void startAnimatedScrolling(int x, int y, int speed) {
        turn(getAnimationProvider().getPageToScrollTo(x, y));
    }

    private void turn(ZLViewEnums.PageIndex pageIndex) {
        final ZLView view = currentView();
        if (pageIndex == ZLViewEnums.PageIndex.current || !(view instanceof ZLTextView) || !view.canScroll(pageIndex)) {
            return;
        }
        ((ZLTextView) view).turnPage(pageIndex == ZLViewEnums.PageIndex.next);
        invalidate();
        if (myPageChangedListener != null) {
            myPageChangedListener.changed();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                myDownX = x;
                myDownY = y;
                myAnimationProvider.setStart(x);
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(x - myDownX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    startAnimatedScrolling(x, y, 0);
                } else if (x < getWidth() / 3) {
                    startAnimatedScrolling(ZLViewEnums.PageIndex.previous, x, y, ZLViewEnums.Direction.leftToRight, 0);
                } else if (x > getWidth() * 2 / 3) {
                    startAnimatedScrolling(ZLViewEnums.PageIndex.next, x, y, ZLViewEnums.Direction.rightToLeft, 0);
                } else {
                    final ZLApplication application = ZLApplication.Instance();
                    if (application != null) {
                        application.runAction("navigate");
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
