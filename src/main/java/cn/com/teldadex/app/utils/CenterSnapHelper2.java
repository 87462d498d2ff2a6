/*
 * Chooses the child a linear RecyclerView snaps to: normally the child whose decorated center lies
 * nearest the center of the scrolling axis, but the first adapter item whenever it is visible, and
 * otherwise the last item whenever it is visible, so the list can rest at either end. findSnapView
 * picks the vertical or horizontal OrientationHelper, each created on first use and cached in a
 * field, and passes it to findCenterView.
 */
package cn.com.teldadex.app.utils;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

public class CenterSnapHelper2 extends LinearSnapHelper {

    /**
     * Returns null when no children are attached. The layout manager must be a
     * LinearLayoutManager, because the end checks below cast it.
     */
    @Nullable
    private View findCenterView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }

        View closestChild = null;
        final int center;
        // With clipToPadding the center is that of the padded area: start padding 20 and total
        // space 300 give 20 + 150 = 170. Without it, half of getEnd() is used.
        if (layoutManager.getClipToPadding()) {
            center = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
        } else {
            center = helper.getEnd() / 2;
        }
        // Starting at Integer.MAX_VALUE lets the first child always become the candidate. The
        // strict comparison keeps the earlier child when two are equally close.
        int absClosest = Integer.MAX_VALUE;

        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.getChildAt(i);
            int childCenter = helper.getDecoratedStart(child)
                    + helper.getDecoratedMeasurement(child) / 2;
            int absDistance = Math.abs(childCenter - center);

            /** if child center is closer than previous closest, set it as closest  */
            if (absDistance < absClosest) {
                absClosest = absDistance;
                closestChild = child;
            }
        }

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
        int endPosition = linearLayoutManager.findLastVisibleItemPosition();
        // The start check runs first, so when every item fits on screen (first visible is 0 and
        // last visible is the final position) the first item wins. findFirstVisibleItemPosition
        // returns NO_POSITION (-1) when nothing is visible, which matches neither check.
        if (firstPosition == 0) {//到达开头位置
            return layoutManager.findViewByPosition(firstPosition);
        }
        if (endPosition == layoutManager.getItemCount() - 1) {//到达结尾位置
            return layoutManager.findViewByPosition(endPosition);
        }

        return closestChild;
    }

    /**
     * Created lazily by getHorizontalHelper and kept for the lifetime of this snap helper, as
     * verticalHelper is by getVerticalHelper.
     */
    @Nullable
    private OrientationHelper horizontalHelper;

    @NonNull
    private OrientationHelper getHorizontalHelper(
            @NonNull RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    @Nullable
    private OrientationHelper verticalHelper;

    @NonNull
    private OrientationHelper getVerticalHelper(
            @NonNull RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        // Vertical scrolling is checked first. A layout manager that scrolls in neither direction
        // yields null, meaning there is no snap target.
        if (layoutManager.canScrollVertically()) {
            return findCenterView(layoutManager, getVerticalHelper(layoutManager));
        } else if (layoutManager.canScrollHorizontally()) {
            return findCenterView(layoutManager, getHorizontalHelper(layoutManager));
        }

        return null;
    }

}
