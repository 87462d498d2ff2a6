/*
 * Declares calls for attaching a list view and setting its empty-state layout.
 */
package cn.com.teldadex.dz.view.widget;

import android.view.View;

public interface EmptyViewHost {
    void attachView(View recyclerView);
    void setEmptyView(View emptyLayout);
}
