/*
 * Supplies a GridView as the refreshable view and reports it ready for a pull when it is empty or
 * scrolled fully to its top.
 */
package cn.com.teldadex.dz.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Pull-to-refresh around a GridView.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        // The same layout attributes go to the inner GridView, so grid settings such as columns
        // apply to it.
        GridView gridView = new GridView(context, attrs);
        // Gives the grid the standard list id so it can be found by that id.
        gridView.setId(android.R.id.list);
        return gridView;
    }

    @Override
    protected boolean isReadyForPull() {
        GridView grid = getRefreshableView();
        if (grid.getChildCount() == 0) {
            // An empty grid can always be pulled.
            return true;
        }
        // The first item must be visible and not scrolled up under the top padding; a first child
        // partly above the padding does not count as ready.
        return grid.getFirstVisiblePosition() == 0
                && grid.getChildAt(0).getTop() >= grid.getPaddingTop();
    }
}
