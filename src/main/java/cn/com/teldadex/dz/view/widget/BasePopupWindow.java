/*
 * Builds a popup anchored at the bottom of the screen, with content inflated from a layout id that
 * a subclass supplies. The constructor inflates the layout and calls initViews and then initData,
 * so subclasses can find views before filling them; only after that does it install the view as
 * the popup content. These hooks run before the subclass constructor body, so they can use the
 * base activity and contentView fields but not fields that the subclass assigns after super.
 * showAtBottom shows the popup and then dims the window behind it.
 */
package cn.com.teldadex.dz.view.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import cn.com.teldadex.dz.R;

public abstract class BasePopupWindow extends PopupWindow {
    protected Activity activity;
    protected View contentView;
    public BasePopupWindow(@NonNull Activity activity){
        this.activity = activity;
        // Inflating with a null root ignores the layout root's own layout params, so the popup's
        // size comes only from the setWidth and setHeight calls below.
        contentView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(getLayoutId(),null);
        initViews();
        initData();
        setContentView(contentView);
        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);  //设置PopupWindow可获得焦点
        setAnimationStyle(R.style.ListenerBookPopupAnimation);
        //设置透明背景
        setBackgroundDrawable(new ColorDrawable(0xFFFFFF));
    }

    //布局
    public abstract int getLayoutId();
    //组件
    public abstract void initViews();
    //数据
    public abstract void initData();

    /**
     * Only works once the popup is shown, because before that the content view has no parent.
     * Above API 22 the content sits one level deeper, so the window root is two parents up.
     */
    public void setDimAmount(float dimAmount){
        View container;
        if (Build.VERSION.SDK_INT > 22){
            container = (View) getContentView().getParent().getParent();
        } else {
            container = (View) getContentView().getParent();
        }
        WindowManager wm = (WindowManager) getContentView().getContext().getSystemService(Context.WINDOW_SERVICE);
        // Only a WindowManager.LayoutParams can carry the dim flag, so any other params leave the
        // window unchanged.
        if (container.getLayoutParams()!=null&& container.getLayoutParams() instanceof WindowManager.LayoutParams){
            WindowManager.LayoutParams  params = (WindowManager.LayoutParams) container.getLayoutParams();
            // OR-ing keeps the flags the popup already has, and dimAmount only takes effect while
            // FLAG_DIM_BEHIND is on.
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.dimAmount = dimAmount;
            wm.updateViewLayout(container, params);
        }

    }

    public void showAtBottom(View parentView){
        showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
        // Must come after showAtLocation, because setDimAmount finds the window root through the
        // parents of the content view.
        setDimAmount(0.5f);
    }
}
