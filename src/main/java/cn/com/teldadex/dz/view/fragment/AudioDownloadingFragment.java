/*
 * Shows the audio issues still downloading for the issue open in the hosting
 * AudioDownloadActivity, and lets the user pause, resume or delete them one at a time or all
 * together. The row list downloadItems is filled from the fragment arguments in initViews. It is
 * then rebuilt from the OkGo download records whenever a sticky DownloadItemEvent names an item it
 * lacks. Progress events arrive on a background thread, are stored by tag in progressMap, and are
 * passed by tag to a main-looper handler, which updates the matching row and drops it once
 * finished. The batch buttons run the manager calls on an io thread, with a loading dialog shown
 * and hidden on the main thread around them, and updateContentVisibility switches between the
 * empty view and the list after changes.
 */
package cn.com.teldadex.dz.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.DownloadItemModel;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.presenter.business.BookanDownloadManager;
import cn.com.teldadex.app.utils.FileSizeFormatter;
import cn.com.teldadex.app.utils.JsonUtils;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.dz.view.activity.AudioDownloadActivity;
import cn.com.teldadex.dz.view.base.BaseLoadingFragment;
import cn.com.teldadex.dz.view.widget.LoadingDialog;

import com.badoo.mobile.util.WeakHandler;
import com.lzy.okgo.model.Progress;

import io.reactivex.functions.Consumer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述：正在下载
 */

public class AudioDownloadingFragment extends BaseLoadingFragment {

    /**
     * Bound in initViews and null until then, which updateContentVisibility checks to tell whether
     * the views are ready.
     */
    LinearLayout errorContainer;
    /**
     * Handed to the base class through getLoadingTargetView as the loading target.
     */
    RelativeLayout takeView;


    LinearLayout downloadingContainer;


    RecyclerView recyclerView;
    TextView detailText;
    TextView pauseAllButton;
    TextView deleteAllButton;

    private DownloadAdapter adapter;

    /**
     * Rows shown in the list. It is a copy-on-write list, so the io-thread loops in the batch
     * actions and the main-thread handler each iterate over a snapshot even if the other side
     * changes the list meanwhile.
     */
    private CopyOnWriteArrayList<DownloadItemModel> downloadItems = new CopyOnWriteArrayList<>();


    /**
     * Created on first use by showProgressDialog and then reused for every batch action.
     */
    private LoadingDialog loadingDialog = null;

    public static AudioDownloadingFragment newInstance() {
        return new AudioDownloadingFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_audio_downloading;
    }

    @Override
    protected View getLoadingTargetView() {
        return takeView;
    }

    @Override
    protected void initViews() {
        // Runs once the layout exists; getView is expected to be non-null here.
        View view = getView();
        errorContainer = (LinearLayout) view.findViewById(R.id.base_messgae_error_container);
        takeView = (RelativeLayout) view.findViewById(R.id.base_message_takeview);
        downloadingContainer = (LinearLayout) view.findViewById(R.id.ll_audio_downloading_container);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_audio_downloading);
        detailText = (TextView) view.findViewById(R.id.tv_audio_downloading_detail);
        pauseAllButton = (TextView) view.findViewById(R.id.tv_audio_downloading_pause_all);
        deleteAllButton = (TextView) view.findViewById(R.id.tv_audio_downloading_deltel_all);
        // When arguments were given, their list under the key audio_downloading replaces the
        // current rows; without arguments the rows stay as they were until a reload.
        Bundle budle = getArguments();
        if (budle != null) {
            downloadItems.clear();
            ArrayList<DownloadItemModel> lis = budle.getParcelableArrayList("audio_downloading");
            downloadItems.addAll(lis);
        }
    }

    /**
     * Toggle for the pause-all button: false at start and after a resume-all, so the next press
     * pauses everything; set true after a pause-all, so the next press resumes everything and the
     * button reads 全部开始.
     */
    private boolean allStarted;
    /**
     * True only while a resume-all is running; during that time onMessageEvent(DownloadItemEvent)
     * skips list reloads.
     */
    private boolean batchInProgress;

    private void updateContentVisibility() {
        // A sticky event can be delivered right after registration in onCreate, before initViews
        // has bound the views; this early return covers that case.
        if (errorContainer == null) {
            return;
        }
        if (downloadItems.size() == 0) {
            errorContainer.setVisibility(View.VISIBLE);
            downloadingContainer.setVisibility(View.GONE);
            showEmpty("还没有下载节目", null);
            detailText.setText("没有正在下载的节目");
        } else {
            errorContainer.setVisibility(View.GONE);
            downloadingContainer.setVisibility(View.VISIBLE);
            if (adapter != null) {
                // The refresh is skipped only when the list is both scrolling and computing its
                // layout at that moment.
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE || !recyclerView.isComputingLayout()) {
                    adapter.notifyDataSetChanged();
                }
                // The count comes from the adapter, e.g. three rows give 正在下载3个节目.
                detailText.setText(String.format("正在下载%d个节目", adapter.getItemCount()));
            }

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard keeps a repeated onCreate from registering twice. Both event subscriptions are
        // sticky, so EventBus delivers the latest posted DownloadItemEvent and
        // DownloadProgressEvent as soon as this runs.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; after this no events reach the fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 下载项目变化
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(BookanDownloadManager.DownloadItemEvent event) {
        // Reloads only when no resume-all is running and the event's item is not already a row
        // according to contains; an event for a row already shown changes nothing here.
        if (!batchInProgress && !downloadItems.contains(event.item)) {
            reloadDownloadList();
        }
    }

    /**
     * 刷新整个列表
     */
    private void reloadDownloadList() {
        LogUtils.logInfo("audiodownloadlist: 刷新view：" + (Looper.getMainLooper() == Looper.myLooper()));
        // The Progress records come from the OkGo download database through O(); the rows are then
        // rebuilt from scratch and the view is refreshed.
        List<Progress> progressData = com.lzy.okgo.db.DownloadManager.getInstance().O();
        downloadItems.clear();
        collectCurrentIssueItems(progressData, downloadItems);
        updateContentVisibility();
    }

    @Override
    protected void lazyLoad() {
        // First display on lazy load goes through the same setup as a reload request.
        onReloadRequested();
    }

    @Override
    public void onReloadRequested() {
        // Each call binds a new adapter over downloadItems and replaces both button listeners.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new DownloadAdapter(getActivity(), downloadItems);
        recyclerView.setAdapter(adapter);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getActivity().getResources().getDrawable(R.drawable.divider));
        recyclerView.addItemDecoration(itemDecoration);
        updateContentVisibility();
        pauseAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A press on an empty list does nothing.
                if (downloadItems.size() > 0) {

                    // A single dummy emission carries the work: doOnNext runs on an io thread, and
                    // the subscribe consumer runs on the main thread after it.
                    final Observable<String> observable = Observable.just("");
                    observable.subscribeOn(Schedulers.io()).doOnNext(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            // allStarted is also read by doOnSubscribe, which runs first on the
                            // clicking thread, so the dialog text reflects the state before this
                            // branch flips it.
                            if (allStarted) {
                                batchInProgress = true;
                                //全部开启
                                ArrayList<DownloadItemModel> waitingToStart = new ArrayList<>();
                                for (DownloadItemModel item : downloadItems) {
                                    waitingToStart.add(item);
                                }
                                LogUtils.logInfo("audiodownloadlist: 全部开始1：" + (Looper.getMainLooper() == Looper.myLooper()));
                                for (DownloadItemModel m : waitingToStart) {
                                    BookanDownloadManager.getInstance().resumeIssue(m.item);
                                }
                                LogUtils.logInfo("audiodownloadlist: 全部开始2：" + (Looper.getMainLooper() == Looper.myLooper()));
                                allStarted = false;
                            } else {
                                //全部暂停
                                //分两轮暂停：先暂停状态不为2的任务，再暂停状态为2的任务
                                for (DownloadItemModel m : downloadItems) {
                                    // Pass one pauses rows with no progress record or with an OkGo
                                    // status other than 2 (downloading); pass two below pauses the
                                    // status-2 rows, so running tasks are paused last.
                                    if (m.okgoProgress == null || m.okgoProgress.status != 2) {
                                        BookanDownloadManager.getInstance().pauseIssue(m.item);
                                    }
                                }
                                for (DownloadItemModel m : downloadItems) {
                                    if (m.okgoProgress != null && m.okgoProgress.status == 2) {
                                        BookanDownloadManager.getInstance().pauseIssue(m.item);
                                    }
                                }
                                allStarted = true;
                            }

                        }
                    }).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            // Shown on the main thread before the io work starts; allStarted true
                            // here means a resume is about to run.
                            showProgressDialog(true, allStarted ? "开始下载中..." : "暂停中...");

                        }
                    }).subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            // Runs on the main thread once the io loop has finished: hides the
                            // dialog, ends the batch flag and labels the button with the action
                            // the next press will take.
                            showProgressDialog(false, "");
                            batchInProgress = false;
                            pauseAllButton.setText(allStarted ? "全部开始" : "全部暂停");
                            LogUtils.logInfo("audiodownloadlist: 全部开始3：" + (Looper.getMainLooper() == Looper.myLooper()));
                            // The list is redrawn here only after a resume.
                            if (allStarted && adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        });
        deleteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadItems.size() > 0) {

                    final Observable<String> observable = Observable.just("");
                    observable.subscribeOn(Schedulers.io()).doOnNext(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            //全部暂停
                            //分两轮暂停：先暂停状态不为2的任务，再暂停状态为2的任务
                            for (DownloadItemModel m : downloadItems) {
                                if (m.okgoProgress == null || m.okgoProgress.status != 2) {
                                    BookanDownloadManager.getInstance().pauseIssue(m.item);
                                }
                            }
                            for (DownloadItemModel m : downloadItems) {
                                if (m.okgoProgress != null && m.okgoProgress.status == 2) {
                                    BookanDownloadManager.getInstance().pauseIssue(m.item);
                                }
                            }
                            //清除全部
                            for (DownloadItemModel m : downloadItems) {
                                // Deletion starts only after both pause passes have gone through
                                // every row.
                                BookanDownloadManager.getInstance().deleteIssue(m.item);
                            }

                        }
                    }).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            // Shown before the io thread starts pausing and deleting.
                            showProgressDialog(true, "清除下载中...");

                        }
                    }).subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            showProgressDialog(false, "");
                            LogUtils.logInfo("audio_bk prepared...");
                            // Cleared here on the main thread, then the empty state is shown.
                            downloadItems.clear();
                            updateContentVisibility();
                        }
                    });
                }

            }
        });
    }

    /**
     * Reuses one dialog. The message is set even when hiding, and a hide before any show still
     * creates the dialog.
     */
    public void showProgressDialog(boolean show, String message) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(getActivity(), LoadingDialog.LoadingStyle.CIRCLE);
        }
        loadingDialog.setMessage(message);
        if (show) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }

    }

    @Override
    public void onFragmentResume() {
        // Forwards to onPageHidden, whose body is empty.
        onPageHidden();
    }

    @Override
    protected void onFragmentPause() {

    }

    @Override
    public void onPageHidden() {

    }

    /**
     * Binds each DownloadItemModel to item_audio_downloading with its name, progress bar, size
     * texts and status line, plus a tap handler that starts or pauses that issue.
     */
    private class DownloadAdapter extends SuperAdapter<DownloadItemModel> {

        public DownloadAdapter(Context context, List<DownloadItemModel> items) {
            super(context, items, R.layout.item_audio_downloading);
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, final int position, final DownloadItemModel model) {
            // Rows without an IssueInfo are left unbound.
            if (model.getItem() != null) {


                TextView nameTv = (TextView) holder.findView(R.id.item_name);
                TextView leftTipTv = (TextView) holder.findView(R.id.item_left_tip);
                TextView rightProgressTv = (TextView) holder.findView(R.id.item_right_tip);
                nameTv.setText(model.item.getIssueName());

                ProgressBar progressBar = (ProgressBar) holder.findView(R.id.item_pb);
                if (model.okgoProgress != null) {
                    // Percent done from the OkGo sizes, e.g. 512000 of 2048000 bytes gives 25.
                    progressBar.setProgress((int) (model.okgoProgress.currentSize * 100 / model.okgoProgress.totalSize));
                    rightProgressTv.setText(FileSizeFormatter.formatSize(model.okgoProgress.currentSize) + "/" + FileSizeFormatter.formatSize(model.okgoProgress.totalSize));
                }

                // 下载状态：0 未开始，1 等待中，2 下载中，3 已暂停，4 出错，5 完成
                int progress = BookanDownloadManager.getInstance().getIssueProgress(model.item);
                // An item passed in the arguments comes without its progress, and counts as none
                // downloaded yet.
                long currentSize = model.okgoProgress != null ? model.okgoProgress.currentSize : 0;
                // The status comes from the manager, not from okgoProgress. For every state but 2,
                // the right text pairs the known bytes with getCount() times 1024, e.g. a count of
                // 2048 gives a total of 2097152 bytes; state 2 shows the speed and the OkGo total
                // instead.
                switch (progress) {
                    case 0:
                        leftTipTv.setText("点击开始下载");
                        rightProgressTv.setText(FileSizeFormatter.formatSize(currentSize) + "/" + FileSizeFormatter.formatSize(model.item.getCount() * 1024));
                        break;
                    case 1:
                        leftTipTv.setText("等待中");
                        rightProgressTv.setText(FileSizeFormatter.formatSize(currentSize) + "/" + FileSizeFormatter.formatSize(model.item.getCount() * 1024));
                        break;
                    case 2:
                        // With no progress record, both texts keep whatever the recycled row
                        // showed before.
                        if (model.okgoProgress != null) {
                            leftTipTv.setText(FileSizeFormatter.formatSize(model.okgoProgress.speed) + "/s");
                            rightProgressTv.setText(FileSizeFormatter.formatSize(model.okgoProgress.currentSize) + "/" + FileSizeFormatter.formatSize(model.okgoProgress.totalSize));
                        }
                        break;
                    case 3:
                        leftTipTv.setText("点击开始下载");
                        rightProgressTv.setText(FileSizeFormatter.formatSize(currentSize) + "/" + FileSizeFormatter.formatSize(model.item.getCount() * 1024));
                        break;
                    case 4:
                        leftTipTv.setText("下载出错");
                        rightProgressTv.setText(FileSizeFormatter.formatSize(currentSize) + "/" + FileSizeFormatter.formatSize(model.item.getCount() * 1024));
                        break;
                    case 5:
                        leftTipTv.setText("下载完成");
                        rightProgressTv.setText(FileSizeFormatter.formatSize(currentSize) + "/" + FileSizeFormatter.formatSize(model.item.getCount() * 1024));
                        break;
                }
                // The listener re-reads the status at tap time: 0, 3 and 4 resume, 1 and 2 pause,
                // and 5 does nothing. The row at the captured position is then redrawn.
                holder.setOnClickListener2(R.id.item_download_root_rv, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int progress = BookanDownloadManager.getInstance().getIssueProgress(model.item);
                        switch (progress) {
                            case 0:
                                BookanDownloadManager.getInstance().resumeIssue(model.item);
                                break;
                            case 1:
                            case 2:
                                BookanDownloadManager.getInstance().pauseIssue(model.item);
                                break;
                            case 3:
                            case 4:
                                BookanDownloadManager.getInstance().resumeIssue(model.item);
                                break;
                            case 5:
                                break;
                        }
                        if (adapter != null) {
                            adapter.notifyItemChanged(position);
                        }

                    }
                });
            }


        }
    }


    /**
     * Appends one row per Progress record whose tag contains mp3, whose extra1 JSON parses into an
     * IssueInfo, whose tag equals that issue's buildMp3TagKey ignoring case, and whose resource id
     * matches the issue held by the hosting AudioDownloadActivity. The host must be that activity
     * or the cast fails. An empty list adds nothing.
     */
    private void collectCurrentIssueItems(List<Progress> progressList, List<DownloadItemModel> results) {
        if (!progressList.isEmpty()) {
            for (Progress progress : progressList) {
                boolean isMp3File = progress.tag.contains("mp3");
                if (isMp3File) {
                    // extra1 is cast to String, and records whose JSON yields null are skipped.
                    IssueInfo issueInfo = JsonUtils.fromString((String) progress.extra1, IssueInfo.class);
                    if (issueInfo != null) {
                        boolean isCurrentMp3 = progress.tag.equalsIgnoreCase(AppSettings.buildMp3TagKey(issueInfo));
                        if (isCurrentMp3 && ((AudioDownloadActivity) getActivity()).mIssueInfo.getResourceId().equalsIgnoreCase(issueInfo.getResourceId())) {
                            DownloadItemModel item = new DownloadItemModel();
                            item.okgoProgress = progress;
                            item.item = issueInfo;
                            results.add(item);
                        }
                    }
                }
            }
        }
    }

    /**
     * 下载进度更新
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(BookanDownloadManager.DownloadProgressEvent event) {
        // Runs on a background thread. The newest Progress for each tag is kept in progressMap,
        // and only the tag is posted to the main-looper handler, which reads the map when it
        // handles the message.
        LogUtils.logInfo("audiodownloadlist: 接收到事件：" + (Looper.getMainLooper() == Looper.myLooper()));

        Message m = Message.obtain();
        Bundle b = new Bundle();
        b.putString("ok_audio_tag", event.progress.tag);
        // The map is written before the message is sent, so the handler finds an entry for the
        // tag; several messages for one tag all read the latest stored progress.
        progressMap.put(event.progress.tag, event.progress);
        m.setData(b);
        uiHandler.sendMessage(m);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshEvent event) {

    }

    private static class RefreshEvent {
        public int code;
    }

    public static class ProgressEvent {
        public DownloadItemModel item;
    }

    /**
     * Runs on the main looper. It looks up the latest Progress for the message's tag, finds the
     * first row whose buildMp3TagKey matches that tag ignoring case, and stores the progress on
     * it. It returns true once a row matched and false otherwise, including when no adapter exists
     * yet.
     */
    private WeakHandler uiHandler = new WeakHandler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            LogUtils.logInfo("audiodownloadlist: handler处理事件1：" + (Looper.getMainLooper() == Looper.myLooper()));
            if (msg != null && msg.getData() != null) {
                String progressKey = msg.getData().getString("ok_audio_tag", "");
                //更新下载进度
                Progress progress = progressMap.get(progressKey);
                if (adapter != null && downloadItems != null && progress != null) {
                    for (DownloadItemModel model : downloadItems) {
                        String key = AppSettings.buildMp3TagKey(model.item);
                        if (progress.tag.equalsIgnoreCase(key)) {
                            LogUtils.logInfo("audiodownloadlist: handler处理事件2：" + (Looper.getMainLooper() == Looper.myLooper()));
                            model.okgoProgress = progress;
                            // Unfinished progress redraws the whole list, under the same scroll
                            // and layout check as updateContentVisibility.
                            if (progress.status != 5) {
                                if ((recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE || !recyclerView.isComputingLayout())) {
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            //完成，则从列表中移除
                            if (progress.status == 5) {
                                // Removing inside the for-each does not disturb the loop because
                                // the copy-on-write iterator works on a snapshot, and the loop
                                // returns right after anyway.
                                downloadItems.remove(model);
                                updateContentVisibility();
                            }

                            return true;
                        }
                    }
                }

            }
            return false;
        }
    });

    /**
     * Latest Progress per OkGo tag, written on the background event thread and read by the handler
     * on the main thread. Entries are overwritten, never removed.
     */
    private Map<String, Progress> progressMap = new ConcurrentHashMap<>();
}
