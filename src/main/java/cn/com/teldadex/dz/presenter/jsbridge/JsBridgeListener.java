package cn.com.teldadex.dz.presenter.jsbridge;

/**
 * js bridge监听器
 */

public interface JsBridgeListener {
    /**
     * 显示
     */
    void onShow();

    /**
     * 隐藏
     */
    void onHide();

    /**
     * 取消
     */
    void onCancel();

    /**
     * 退出
     */
    void onDismiss();
}
