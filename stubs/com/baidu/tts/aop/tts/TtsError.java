// Stand-in for the Baidu TTS SDK (com.baidu.tts.aop.tts.TtsError): why an authorisation failed.
package com.baidu.tts.aop.tts;

public class TtsError {

    private final String detailMessage;

    public TtsError(String detailMessage) {
        this.detailMessage = detailMessage;
    }

    public String getDetailMessage() {
        return detailMessage;
    }
}
