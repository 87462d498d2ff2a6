/*
 * Snaps a horizontally scrolling RecyclerView so that the chosen item's start edge lines up with
 * the list's padded start. findSnapView picks the target item, and calculateDistanceToFinalSnap
 * returns how far to scroll to reach it. Both use one cached horizontal OrientationHelper.
 */
package cn.com.teldadex.app.utils;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;

public class CenterSnapHelper extends LinearSnapHelper {
    /**
     * Created on first use for the first layout manager passed in and reused after that, so it
     * stays tied to that layout manager.
     */
    private OrientationHelper orientationHelper;

    private OrientationHelper getOrientationHelper(RecyclerView.LayoutManager layoutManager) {
        if (orientationHelper == null) {
            orientationHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return orientationHelper;
    }

    private int distanceToCenter(View view, OrientationHelper orientationHelper) {
        // Uses the child's decorated start, not its center, measured against the padded start. A
        // child starting at -80 with zero padding gives -80, a scroll of 80 pixels back toward the
        // start.
        int childCenter = orientationHelper.getDecoratedStart(view);
        int containerCenter;
        containerCenter = orientationHelper.getStartAfterPadding();
        return childCenter - containerCenter;
    }

    private View findCenterView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            int firstPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            int lastPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            if (firstPosition == -1) {
                return null;
            } else {
                // Once the last item is on screen it becomes the target, whatever the first
                // visible item's position.
                if (lastPosition == layoutManager.getItemCount() - 1) {
                    return layoutManager.findViewByPosition(lastPosition);
                } else {
                    // 第一个可见项露出一半以上时对齐它，否则对齐下一项
                    View firstView = layoutManager.findViewByPosition(firstPosition);
                    // For a first item 200 pixels wide whose end sits at 120, 120 >= 100 keeps
                    // that item. An end at 60 moves the snap to the next position.
                    if (helper.getDecoratedEnd(firstView) >= helper.getDecoratedMeasurement(firstView) / 2 && helper.getDecoratedEnd(firstView) > 0) {
                        return firstView;
                    } else {
                        return ((LinearLayoutManager) layoutManager).findViewByPosition(firstPosition + 1);
                    }
                }
            }
        }
        // Layout managers other than LinearLayoutManager use LinearSnapHelper's own choice.
        return super.findSnapView(layoutManager);
    }



    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        int[] out = new int[2];

        // Index 1, the vertical distance, stays at its default 0, so vertical layout managers get
        // no snap movement.
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToCenter(targetView, getOrientationHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        return out;
    }



    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        return findCenterView(layoutManager, getOrientationHelper(layoutManager));
    }
}
