// Stand-in for com.ajguan.library.EasyRefreshLayout (not served by a registry): a layout around
// one scrolling content view. With LoadModel.COMMON_MODEL, pulling up when the content is at its
// end calls the EasyEvent's onLoadMore; loading lasts until loadMoreComplete. This stand-in offers
// no pull-to-refresh gesture (its caller turns pull-to-refresh off).
package com.ajguan.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class EasyRefreshLayout extends FrameLayout {
    private final int touchSlop;
    private final List<EasyEvent> events = new ArrayList<>();
    private LoadModel loadModel = LoadModel.COMMON_MODEL;
    private boolean enablePullToRefresh = true;
    private boolean loading;
    private float downY;

    public interface EasyEvent {
        void onLoadMore();

        void onRefreshing();
    }

    public EasyRefreshLayout(Context context) {
        this(context, null);
    }

    public EasyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLoadMoreModel(LoadModel model) {
        loadModel = model;
    }

    /**
     * The flag is only stored and nothing here reads it, so setting it changes nothing and
     * onRefreshing is never called; the library's own layout, while this is enabled, refreshes on
     * a pull down and calls onRefreshing.
     */
    public void setEnablePullToRefresh(boolean enable) {
        enablePullToRefresh = enable;
    }

    public void addEasyEvent(EasyEvent event) {
        events.add(event);
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadMoreComplete() {
        loading = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                View content = getChildCount() > 0 ? getChildAt(0) : null;
                if (loadModel == LoadModel.COMMON_MODEL && !loading && downY - ev.getY() > touchSlop
                        && content != null && !content.canScrollVertically(1)) {
                    loading = true;
                    for (EasyEvent event : new ArrayList<>(events)) {
                        event.onLoadMore();
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }
}
