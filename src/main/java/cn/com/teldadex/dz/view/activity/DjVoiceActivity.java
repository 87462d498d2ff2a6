/*
 * Shows a paged, pull-to-refresh list of voice programs from a remote API and drives their
 * playback through a bound VoiceService. initView starts the lock service and the voice service,
 * then binds to the voice service. Once it connects, the service is stored in VoiceServiceHolder,
 * the activity registers as its listener, and the first page is fetched. Each page is merged into
 * the shared voices list, which backs the adapter and is mirrored into the service's playlist, so
 * adapter positions and playlist indices match. Player callbacks and sticky download-progress
 * events refresh the rows, and onDestroy stops playback only when nothing is playing.
 */
package cn.com.teldadex.dz.view.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.BookanVoiceModel;
import cn.com.teldadex.dz.model.SettingModel;
import cn.com.teldadex.dz.presenter.api.ApiObserver;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;
import cn.com.teldadex.dz.presenter.business.BookanDownloadManager;
import cn.com.teldadex.dz.presenter.service.LockService;
import cn.com.teldadex.dz.presenter.service.voice.VoiceListener;
import cn.com.teldadex.dz.presenter.service.voice.VoiceService;
import cn.com.teldadex.dz.presenter.service.voice.VoiceServiceHolder;
import cn.com.teldadex.app.utils.DateUtils;
import cn.com.teldadex.app.utils.DensityUtils;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.app.utils.PreferenceHelper;
import cn.com.teldadex.app.utils.StringUtils;
import cn.com.teldadex.dz.view.widget.BookanVoiceOperPopup;
import cn.com.teldadex.dz.view.widget.VoiceClockPopup;

import com.badoo.mobile.util.WeakHandler;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DjVoiceActivity extends BaseActivity implements VoiceListener {
    TextView downloadListTv;
    TextView clockTv;
    TextView shareTv;


    /**
     * Bundle key for the tag filter that fetchVoiceList sends with every request.
     */
    public static final String TAG_ID = "tag_id";
    /**
     * Bundle key for the id of the voice to select on the first page; see showVoices.
     */
    public static final String VOICE_ID = "voice_id";
    LinearLayout errorContainer;
    RelativeLayout takeView;
    FrameLayout headBg;
    SwipeRefreshLayout refreshLayout;
    ImageView backButton;
    RecyclerView voiceRecyclerView;
    private VoiceListAdapter adapter;
    /**
     * -1 means no specific voice was requested. Any other value is matched against item ids in
     * showVoices, and it forces playback to switch even when audio is already playing.
     */
    private int voiceId = -1;
    private ServiceConnection serviceConnection;
    /**
     * Set from the size of the last response, and read by the load-more listener to decide between
     * fetching and ending.
     */
    private boolean hasMore = true;
    /**
     * One-based page number. It is incremented before a load-more request and decremented again if
     * that request fails.
     */
    private int page = 1;
    /**
     * Last state reported by the scroll listener. onPublish skips per-row refreshes unless this is
     * idle.
     */
    private int scrollState = 0;
    /**
     * The same list instance is handed to the adapter's constructor. Clearing or appending here
     * changes what the adapter shows, and the list is never reassigned.
     */
    private List<BookanVoiceModel> voices = new ArrayList<>();
    private WeakHandler handler = new WeakHandler(Looper.getMainLooper());
    private BookanVoiceOperPopup operationDialog;
    private VoiceClockPopup timerDialog;
    /**
     * The voice chosen in showVoices, whose playlist index becomes the first-page play position.
     */
    private BookanVoiceModel currentVoice;
    private int tagId;

    @Override
    protected int getLayoutResId() {
        applyStatusBarStyle();
        return R.layout.activity_djvoice;
    }

    @Override
    protected boolean isLightStatusBar() {
        return true;
    }

    @Override
    protected View getTargetView() {
        return findViewById(R.id.base_shelf_takeview);
    }

    @Override
    protected TransitionType getTransitionType() {
        return TransitionType.LEFT;
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }


    /**
     * The connection is kept in a field so onDestroy can unbind it. BIND_AUTO_CREATE creates the
     * service if startVoiceService has not already done so.
     */
    private void bindVoiceService() {

        Intent intent = new Intent();

        intent.setClass(this, VoiceService.class);

        bindService(intent, serviceConnection = new VoiceServiceConnection(), BIND_AUTO_CREATE);

    }

    private void reload() {
        fetchVoiceList();
    }

    /**
     * Views and the adapter must exist before bindListeners attaches to them. The voice service is
     * started before it is bound, so it keeps running after onDestroy unbinds. No data is fetched
     * here: the fetch waits for onServiceConnected, because showVoices and the adapter read
     * VoiceServiceHolder.getService().
     */
    @Override
    protected void initView() {
        initViews();

        bindListeners();

        Intent lockIntent = new Intent(DjVoiceActivity.this, LockService.class);
        lockIntent.putExtra("lock_type", 2);
        startService(lockIntent);
        startVoiceService();
        bindVoiceService();
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting page makes showVoices replace the list rather than append to it.
                // Resetting voiceId means a refresh during playback will not jump to another
                // voice.
                page = 1;
                voiceId = -1;
                adapter.setNewData(voices);
                fetchVoiceList();
            }
        });


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Example: if the last response held 60 items, page goes from 1 to 2 and is fetched. If it
        // held fewer, the user gets a toast and the adapter stops requesting.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (hasMore) {
                    page++;
                    fetchVoiceList();
                } else {
                    DzApplication.getSingleToast().show(getString(R.string.no_more));
                    adapter.loadMoreEnd();
                }

            }
        }, voiceRecyclerView);
    }




    private void initViews() {
        errorContainer = (LinearLayout) findViewById(R.id.base_shelf_error_container);
        takeView = (RelativeLayout) findViewById(R.id.base_shelf_takeview);
        headBg = (FrameLayout) findViewById(R.id.fl_head_bg);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_bookan_voice);
        backButton = (ImageView) findViewById(R.id.backIv);
        voiceRecyclerView = (RecyclerView) findViewById(R.id.rv_bookan_voice_list);
        clockTv = (TextView) findViewById(R.id.tv_bookan_voice_clock);
        clockTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimerDialog();
            }
        });

        // The header background is loaded as a bitmap and wrapped in a drawable, because a
        // FrameLayout background needs a Drawable rather than an image view target.
        Glide.with(this)
                .asBitmap()
                .load(R.drawable.bg_party)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(resource);
                        headBg.setBackgroundDrawable(bitmapDrawable);
                    }
                });

        voiceRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VoiceListAdapter();
        voiceRecyclerView.setAdapter(adapter);

        refreshLayout.setColorSchemeResources(
                R.color.theme_colorPrimary,
                R.color.material_red_500,
                R.color.mg_bg_green,
                R.color.material_indigo_blue
        );

        // Push the back button below the status bar once it has been laid out
        backButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // The cast assumes the back button's parent is a FrameLayout.
                ViewGroup.MarginLayoutParams params = (FrameLayout.LayoutParams) backButton.getLayoutParams();
                // Left margin is 15dp. Top margin is the status bar height plus 15dp, so with a
                // 24px status bar and 15dp equal to 45px the top margin is 69px.
                params.setMargins(DensityUtils.dpToPx(DjVoiceActivity.this, 15.0F), DensityUtils.getStatusBarHeight(DjVoiceActivity.this) + DensityUtils.dpToPx(DjVoiceActivity.this, 15.0F), 0, 0);

                backButton.setLayoutParams(params);

                // The listener removes itself so the margins are applied once. Setting layout
                // params triggers another layout pass, which would otherwise call this again.
                backButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        voiceRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
            }
        });
    }

    /**
     * Requests one page of 60 items for the current page and tagId on an IO thread. Both callbacks
     * run on the main thread, so they can touch views directly.
     */
    private void fetchVoiceList() {
        showLoading(true);
        RetrofitClient.getAltApiService()
                .getBookanVoiceList("voice/voiceList", AppSettings.getInstanceId(), page, 60, tagId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<BaseResponse<List<BookanVoiceModel>>>() {

                    @Override
                    protected void showError(String error) {
                        // On page 1 the null list clears the data and shows the empty state. On a
                        // later page the loaded rows stay, and page is stepped back so the next
                        // load-more retries the same page.
                        showLoading(false);
                        showVoices(null);
                        if (page > 1) {
                            page--;
                            adapter.loadMoreFail();
                        }
                    }

                    @Override
                    protected void handleData(BaseResponse<List<BookanVoiceModel>> data) {
                        showLoading(false);
                        // A null response, missing data or an empty list all take the else branch:
                        // hasMore becomes false and, on later pages, the footer is ended.
                        if (data != null && data.data != null && data.data.size() > 0) {
                            // A full page means there may be more to load
                            if (data.data.size() == 60) {
                                hasMore = true;
                            } else {
                                hasMore = false;

                            }
                            // On page 1 the footer was never shown, so only later pages need
                            // loadMoreComplete.
                            if (page != 1) {
                                adapter.loadMoreComplete();
                            }
                            showVoices(data.data);
                        } else {
                            showVoices(null);
                            hasMore = false;
                            if (page != 1) {
                                adapter.loadMoreEnd();
                            }
                        }
                    }
                });
    }

    /**
     * Page 1 replaces the shared list and later pages append to it. A null argument adds nothing
     * but still runs the rest, so on page 1 it leads to the empty state.
     */
    private void showVoices(List<BookanVoiceModel> voices) {
        if (page == 1) {
            this.voices.clear();
        }
        if (voices != null) {
            this.voices.addAll(voices);
        }

        if (this.voices != null && this.voices.size() > 0) {
            // Picks the first loaded item whose id equals voiceId. If currentVoice is still null
            // after that, it falls back to the first item.
            for (BookanVoiceModel item : this.voices) {
                if (voiceId == item.getId()) {
                    currentVoice = item;
                    break;
                }
            }
            if (currentVoice == null) {
                currentVoice = this.voices.get(0);
            }
            voiceRecyclerView.setVisibility(View.VISIBLE);
            errorContainer.setVisibility(View.GONE);
            if (adapter != null && (voiceRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE || !voiceRecyclerView.isComputingLayout())) {
                adapter.notifyDataSetChanged();

                // The service playlist is rebuilt after every page, so its indices keep matching
                // adapter positions.
                syncPlayerList(this.voices);

                // Later pages only extend the playlist and never touch playback.
                if (page > 1) return;
                int playAt = 0;
                if (currentVoice != null) {
                    // Translates the chosen voice into its playlist index. Example: with voiceId
                    // 42 at position 3, playAt becomes 3.
                    playAt = VoiceServiceHolder.getService().indexOfModel(currentVoice);
                }
                // Only interrupt current playback when a specific voice was requested
                if (!VoiceServiceHolder.getService().isPlaying()) {
                    // When nothing is playing, playback starts at the chosen index. With no
                    // requested voice this is the first item, index 0.
                    VoiceServiceHolder.getService().playAt(playAt);
                    LogUtils.logError("tymy  !!isPlaying");
                } else {
                    if (voiceId != -1) {
                        LogUtils.logError("tymy  gggg voiceId= " + voiceId);
                        VoiceServiceHolder.getService().playAt(playAt);
                    }
                }
            }


        } else {

            // No items were loaded, so the list is hidden and the error container shows an
            // empty-state message.
            errorContainer.setVisibility(View.VISIBLE);
            voiceRecyclerView.setVisibility(View.GONE);
            setLoadingState(true, "没有党建有声节目", null);
        }
    }

    /**
     * Copies every loaded voice into the service's playlist in the same order, replacing its
     * previous contents. It does nothing before the service has connected.
     */
    private void syncPlayerList(List<BookanVoiceModel> voices) {
        if (VoiceServiceHolder.getService() != null) {
            VoiceServiceHolder.getService().playlist.clear();
            VoiceServiceHolder.getService().playlist.addAll(voices);
        }
    }

    /**
     * The timer popup is created once and reused. The close button is rebound on every call, and
     * the popup is shown only if it is not already visible.
     */
    private void showTimerDialog() {
        if (timerDialog == null)
            timerDialog = new VoiceClockPopup(this);

        timerDialog.bindCloseButton();
        if (!timerDialog.isShowing()) {
            timerDialog.showAtBottom(findViewById(R.id.bookan_voice_rootview));
        }
    }


    /**
     * The popup is built with the first model it receives. Later calls pass the tapped model
     * through updateModel instead of creating a new popup.
     */
    private void showOperationDialog(BookanVoiceModel model) {
        if (operationDialog == null)
            operationDialog = new BookanVoiceOperPopup(this, model);
        operationDialog.updateModel(model);
        if (!operationDialog.isShowing()) {
            operationDialog.showAtBottom(findViewById(R.id.bookan_voice_rootview));
        }
    }

    @Override
    public void finish() {
        // When audio is still playing and the firstListen preference is true (its default), a
        // guide screen opens before this activity closes. finish is also reached from
        // onServiceDisconnected.
        if (VoiceServiceHolder.getService() != null && VoiceServiceHolder.getService().isPlaying() && PreferenceHelper.getSecureBoolean("firstListen", true)) {

            startActivity(new Intent(this, ListenGuideActivity.class));
        }
        super.finish();
    }

    private void startVoiceService() {

        Intent lockIntent = new Intent(this, VoiceService.class);
        startService(lockIntent);
    }

    private void showLoading(boolean show) {
        refreshLayout.setRefreshing(show);
    }

    @Override
    protected void handleIntentExtras(Bundle intentExtras) {

        // A default of -1 is passed, so a missing extra keeps the -1 meaning of no requested
        // voice.
        voiceId = intentExtras.getInt(VOICE_ID, -1);
        // With no extra, Bundle.getInt returns 0, and 0 is sent as the tag filter.
        tagId = intentExtras.getInt(TAG_ID);
        LogUtils.logError("tymy  1voiceId=" + voiceId + ",tagId" + tagId);
    }

    @Override
    public void onPlayerStart() {

    }

    @Override
    public void onBufferingUpdate(int percentage) {

    }
    /**
     * A full refresh lets the highlighted row and the play icons move to the new voice.
     */
    @Override
    public void onChange(BookanVoiceModel model) {

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onPublish(int progress) {
        // Only the current row is rebound, and only while the list is idle, so frequent progress
        // ticks do not rebind rows during a scroll. The service's current index can be used as an
        // adapter position because the playlist mirrors the list.
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            if (adapter != null)
                adapter.notifyItemChanged(VoiceServiceHolder.getService().getCurrentIndex());
        }
    }
    @Override
    public void onCompletion() {
        // Continues with the next playlist entry whenever a voice finishes.
        VoiceServiceHolder.getService().playNext();
    }

    @Override
    public void onPlayerPause() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Four specific remain values each check exactly one setting and uncheck the rest: 0 selects
     * type 0, -1 selects type 6, -2 selects type 1 and -3 selects type 2. Any other value, such as
     * a positive countdown, changes nothing, and nothing happens if the timer popup was never
     * opened.
     */
    @Override
    public void onTimer(long remain) {
        if (remain == 0) {
            if (timerDialog != null) {
                for (SettingModel item : timerDialog.getSettings()) {
                    item.setCheck(false);
                    if (item.getType() == 0) {
                        item.setCheck(true);
                    }
                }
                timerDialog.refreshAdapter();
            }
        } else if (remain == -1) {
            if (timerDialog != null) {
                for (SettingModel item : timerDialog.getSettings()) {
                    item.setCheck(false);
                    if (item.getType() == 6) {
                        item.setCheck(true);
                    }
                }
                timerDialog.refreshAdapter();
            }

        } else if (remain == -2) {
            if (timerDialog != null) {
                for (SettingModel item : timerDialog.getSettings()) {
                    item.setCheck(false);
                    if (item.getType() == 1) {
                        item.setCheck(true);
                    }
                }
                timerDialog.refreshAdapter();
            }
        } else if (remain == -3) {
            if (timerDialog != null) {
                for (SettingModel item : timerDialog.getSettings()) {
                    item.setCheck(false);
                    if (item.getType() == 2) {
                        item.setCheck(true);
                    }
                }
                timerDialog.refreshAdapter();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard avoids a double registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * The event is sticky, so the last posted progress is delivered as soon as this activity
     * registers. The loop refreshes the first playlist row whose tag key matches the download tag
     * case-insensitively, relying on playlist index equaling adapter position.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(BookanDownloadManager.VoiceProgressEvent event) {
        for (int i = 0; i < VoiceServiceHolder.getService().playlist.size(); i++) {
            if (AppSettings.buildVoiceTagKey(VoiceServiceHolder.getService().playlist.get(i)).equalsIgnoreCase(event.progress.tag)) {
                if (adapter != null) {
                    adapter.notifyItemChanged(i);
                    return;
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        LogUtils.logError("tymy DjVoiceActivity onDestroy");
        // Only when nothing is playing are the lock service and playback stopped. The connection
        // is always unbound and this screen stops listening. While audio plays, the started service
        // outlives this screen.
        if (VoiceServiceHolder.getService() != null && !VoiceServiceHolder.getService().isPlaying()) {
            Intent intent = new Intent(this, LockService.class);
            stopService(intent);
            VoiceServiceHolder.getService().stopAll();
        }
        if (VoiceServiceHolder.getService() != null) {
            // Removes this activity as a listener so the longer-lived service stops calling back
            // into a destroyed screen.
            VoiceServiceHolder.getService().removeListener(this);
        }
        if (serviceConnection != null)
            unbindService(serviceConnection);
        super.onDestroy();
        // Unregistration comes last, so sticky events can still reach this activity until
        // destruction has run.
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onMusicListUpdate() {

    }

    /**
     * Backed by the activity's shared voices list. Rows read playback state from
     * VoiceServiceHolder, so they must not be bound before the service connects.
     */
    private class VoiceListAdapter extends BaseQuickAdapter<BookanVoiceModel, BaseViewHolder> {

        public VoiceListAdapter() {
            super(R.layout.item_bookan_voice_list, voices);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final BookanVoiceModel model) {
            TextView title = helper.getView(R.id.tv_bookan_voice_title);
            TextView time = helper.getView(R.id.tv_bookan_voice_time);
            TextView length = helper.getView(R.id.tv_bookan_voice_lenght);
            TextView from = helper.getView(R.id.tv_bookan_voice_from);

            // Names are rendered as HTML, so markup in a title shows as formatting rather than raw
            // tags.
            title.setText(Html.fromHtml(model.getName()));

            // getOnline is in seconds. The 1000L forces long arithmetic, so 1000 becomes 1,000,000
            // ms without int overflow.
            time.setText(DateUtils.formatTimestamp(model.getOnline() * 1000L));
            length.setText("时长" + StringUtils.formatDuration(model.getDuration()));
            from.setText("[" + model.getIssueInfo().getResourceName() + "]");

            ImageView playBtn = helper.getView(R.id.iv_bookan_voice_play_btn);

            // The row at the service's current index gets a selected title. Its icon is the pause
            // image while playing and the pressed play image while paused, and every other row
            // gets the plain play icon.
            if (VoiceServiceHolder.getService().getCurrentIndex() == helper.getLayoutPosition()) {
                title.setSelected(true);

                if (VoiceServiceHolder.getService().isPlaying()) {
                    playBtn.setImageResource(R.drawable.bookan_voice_pause_p);
                } else {
                    playBtn.setImageResource(R.drawable.bookan_voice_play_p);
                }
            } else {
                title.setSelected(false);
                playBtn.setImageResource(R.drawable.bookan_voice_play);
            }

            TextView downloadTip = helper.getView(R.id.tv_bookan_voice_download_tip);
            // Download state is looked up by the same tag key used for download events. A null
            // result means no download record exists, so the tip is hidden.
            Progress progress = DownloadManager.getInstance().get(AppSettings.buildVoiceTagKey(model));

            if (progress == null) {
                downloadTip.setVisibility(View.GONE);
            } else {
                downloadTip.setVisibility(View.VISIBLE);
                // status 5: download finished
                if (progress.status == 5) {
                    Drawable drawableLeft = getResources().getDrawable(R.drawable.voice_downloaded);
                    // setCompoundDrawables draws only drawables that have bounds, so the intrinsic
                    // minimum size is set first.
                    drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
                    downloadTip.setCompoundDrawables(drawableLeft, null, null, null);
                    downloadTip.setText("");
                } else {
                    // fraction runs from 0 to 1 and is truncated, so 0.437 shows as 43%.
                    downloadTip.setText((int) (progress.fraction * 100) + "%");
                    downloadTip.setCompoundDrawables(null, null, null, null);
                }
            }

            ImageView showVoiceText = helper.getView(R.id.iv_bookan_voice_go_text);

            showVoiceText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("bookan_voice_model", model);
                    gotoClass(BookVoiceTextActivity.class, bundle);
                }
            });

            final ImageView showOperation = helper.getView(R.id.iv_bookan_voice_oper);

            showOperation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showOperationDialog(model);

                }
            });


            final ProgressBar voiceItemProgress = helper.getView(R.id.pb_bookan_voice);

            // The maximum is the duration in milliseconds, for example 180 seconds becomes 180000.
            // Only the row holding the service's current model shows the service position, and all
            // other rows reset to 0.
            voiceItemProgress.setMax(model.getDuration() * 1000);

            if (model.equals(VoiceServiceHolder.getService().getCurrentModel())) {
                voiceItemProgress.setProgress(VoiceServiceHolder.getService().getPosition());
            } else {
                voiceItemProgress.setProgress(0);
            }

            helper.getView(R.id.ll_bookan_voice_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the current voice toggles play and pause. Tapping any other row
                    // starts the playlist entry at that row's position.
                    if (model.equals(VoiceServiceHolder.getService().getCurrentModel())) {
                        VoiceServiceHolder.getService().togglePlayPause();
                    } else {
                        VoiceServiceHolder.getService().playAt(helper.getLayoutPosition());
                    }
                }
            });

        }
    }

    private class VoiceServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The binder cast works because the service's onBind returns a VoiceBinder.
            VoiceService voiceService = ((VoiceService.VoiceBinder) service).getService();
            voiceService.addListener(DjVoiceActivity.this);
            // The service is published in the holder before reload, because showVoices and the
            // adapter read it from there.
            VoiceServiceHolder.setService(voiceService);
            reload();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Losing the service leaves the list unable to play or render its state, so the screen
            // closes.
            finish();
        }
    }
}
