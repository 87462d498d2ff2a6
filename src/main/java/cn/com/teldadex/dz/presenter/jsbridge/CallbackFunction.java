/*
 * Callback through which a handler hands back its string response data.
 */
package cn.com.teldadex.dz.presenter.jsbridge;

/**
 * Java回调JavaScript的方法
 */
public interface CallbackFunction {

    void onResponse(String data);
}
