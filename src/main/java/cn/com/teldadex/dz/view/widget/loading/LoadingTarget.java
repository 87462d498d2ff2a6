/*
 * Host that inflates status views and shows them, or the original view, in one slot.
 */
package cn.com.teldadex.dz.view.widget.loading;

import android.content.Context;
import android.view.View;

public interface LoadingTarget {
    View getView();

    View getCurrentView();

    void show(View view);

    void restore();

    Context getContext();

    View inflate2(int resId);
}
