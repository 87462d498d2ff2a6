// Stand-in for the Baidu TTS SDK (com.baidu.tts.client.SpeechSynthesizerListener): the callbacks
// of each spoken text (utterance), in the order synthesis start, data, synthesis finish, speech
// start, speech progress, speech finish; or onError.
package com.baidu.tts.client;

public interface SpeechSynthesizerListener {
    void onSynthesizeStart(String utteranceId);

    void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress);

    void onSynthesizeFinish(String utteranceId);

    void onSpeechStart(String utteranceId);

    void onSpeechProgressChanged(String utteranceId, int progress);

    void onSpeechFinish(String utteranceId);

    void onError(String utteranceId, SpeechError error);
}
