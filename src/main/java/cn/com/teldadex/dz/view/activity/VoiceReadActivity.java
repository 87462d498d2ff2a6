/*
 * Runs an audio player screen for one resource's list of issues, with the actual playback done by
 * a bound AudioService that this activity drives and listens to. handleIntentExtras reads the
 * launch Bundle, then initView wires the views, starts LockService and AudioService, and binds to
 * the service. onServiceConnected registers the activity as a PlayerListener and stores the
 * service in AudioServiceHolder. It then loads the issue list from memory, from CacheManager or
 * from the network, and syncPlaylistToService marks downloads and picks the issue to play.
 * Listener callbacks then drive the seek bar, time labels and spinning cover, and saved positions
 * are written on pause.
 */
package cn.com.teldadex.dz.view.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.config.AppConstants;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.AudioPositionRecordModel;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.Category;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.model.Result;
import cn.com.teldadex.dz.model.SettingModel;
import cn.com.teldadex.dz.model.db.AudioPositionRecordUtil;
import cn.com.teldadex.dz.model.db.DBCallback;
import cn.com.teldadex.dz.model.db.DBColletion;
import cn.com.teldadex.dz.model.db.DBDownload;
import cn.com.teldadex.dz.model.db.DBRecentRead;
import cn.com.teldadex.dz.presenter.api.ApiObserver;
import cn.com.teldadex.dz.presenter.api.ImageUrls;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;
import cn.com.teldadex.dz.presenter.service.AudioServiceHolder;
import cn.com.teldadex.dz.presenter.service.LockService;
import cn.com.teldadex.dz.presenter.service.audio.AudioService;
import cn.com.teldadex.dz.presenter.service.audio.PlayerListener;
import cn.com.teldadex.app.utils.CacheManager;
import cn.com.teldadex.app.utils.DensityUtils;
import cn.com.teldadex.app.utils.DrawableUtil;
import cn.com.teldadex.app.utils.GlideHelper;
import cn.com.teldadex.app.utils.IssueSelection;
import cn.com.teldadex.app.utils.JsonUtils;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.app.utils.PreferenceHelper;
import cn.com.teldadex.app.utils.StringUtils;
import cn.com.teldadex.dz.view.widget.AudioClockPopup;
import cn.com.teldadex.dz.view.widget.AudioListPopup;
import cn.com.teldadex.dz.view.widget.LoadingDialog;
import cn.com.teldadex.dz.view.widget.MyCycleView;

import com.aliyun.v5.AliLogHelper;
import com.badoo.mobile.util.WeakHandler;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.Progress;

import io.reactivex.functions.Consumer;

import cn.com.teldadex.app.utils.BitmapBlurUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VoiceReadActivity extends BaseActivity implements AudioListPopup.OnCatalogItemListener,
        PlayerListener {

    /**
     * Bundle keys written by the buildBundle overloads and read back in handleIntentExtras; both
     * sides must use the same constants or extras silently fall back to defaults.
     */
    private static final String KEY_ISSUE_INFO = "audio_issueinfo";
    private static final String KEY_FROM_DOWNLOAD = "audio_from_download";
    private static final String KEY_IS_PLAY = "audio_is_play";
    private static final String KEY_SELECT_POSITION = "audio_select_position";
    TextView titleText;

    ImageView returnButton;

    /**
     * Issue that is playing or about to play. It is first set from the extras when the issue
     * carries a file, then from the stored index in syncPlaylistToService, then from the first
     * list entry as a fallback, and it is replaced by every onChange callback. savePlayPosition
     * writes positions against it.
     */
    public IssueInfo mCurrentIssueInfo;

     /**
      * Used only by updateSubscribeText to post the label change.
      */
     private WeakHandler uiHandler = new WeakHandler();
      private AudioClockPopup timerPopup;
    /**
     * Issue lists keyed by the cache key built in onServiceConnected. This lets a rebind from
     * onCatalogClick reuse a list loaded earlier in this activity without touching CacheManager or
     * the network.
     */
    private HashMap<String, List<IssueInfo>> issueListCache = new HashMap<>();

    private ServiceConnection serviceConnection;
    private boolean subscribed;

    /**
     * Activity-side playlist; syncPlaylistToService copies its contents into the service's
     * playlist, and the catalog popup shows it.
     */
    private List<IssueInfo> audioList = new ArrayList<>();
    /**
     * Saved play positions loaded by getPlayProcess and merged into audioList entries by
     * applyReadPositions.
     */
    private ArrayList<IssueInfo> readPositions = new ArrayList<>();
    /**
     * Index into audioList requested by the caller; -1 means none was given. The delayed runnable
     * in initView reads it to start that entry.
     */
    private int selectPosition = -1;
    private ObjectAnimator rotateAnimator;
    private boolean fromDownload;
    /**
     * Download progress records for this resource, keyed by issue id, rebuilt on each
     * syncPlaylistToService run.
     */
    private Map<String, Progress> downloadTasks = new HashMap<>();

    private LoadingDialog loadingDialog = null;
    private WeakHandler coverHandler = new WeakHandler();
    /**
     * From KEY_IS_PLAY; when false, syncPlaylistToService only fills the service playlist and
     * starts nothing.
     */
    private boolean playing;
    private String audioCacheKey;

    /**
     * Forwards with fromDownload false and play true, so the screen starts playback at
     * selectPosition.
     */
    public static Bundle buildBundle(IssueInfo item, int selectPosition) {
        return buildBundle(item, false, true, selectPosition);
    }

    FrameLayout rootLayout;

    ImageView coverView;

    ImageView coverBgView;

    LinearLayout topArea;

    LinearLayout actionArea;

    TextView playTimeText;

    TextView totalTimeText;

    SeekBar seekBar;

    ImageView playButton;

    ImageView prevButton;

    ImageView nextButton;

    LinearLayout subscribeLayout;

    TextView subscribeText;

    LinearLayout clockLayout;

    TextView clockText;

    LinearLayout speedLayout;

    TextView speedText;

    LinearLayout catalogLayout;

    TextView catalogText;
    /**
     * Becomes true on the first pause. onPlayerStart seeks to the stored position only while it is
     * false, so resuming after a pause keeps the player's own position.
     */
    private boolean paused;

    /**
     * Layout of the cover views must wait for measurement, which setViews handles through a layout
     * listener.
     */
    private void initCoverLayout() {

        setViews();
    }

    /**
     * Seeks 15000 ms back from the service's current position. With 10 s played the target is
     * -5000, and it is passed to seekTo as is.
     */
    void seekBackward() {
        AudioService audioService = AudioServiceHolder.getAudioService();
        int backward = (int) (audioService.getPosition() - 15 * 1000);
        audioService.seekTo(backward);
    }

    void seekForward() {
    }

    /**
     * Bridges binding to playback. The binder is cast to AudioService.LocalBinder, which works
     * only for the in-process service started by startAudioService.
     */
    private class AudioServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.logError("tymy  onServiceConnected");
            AudioService playService = ((AudioService.LocalBinder) service).getService();
            // Registering as listener here is what routes onChange, onPublish, onPlayerStart and
            // onPlayerPause back into this activity; onDestroy removes it again.
            playService.addListener(VoiceReadActivity.this);
            AudioServiceHolder.setAudioService(playService);
            // Only the {restype} and {resourceId} placeholders occur in the template, so for
            // resource id "R1" the key becomes "5_R1_audioIssueList". The same key is used for the
            // memory map and CacheManager.
            String issueListCacheKey = "{restype}_{resourceId}_audioIssueList"
                    .replace("{username}", (AppSettings.displayMode == 2 ? "" : AppSettings
                            .getUserIdString()) + "_" + AppSettings.getUserId())
                    .replace("{restype}", "5")
                    .replace("{resourceId}",
                            mIssueInfo.getResourceId());
            loadIssueList(issueListCacheKey);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Losing the service ends the screen, since every control calls through
            // AudioServiceHolder.
            finish();
        }

    }

    /**
     * Creates a fresh connection object each time. onCatalogClick can unbind the old one and call
     * this again, which triggers onServiceConnected and a new list load.
     */
    private void bindAudioService() {
        Intent it = new Intent();
        it.setClass(this, AudioService.class);
        serviceConnection = new AudioServiceConnection();
        bindService(it, serviceConnection, BIND_AUTO_CREATE);
    }

    private Bitmap createBlurredBitmap(Drawable drawable) {
        Bitmap bitmap = DrawableUtil.toBitmap(drawable);
        return BitmapBlurUtils.blur(bitmap, 40, true);
    }

    /**
     * displayMode 1 checks subscription by type key, other modes check by id. Running from
     * onResume lets the label reflect changes made on other screens.
     */
    private void refreshSubscribeState() {
        if (AppSettings.displayMode == 1) {
            subscribed = AppSettings.isCollectedByTypeKey(mIssueInfo);
        } else {
            subscribed = AppSettings.isCollectedById(mIssueInfo);
        }
        updateSubscribeText();
    }

    /**
     * Tries three sources in order: the in-memory map, then the CacheManager string, then the
     * network. Each source that yields a non-empty list ends with syncPlaylistToService.
     */
    private void loadIssueList(final String cacheKey) {
        LogUtils.logError("tymy  getAudioList");
        if (issueListCache.size() > 0 && issueListCache.get(cacheKey) != null) {
            audioList.clear();
            audioList.addAll(issueListCache.get(cacheKey));
            LogUtils.logError("tymy  11");
            syncPlaylistToService();
            return;
        }
        // The disk cache holds a JSON list of Category objects, and each category contributes its
        // embedded IssueInfo in order.
        String cacheValue = CacheManager.getInstance(
                VoiceReadActivity.this).getAsString(cacheKey);
        if (!StringUtils.isBlank(cacheValue)) {
            List<Category> categories = JsonUtils.fromStringType(cacheValue,
                    new TypeToken<List<Category>>() {
                    }.getType());
            // A blank, unparseable or empty cache value falls through to the network request
            // below.
            if (categories != null && categories
                    .size() > 0) {
                List<IssueInfo> issueList = new ArrayList<IssueInfo>();
                for (Category category : categories) {
                    issueList.add(category.getIssueInfo());
                }
                issueListCache.put(cacheKey, issueList);
                audioList.clear();
                audioList.addAll(issueList);
                LogUtils.logError("tymy  22");
                syncPlaylistToService();
                return;
            }
        }
        // Runs on the IO scheduler and delivers on the main thread, so the callbacks below may
        // touch views.
        RetrofitClient.getAltApiService().getAudioIssueList("resource/issuesByResourceId",
                mIssueInfo.getResourceId(), mIssueInfo.getResourceType())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new ApiObserver<BaseResponse<List<IssueInfo>>>() {
                            @Override
                            protected void showError(String msg) {
                                // The error, finish and data callbacks all hide the loading dialog
                                // and make catalogText clickable again, so the screen is not left
                                // blocked whichever one runs.
                                showLoading(false);
                                catalogText.setClickable(true);
                            }

                            @Override
                            public void onFinish() {
                                showLoading(false);
                                super.onFinish();
                                catalogText.setClickable(true);
                            }

                            @Override
                            protected void handleData(BaseResponse<List<IssueInfo>> result) {
                                showLoading(false);
                                catalogText.setClickable(true);
                                if (result != null) {
                                    if (result.data != null && result.data
                                            .size() > 0) {
                                        // Every entry is given mIssueInfo's jpg, resource name and
                                        // text, so cover lookups and labels for list items use the
                                        // parent issue's values.
                                        audioList.addAll(result.data);
                                        for (IssueInfo issueModel : audioList) {
                                            issueModel.setJpg(mIssueInfo.getJpg());
                                            issueModel.setResourceName(
                                                    mIssueInfo.getResourceName());
                                            issueModel.setText(mIssueInfo.getText());
                                        }
                                        issueListCache.put(cacheKey, audioList);
                                        LogUtils.logError("tymy  44");
                                        syncPlaylistToService();
                                    }
                                }
                            }
                        });
    }

    /**
     * Every control calls AudioServiceHolder.getAudioService() at click time, so the service must
     * already be connected when the user taps.
     */
    private void setPlayerListeners() {
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AudioServiceHolder.getAudioService().togglePlayPause();
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AudioServiceHolder.getAudioService().playPrevious();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AudioServiceHolder.getAudioService().playNext(1);
            }
        });

        /**
         * 拖动滚动条时跳转到对应位置
         */
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check stops onPublish's setProgress calls from feeding back into
                // seekTo. Progress is in milliseconds because onChange sets the max to show ×
                // 1000.
                if (fromUser) {
                    AudioServiceHolder.getAudioService().seekTo(progress);
                }
            }
        });
    }

    /**
     * Compares every saved record against every list entry. A match needs both resource id and
     * issue id to be equal ignoring case, and the ids on saved records must be non-null. If
     * several records match one entry, the last one wins.
     */
    private void applyReadPositions() {
        if (readPositions.size() > 0) {
            for (IssueInfo readIssueInfo : readPositions) {
                for (IssueInfo issueInfo : audioList) {
                    if (readIssueInfo.getResourceId().equalsIgnoreCase(
                            issueInfo.getResourceId())
                            && readIssueInfo.getIssueId().equalsIgnoreCase(
                            issueInfo.getIssueId())) {
                        issueInfo.setPlayPosition(readIssueInfo.getPlayPosition());
                    }
                }
            }
        }
    }

    /**
     * Last playback position in milliseconds reported by onPublish; savePlayPosition persists it.
     */
    private int currentPosition;

    /**
     * Writes currentPosition for mCurrentIssueInfo as a delete followed by an insert of the
     * position record. When insert is true, as from onPause, the index record is rewritten the
     * same way. Pause callbacks pass false, and nothing is written before an issue is chosen.
     */
    private void savePlayPosition(boolean insert) {
        if (mCurrentIssueInfo == null) {
            return;
        }
        AudioPositionRecordModel recordModel = new AudioPositionRecordModel();
        recordModel.issueId = (mCurrentIssueInfo.getIssueId());
        recordModel.resourceId = (mCurrentIssueInfo.getResourceId());
        recordModel.position = (currentPosition);

        AudioPositionRecordUtil.getInstance().delete(recordModel);
        AudioPositionRecordUtil.getInstance().insert(recordModel);
        if (insert) {
            AudioPositionRecordUtil.getInstance().deleteIndex(recordModel);
            AudioPositionRecordUtil.getInstance().insertIndex(recordModel);
        }
    }

    /**
     * Called from onChange. Both loads use mIssueInfo's cover URL, so the images come from the
     * parent issue rather than the new track.
     */
    private void refreshBackgrounds() {
        loadCoverImage();
        loadBlurBackground();
    }

    /**
     * Loads the cover as a blurred bitmap and sets it as the root layout background. A custom
     * target is needed because the result goes to a background, not into an ImageView. player_bg
     * is used while loading and on failure.
     */
    private void loadBlurBackground() {

        GlideHelper.getFragmentActivityRequestManager(this)
                .asBitmap()
                .load(ImageUrls.getCoverUrl(mIssueInfo))
                .placeholder(R.drawable.player_bg)
                .error(R.drawable.player_bg)
                .transition(BitmapTransitionOptions.withCrossFade())
                .transform(new jp.wasabeef.glide.transformations.BlurTransformation())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource,
                                  @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        BitmapDrawable bd = new BitmapDrawable(resource);
                        rootLayout.setBackground(bd);
                    }
                });
    }

    /**
     * The cover is cropped to a circle so it can sit on the disc image and spin in onPlayerStart.
     */
    private void loadCoverImage() {
        GlideHelper.getFragmentActivityRequestManager(this)
                .load(ImageUrls.getCoverUrl(mIssueInfo))
                .placeholder(R.drawable.audio_cover)
                .error(R.drawable.audio_cover)
                .circleCrop()
                .into(coverView);

    }

    /**
     * Loads the static disc artwork behind the cover; the same drawable serves as placeholder and
     * error image.
     */
    private void loadDiscBackground() {
        GlideHelper.getFragmentActivityRequestManager(this).load(R.drawable.play_page_disc2).placeholder(
                R.drawable.play_page_disc2).error(R.drawable.play_page_disc2).into(coverBgView);

    }

    /**
     * Hands audioList to the service and decides what to play. Download and position lookups run
     * on an IO thread, then on the main thread the playlist is copied and playback starts or is
     * adopted. It is called from onServiceConnected and from each list-loading path.
     */
    private void syncPlaylistToService() {
        final AudioService playService = AudioServiceHolder.getAudioService();
        // Either caller can arrive first. It does nothing until both the service is bound and the
        // list is non-empty, and the later caller completes the work.
        if (playService == null || audioList.size() <= 0) {
            return;
        }
        LogUtils.logError("tymy  playService!=null && mAudioIssueList.size()>0");
        // The dummy item exists only to run the doOnNext block on Schedulers.io() before the
        // main-thread subscriber.
        Observable.just("").subscribeOn(Schedulers.io()).doOnNext(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                // The lookup's callback clears readPositions and applies saved positions to
                // audioList entries.
                getPlayProcess();
                List<Progress> tasks = com.lzy.okgo.db.DownloadManager.getInstance().M();
                if (tasks.size() > 0) {
                    downloadTasks.clear();
                    for (int i = 0; i < tasks.size(); i++) {
                        // Keeps tasks whose tag contains "mp3" and whose extra2 matches this
                        // resource id. extra1 is parsed as IssueInfo JSON and the task is stored
                        // under that issue id, so a later task with the same issue id overwrites
                        // an earlier one.
                        if (tasks.get(i).tag.contains("mp3")) {
                            if (mIssueInfo.getResourceId().equalsIgnoreCase(
                                    String.valueOf(tasks.get(i).extra2))) {
                                IssueInfo item = JsonUtils.fromString(
                                        (String)tasks.get(i).extra1,
                                        IssueInfo.class);
                                if (item != null) {
                                    downloadTasks.put(item.getIssueId(),
                                            tasks.get(i));
                                }
                            }
                        }
                    }
                    // 标记已下载的期次
                    for (IssueInfo issueItem : audioList) {
                        // An entry counts as downloaded only when its task's tag equals
                        // AppSettings.buildMp3TagKey for that entry; status 5 additionally sets
                        // the finished flag. Entries are left unmarked when no tasks exist.
                        Progress progress = downloadTasks
                                .get(issueItem.getIssueId());
                        if (progress != null
                                && progress.tag.equalsIgnoreCase(AppSettings
                                .buildMp3TagKey(issueItem))) {
                            issueItem.setIsDownload(1);
                            if (progress.status == 5) {
                                issueItem.setDownloadFinish(true);
                            }
                        }
                    }
                }

                // 读取上次读的文件
                AudioPositionRecordUtil.getInstance().getAudioIndex(mIssueInfo,
                        new DBCallback<Integer>() {
                            @Override
                            public void onComplete(Integer result) {
                                for (IssueInfo issueModel : audioList) {
                                    if (issueModel
                                            .getIssueId()
                                            .equalsIgnoreCase(
                                                    result != null ? result.toString() : "0")) {
                                        if (!fromDownload) {
                                            mCurrentIssueInfo = issueModel;
                                        }
                                    }
                                }
                            }
                        });
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading(true);
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        showLoading(false);
                        // The service's playlist is replaced wholesale with the activity's list,
                        // so indexOfIssue below searches the same entries.
                        playService.playlist.clear();
                        playService.playlist.addAll(audioList);
                        // audioList was checked non-empty on entry, so falling back to the first
                        // entry cannot go out of range.
                        if (mCurrentIssueInfo == null) {
                            mCurrentIssueInfo = audioList.get(0);
                        }

                        LogUtils.logError("tymy  isPlay=" + playing);

                        if (playing) {
                            AudioService serviceTemp =
                                    AudioServiceHolder.getAudioService();
                            if (serviceTemp != null) {
                                // Copies the resumed position onto the service's own entry for
                                // this issue; if indexOfIssue finds nothing, getIssueAt yields
                                // null and the copy is skipped.
                                IssueInfo localIssue = serviceTemp
                                        .getIssueAt(AudioServiceHolder.getAudioService()
                                                .indexOfIssue(mCurrentIssueInfo));

                                if (localIssue != null) {
                                    localIssue.setPlayPosition(
                                            mCurrentIssueInfo.getPlayPosition());
                                }

                                IssueInfo serviceIssue = serviceTemp.getPlayingIssue();
                                // If the service is already playing an issue of this resource,
                                // playback is left running and the UI adopts it. For show = 180
                                // the seek bar max becomes 180000, and the method returns without
                                // calling playAt.
                                if (serviceTemp.isPlaying() &&
                                        serviceIssue != null
                                        && mIssueInfo.getResourceId().equals(serviceIssue.getResourceId())
                                ) {
                                    playButton.clearAnimation();
                                    playButton.setImageResource(R.drawable.player_pause);
                                    mCurrentIssueInfo = serviceIssue;
                                    seekBar.setMax(mCurrentIssueInfo.getShow() * 1000);
                                    totalTimeText.setText(StringUtils.formatDuration(mCurrentIssueInfo
                                            .getShow()));
                                    titleText.setText(mCurrentIssueInfo.getIssueName());

                                    return;
                                }
                            }

                            // Otherwise playback starts at the list index of mCurrentIssueInfo.
                            AudioServiceHolder.getAudioService()
                                    .playAt(AudioServiceHolder.getAudioService()
                                            .indexOfIssue(mCurrentIssueInfo));
                        }
                    }
                });
    }

    /**
     * The dialog is created once on first use and then only shown or dismissed.
     */
    public void showLoading(boolean isShow) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this, LoadingDialog.LoadingStyle.CIRCLE);
            loadingDialog.setMessage(getString(R.string.loading));
        }

        if (isShow) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }

    }


    /**
     * Maps buffered percent onto the seek bar scale: max 180000 and 50% gives 90000. Multiplying
     * before dividing keeps precision, and it stays within int while max is below about 21.4
     * million.
     */
    @Override
    public void onBufferingUpdate(int percent) {
        seekBar.setSecondaryProgress(seekBar.getMax() * percent / 100);
    }

    /**
     * Service callback on track change. It updates the current issue, the seek bar range and
     * title, and the popup's highlighted row. It also zeroes rotationTime so the new track's cover
     * starts at 0°.
     */
    @Override
    public void onChange(IssueInfo item) {

        refreshBackgrounds();
        mCurrentIssueInfo = item;

        seekBar.setMax(mCurrentIssueInfo.getShow() * 1000);
        totalTimeText.setText(StringUtils.formatDuration(mCurrentIssueInfo
                .getShow()));
        if (catalogPopup != null) {
            catalogPopup.setSelectedIssue(mCurrentIssueInfo);
        }

        rotationTime = 0;
        coverView.setRotation(0);
        titleText.setText(mCurrentIssueInfo.getIssueName());
    }

    /**
     * Progress arrives in milliseconds; formatDuration receives whole seconds, so 65400 becomes
     * 65.
     */
    @Override
    public void onPublish(int progress) {
        currentPosition = progress;
        seekBar.setProgress(progress);
        playTimeText.setText(StringUtils.formatDuration(progress / 1000));
    }

    /**
     * Animator play time captured on pause; onPlayerStart restores it so the cover resumes at the
     * same angle.
     */
    private long rotationTime = 0;

    /**
     * Saves the position without touching the index, switches the icon to play, and stores the
     * animator's elapsed time before cancelling it.
     */
    @Override
    public void onPlayerPause() {
        paused = true;
        savePlayPosition(false);
        playButton.clearAnimation();
        playButton.setImageResource(
                R.drawable.player_play);
        if (rotateAnimator != null) {
            rotationTime = rotateAnimator.getCurrentPlayTime();
            rotateAnimator.cancel();
        }
    }

    /**
     * Switches the icon to pause, seeks to the entry's saved position when no pause has happened
     * yet, and rebuilds the cover animator.
     */
    @Override
    public void onPlayerStart() {
        playButton.clearAnimation();
        playButton.setImageResource(
                R.drawable.player_pause);
        if (!paused) {
            AudioServiceHolder.getAudioService().seekTo(mCurrentIssueInfo.getPlayPosition());
            paused = false;
        }


        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        // A new animator is created on every start, after cancelling the previous one, turning the
        // cover 0° to 360° once every 20 s.
        rotateAnimator = ObjectAnimator.ofFloat(coverView, "rotation", 0f,
                360f);
        //动画周期为20秒
        rotateAnimator.setDuration(20 * 1000);
        //匀速旋转
        rotateAnimator.setInterpolator(new LinearInterpolator());
        //无限旋转重复
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // The animator starts only if the service reports playing. Setting the play time
        // afterwards jumps it forward: a saved 5000 ms puts the cover at 90°.
        if (AudioServiceHolder.getAudioService().isPlaying()) {
            rotateAnimator.start();
        }
        rotateAnimator.setCurrentPlayTime(rotationTime);
    }

    @Override
    public void onMusicListUpdate() {

    }

    /**
     * Catalog selections are translated into a service playlist index. This relies on the popup's
     * items being the same entries copied into the service playlist.
     */
    @Override
    public void onCatalogItem(IssueInfo item) {
        AudioServiceHolder.getAudioService().playAt(AudioServiceHolder.getAudioService().indexOfIssue(item));

        LogUtils.logError("tymy   onCatalogItem  catalogModel:  " + item.toString());
    }

    /**
     * 启动后台Service
     */
    private void startAudioService() {
        Intent intent = new Intent(this, AudioService.class);
        startService(intent);
    }

    /**
     * displayMode 1 replaces the per-person recent-read row, updates IssueSelection and reports it
     * to uc/infoAdd with type 2. A 4001 reply sets displayMode to 2, shows a login-expired toast
     * and opens LoginActivity, and errors are ignored. Other modes only replace the local row.
     */
    private void recordRecentRead() {
        if (AppSettings.displayMode == 1) {
            DBRecentRead.getInstance().deleteSinglePerson(mIssueInfo);
            DBRecentRead.getInstance().insertSinglePerson(
                    JsonUtils.toJson2(mIssueInfo), mIssueInfo);
            IssueSelection.setSelected(mIssueInfo);
            String userKey = PreferenceHelper.
                    getSecureString("userkey", "");
            RetrofitClient.getUcService().addPersonDataV2("uc/infoAdd", userKey + "",
                    AppSettings.getInstanceId(), 2,
                    IssueSelection.typeOneIds, IssueSelection.typeTwoIds,
                    IssueSelection.typeThreeIds, IssueSelection.typeFourIds,
                    IssueSelection.resourceIds)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiObserver<BaseResponse<Result>>() {
                        @Override
                        protected void handleData(BaseResponse<Result> result) {
                            if (result.code == 4001) {
                                AppSettings.displayMode = 2;
                                DzApplication.getSingleToast().show("登入过期，请重新登入");
                                gotoClass(LoginActivity.class);
                            }
                        }

                        @Override
                        protected void showError(String msg) {

                        }
                    });
        } else {
            DBRecentRead.getInstance().delete(mIssueInfo);
            DBRecentRead.getInstance().insert(JsonUtils.toJson2(mIssueInfo),
                    mIssueInfo);
        }
    }

    /**
     * Replaces the audio download row for the item, deleting before inserting so only the new row
     * remains; displayMode 1 uses the per-person table.
     */
    private void recordDownload(IssueInfo item) {
        if (AppSettings.displayMode == 1) {
            DBDownload.getInstance().deleteSinglePerson(item, "audio");
            DBDownload.getInstance().insertSinglePerson(
                    JsonUtils.toJson2(item), 0, item,
                    "audio");
        } else {
            DBDownload.getInstance().delete(item, "audio");
            DBDownload.getInstance().insert(JsonUtils.toJson2(item), 0, item,
                    "audio");
        }
    }

    /**
     * Sizes the cover and disc inside the gap between topArea and actionArea, centred
     * horizontally. The listener removes itself so it runs once, after measurement. Example:
     * topArea bottom 200, actionArea top 1000, width 1080 gives a cover of 400 at margins 340,
     * 400. The disc is 640 at margins 220, 280.
     */
    public void setViews() {
        coverView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        coverView.getViewTreeObserver().removeGlobalOnLayoutListener(
                                this);

                        int top = topArea.getBottom();
                        int height = Math.abs(actionArea.getTop() - top);
                        int size = Math.min(height, DensityUtils.getScreenWidth(
                                VoiceReadActivity.this));
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) coverView
                                .getLayoutParams();
                        params.width = size / 2;
                        params.height = size / 2;
                        params.setMargins((DensityUtils.getScreenWidth(
                                VoiceReadActivity.this) - (size / 2)) / 2,
                                top + (height - (size / 2)) / 2, 0, 0);
                        coverView.setLayoutParams(params);

                        size = Math.min(height, DensityUtils.getScreenWidth(
                                VoiceReadActivity.this)) * 4 / 5;
                        params = (FrameLayout.LayoutParams) coverBgView.getLayoutParams();
                        params.width = size;
                        params.height = size;
                        params.setMargins((DensityUtils.getScreenWidth(
                                VoiceReadActivity.this) - size) / 2,
                                top + (height - size) / 2, 0, 0);
                        coverBgView.setLayoutParams(params);

                        loadCoverImage();
                        loadDiscBackground();


                        // Gives the cover an oval outline matching its current size, so
                        // outline-based rendering such as elevation shadow follows the circle.
                        ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
                            @Override
                            public void getOutline(View view, Outline outline) {
                                outline.setOval(0, 0, view.getWidth(), view.getHeight());
                            }
                        };
                        coverView.setOutlineProvider(viewOutlineProvider);
                    }
                });

        // The blurred background does not depend on view sizes, so it loads immediately rather
        // than waiting for layout.
        loadBlurBackground();
    }

    private AudioListPopup catalogPopup;

    /**
     * An empty list means loading has not completed, so the service is rebound to repeat
     * onServiceConnected and the load. Otherwise the catalog popup opens.
     */
    void onCatalogClick() {

        if (audioList == null || (audioList != null && audioList.size() == 0)) {
            if (serviceConnection != null) {
                unbindService(serviceConnection);
            }
            bindAudioService();
        } else {
            showCatalogPopup(audioList);
        }
    }

    /**
     * displayMode 2 sends the user to login. Otherwise the subscription is toggled, with
     * displayMode 1 updating the per-person row, the type-key flag and the server, and other modes
     * updating only local storage. The flag and label flip at once, before any server reply, and
     * the change is logged.
     */
    void onSubscribeClick(View view) {
        if (AppSettings.displayMode == 2) {
            gotoClass(LoginActivity.class);
        } else {
            AppConstants.IS_REGISTER_FLAG = true;

            if (subscribed) {
                if (AppSettings.displayMode == 1) {
                    DBColletion.getInstance().deleteSinglePerson(mIssueInfo);

                    AppSettings.setCollectedByTypeKey(mIssueInfo, false);
                    IssueSelection.setSelected(mIssueInfo);
                    String userKey = PreferenceHelper.
                            getSecureString("userkey", "");
                    // Removal is reported to uc/infoRemove with type 1; a 4001 reply forces
                    // displayMode 2 and the login screen, and any other non-zero status is shown
                    // as a toast.
                    RetrofitClient.getUcService().removePersonDataV2("uc/infoRemove", userKey + "",
                            AppSettings.getInstanceId(), 1,
                            IssueSelection.typeOneIds, IssueSelection.typeTwoIds,
                            IssueSelection.typeThreeIds, IssueSelection.typeFourIds,
                            IssueSelection.resourceIds)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ApiObserver<BaseResponse<Result>>() {
                                @Override
                                protected void handleData(BaseResponse<Result> result) {
                                    if (result.code == 4001) {
                                        AppSettings.displayMode = 2;
                                        DzApplication.getSingleToast().show("登入过期，请重新登入");
                                        gotoClass(LoginActivity.class);
                                    } else if (result.status != 0) {
                                        DzApplication.getSingleToast().show(result.msg);
                                    }
                                }

                                @Override
                                protected void showError(String msg) {

                                }
                            });
                } else {
                    DBColletion.getInstance().delete(mIssueInfo);
                    AppSettings.setCollected(mIssueInfo, false);
                }
            } else {
                if (AppSettings.displayMode == 1) {
                    DBColletion.getInstance().deleteSinglePerson(mIssueInfo);
                    DBColletion.getInstance().insertSinglePerson(
                            JsonUtils.toJson2(mIssueInfo), mIssueInfo);

                    AppSettings.setCollectedByTypeKey(mIssueInfo, true);
                    IssueSelection.setSelected(mIssueInfo);
                    String userKey = PreferenceHelper.
                            getSecureString("userkey", "");
                    // Addition is reported to uc/infoAdd with type 1; a 4001 reply forces
                    // displayMode 2 and the login screen, and any other non-zero code is shown as
                    // a toast.
                    RetrofitClient.getUcService().addPersonDataV2("uc/infoAdd", userKey + "",
                            AppSettings.getInstanceId(), 1,
                            IssueSelection.typeOneIds, IssueSelection.typeTwoIds,
                            IssueSelection.typeThreeIds, IssueSelection.typeFourIds,
                            IssueSelection.resourceIds)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ApiObserver<BaseResponse<Result>>() {
                                @Override
                                protected void handleData(BaseResponse<Result> result) {
                                    if (result.code == 4001) {
                                        AppSettings.displayMode = 2;
                                        DzApplication.getSingleToast().show("登入过期，请重新登入");
                                        gotoClass(LoginActivity.class);
                                    } else if (result.code != 0) {
                                        DzApplication.getSingleToast().show(result.msg);
                                    }
                                }

                                @Override
                                protected void showError(String msg) {

                                }
                            });
                } else {
                    DBColletion.getInstance().delete(mIssueInfo);
                    DBColletion.getInstance().insert(JsonUtils.toJson2(mIssueInfo), mIssueInfo);
                    AppSettings.setCollected(mIssueInfo, true);
                }
            }

            subscribed = !subscribed;

            updateSubscribeText();

            if (mIssueInfo != null) {
                AliLogHelper.getInstance().logSubscribe(subscribed,
                        mIssueInfo.getResourceType(), mIssueInfo.getResourceId(),
                        mIssueInfo.getIssueId());
            }
        }
    }

    /**
     * Posts the label change through the handler with zero delay, so it runs after the current
     * message rather than inline.
     */
    private void updateSubscribeText() {
        uiHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (subscribed) {
                            subscribeText.setText("已订阅");
                        } else {
                            subscribeText.setText("订阅");
                        }
                    }
                }, 0
        );
    }

    /**
     * The timer popup is created once and reused; onTimer updates its settings list.
     */
    public void showTimePopupWindow() {
        if (timerPopup == null) {
            timerPopup = new AudioClockPopup(this);
        }
        timerPopup.showAtBottom(findViewById(R.id.audio_root_view));
    }

    /**
     * The popup is built with the first list it sees. Later calls push the current list, listener
     * and selected issue again before showing it.
     */
    private void showCatalogPopup(List<IssueInfo> issueList) {
        if (catalogPopup == null) {
            catalogPopup = new AudioListPopup(this, issueList);
        }
        catalogPopup.setOnCatalogItemListener(this);
        catalogPopup.setIssues(issueList);
        catalogPopup.setSelectedIssue(mCurrentIssueInfo);
        catalogPopup.showAtBottom(findViewById(R.id.audio_root_view));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyStatusBarStyle();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected TransitionType getTransitionType() {
        return TransitionType.LEFT;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_voiceread;
    }

    @Override
    protected boolean isLightStatusBar() {
        return true;
    }

    /**
     * Play immediately without a select position, so handleIntentExtras reads the default -1.
     */
    public static Bundle buildBundle(IssueInfo item) {
        LogUtils.logError("tymy   buildBundle(IssueInfo issueInfo)");
        return buildBundle(item, false, true);
    }

    /**
     * Packs every launch option, including the list index the delayed runnable in initView will
     * start.
     */
    public static Bundle buildBundle(IssueInfo item, boolean onlyShowDownloadList, boolean isplay, int selectPosition) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_ISSUE_INFO, item);
        bundle.putBoolean(KEY_FROM_DOWNLOAD, onlyShowDownloadList);
        bundle.putBoolean(KEY_IS_PLAY, isplay);
        bundle.putInt(KEY_SELECT_POSITION, selectPosition);
        return bundle;
    }

    /**
     * Omits the select position, so the receiver defaults it to -1.
     */
    public static Bundle buildBundle(IssueInfo item, boolean onlyShowDownloadList, boolean isplay) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_ISSUE_INFO, item);
        bundle.putBoolean(KEY_FROM_DOWNLOAD, onlyShowDownloadList);
        bundle.putBoolean(KEY_IS_PLAY, isplay);
        return bundle;
    }

    /**
     * Issue passed in the extras. Its resource id and type drive list loading, cover images,
     * subscription, the recent-read record and the lock-screen service.
     */
    public IssueInfo mIssueInfo;

    /**
     * Runs after handleIntentExtras has filled mIssueInfo, which the title and everything after it
     * use.
     */
    @Override
    protected void initView() {
        rootLayout = (FrameLayout) findViewById(R.id.audio_root_view);
        coverView = (ImageView) findViewById(R.id.iv_player_cover);
        coverBgView = (ImageView) findViewById(R.id.iv_player_cover_bg);
        topArea = (LinearLayout) findViewById(R.id.ll_top_area);
        actionArea = (LinearLayout) findViewById(R.id.ll_player_action);
        playTimeText = (TextView) findViewById(R.id.tv_audio_play_time);
        totalTimeText = (TextView) findViewById(R.id.tv_audio_play_totaltime);
        seekBar = (SeekBar) findViewById(R.id.sb_audio);
        playButton = (ImageView) findViewById(R.id.iv_audio_playicon);
        prevButton = (ImageView) findViewById(R.id.iv_audio_preicon);
        nextButton = (ImageView) findViewById(R.id.iv_audio_nexticon);
        subscribeLayout = (LinearLayout) findViewById(R.id.subscribeLy);
        subscribeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubscribeClick(v);
            }
        });
        subscribeText = (TextView) findViewById(R.id.tv_player_subscribe);
        clockLayout = (LinearLayout) findViewById(R.id.clockLy);
        clockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePopupWindow();
            }
        });
        clockText = (TextView) findViewById(R.id.tv_player_clock);
        speedLayout = (LinearLayout) findViewById(R.id.speedLy);
        speedText = (TextView) findViewById(R.id.tv_player_voice_speed);
        catalogLayout = (LinearLayout) findViewById(R.id.catalogLy);
        catalogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCatalogClick();
            }
        });
        catalogText = (TextView) findViewById(R.id.tv_player_catalog);
        findViewById(R.id.tv_oper_pre_15).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioServiceHolder.getAudioService()
                        .seekTo((int) (AudioServiceHolder.getAudioService().getPosition() - 15 * 1000));
            }
        });
        findViewById(R.id.tv_oper_next_15).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioServiceHolder.getAudioService()
                        .seekTo((int) (AudioServiceHolder.getAudioService().getPosition() + 15 * 1000));
            }
        });
        titleText = (TextView) findViewById(R.id.toolbarTitleTv);

        returnButton = (ImageView) findViewById(R.id.returnIv);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText.setVisibility(View.VISIBLE);

        titleText.setText(mIssueInfo.getIssueName());
        // Creates the audio folder under the app storage directory when it is missing.
        File audioFolder = new File(AppEnvironment.getStorageDir()
                + "/.bookandz/audio");
        if (!audioFolder.exists()) {
            audioFolder.mkdirs();
        }
        if (mIssueInfo != null) {
            // LockService receives the issue and lock type 1 before the audio service is started.
            Intent intent = new Intent(this, LockService.class);
            intent.putExtra("lock_issue", mIssueInfo);
            intent.putExtra("lock_type", 1);
            startService(intent);
            // Starting the service before binding keeps it alive after onDestroy unbinds, so
            // playback can continue off this screen.
            startAudioService();

            // 绑定服务
            bindAudioService();
            audioCacheKey = ImageUrls.getCoverUrl(mIssueInfo);
            initCoverLayout();
            setPlayerListeners();
            recordRecentRead();

            // After 500 ms, plays the requested index if the list has loaded by then. If loading
            // takes longer, the request is dropped. selectPosition must be within audioList's
            // size.
            coverHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (selectPosition >= 0 && audioList.size() > 0) {
                        mCurrentIssueInfo = audioList.get(selectPosition);
                        AudioService serviceTemp =
                                AudioServiceHolder.getAudioService();
                        if (serviceTemp != null) {
                            if (mCurrentIssueInfo != null)
                                mCurrentIssueInfo.setPlayPosition(
                                        mCurrentIssueInfo.getPlayPosition());

                            AudioServiceHolder.getAudioService()
                                    .playAt(AudioServiceHolder.getAudioService().indexOfIssue(mCurrentIssueInfo));
                        }


                    }
                }
            }, 500);
        }
        loadFloatBallCover();
    }

    /**
     * Draws the cover into the floating window registered as "FloatBall". It relies on that window
     * existing and on the loaded drawable being a BitmapDrawable, whose bitmap is copied before
     * being handed to MyCycleView.
     */
    private void loadFloatBallCover() {
        GlideHelper
                .getFragmentActivityRequestManager(this)
                .load(ImageUrls.getCoverUrl(mIssueInfo))
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable
                            com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {

                        View floatView = com.yhao.floatwindow.FloatWindow.get("FloatBall").getView();
                        ((MyCycleView) floatView.findViewById(R.id.myCycleView)).setBitMap(
                                Bitmap.createBitmap(((BitmapDrawable) resource).getBitmap()));
                    }
                });
    }

    @Override
    protected View getTargetView() {
        return null;
    }

    /**
     * A missing issue returns early and leaves every field at its default. mCurrentIssueInfo is
     * preset only when the issue names a file, so syncPlaylistToService does not override a
     * downloaded issue.
     */
    @Override
    protected void handleIntentExtras(Bundle extras) {
        LogUtils.logError("tymy   onBundleExtrasCallback");
        mIssueInfo = extras.getParcelable(KEY_ISSUE_INFO);
        if (mIssueInfo == null) {
            return;
        }
        if (!TextUtils.isEmpty(mIssueInfo.getFile())) {
            mCurrentIssueInfo = mIssueInfo;
        }

        fromDownload = extras.getBoolean(KEY_FROM_DOWNLOAD);
        playing = extras.getBoolean(KEY_IS_PLAY);
        selectPosition = extras.getInt(KEY_SELECT_POSITION, -1);

    }

    @Override
    public void onBackPressed() {
        // Result code 2 tells the caller the player was left with the back key.
        setResult(2);
        super.onBackPressed();
    }

    /**
     * Every exit path, including service loss and the login event, passes through here. While
     * audio is playing and the "firstListen" preference is unset or true, ListenGuideActivity is
     * opened first.
     */
    @Override
    public void finish() {
        if (AudioServiceHolder.getAudioService() != null
                && AudioServiceHolder.getAudioService().isPlaying()
                && PreferenceHelper.getSecureBoolean("firstListen", true)) {
            startActivity(new Intent(this, ListenGuideActivity.class));
        }
        super.finish();
    }

    /**
     * Asks the record store for this resource's saved positions. The callback replaces
     * readPositions, expects a non-null list, and applies the positions to audioList.
     */
    public void getPlayProcess() {
        AudioPositionRecordUtil.getInstance().getAudioReadPosition(mIssueInfo,
                new DBCallback<List<IssueInfo>>() {
                    @Override
                    public void onComplete(List<IssueInfo> result) {
                        readPositions.clear();
                        readPositions.addAll(result);
                        applyReadPositions();
                    }
                });
    }


    /**
     * Detaches the listener and stops the animator before unbinding, so the still-running service
     * no longer calls into this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        final AudioService playService =
                AudioServiceHolder.getAudioService();
        if (playService != null) {
            playService.removeListener(this);
        }
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }

        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }

        super.onDestroy();
    }

    /**
     * Sticky delivery means an event posted before this activity registered still reaches it, and
     * it closes the player.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(LoginRedirectEvent event) {
        finish();
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the subscription each time the screen returns to the foreground.
        refreshSubscribeState();
    }

    @Override
    protected void onPause() {
        // Saves the position and index before the activity leaves the foreground, so the next
        // launch can resume this issue.
        savePlayPosition(true);
        super.onPause();
        LogUtils.logInfo("PositionRecord: onPause");
    }

    /**
     * Keeps the timer popup's checked row in step with the countdown. Zero checks the setting of
     * type 0, -1 checks the setting of type 6, and any other value leaves the list unchanged.
     */
    @Override
    public void onTimer(long countDown) {
        if (countDown == 0) {
            if (timerPopup != null) {
                List<SettingModel> models = timerPopup.getSettings();
                for (SettingModel model : models) {
                    model.setCheck(false);
                    if (model.getType() == 0) {
                        model.setCheck(true);
                    }
                }
                timerPopup.refreshAdapter();
            }

        } else if (countDown == -1 && timerPopup != null) {
            List<SettingModel> models = timerPopup.getSettings();
            for (SettingModel model : models) {
                model.setCheck(false);
                if (model.getType() == 6) {
                    model.setCheck(true);
                }
            }
            timerPopup.refreshAdapter();
        }
    }
}
