/*
 * A bound and startable Android service that plays a playlist of voice items through one
 * MediaPlayer, tracking its own state in playState: stopped, preparing, playing or paused.
 * Playback goes from playAt or playNext to loadModel, which prepares asynchronously; the prepared
 * listener then calls startPlayback, which must win audio focus before the player starts. While
 * playing, a handler republishes the position every 100 ms, the noisy-audio receiver is
 * registered, and play time is logged on start, on pause, on destroy and from the timer helper's
 * callback. Registered VoiceListener objects hear every state change, and the voiceclock
 * preference steers how playNext and countdown ticks move through the list.
 */
package cn.com.teldadex.dz.presenter.service.voice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.Nullable;

import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.BookanVoiceModel;
import cn.com.teldadex.dz.model.event.FloatEvent;
import cn.com.teldadex.dz.presenter.service.audio.NoisyAudioStreamReceiver;
import cn.com.teldadex.dz.presenter.service.audio.PlayStrategy;
import cn.com.teldadex.dz.presenter.service.audio.TickCallback;
import cn.com.teldadex.app.utils.DateUtils;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.app.utils.PreferenceHelper;

import com.aliyun.TimerHelper;
import com.aliyun.v5.AliLogHelper;
import com.aliyun.v5.model.remark.PlayerRemark;
import com.badoo.mobile.util.WeakHandler;
import com.lzy.okgo.model.Progress;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 音乐服务类
 */

public class VoiceService extends Service implements MediaPlayer.OnCompletionListener {

    public static final int DEFAULT_MODE = 1;

    /**
     * Preference key that playPrevious reads and maps through PlayStrategy.fromCode; a missing
     * value reads as 0.
     */
    public static final String VOICE_MODE_KEY = "voice_mode";

    //当前播放音乐资讯
    private BookanVoiceModel currentModel;

    /**
     * 播放来源
     * 1 列表点击
     * 2 上一首
     * 3 下一首
     */
    private int changeSource = 1;

    /**
     * 服务状态监听器
     */
    private List<VoiceListener> listeners = new ArrayList<>();

    /**
     * Public so MediaSessionManager and other callers can read and fill it directly; currentIndex
     * points into it.
     */
    public final List<BookanVoiceModel> playlist = new ArrayList<>();

    /**
     * Internal play states that the isStopped, isPrepared, isPlaying and isPaused checks compare
     * against; PREPARING means prepareAsync is still pending.
     */
    private static final int    STATE_STOPPED   = 0;
    private static final int    STATE_PREPARING = 1;
    private static final int    STATE_PLAYING   = 2;
    private static final int    STATE_PAUSED    = 3;

    private final NoisyAudioStreamReceiver noisyReceiver = new NoisyAudioStreamReceiver();
    private final IntentFilter             noisyFilter   = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

    /**
     * Released and set to null in onDestroy.
     */
    private MediaPlayer        player        = new MediaPlayer();
    private MediaSessionManager mediaSession;
    private TimerHelper timer;
    private AudioFocusHelper audioFocus;

    private int                playState     = STATE_STOPPED;
    /**
     * Stays -1 until playAt picks an item; togglePlayPause from the stopped state passes it to
     * playAt, which maps -1 to 0.
     */
    private int                currentIndex = -1;

    private final static long PROGRESS_INTERVAL_MS = 100;

    /**
     * bookan阿里云上传播放时长
     */

    private long startTime;

    /**
     * Global Message Pump Handler
     */

    private final WeakHandler handler = new WeakHandler();

    /**
     * Fires after prepareAsync; the state check drops a preparation that finishes after
     * stopPlayback has already reset the state to STOPPED.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            if (isPrepared()) {
                startPlayback();
            }
        }
    };

    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            LogUtils.logInfo("Buffering percent: " + percent);
            if (listeners != null) {
                for (VoiceListener mPlayerListener : listeners) {
                    mPlayerListener.onBufferingUpdate(percent);
                }
            }
        }
    };

    /**
     * Reposts itself every 100 ms for as long as it stays posted, but publishes only while
     * playing; startPlayback posts it, and pausePlayback and onDestroy remove it.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) { // 判断是否异常停止
                if (listeners != null) {
                    for (VoiceListener mPlayerListener : listeners) {
                        mPlayerListener.onPublish(player.getCurrentPosition());
                    }
                }
            }
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    /**
     * onStartCommand reacts only to the three MediaActions values and ignores any other action.
     */
    public static void sendAction(Context context, String action) {
        Intent intent = new Intent(context, VoiceService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    public void setChangeSource(int changeSource) {
        this.changeSource = changeSource;
    }

    public class VoiceBinder extends Binder {
        public VoiceService getService() {
            return VoiceService.this;
        }
    }

    /**
     * Starts only from preparing or paused; if focus is denied, the state stays as it was.
     */
    void startPlayback() {
        if (!isPrepared() && !isPaused()) { return; }
        if (audioFocus.requestFocus()) {
            player.start();
            playState = STATE_PLAYING;
            handler.post(progressRunnable);
            mediaSession.updatePlaybackState();
            // Registered only on entering the playing state and unregistered in pausePlayback or
            // onDestroy, which also require playing, so the calls stay paired.
            registerReceiver(noisyReceiver, noisyFilter);

            // Marks the start of the span that pausePlayback and onDestroy turn into seconds for
            // the play log.
            startTime = System.currentTimeMillis();
            // Posts a FloatEvent only when the floating window named FloatBall is not already
            // showing.
            if (!com.yhao.floatwindow.FloatWindow.get("FloatBall").isShowing()) {
                LogUtils.logInfo("Voice play");
                EventBus.getDefault().post(new FloatEvent(1));
            }
            if (listeners != null) {
                for (VoiceListener mPlayerListener : listeners) {
                    mPlayerListener.onPlayerStart();
                }
            }

            // Every start logs a record with the current changeSource, including a resume from
            // pause.
            PlayerRemark remark = new PlayerRemark(AppSettings.getOrgId(), AppSettings.getUserId(), changeSource, 0, "1");
            AliLogHelper.getInstance().logPlayer(
                    8,
                    currentModel.getResourceId() + "",
                    currentModel.getIssueId() + "",
                    currentModel.getArticleid() + "", remark);

            if (null != timer) {
                timer.timer(startTime);
            }
        }
    }

    /**
     * Pauses first so a playing item still logs its time and unregisters the receiver, then resets
     * the player; from PREPARING, pausePlayback does nothing and only the reset applies.
     */
    public void stopPlayback() {
        if (isStopped()) { return; }
        pausePlayback();
        player.reset();
        playState = STATE_STOPPED;
    }

    public void addListener(VoiceListener listener) {
        if (null != listener && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public int getPosition() {
        // Reads the player only in states that hold a started stream; preparing and stopped both
        // report 0.
        if (isPlaying() || isPaused()) {
            return player.getCurrentPosition();
        } else {
            return 0;
        }
    }

    /**
     * Returns null only for an empty list; an out-of-range index still throws from List.get.
     */
    public BookanVoiceModel getModelAt(int i) {
        if (playlist.isEmpty()) {
            return null;
        }
        return playlist.get(i);
    }

    /**
     * 获取当前播放列表的序号
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public BookanVoiceModel getCurrentModel() {
        return currentModel;
    }

    /**
     * 当前model的序号
     */
    public int indexOfModel(BookanVoiceModel model) {
        // Returns 0 for an empty list, but -1 from indexOf when a non-empty list lacks the model.
        if (playlist.isEmpty()) {
            return 0;
        }
        return playlist.indexOf(model);
    }

    public boolean isStopped() {
        return playState == STATE_STOPPED;
    }

    public boolean isPaused() {
        return playState == STATE_PAUSED;
    }

    public boolean isPlaying() {
        return playState == STATE_PLAYING;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, and every binder returns this same service instance.
        return new VoiceBinder();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only notifies listeners; the playlist does not advance here.
        if (listeners != null) {
            for (VoiceListener mPlayerListener : listeners) {
                mPlayerListener.onCompletion();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The helpers are built here because they use the service as a Context, which can be used
        // only once onCreate runs.
        audioFocus = new AudioFocusHelper(this);

        mediaSession = new MediaSessionManager(this);

        player.setOnCompletionListener(this);

        timer = new TimerHelper(new PlaybackTimerListener());

        // 定时播放
        CountdownTimer.getInstance().init(this, handler, new TickCallback<Long>() {
            @Override
            public void onTick(Long value) {
                // Forwards every countdown tick, then applies the voiceclock mode: for 1 (day) or
                // 2 (week), playback jumps to item 0 when the current item lies outside the
                // current day or week but the first item lies inside it. These lookups need a
                // non-empty list and a valid currentIndex.
                if (listeners != null) {
                    for (VoiceListener mPlayerListener : listeners) {
                        mPlayerListener.onTimer(value);
                    }
                }
                int voiceclock = PreferenceHelper.getSecureInt("voiceclock", 0);
                if (voiceclock == 1) {
                    // getOnline is multiplied by 1000, so it is taken as seconds and passed on as
                    // milliseconds.
                    if (!DateUtils.isSameDay(playlist.get(currentIndex).getOnline() * 1000L)) {
                        if (DateUtils.isSameDay(playlist.get(0).getOnline() * 1000L)) {// 播第一条
                            playAt(0);
                        }
                    }
                } else if (voiceclock == 2) {
                    if (!DateUtils.isSameWeek(playlist.get(currentIndex).getOnline() * 1000L)) {
                        if (DateUtils.isSameWeek(playlist.get(0).getOnline() * 1000L)) {// 播第一条
                            playAt(0);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        if (isPlaying()) {
            // Elapsed whole seconds since the last start or timer log, e.g. 2500 ms gives 2.
            int time = (int) (System.currentTimeMillis() - startTime) / 1000;
            if (time < 1) {
                time = 0;
            }
            startTime = System.currentTimeMillis();
            PlayerRemark remark = new PlayerRemark(AppSettings.getOrgId(), AppSettings.getUserId(), 4, time, "1");
            AliLogHelper.getInstance().logPlayer(
                    8,
                    currentModel.getResourceId() + "",
                    currentModel.getIssueId() + "",
                    currentModel.getArticleid() + "", remark);
            // The progress runnable and the receiver are cleaned up only while playing, just as
            // pausePlayback does.
            handler.removeCallbacks(progressRunnable);
            unregisterReceiver(noisyReceiver);
        }
        if (null != timer) {
            timer.unsubscribe();
        }
        player.reset();
        player.release();
        player = null;
        audioFocus.release();
        mediaSession.release();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or null action does nothing; START_NOT_STICKY asks the system not to
        // recreate the service after it is killed.
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case MediaActions.ACTION_PLAY_PAUSE :
                    togglePlayPause();
                    break;
                case MediaActions.ACTION_NEXT :
                    playNext();
                    break;
                case MediaActions.ACTION_PREVIOUS :
                    playPrevious();
                    break;
            }
        }
        return START_NOT_STICKY;
    }

    public boolean isPrepared() {
        return playState == STATE_PREPARING;
    }

    /**
     * A first argument of 1 skips the voiceclock checks and goes straight to the next index, which
     * playAt wraps to 0 past the end.
     */
    public void playNext(int... source) {
        if (playlist.isEmpty()) {
            return;
        }
        changeSource = 3;
        if (null != source && 0 < source.length && 1 == source[0]) {//来源单曲播放结束
            playAt(currentIndex + 1);
            return;
        }
        int voiceclock = PreferenceHelper.getSecureInt("voiceclock", 0);
        // Mode 6 pauses instead of advancing, and startCountdown(0) reports 0 and resets
        // voiceclock to 0.
        if (voiceclock == 6) {
            pausePlayback();
            CountdownTimer.getInstance().startCountdown(0);
            return;
        }
        // Mode 1: at the end of the list, or when the current item is from today and the next one
        // is not, playback pauses and the mode resets; if the current item is not from today
        // either, the mode resets but playback still advances.
        if (voiceclock == 1) {
            if (currentIndex + 1 == playlist.size()) {//当下一个越界时退出
                pausePlayback();
                CountdownTimer.getInstance().startCountdown(0);
                return;
            }
            BookanVoiceModel voiceModel = playlist.get(currentIndex + 1);
            if (null == voiceModel || !DateUtils.isSameDay(voiceModel.getOnline() * 1000L)) {//下一天
                BookanVoiceModel model = playlist.get(currentIndex);
                if (null != model && DateUtils.isSameDay(model.getOnline() * 1000L)) {
                    pausePlayback();
                    CountdownTimer.getInstance().startCountdown(0);
                    return;
                }
                CountdownTimer.getInstance().startCountdown(0);
            }
        } else if (voiceclock == 2) {
            if (currentIndex + 1 == playlist.size()) {//当下一个越界时退出
                pausePlayback();
                CountdownTimer.getInstance().startCountdown(0);
                return;
            }
            BookanVoiceModel voiceModel = playlist.get(currentIndex + 1);
            if (null == voiceModel || !DateUtils.isSameWeek(voiceModel.getOnline() * 1000L)) {
                BookanVoiceModel model = playlist.get(currentIndex);
                if (null != model && DateUtils.isSameWeek(model.getOnline() * 1000L)) {
                    pausePlayback();
                    CountdownTimer.getInstance().startCountdown(0);
                    return;
                }
                CountdownTimer.getInstance().startCountdown(0);
            }
        }
        playAt(currentIndex + 1);
    }

    /**
     * Acts only while playing, so a call from preparing, paused or stopped does nothing;
     * stopPlayback relies on this.
     */
    void pausePlayback() {
        if (!isPlaying()) { return; }

        // E.g. 125400 ms since startTime logs 125 seconds; resetting startTime keeps the next log
        // from counting the same span again.
        int time = (int) (System.currentTimeMillis() - startTime) / 1000;
        if (time < 1) {
            time = 0;
        }
        startTime = System.currentTimeMillis();
        PlayerRemark remark = new PlayerRemark(AppSettings.getOrgId(), AppSettings.getUserId(), 4, time, "1");
        AliLogHelper.getInstance().logPlayer(
                8,
                currentModel.getResourceId() + "",
                currentModel.getIssueId() + "",
                currentModel.getArticleid() + "", remark);

        player.pause();
        playState = STATE_PAUSED;
        handler.removeCallbacks(progressRunnable);
        mediaSession.updatePlaybackState();
        unregisterReceiver(noisyReceiver);
        if (listeners != null) {
            for (VoiceListener mPlayerListener : listeners) {
                mPlayerListener.onPlayerPause();
            }
        }

        // Stops the periodic play-time logging that startPlayback started.
        if (null != timer) {
            timer.unsubscribe();
        }
    }

    public void playAt(int position) {
        // A source of 2 or 3, set by playPrevious or playNext, is kept; any other value becomes 1.
        if (changeSource != 3 && changeSource != 2) {
            changeSource = 1;
        }

        pausePlayback();
        if (playlist.isEmpty()) {
            return;
        }
        // Out-of-range positions wrap to the first item, e.g. playNext at the last index and
        // playPrevious at index 0 both land on 0.
        if (position < 0 || position >= playlist.size()) {
            position = 0;
        }
        currentIndex = position;
        loadModel(playlist.get(position));

        LogUtils.logError("tymy  position = " + position);
    }

    public void loadModel(BookanVoiceModel model) {
        currentModel = model;
        try {
            // prepare the player for playback, rebuild the stream to the uri
            player.reset();

            File localVoiceFile = null;
            // A finished download stored under the model's tag key is preferred; without one, or
            // if the file is gone, the URL from getFile is streamed.
            Progress voiceTag = com.lzy.okgo.db.DownloadManager.getInstance().get(AppSettings.buildVoiceTagKey(model));
            if (null != voiceTag && voiceTag.status == com.lzy.okgo.model.Progress.FINISH) {//有本地文件
                localVoiceFile = AppSettings.getVoiceFile(model);
            }

            if (localVoiceFile == null || !localVoiceFile.exists()) {
                String audioUrl = model.getFile();
                player.setDataSource(model.getFile());
                LogUtils.logInfo("audio_url: " + audioUrl);
            } else {
                player.setDataSource(localVoiceFile.getAbsolutePath());
            }

            // once loaded, the media player will start the playback in the preparedListener
            player.prepareAsync();
            // prepareAsync returns at once; PREPARING lets preparedListener start the player, or
            // lets a stop or toggle cancel it first.
            playState = STATE_PREPARING;
            player.setOnPreparedListener(preparedListener);
            player.setOnBufferingUpdateListener(bufferingListener);
            if (listeners != null) {
                for (VoiceListener mPlayerListener : listeners) {
                    mPlayerListener.onChange(model);
                }
            }
            mediaSession.updateMetadata(currentModel);
            mediaSession.updatePlaybackState();

        } catch (IOException e) {
            // When the data source fails, the state becomes STOPPED, and neither the listeners nor
            // the session hear about the new model.
            playState = STATE_STOPPED;
            e.printStackTrace();
        }
    }

    public interface MediaActions {
        String ACTION_PLAY_PAUSE = "com.bookan.voice.ACTION_MEDIA_PLAY_PAUSE";
        String ACTION_NEXT       = "com.bookan.voice.ACTION_MEDIA_NEXT";
        String ACTION_PREVIOUS   = "com.bookan.voice.ACTION_MEDIA_PREVIOUS";
    }

    /**
     * Preparing stops, playing pauses, paused resumes, and stopped reloads the current index, or
     * item 0 if nothing has played yet.
     */
    public void togglePlayPause() {
        if (isPrepared()) {
            stopPlayback();
        } else if (isPlaying()) {
            pausePlayback();
        } else if (isPaused()) {
            startPlayback();
        } else {
            playAt(getCurrentIndex());
        }
    }

    public void playPrevious() {
        if (playlist.isEmpty()) { return; }
        changeSource = 2;

        // Shuffle picks any index, possibly the current one; single replays the current item;
        // other modes step back, and playAt wraps -1 to 0.
        int playMode = PreferenceHelper.getSecureInt(VOICE_MODE_KEY, 0);
        PlayStrategy strategy = PlayStrategy.fromCode(playMode);

        switch (strategy) {
            case SHUFFLE:
                playAt(currentIndex = new Random().nextInt(playlist.size()));
                break;
            case SINGLE:
                playAt(currentIndex);
                break;
            default:
                playAt(currentIndex - 1);
                break;
        }
    }

    /**
     * Listeners are cleared first so the stop notifies no one; the countdown is cancelled and
     * voiceclock reset before the service stops itself.
     */
    public void stopAll() {
        clearListeners();
        stopPlayback();
        PreferenceHelper.putSecureInt("voiceclock", 0);
        CountdownTimer.getInstance().cancel();
        stopSelf();
    }

    public void removeListener(VoiceListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void clearListeners() {
        listeners.clear();
    }

    /**
     * Seeking needs a started stream; listeners get the requested position at once instead of
     * waiting for the next 100 ms publish.
     */
    public void seekTo(int msec) {
        if (isPlaying() || isPaused()) {
            player.seekTo(msec);
            mediaSession.updatePlaybackState();
            if (listeners != null) {
                for (VoiceListener mPlayerListener : listeners) {
                    mPlayerListener.onPublish(msec);
                }
            }
        }
    }

    /**
     * Each timer callback logs a fixed 60-second record and resets startTime, so pausePlayback and
     * onDestroy log only the time after the last such record.
     */
    private class PlaybackTimerListener extends TimerHelper.TimerListener {

        @Override
        public void onTimer() {
            startTime = System.currentTimeMillis();
            PlayerRemark remark = new PlayerRemark(AppSettings.getOrgId(), AppSettings.getUserId(), 1, 60, "1");
            AliLogHelper.getInstance().logPlayer(
                    8,
                    currentModel.getResourceId() + "",
                    currentModel.getIssueId() + "",
                    currentModel.getArticleid() + "", remark);
        }
    }
}
