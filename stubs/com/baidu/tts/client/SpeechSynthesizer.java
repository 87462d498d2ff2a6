// Stand-in for the Baidu TTS SDK (com.baidu.tts.client.SpeechSynthesizer): a silent text-to-speech
// engine. It plays no audio; each speak(text) is queued as an utterance and, asynchronously on the
// main thread, reported to the listener: synthesis start, data and finish, speech start, progress
// (one character each 100 ms) and finish; an empty text gets onError. pause, resume and stop act on
// the queue. auth verifies no credentials and so reports a failure, which the caller only logs.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.tts.aop.tts.TtsError;
import com.baidu.tts.auth.AuthInfo;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    public static final String PARAM_SPEAKER = "per";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_HIGH_SPEED_NETWORK = "HIGH_SPEED_NETWORK";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    public static final String PARAM_TTS_LICENCE_FILE = "tts_licence_file";

    private static final long CHAR_MS = 100;

    private static SpeechSynthesizer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Map<String, String> params = new HashMap<>();

    private final ArrayDeque<String[]> queue = new ArrayDeque<>();

    private SpeechSynthesizerListener listener;

    private Context context;

    private String appId;

    private int nextId;

    /** The utterance being spoken: {id, text}, or null. */
    private String[] current;

    private int position;

    private boolean paused;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            position++;
            String[] utterance = current;
            listener.onSpeechProgressChanged(utterance[0], position);
            if (current != utterance || paused) {
                return;
            }
            if (position < utterance[1].length()) {
                handler.postDelayed(this, CHAR_MS);
            } else {
                current = null;
                listener.onSpeechFinish(utterance[0]);
                next();
            }
        }
    };

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public int setAppId(String appId) {
        this.appId = appId;
        return 0;
    }

    /**
     * Both keys are dropped and 0 comes back, whereas the Baidu SDK keeps them for the online
     * authorization that auth performs.
     */
    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    public AuthInfo auth(TtsMode mode) {
        return new AuthInfo(new TtsError("the stand-in engine verifies no credentials"));
    }

    /**
     * Returns 0 without starting any engine, where the Baidu SDK returns a nonzero error code when
     * initialization fails.
     */
    public int initTts(TtsMode mode) {
        return 0;
    }

    /**
     * The two model paths are ignored and 0 comes back, whereas the Baidu SDK loads these files
     * and reports an error code when it cannot.
     */
    public int loadEnglishModel(String textModelPath, String speechModelPath) {
        return 0;
    }

    /** Queues the text; the returned 0 means accepted. */
    public int speak(String text) {
        queue.add(new String[]{String.valueOf(nextId++), text == null ? "" : text});
        if (current == null && !paused) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (current == null && !paused) {
                        next();
                    }
                }
            });
        }
        return 0;
    }

    public int pause() {
        if (!paused) {
            paused = true;
            handler.removeCallbacks(tick);
        }
        return 0;
    }

    public int resume() {
        if (paused) {
            paused = false;
            handler.removeCallbacks(tick);
            if (current != null) {
                handler.postDelayed(tick, CHAR_MS);
            } else {
                next();
            }
        }
        return 0;
    }

    /** Drops the current and queued texts without callbacks. */
    public int stop() {
        handler.removeCallbacksAndMessages(null);
        queue.clear();
        current = null;
        paused = false;
        return 0;
    }

    public void release() {
        stop();
        listener = null;
        synchronized (SpeechSynthesizer.class) {
            instance = null;
        }
    }

    private void next() {
        while (current == null && !queue.isEmpty() && listener != null) {
            String[] utterance = queue.poll();
            String id = utterance[0];
            String text = utterance[1];
            if (text.isEmpty()) {
                listener.onError(id, new SpeechError(-1, "no text to speak"));
                continue;
            }
            current = utterance;
            position = 0;
            listener.onSynthesizeStart(id);
            // The audio here is an empty array with the whole text length as progress at once,
            // while the Baidu SDK delivers synthesized audio in chunks with growing progress.
            listener.onSynthesizeDataArrived(id, new byte[0], text.length());
            listener.onSynthesizeFinish(id);
            listener.onSpeechStart(id);
            if (current == utterance) {
                handler.postDelayed(tick, CHAR_MS);
            }
        }
    }
}
