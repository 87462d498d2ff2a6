// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud.InitListener): told once, after
// SpeechSynthesizer.createSynthesizer returns, whether the engine is ready (0 = ready).
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
