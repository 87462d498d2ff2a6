package cn.com.teldadex.app.utils;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.r_2;
import androidx.recyclerview.widget.w_2;

public class CenterSnapHelper extends r_2 {
    private w_2 orientationHelper;

    private w_2 getOrientationHelper(RecyclerView.o_2 layoutManager) {
        if (orientationHelper == null) {
            orientationHelper = w_2.a(layoutManager);
        }
        return orientationHelper;
    }

    private int distanceToCenter(View view, w_2 orientationHelper) {
        int childCenter = orientationHelper.g(view);
        int containerCenter;
        containerCenter = orientationHelper.n();
        return childCenter - containerCenter;
    }

    private View findCenterView(RecyclerView.o_2 layoutManager, w_2 helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            int firstPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            int lastPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            if (firstPosition == -1) {
                return null;
            } else {
                if (lastPosition == layoutManager.getItemCount() - 1) {
                    return layoutManager.findViewByPosition(lastPosition);
                } else {
                    // 第一个可见项露出一半以上时对齐它，否则对齐下一项
                    View firstView = layoutManager.findViewByPosition(firstPosition);
                    if (helper.d(firstView) >= helper.e(firstView) / 2 && helper.d(firstView) > 0) {
                        return firstView;
                    } else {
                        return ((LinearLayoutManager) layoutManager).findViewByPosition(firstPosition + 1);
                    }
                }
            }
        }
        return super.h(layoutManager);
    }



    @Override
    public int[] c(RecyclerView.o_2 layoutManager, View targetView) {
        int[] out = new int[2];

        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToCenter(targetView, getOrientationHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        return out;
    }



    @Override
    public View h(RecyclerView.o_2 layoutManager) {
        return findCenterView(layoutManager, getOrientationHelper(layoutManager));
    }
}
