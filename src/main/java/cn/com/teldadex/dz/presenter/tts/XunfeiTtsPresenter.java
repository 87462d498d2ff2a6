/*
 * Reads an EPUB book aloud through the iFlytek cloud SpeechSynthesizer, one punctuation-delimited
 * segment at a time. init does nothing, so setup goes through createSynthesizer. setVoiceType,
 * setSpeed and onInit use the synthesizer without a null check, so createSynthesizer has to run
 * before them. onInit with code 0 restores voice and speed from preferences and sets engine and
 * audio output parameters. speak splits a paragraph, starts at the segment matching the page start
 * and registers this object as listener, so onCompleted chains the next segment or moves the
 * activity to the next paragraph.
 */
package cn.com.teldadex.dz.presenter.tts;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.VoiceConstants;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.app.utils.PreferenceHelper;
import cn.com.teldadex.dz.view.activity.EpubReadActivity;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

import org.greenrobot.eventbus.EventBus;
import org.geometerplus.android.fbreader.api.ApiException;
import org.geometerplus.android.fbreader.api.TextPosition;

public class XunfeiTtsPresenter implements TtsPresenter, SynthesizerListener {

    private SpeechSynthesizer synthesizer;
    private EpubReadActivity activity;
    private String[] sentences;
    private int sentenceIndex = 0;
    private int sentenceCount = 0;
    private String sourceText;
    private String currentText;
    private String lastText;
    private boolean paused;
    private boolean reloadNeeded;
    private String voiceName = "xiaoyan";

    /**
     * Array order does not follow voice types: setVoiceType maps type 1 to index 2 and type 2 to
     * index 1.
     */
    String[] VOICE_NAMES = {"xiaoyu", "vixf","xiaoyan","vixq"};

    public XunfeiTtsPresenter(EpubReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void init() {

    }

    @Override
    public void setSourceText(String text) {
        this.sourceText = text;
    }

    @Override
    public EpubReadActivity getActivity() {
        return activity;
    }

    @Override
    public void setVoiceType(int voiceState) {
        // Types 0 to 3 choose a voice_name; any other value keeps the previous voice.
        switch (voiceState) {
            case 0:
                synthesizer.setParameter("voice_name", VOICE_NAMES[0]);
                break;
            case 1:
                synthesizer.setParameter("voice_name", VOICE_NAMES[2]);
                break;
            case 2:
                synthesizer.setParameter("voice_name", VOICE_NAMES[1]);
                break;
            case 3:
                synthesizer.setParameter("voice_name", VOICE_NAMES[3]);
                break;
        }
    }

    @Override
    public void setSpeed(int speed) {
        LogUtils.logInfo("tts_vs_xf: " + speed);
        // The value is passed unscaled, so the default 35 plus 30 from onInit is sent as "65".
        synthesizer.setParameter("speed", speed + "");
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void destory() {
        // stop already calls stopSpeaking and clears paused; destroy then releases the engine.
        stop();
        paused = false;
        if (synthesizer != null) {
            synthesizer.stopSpeaking();
            synthesizer.destroy();
        }
    }

    @Override
    public String getSourceText() {
        return sourceText;
    }

    @Override
    public void speak(String text) {
        paused = false;
        if (synthesizer != null) {
            // A new text (ignoring case) or a set reloadNeeded recomputes the segments and the
            // starting index; otherwise the stored sentenceIndex is played.
            if (!text.equalsIgnoreCase(lastText) || reloadNeeded) {
                lastText = text;
                splitSentences(text);
                reloadNeeded = false;
            }
            if (sentences != null && sentences.length > 0) {
                currentText = sentences[sentenceIndex];
                EventBus.getDefault().post(new VoiceConstants.VoiceOption());
                if (containsChinese(currentText)) {
                    // Passing this as the listener on every call is what routes each segment's end
                    // to onCompleted.
                    synthesizer.startSpeaking(sentences[sentenceIndex].replace(" ", ""), this);
                    LogUtils.logInfo("xfyun " + currentText);
                    LogUtils.logInfo("xfyun " + sentences[sentenceIndex].replace(" ", ""));
                } else {
                    synthesizer.startSpeaking(sentences[sentenceIndex], this);
                    LogUtils.logInfo("xfyun " + currentText);
                    LogUtils.logInfo("xfyun " + sentences[sentenceIndex]);
                }
                activity.ttshighlightText(sentenceIndex);
            }
        }
    }

    /**
     * Splits after each listed punctuation mark, as the Baidu presenter does; null or empty text
     * leaves no sentences. Example: "a,b!" gives "a," and "b!".
     */
    private void splitSentences(String text) {
        if (TextUtils.isEmpty(text)) {
            sentences = null;
            sentenceCount = 0;
            sentenceIndex = 0;
            return;
        }
        activity.getTextIndex();
        text = text.replaceAll("，", "，|");
        text = text.replaceAll("。", "。|");
        text = text.replaceAll("；", "；|");
        text = text.replaceAll("？", "？|");
        text = text.replaceAll("！", "！|");
        text = text.replaceAll(",", ",|");
        text = text.replaceAll(";", ";|");
        text = text.replaceAll("\\?", "?|");
        text = text.replaceAll("!", "!|");
        sentences = text.split("\\|");
        if (sentences != null) {
            sentenceCount = sentences.length;
        }
        sentenceIndex = 0;
        TextPosition position = null;
        try {
            position = activity.myApi.getPageStart();
            // No jump past the last boundary here: the index changes only when the page start
            // element lies within an iWords range of the paragraph being read, the last such range
            // winning. Example: iWords [0, 5, 12] with element 7 gives 2, while element 20 keeps
            // 0.
            for (int i = 0; i < activity.iWords.size() - 1; i++) {
                if (activity.myParagraphIndex == position.ParagraphIndex && activity.iWords.get(i) <= position.ElementIndex && activity.iWords.get(i + 1) >= position.ElementIndex) {
                    sentenceIndex = i + 1;
                }
            }
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setReloadNeeded(boolean reloadNeeded) {
        this.reloadNeeded = reloadNeeded;
    }

    @Override
    public void resume() {
        paused = false;
        if (synthesizer != null) {
            synthesizer.resumeSpeaking();
        }
    }

    @Override
    public String getCurrentText() {
        return currentText;
    }

    /**
     * Any CJK or full-width character, punctuation included, makes the segment count as Chinese so
     * speak drops its spaces.
     */
    public boolean containsChinese(String text) {
        char[] tempChar = text.toString().toCharArray();
        for (char tmp : tempChar) {
            //是中文或者全角字符或者是中文的一些符号
            if (isCjkChar(tmp)) {
                return true;
            }
        }
        return false;
    }

    public boolean isCjkChar(char input) {
        Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(input);
        if (unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS ||
                unicodeBlock == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS ||
                unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A ||
                unicodeBlock == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION ||
                unicodeBlock == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
            return true;
        }
        return false;
    }

    /**
     * Returns false when createSynthesizer has not run yet.
     */
    public boolean isSpeaking() {
        if (synthesizer != null) {
            return synthesizer.isSpeaking();
        }
        return false;
    }

    /**
     * 初始化监听。
     *
     * @param code 错误码
     */
    public void onInit(int code) {
        // A nonzero code is only logged; none of the parameters below are set.
        if (code != 0) {
            LogUtils.logInfo("初始化失败,错误码：" + code);
            Log.e("xf_tts: ", "error:" + code);
        } else {
            // 初始化成功
                //设置参数
                VoiceConstants.voiceStateSecondary = PreferenceHelper.getSecureInt("voicetype", 0);
                setVoiceType(VoiceConstants.voiceStateSecondary);
                // Stored preference plus 30, also kept in VoiceConstants.voiceVolume; setSpeed
                // sends it as is.
                int speed = PreferenceHelper.getSecureInt("voicespeed", 35) + 30;
                VoiceConstants.voiceVolume = speed;
                setSpeed(speed);
                // 使用云端合成引擎
                synthesizer.setParameter("engine_type", "cloud");
                // 设置播放器音频流类型
                synthesizer.setParameter("stream_type", "3");
                // 设置播放合成音频是否打断音乐播放
                synthesizer.setParameter("request_audio_focus", "false");
                // 设置音频保存路径和格式
                synthesizer.setParameter("audio_format", "wav");
                synthesizer.setParameter("tts_audio_path", AppEnvironment.getStorageDir() + "/msc/tts.wav");
        }
    }

    @Override
    public void onSpeakBegin() {

    }

    @Override
    public void onSpeakPaused() {

    }

    @Override
    public void onSpeakResumed() {

    }

    @Override
    public void onBufferProgress(int i, int i1, int i2, String s) {

    }

    @Override
    public void onSpeakProgress(int i, int i1, int i2) {
    }

    @Override
    public void onCompleted(SpeechError speechError) {
        // Runs whether or not speechError is null, so a failed segment still advances to the next
        // one.
        sentenceIndex++;
        if (sentenceIndex < sentenceCount) {
            speak(lastText);
        } else {
            // After the last segment the paragraph index always advances and the activity's next
            // paragraph is spoken. The page is turned first when the new index reaches the end
            // cursor's paragraph.
            sentenceIndex = 0;
            activity.myParagraphIndex++;
            LogUtils.logInfo("onSpeechFinish myParagraphIndex: " + activity.myParagraphIndex);
            int paragraphIndex = activity.mEpubReaderFragment.getReaderControler().getTextView().getEndCursor().getParagraphIndex();
            if (activity.myParagraphIndex >= paragraphIndex) {
                activity.forceNextPage();
                String nextText = activity.gotoNextParagraph();
                speak(nextText);
            } else {
                String nextText = activity.gotoNextParagraph();
                speak(nextText);
            }
        }
    }

    @Override
    public void onEvent(int i, int i1, int i2, Bundle bundle) {

    }

    /**
     * Must precede every call that touches synthesizer; voice and speed are applied only later, in
     * onInit.
     */
    public void createSynthesizer(InitListener initListener) {
        paused = false;
        synthesizer = SpeechSynthesizer.createSynthesizer(activity, initListener);
    }

    @Override
    public void pause() {
        if (synthesizer == null) {
            return;
        }
        // paused is set only after the null check; stop clears it unconditionally.
        paused = true;
        synthesizer.pauseSpeaking();
    }

    @Override
    public void stop() {
        paused = false;
        if (synthesizer == null) {
            return;
        }
        synthesizer.stopSpeaking();
    }
}
