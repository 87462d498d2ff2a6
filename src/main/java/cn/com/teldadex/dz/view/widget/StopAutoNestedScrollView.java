package cn.com.teldadex.dz.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.widget.NestedScrollView;

/**
 * NestedScrollView that does not scroll by itself to a child taking focus.
 */
public class StopAutoNestedScrollView extends NestedScrollView {

    public StopAutoNestedScrollView(Context context) {
        super(context);
    }

    public StopAutoNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // NestedScrollView would scroll the focused child into view here.
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }
}
