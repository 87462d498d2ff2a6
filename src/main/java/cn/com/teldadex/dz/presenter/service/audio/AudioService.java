/*
 * Runs a bindable, startable service that plays a list of IssueInfo items through one MediaPlayer
 * and keeps listeners, the media session, audio focus and analytics logs in step. playAt picks an
 * index, and prepareIssue loads a local file or the remote address asynchronously. The prepared
 * callback then calls startPlayback, which takes focus, starts the player, posts progress every
 * 100 ms and registers the headphone receiver. pausePlayback and stopPlayback undo those steps,
 * and togglePlayPause, playNext and playPrevious choose between them from the private playState.
 * Intents from sendAction, media-session controls, the focus manager and the sleep timer all end
 * in these same methods.
 */
package cn.com.teldadex.dz.presenter.service.audio;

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
import cn.com.teldadex.dz.model.AudioPositionRecordModel;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.model.db.AudioPositionRecordUtil;
import cn.com.teldadex.dz.model.event.FloatEvent;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.app.utils.PreferenceHelper;

import com.aliyun.TimerHelper;
import com.aliyun.v5.AliLogHelper;
import com.aliyun.v5.model.remark.PlayerRemark;
import com.badoo.mobile.util.WeakHandler;
import com.yhao.floatwindow.FloatWindow;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class AudioService extends Service implements MediaPlayer.OnCompletionListener {

    public static final int DEFAULT_MODE = 1;
    public static final String AUDIO_MODE_KEY = "audio_mode";

    /**
     * 当前音频播放的原因
     */
    private int playbackCause = 1;

    /**
     * 音频播放器的状态,使用 {@link #playState} 修改状态
     */

    private static final int STATE_STOPPED = 0;
    /**
     * playState moves from stopped to preparing in prepareIssue, to playing in startPlayback,
     * between playing and paused through pausePlayback, and back to stopped through stopPlayback
     * or a failed prepare.
     */
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;

    /**
     * 媒体播放器的回调函数
     */
    private List<PlayerListener> listeners = new ArrayList<>();
    /**
     * 播放列表
     */
    public final List<IssueInfo> playlist = new ArrayList<>();
    /**
     * 监听耳机断开事件
     */
    private final NoisyAudioStreamReceiver noisyReceiver = new NoisyAudioStreamReceiver();
    /**
     * 耳机断开事件过滤器
     */
    private final IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    /**
     * 系统多媒体播放器
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * 多媒体播放器的状态
     */
    private int playState = STATE_STOPPED;
    /**
     * 当前正在播放 {@link #playlist} 的第几期
     */
    private int playIndex = -1;
    /**
     * 音频焦点管理器
     */
    private AudioFocusManager audioFocusManager;
    /**
     * mMediaSession管理器
     */
    private MediaSessionManager mediaSessionManager;
    /**
     * 当前播放的{@link IssueInfo}
     */
    private IssueInfo playingIssue;
    /**
     * 进度通知的间隔
     */
    private static final long PUBLISH_INTERVAL_MS = 100;

    /**
     * Drives PlaybackTimerListener heartbeats; it is armed in startPlayback and unsubscribed in
     * pausePlayback and onDestroy.
     */
    private TimerHelper timerHelper;
    /**
     * Wall-clock start of the span being logged; pause and destroy log the seconds since it, and
     * each start and heartbeat resets it.
     */
    private long playStartTime;


    /**
     * Each timer tick logs a heartbeat for the playing issue with the fixed remark values shown
     * and moves playStartTime forward, so the next pause logs only the time since the last
     * heartbeat. Any exception, such as one from a null playingIssue, is printed and swallowed.
     */
    private class PlaybackTimerListener extends TimerHelper.TimerListener {
        @Override
        public void onTimer() {
            try {
                playStartTime = System.currentTimeMillis();
                PlayerRemark heartbeatRemark = new PlayerRemark(
                        AppSettings.getOrgId(),
                        AppSettings.getUserId(),
                        1,
                        60,
                        "1"
                );
                AliLogHelper.getInstance()
                        .logPlayer(
                                5,
                                "" + playingIssue.getResourceId(),
                                "" + playingIssue.getIssueId(),
                                playingIssue.getIssueId(),
                                heartbeatRemark
                        );
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * 音频播放相关的action
     */
    public interface AudioActions{
        /**
         * The play/pause, next and previous actions are dispatched in onStartCommand.
         */
        String ACTION_VOLUME_CHANGED = "android.media.VOLUME_CHANGED_ACTION";
        String ACTION_PLAY_PAUSE = "com.bookan.audio.ACTION_MEDIA_PLAY_PAUSE";
        String ACTION_NEXT = "com.bookan.audio.ACTION_MEDIA_NEXT";
        String ACTION_PREVIOUS = "com.bookan.audio.ACTION_MEDIA_PREVIOUS";
    }

    /**
     * The same handler carries the progress runnable and is handed to SleepTimer through init.
     */
    private final WeakHandler handler = new WeakHandler();
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // The state check keeps a late prepare callback from starting playback after a stop or
            // reset issued during preparation.
            if(isPreparing()) {
                startPlayback();
            }
        }
    };

    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            LogUtils.logInfo("Buffering percent: " + percent);
            if(listeners != null) {
                for (PlayerListener listener : listeners) {
                    listener.onBufferingUpdate(percent);
                }
            }
        }
    };

    /**
     * 通过intent启动AudioService并执行指定的action
     */
    public static void sendAction(final Context context, final String action) {
        // Delivers the action to onStartCommand, creating the service first if it is not running.
        Intent intent = new Intent(context, AudioService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    /**
     * 音频播放器的进度回调，每100ms执行一次
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable reposts itself every PUBLISH_INTERVAL_MS whatever the state and
            // publishes only while playing; it ends only when pausePlayback or onDestroy removes
            // it.
            if (isPlaying() && listeners != null) {
                for (PlayerListener listener : listeners) {
                    listener.onPublish(mediaPlayer.getCurrentPosition());
                }
            }
            handler.postDelayed(this, PUBLISH_INTERVAL_MS);
        }
    };

    void startPlayback() {
        // Starts only from preparing or paused; from any other state, or when focus is denied, the
        // state is left unchanged.
        if (!isPreparing() && !isPaused()) {
            return;
        }

        if (audioFocusManager.requestFocus()) {
            mediaPlayer.start();
            playState = STATE_PLAYING;

            handler.post(progressRunnable);
            mediaSessionManager.updatePlaybackState();

            // The becoming-noisy receiver is registered only while playing and is unregistered by
            // pausePlayback, so an unplugged headset arrives as a play/pause action that pauses.
            registerReceiver(noisyReceiver, noisyFilter);

            playStartTime = System.currentTimeMillis();

            // Posts FloatEvent(0) on the default EventBus when the window registered as FloatBall
            // is not showing.
            if(!FloatWindow.get("FloatBall").isShowing()) {
                EventBus.getDefault().post(new FloatEvent(0));
            }

            if (listeners != null) {
                for (PlayerListener listener : listeners) {
                    listener.onPlayerStart();
                }
            }

            // Logs the start with the current playbackCause and then resets it to 1, so a later
            // resume logs cause 1 unless playNext or playPrevious set it again.
            try {
                PlayerRemark _remark = new PlayerRemark(
                    AppSettings.getOrgId(),
                    AppSettings.getUserId(),
                    playbackCause,
                    0,
                    "1"
                );
                AliLogHelper.getInstance()
                    .logPlayer(
                        5,
                        playingIssue.getResourceId() + "",
                        playingIssue.getIssueId() + "",
                        playingIssue.getIssueId(),
                        _remark
                    );
            } catch (Exception e) {
                e.printStackTrace();
            }
            playbackCause = 1;


            // Arms the heartbeat timer from the same start time the log used.
            if(timerHelper != null) {
                timerHelper.timer(playStartTime);
            }

        }
    }

    /**
     * Pausing first logs the span, unsubscribes the timer and unregisters the receiver when
     * playing. reset then discards the loaded source, so the next play must prepare again.
     */
    public void stopPlayback() {
        if (isStopped()) {
            return;
        }

        pausePlayback();
        mediaPlayer.reset();
        playState = STATE_STOPPED;
    }

    /**
     * Ignores null and any listener that is already registered.
     */
    public void addListener(PlayerListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Returns 0 while stopped or preparing, so the media session and callers read 0 before the
     * player has started.
     */
    public long getPosition() {
        if (!isPlaying() && !isPaused()) {
            return 0;
        }

        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * 获取{@link #playlist} 的第i期
     * @return null if {@link #playlist} is empty
     */
    public IssueInfo getIssueAt(int i) {
        // Only the empty case is guarded; on a non-empty list an index out of range still throws
        // IndexOutOfBoundsException from List.get.
        return playlist.isEmpty() ? null : playlist.get(i);
    }

    public IssueInfo getPlayingIssue() {
        return playingIssue;
    }

    public int getPlayingIndex() {
        return playIndex;
    }


    /**
     * 获取某期在{@link #playlist}位置
     */
    public int indexOfIssue(IssueInfo playIssue) {
        // An empty playlist answers 0; a non-empty one answers -1 when the issue is absent.
        if(playlist.isEmpty()) {
            return 0;
        }
        return playlist.indexOf(playIssue);
    }

    /**
     * 当前播放器的播放状态
     */
    public boolean isStopped() {
        return playState == STATE_STOPPED;
    }
    public boolean isPaused() {
        return playState == STATE_PAUSED;
    }
    public boolean isPlaying() {
        return playState == STATE_PLAYING;
    }
    public boolean isPreparing() {
        return playState == STATE_PREPARING;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new LocalBinder that hands back this service instance.
        return new LocalBinder();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // At the natural end, the issue's saved position is replaced by -1 (delete, then insert)
        // before playNext moves on under the current sleep-clock setting.
        AudioPositionRecordModel model = new AudioPositionRecordModel();
        model.issueId = playingIssue.getIssueId();
        model.resourceId = playingIssue.getResourceId();
        model.position = -1;
        AudioPositionRecordUtil.getInstance().delete(model);
        AudioPositionRecordUtil.getInstance().insert(model);

        playNext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        audioFocusManager = new AudioFocusManager(this);
        mediaSessionManager = new MediaSessionManager(this);

        // Only completion is wired here; the prepared and buffering listeners are attached in
        // prepareIssue.
        mediaPlayer.setOnCompletionListener(this);

        // SleepTimer shares this service's handler and forwards each remaining-time tick to every
        // listener's onTimer; this init must run before any SleepTimer start or cancel.
        SleepTimer.getInstance().init(this, handler, new TickCallback<Long>() {
            @Override
            public void onTick(Long aLong) {
                if(listeners != null) {
                    for (PlayerListener listener : listeners) {
                        listener.onTimer(aLong);
                    }
                }
            }
        });

        timerHelper = new TimerHelper(new PlaybackTimerListener());
    }

    @Override
    public void onDestroy() {

        // Logs the final span only if playing, using the same floor-to-seconds rule as
        // pausePlayback, and unregisters the receiver that only the playing state holds.
        if(isPlaying()){
            unregisterReceiver(noisyReceiver);
            int duration = (int) (System.currentTimeMillis() - playStartTime)/1000;
            duration = duration < 1 ? 1 : duration;
            playStartTime = System.currentTimeMillis();
            try {
                PlayerRemark _remark = new PlayerRemark(
                        AppSettings.getOrgId(),
                        AppSettings.getUserId(),
                        4,
                        duration,
                        "1"
                );
                AliLogHelper.getInstance().logPlayer(5,playingIssue.getResourceId()+"",playingIssue.getIssueId()+"",playingIssue.getIssueId(),_remark);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(timerHelper != null) {
            timerHelper.unsubscribe();
        }

        // 播放器释放后不再发布进度
        handler.removeCallbacks(progressRunnable);

        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;

        // Gives up audio focus and deactivates the session, so focus changes and media buttons no
        // longer reach this service.
        audioFocusManager.release();
        mediaSessionManager.release();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only intents carrying an action are dispatched. START_NOT_STICKY means the system does
        // not restart the service after killing it unless start intents are pending.
        if(intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            switch (action) {
                case AudioActions.ACTION_PLAY_PAUSE:
                    togglePlayPause();
                    break;
                case AudioActions.ACTION_NEXT:
                    playNext();
                    break;
                case AudioActions.ACTION_PREVIOUS:
                    playPrevious();
                    break;
                default:
                    break;
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * 播放下一期
     */
    public void playNext(int... autoPlay) {
        if (playlist.isEmpty()) {
            return;
        }
        // Cause 3 survives playAt and is used by the start log.
        playbackCause = 3;

        // && binds before ||, so it advances when the caller passes 1 or when the stored
        // audioclock value is anything but 6. Otherwise it pauses and calls SleepTimer.start(0),
        // which reports 0 and clears audioclock. Completion passes no argument, so there the
        // stored value alone decides.
        if(autoPlay != null && autoPlay.length > 0 && autoPlay[0] == 1
                || PreferenceHelper.getSecureInt("audioclock",0) != 6){
            //自动播放下一期
            PlayStrategy strategy = PlayStrategy.fromCode(PreferenceHelper.getSecureInt("audioplaystrategy", 0));

            switch (strategy) {
                case SHUFFLE:
                    // Shuffle plays a random index in [0, size), so the same item can repeat.
                    playAt(playIndex = new Random().nextInt(playlist.size()));
                    break;
                case LOOP:
                    // Loop advances by one and relies on playAt to wrap past the end to 0.
                    playAt(playIndex + 1);
                    break;
                case SINGLE:
                default:
                    playAt(playIndex); // 重新播放
                    break;
            }
        }else{
            //暂停、不播放下一条
            pausePlayback();
            SleepTimer.getInstance().start(0);
        }


    }

    void pausePlayback() {
        if (!isPlaying()) {
            return;
        }

        // Seconds are floored and clamped to at least 1, e.g. 2500 ms logs 2 and 400 ms logs 1;
        // the start time then moves to now.
        int duration = (int) (System.currentTimeMillis() - playStartTime)/1000;
        duration = duration < 1 ? 1 : duration;
        playStartTime = System.currentTimeMillis();
        try {
            PlayerRemark _remark = new PlayerRemark(
                AppSettings.getOrgId(),
                AppSettings.getUserId(),
                4,
                duration,
                "1"
            );
            AliLogHelper.getInstance().logPlayer(5,playingIssue.getResourceId()+"",playingIssue.getIssueId()+"",playingIssue.getIssueId(),_remark);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(timerHelper != null) {
            timerHelper.unsubscribe();
        }

        mediaPlayer.pause();
        playState = STATE_PAUSED;

        handler.removeCallbacks(progressRunnable);

        mediaSessionManager.updatePlaybackState();

        // Undoes the registration made in startPlayback; both happen only in the playing state.
        unregisterReceiver(noisyReceiver);

        if (listeners != null) {
            for (PlayerListener listener : listeners) {
                listener.onPlayerPause();
            }
        }
    }

    /**
     * 播放第i期
     */
    public void playAt(int i) {
        // Keeps cause 2 or 3 set by playPrevious or playNext; any other call resets it to 1.
        if ((playbackCause != 3 && playbackCause != 2)) {
            playbackCause = 1;
        }

        // Pausing first logs the finished span for the old issue before playingIssue changes.
        pausePlayback();

        if (playlist.isEmpty()) {
            return;
        }

        // Out-of-range indexes wrap: with 5 items, -1 becomes 4 and 5 becomes 0. Loop mode and the
        // initial index -1 both rely on this.
        if (i < 0) {
            i = playlist.size() - 1;
        } else if (i >= playlist.size()) {
            i = 0;
        }

        playIndex = i;
        prepareIssue(playlist.get(i));
    }

    public void prepareIssue(IssueInfo issue) {
        // playingIssue is set before anything can fail, so it names the issue even when
        // preparation throws.
        playingIssue = issue;
        try {
            mediaPlayer.reset();

            // A local copy is used when it exists; otherwise the issue's remote file is streamed.
            File localFile = AppSettings.getLocalFile(issue);

            if(localFile != null  && localFile.exists()) {
                mediaPlayer.setDataSource(localFile.getAbsolutePath());
            } else {
                mediaPlayer.setDataSource(issue.getFile());
                LogUtils.logInfo("audio_url: " + issue.getFile());

            }
            // Preparation runs asynchronously and ends in preparedListener, which starts playback
            // only if the state is still preparing.
            mediaPlayer.prepareAsync();
            playState = STATE_PREPARING;

            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);

            if (listeners != null) {
                for (PlayerListener listener : listeners) {
                    listener.onChange(issue);
                }
            }

            mediaSessionManager.updateMetadata(playingIssue);
            mediaSessionManager.updatePlaybackState();
        } catch (IOException e) {
            // A data-source failure leaves the state stopped and skips the listener and
            // media-session updates.
            playState = STATE_STOPPED;
            e.printStackTrace();
        }
    }

    public void togglePlayPause() {
        // Toggling while preparing stops instead of pausing. From stopped it prepares the current
        // index again; with index -1 that is the last item.
        if(isPreparing()) {
            stopPlayback();
        } else if (isPlaying()) {
            pausePlayback();
        } else if (isPaused()) {
            startPlayback();
        } else {
            playAt(getPlayingIndex());
        }
    }

    public void playPrevious() {
        if (playlist.isEmpty()) {
            return;
        }

        playbackCause = 2;
        // The stored audioplaystrategy code defaults to 0, which PlayStrategy.fromCode maps to
        // LOOP.
        PlayStrategy strategy = PlayStrategy.fromCode(PreferenceHelper.getSecureInt("audioplaystrategy", 0));

        switch (strategy) {
            case SHUFFLE:
                playAt(playIndex = new Random().nextInt(playlist.size()));
                break;
            case LOOP:
                // Loop steps back one, and playAt wraps 0 minus 1 to the last item.
                playAt(playIndex - 1);
                break;
            case SINGLE:
            default:
                playAt(playIndex); // 重新播放
                break;
        }
    }

    public void shutdown() {

        // Listeners are cleared first, so stopping sends them no pause callback. The stored
        // audioclock and any sleep countdown are reset before the service stops itself.
        clearListeners();

        stopPlayback();
        PreferenceHelper.putSecureInt("audioclock",0);
        SleepTimer.getInstance().cancel();
        stopSelf();

    }

    public void removeListener(PlayerListener listener) {
        if(listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void clearListeners() {
        listeners.clear();
    }

    public class LocalBinder extends Binder {

        public AudioService getService() {
            return AudioService.this;
        }

    }

    /**
     * 进度条拖动
     */
    public void seekTo(int position) {
        // Seeking is ignored while stopped or preparing; listeners get the requested position at
        // once instead of waiting for the next progress tick.
        if (isPlaying() || isPaused()) {
            mediaPlayer.seekTo(position);
            mediaSessionManager.updatePlaybackState();
            if (listeners != null) {
                for (PlayerListener listener : listeners) {
                    listener.onPublish(position);
                }
            }
        }
    }


    public void sortPlaylist() {
        // The order setting is read on every comparison: 0 sorts by getSort ascending, and any
        // other value sorts descending.
        Collections.sort(playlist, new Comparator<IssueInfo>() {
            public int compare(IssueInfo o1, IssueInfo o2) {
                if(PreferenceHelper.getSecureInt("audiosortstrategy", 0) == 0) {
                    return o1.getSort() - o2.getSort();
                } else {
                    return o2.getSort() - o1.getSort();
                }
            }
        });

        // The index is found again after sorting, so next and previous step from the playing
        // issue's new place; it becomes -1 if that issue is no longer in the list.
        if(playingIssue != null) {
            playIndex = playlist.indexOf(playingIssue);
        }

        LogUtils.logInfo("mPlayingPosition: " + playIndex);
    }
}
