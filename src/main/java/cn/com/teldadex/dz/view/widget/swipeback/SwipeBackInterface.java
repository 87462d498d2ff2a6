package cn.com.teldadex.dz.view.widget.swipeback;

/**
 * An activity that can be closed by swiping its content off to the right.
 */
public interface SwipeBackInterface {

    SwipeBackLayout getSwipeBackLayout();

    void setSwipeBackEnable(boolean enable);

    /** Slides the content out and finishes the activity. */
    void scrollToFinishActivity();
}
