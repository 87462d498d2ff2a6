/*
 * Single-method callback that receives one string value.
 */
package cn.com.teldadex.dz.presenter.jsbridge;

public interface ValueCallback {
    void onDataReceived(String value);
}
