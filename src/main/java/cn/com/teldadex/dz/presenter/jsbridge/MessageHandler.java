/*
 * Handler that receives a message's data string and may reply through the given callback.
 */
package cn.com.teldadex.dz.presenter.jsbridge;

/**
 * 消息处理器
 */
public interface MessageHandler {

    void handleMessage(String data, CallbackFunction function);
}
