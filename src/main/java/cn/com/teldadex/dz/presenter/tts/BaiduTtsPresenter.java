/*
 * Reads an EPUB book aloud through the Baidu SpeechSynthesizer, one punctuation-delimited segment
 * at a time. init copies the bundled model and license assets to storage, configures and
 * authenticates the synthesizer, and restores voice and speed from preferences; it must run before
 * setVoiceType, which uses the synthesizer without a null check. speak splits a paragraph into
 * segments, starts at the segment matching the page start and highlights it in the activity.
 * onSpeechFinish then chains the next segment, or moves the activity to the next paragraph and
 * turns the page when needed. Only pause sets the paused flag; speak, resume, stop, destory and
 * init clear it.
 */
package cn.com.teldadex.dz.presenter.tts;

import android.text.TextUtils;

import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.VoiceConstants;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.app.utils.PreferenceHelper;
import cn.com.teldadex.dz.view.activity.EpubReadActivity;

import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;
import org.geometerplus.android.fbreader.api.ApiException;
import org.geometerplus.android.fbreader.api.TextPosition;

public class BaiduTtsPresenter implements TtsPresenter, SpeechSynthesizerListener {
    private SpeechSynthesizer synthesizer;
    private EpubReadActivity activity;
    /**
     * Segments of lastText produced by splitSentences, or null after empty input; sentenceIndex is
     * the segment being spoken and sentenceCount caches the array length that onSpeechFinish
     * compares against.
     */
    private String[] sentences;
    private int sentenceIndex = 0;
    private int sentenceCount = 0;
    private String sourceText;
    private String currentText;
    /**
     * Paragraph text last split; speak re-splits only when new text differs from it ignoring case,
     * and onSpeechFinish passes it back so the same segments are kept.
     */
    private String lastText;
    private boolean paused;
    /**
     * Forces the next speak call to re-split even identical text, which recomputes the starting
     * segment from the current page start; speak resets it after use.
     */
    private boolean reloadNeeded;
    private static final String TTS_DIR_NAME = "baiduTTS";
    private static final String MALE_MODEL_FILE = "bd_etts_speech_male.dat";
    private static final String FEMALE_MODEL_FILE = "bd_etts_speech_female.dat";
    private static final String TEXT_MODEL_FILE = "bd_etts_text.dat";
    private static final String LICENSE_FILE = "temp_license";
    private static final String MALE_EN_MODEL_FILE = "bd_etts_speech_male_en.dat";
    private static final String FEMALE_EN_MODEL_FILE = "bd_etts_speech_female_en.dat";
    private static final String TEXT_EN_MODEL_FILE = "bd_etts_text_en.dat";
    /**
     * Directory under AppEnvironment.getStorageDir() holding the copied assets; prepareModels sets
     * it and every model path handed to the synthesizer is built from it.
     */
    private String modelDir;

    public BaiduTtsPresenter(EpubReadActivity activity) {
        this.activity = activity;
    }


    /**
     * With cover false an existing file is kept, so copying happens only when the target is
     * missing. An IOException during the copy deletes the partial file so a later call retries,
     * while a FileNotFoundException (caught first, from the asset or the output file) only prints
     * its trace. Both streams are closed in finally either way.
     */
    private void copyAsset(boolean cover, String sourceFile, String fileName) {
        File file = new File(fileName);
        if (cover || (!cover && !file.exists())) {
            FileOutputStream outputStream = null;
            InputStream inputStream = null;
            try {
                inputStream = activity.getResources().getAssets().open(sourceFile);
                outputStream = new FileOutputStream(fileName);
                byte[] tempBuffer = new byte[1024];
                int size = 0;
                // read returns -1 only at end of stream, so the >= 0 test keeps looping past a
                // zero-byte read and writes nothing for it.
                while ((size = inputStream.read(tempBuffer, 0, tempBuffer.length)) >= 0) {
                    outputStream.write(tempBuffer, 0, size);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                file.delete();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 准备离线合成需要的资源。
     */
    private void prepareModels() {
        // The path is computed only on the first call and reused afterwards.
        if (modelDir == null) {
            modelDir = AppEnvironment.getStorageDir() + "/" + TTS_DIR_NAME;
        }
        // The directory has to exist before the copies, since FileOutputStream does not create
        // missing parent directories.
        ensureDir(modelDir);
        copyAsset(false, FEMALE_MODEL_FILE, modelDir + "/" + FEMALE_MODEL_FILE);
        copyAsset(false, MALE_MODEL_FILE, modelDir + "/" + MALE_MODEL_FILE);
        copyAsset(false, TEXT_MODEL_FILE, modelDir + "/" + TEXT_MODEL_FILE);
        copyAsset(false, LICENSE_FILE, modelDir + "/" + LICENSE_FILE);
        // English assets are read from an english subfolder of the assets but written flat into
        // modelDir next to the Chinese files.
        copyAsset(false, "english" + "/" + FEMALE_EN_MODEL_FILE, modelDir + "/" + FEMALE_EN_MODEL_FILE);
        copyAsset(false, "english" + "/" + MALE_EN_MODEL_FILE, modelDir + "/" + MALE_EN_MODEL_FILE);
        copyAsset(false, "english" + "/" + TEXT_EN_MODEL_FILE, modelDir + "/" + TEXT_EN_MODEL_FILE);

    }

    private void ensureDir(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Splits text into segments and picks the starting segment. Null or empty text clears the
     * segments, count and index and returns early.
     */
    private void splitSentences(String text) {
        if (TextUtils.isEmpty(text)) {
            sentences = null;
            sentenceCount = 0;
            sentenceIndex = 0;
            return;
        }
        activity.getTextIndex();
        // Each listed full-width or ASCII mark gets a | appended so the split cuts right after it
        // and the mark stays with its segment. Example: "你好，世界。" becomes "你好，|世界。|" and splits
        // into "你好，" and "世界。", since String.split drops the trailing empty string. An ASCII
        // period is not in the list, so English text is cut only at commas, semicolons, question
        // marks and exclamation marks.
        text = text.replaceAll("，", "，|");
        text = text.replaceAll("。", "。|");
        text = text.replaceAll("；", "；|");
        text = text.replaceAll("？", "？|");
        text = text.replaceAll("！", "！|");
        text = text.replaceAll(",", ",|");
        text = text.replaceAll(";", ";|");
        // A bare ? is a regex metacharacter in the pattern, hence the escape; the replacement
        // string needs none.
        text = text.replaceAll("\\?", "?|");
        text = text.replaceAll("!", "!|");
        // A | already present in the text also splits it, because it cannot be told apart from the
        // inserted markers.
        sentences = text.split("\\|");
        if (sentences != null) {
            sentenceCount = sentences.length;
        }
        // Default start is the first segment; it stays 0 if getPageStart throws or no range below
        // matches.
        sentenceIndex = 0;
        TextPosition position = null;
        try {
            position = activity.myApi.getPageStart();
            // Scans activity.iWords as ascending element-index boundaries, adjusting only when the
            // paragraph being read holds the page start; later iterations overwrite earlier ones.
            // Example: iWords [0, 5, 12] and page start element 7: at i=0 the second test (5 < 7)
            // sets 3, and at i=1 the range 5..12 sets 2, so reading starts at segment 2.
            for (int i = 0; i < activity.iWords.size() - 1; i++) {
                if (activity.myParagraphIndex == position.ParagraphIndex && activity.iWords.get(i) <= position.ElementIndex && activity.iWords.get(i + 1) >= position.ElementIndex) {
                    sentenceIndex = i + 1;
                }
                // When the page starts beyond iWords[i+1] the index jumps to iWords.size(), to be
                // lowered again if a later range contains the start.
                if (activity.myParagraphIndex == position.ParagraphIndex && activity.iWords.get(i + 1) < position.ElementIndex) {
                    sentenceIndex = activity.iWords.size();
                }
            }
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resume() {
        paused = false;
        if (synthesizer != null) {
            synthesizer.resume();
        }
    }

    @Override
    public void setReloadNeeded(boolean reloadNeeded) {
        this.reloadNeeded = reloadNeeded;
    }

    @Override
    public void setVoiceType(int voiceState) {
        // Maps the stored voice type to a model file and speaker id: 0 is MALE_MODEL_FILE with
        // "1", 1 is FEMALE_MODEL_FILE with "0", 2 is MALE_MODEL_FILE with "3", and 3 is
        // FEMALE_MODEL_FILE with "4". Any other value leaves both parameters as they were.
        switch (voiceState) {
            case 0:
                synthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, modelDir + "/" + MALE_MODEL_FILE);
                synthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "1");
                break;
            case 1:
                synthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, modelDir + "/" + FEMALE_MODEL_FILE);
                synthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
                break;
            case 2:
                synthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, modelDir + "/" + MALE_MODEL_FILE);
                synthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "3");
                break;
            case 3:
                synthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, modelDir + "/" + FEMALE_MODEL_FILE);
                synthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "4");
                break;
        }
    }

    @Override
    public void setSpeed(int speed) {
        if (synthesizer != null) {
            // Integer division: the default preference 35 plus the 30 added in init gives 65, sent
            // as "6"; every value from 60 to 69 maps to 6.
            int baiduSpeed = speed/10;

            LogUtils.logInfo("tts_vs_bd: " + baiduSpeed);
            synthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, baiduSpeed + "");
        }
    }

    @Override
    public void destory() {
        // stop halts playback and clears paused before the engine is released.
        stop();
        paused = false;
        if (synthesizer != null) {
            synthesizer.release();
        }
    }

    @Override
    public void speak(String text) {
        paused = false;
        if (synthesizer != null) {
            // equalsIgnoreCase against a null lastText is false, so the first call always splits;
            // text itself must be non-null or this call throws.
            if (!text.equalsIgnoreCase(lastText) || reloadNeeded) {
                lastText = text;
                splitSentences(text);
                reloadNeeded = false;
            }
            // Empty or null text leaves sentences null, so nothing is spoken and the segment chain
            // ends here.
            if (sentences != null && sentences.length > 0) {
                currentText = sentences[sentenceIndex];
                LogUtils.logInfo("tts_text bd: "+currentText);
                // Posted once per spoken segment, after currentText is updated, so a subscriber
                // calling getCurrentText sees the new segment.
                EventBus.getDefault().post(new VoiceConstants.VoiceOption());
                //如果是中文
                if (containsChinese(currentText)) {
                    // Spaces are stripped only from segments containing CJK or full-width
                    // characters; other text keeps them because they separate words.
                    synthesizer.speak(sentences[sentenceIndex].replace(" ", ""));
                } else {//英文
                    synthesizer.speak(sentences[sentenceIndex]);
                }
                LogUtils.logInfo("tts_text " + sentences[sentenceIndex]);
                activity.ttshighlightText(sentenceIndex);
            }
        }
    }

    @Override
    public String getCurrentText() {
        return currentText;
    }

    @Override
    public void init() {
        prepareModels();
        synthesizer = SpeechSynthesizer.getInstance();
        synthesizer.setContext(activity);
        synthesizer.setSpeechSynthesizerListener(this);
        synthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, modelDir + "/" + TEXT_MODEL_FILE);
        synthesizer.setParam(SpeechSynthesizer.PARAM_TTS_LICENCE_FILE, modelDir + "/" + LICENSE_FILE);
        synthesizer.setAppId("YOUR_APP_ID");
        synthesizer.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY");
        VoiceConstants.voiceStateSecondary = PreferenceHelper.getSecureInt("voicetype", 0);
        setVoiceType(VoiceConstants.voiceStateSecondary);
        int speed = PreferenceHelper.getSecureInt("voicespeed", 35) + 30;
        VoiceConstants.voiceVolume = speed;
        setSpeed(speed);

        synthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_HIGH_SPEED_NETWORK);
        AuthInfo authInfo = synthesizer.auth(TtsMode.MIX);
        if (authInfo.isSuccess()) {
            LogUtils.logInfo("auth success");
        } else {
            String errorMsg = authInfo.getTtsError().getDetailMessage();
            LogUtils.logInfo("auth failed errorMsg=" + errorMsg);
        }
        synthesizer.initTts(TtsMode.MIX);
        synthesizer.loadEnglishModel(modelDir + "/" + TEXT_EN_MODEL_FILE, modelDir + "/" + FEMALE_EN_MODEL_FILE);
        paused = false;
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
    public boolean isPaused() {
        return paused;
    }

    @Override
    public String getSourceText() {
        return sourceText;
    }

    /**
     * The synthesis, progress and error callbacks are empty; playback is chained only through
     * onSpeechFinish.
     */
    @Override
    public void onSynthesizeStart(String s) {

    }

    @Override
    public void onSynthesizeDataArrived(String s, byte[] bytes, int i) {

    }

    @Override
    public void onSynthesizeFinish(String s) {

    }

    @Override
    public void onSpeechStart(String s) {

    }

    @Override
    public void onSpeechProgressChanged(String s, int i) {

    }

    /**
     * 当合成或者播放过程中出错时回调此接口
     *
     * @param utteranceId
     * @param speechError 包含错误码和错误信息
     */
    @Override
    public void onError(String utteranceId, SpeechError speechError) {

    }

    /**
     * Returns true at the first character isCjkChar accepts, so a single full-width comma marks an
     * otherwise English segment as Chinese; empty text returns false.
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
        // UnicodeBlock.of gets a single char, so ideographs outside the Basic Multilingual Plane
        // arrive as surrogate halves and match none of these blocks.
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

    @Override
    public void onSpeechFinish(String s) {
        // While segments remain, lastText is passed back so speak skips re-splitting (unless
        // reloadNeeded was set meanwhile) and plays the next index.
        sentenceIndex++;
        if (sentenceIndex < sentenceCount) {
            speak(lastText);
        } else {
            sentenceIndex = 0;
            activity.myParagraphIndex++;
            // The chain stops once the paragraph index passes the value from
            // getPreviousParagraphNum; myParagraphIndex stays incremented.
            if (activity.myParagraphIndex > activity.getPreviousParagraphNum(activity.myParagraphsNumber)) {
                return;
            }
            LogUtils.logInfo("onSpeechFinish myParagraphIndex: " + activity.myParagraphIndex);
            // Paragraph index at the end cursor of the visible page; reaching it triggers
            // forceNextPage before the next paragraph's text is fetched.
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
    public void pause() {
        if (synthesizer == null) {
            return;
        }
        // paused is set only after the null check, so it stays false when no synthesizer exists.
        paused = true;
        synthesizer.pause();
    }

    @Override
    public void stop() {
        // Cleared before the null check, so isPaused is false after stop in every case.
        paused = false;
        if (synthesizer == null) {
            return;
        }
        synthesizer.stop();
    }
}
