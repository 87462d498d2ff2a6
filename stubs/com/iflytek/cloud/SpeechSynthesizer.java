// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud.SpeechSynthesizer): a silent text-to-
// speech engine. It plays no audio; for the text given it reports, asynchronously on the main
// thread as the SDK does, the start, the buffer, the progress (one character each 100 ms) and the
// completion, and it honours pause, resume and stop. An empty text completes with an error.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    private static final long CHAR_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Map<String, String> parameters = new HashMap<>();

    private String text;

    private SynthesizerListener listener;

    private int position;

    private boolean speaking;

    private boolean paused;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            position++;
            listener.onSpeakProgress(position * 100 / text.length(), 0, position);
            if (!speaking || paused) {
                return;
            }
            if (position < text.length()) {
                handler.postDelayed(this, CHAR_MS);
            } else {
                speaking = false;
                listener.onCompleted(null);
            }
        }
    };

    private SpeechSynthesizer() {
    }

    /** The engine; the listener hears onInit(0) once this call has returned. */
    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    /** Speaks the text, ending whatever was being spoken. */
    public int startSpeaking(final String text, final SynthesizerListener listener) {
        handler.removeCallbacksAndMessages(null);
        this.text = text;
        this.listener = listener;
        position = 0;
        paused = false;
        speaking = text != null && text.length() > 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!speaking) {
                    listener.onCompleted(new SpeechError(1, "no text to speak"));
                    return;
                }
                listener.onSpeakBegin();
                listener.onBufferProgress(100, 0, text.length(), null);
                if (!paused) {
                    handler.postDelayed(tick, CHAR_MS);
                }
            }
        });
        return 0;
    }

    public void pauseSpeaking() {
        if (speaking && !paused) {
            paused = true;
            handler.removeCallbacks(tick);
            listener.onSpeakPaused();
        }
    }

    public void resumeSpeaking() {
        if (speaking && paused) {
            paused = false;
            listener.onSpeakResumed();
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, CHAR_MS);
        }
    }

    /** Ends the speech without a completion callback. */
    public void stopSpeaking() {
        handler.removeCallbacksAndMessages(null);
        speaking = false;
        paused = false;
    }

    public boolean isSpeaking() {
        return speaking && !paused;
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }
}
