/*
 * Declares the calls a page uses to show error, empty, retry and message states and to clear them
 * all.
 */
package cn.com.teldadex.dz.view.widget;

import android.view.View;

/**
 * 页面基础状态显示接口
 */
public interface PageStateView  {

    /**
     * Shows an error state with the given message, along with a click listener for that view.
     */
    void showError(String message, View.OnClickListener listener);

    /**
     * 数据加载为空时显示的页面
     */
    void showEmpty(String message, View.OnClickListener listener);

    /**
     * 带图标的为空页面
     */
    void showEmptyWithIcon(String message, View.OnClickListener listener, int emptyIcon);

    /**
     * 点击重试时数据加载失败
     */
    void showRetry(View.OnClickListener listener);

    /**
     * 显示提示信息
     */
    void showMessage(String msg);


    /**
     * 清除所有的提示视图
     */
    void clearAll();

}
