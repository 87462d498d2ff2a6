/*
 * Fallback message handler that ignores the incoming data and answers any non-null callback with
 * one fixed response string.
 */
package cn.com.teldadex.dz.presenter.jsbridge;

public class DefaultMessageHandler implements MessageHandler {

    String name = "DefaultHandler";

    @Override
    public void handleMessage(String data, CallbackFunction function) {
        if (function != null) {
            function.onResponse("DefaultHandler response data");
        }
    }
}
