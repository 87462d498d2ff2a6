package cn.com.teldadex.dz.view.photoview;

import android.view.View;

/**
 * A single tap on a PhotoView, at view coordinates x and y.
 */
public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
