package cn.com.teldadex.dz.presenter.jsbridge;

/**
 * js bridge消息发送
 */

public interface JsBridgeSender {
    /**
     * 发送消息
     *
     * @param data
     * @param callBack
     */
    void send(String data, CallbackFunction callBack);

    /**
     * 发送消息
     *
     * @param data
     */

    void send(String data);
}
