/*
 * Stacks a header text view on top of a subclass-supplied view. It steals a downward drag from
 * that view only when the subclass says it is at its top and no refresh is running. While the drag
 * goes on, the header grows by half the finger travel. On release at or past 60 dp, the header
 * stays at that height, the refreshing flag is set and the listener runs. It stays that way until
 * onRefreshComplete collapses it. A shorter release or a cancel collapses the header at once.
 */
package cn.com.teldadex.dz.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical container of a header and a refreshable view. Pulling down while the refreshable view
 * is at its top shows the header; releasing it far enough starts a refresh and calls the
 * OnRefreshListener, until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final T refreshableView;
    private final TextView headerView;
    private final int touchSlop;
    /**
     * 60 dp in pixels; it is both the trigger distance and the header height kept while
     * refreshing.
     */
    private final int refreshDistance;
    private OnRefreshListener onRefreshListener;
    private boolean refreshing;
    private boolean pulling;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = (int) (60 * getResources().getDisplayMetrics().density);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setVisibility(View.GONE);
        // The header starts at height 0; setHeaderHeight grows it during a pull.
        addView(headerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Called from this constructor, so a subclass's own fields are not yet set when
        // createRefreshableView runs.
        refreshableView = createRefreshableView(context, attrs);
        // Weight 1 with height 0 gives the refreshable view all the height left under the header.
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its first row at its top. */
    protected abstract boolean isReadyForPull();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void onRefreshComplete() {
        refreshing = false;
        // Collapses the header and allows a new pull to start.
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        lp.height = height;
        headerView.setLayoutParams(lp);
        // Height 0 also hides the header, so no empty strip stays.
        headerView.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts unclaimed; downY is the origin for both the slop test and
                // the pull distance.
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Claims the gesture only for downward travel past touchSlop while idle and at the
                // top; upward or sideways drags stay with the child.
                if (!refreshing && ev.getY() - downY > touchSlop && isReadyForPull()) {
                    pulling = true;
                }
                break;
            default:
                break;
        }
        // Once true, the remaining events of the gesture go to onTouchEvent below.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) {
            return super.onTouchEvent(ev);
        }
        // Half the finger travel, never negative. At density 2, refreshDistance is 120, and a 300
        // px drag gives 150, which is enough to trigger.
        int distance = (int) Math.max(0, (ev.getY() - downY) / 2);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The header text switches to the second wording once distance reaches
                // refreshDistance.
                headerView.setText(distance >= refreshDistance ? "松开刷新" : "下拉刷新");
                setHeaderHeight(distance);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                // A cancel never starts a refresh, even past the distance.
                if (distance >= refreshDistance && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    refreshing = true;
                    headerView.setText("正在刷新...");
                    // The header is held at exactly refreshDistance while refreshing, not at the
                    // pulled height.
                    setHeaderHeight(refreshDistance);
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh();
                    }
                } else {
                    setHeaderHeight(0);
                }
                return true;
            default:
                return true;
        }
    }
}
