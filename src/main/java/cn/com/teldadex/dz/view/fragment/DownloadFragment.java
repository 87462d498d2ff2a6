/*
 * Shows the user's downloaded issues as a grid of covers with per-item progress, lets the user
 * pause, resume or open each item, and deletes selected items in an edit mode. Records come from
 * DBDownload on a background task, are sorted and handed to DownloadAdapter, whose onBind asks
 * BookanDownloadManager about each item's state to choose labels and icons. Progress reaches the
 * grid two ways: the DownloadStatusListener callback (matched by issue id) and the EventBus audio
 * event (matched by resource id). downloadList is the single list behind every adapter built here,
 * and selectedList holds the items marked in edit mode. The host must be a BookshelfFragment,
 * whose views the edit-mode methods show and hide.
 */
package cn.com.teldadex.dz.view.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.BookanVoiceModel;
import cn.com.teldadex.dz.model.Category;
import cn.com.teldadex.dz.model.DownloadItemModel;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.model.db.DBDownload;
import cn.com.teldadex.dz.model.event.AudioDownloadStatusEvent;
import cn.com.teldadex.dz.presenter.api.ApiObserver;
import cn.com.teldadex.dz.presenter.api.ImageUrls;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;
import cn.com.teldadex.dz.presenter.business.BookanDownloadManager;
import cn.com.teldadex.app.utils.CacheManager;
import cn.com.teldadex.app.utils.GlideHelper;
import cn.com.teldadex.app.utils.JsonUtils;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.app.utils.ResourceTagUtils;
import cn.com.teldadex.app.utils.StringUtils;
import cn.com.teldadex.dz.view.activity.DetailActivity;
import cn.com.teldadex.dz.view.activity.MainActivity;
import cn.com.teldadex.dz.view.base.BaseLoadingFragment;
import cn.com.teldadex.dz.view.widget.LoadingDialog;

import com.asynctask.AsyncRunner;
import com.asynctask.AsyncWork;
import com.asynctask.TaskCallback;
import com.aliyun.v5.AliLogHelper;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cn.com.teldadex.dz.view.image.ImageLoader;

/**
 * Acts as the download manager's status listener only between onReloadRequested or onPageHidden,
 * which set it, and onFragmentPause, which clears it, so progress callbacks are ignored while the
 * page is paused.
 */
public final class DownloadFragment extends BaseLoadingFragment implements BookanDownloadManager.DownloadStatusListener {

    private final String tag = "DownloadFragment";

    public static DownloadFragment newInstance(){
        return new DownloadFragment();
    }

    /**
     * Grid span chosen in setupRecyclerView: 3 in portrait, 4 in landscape, and otherwise left at
     * its last value.
     */
    private int columnCount = 3;

    /**
     * Counts consecutive failed database loads; loadDownloads retries until this passes 10 and
     * resets it on success or on giving up.
     */
    private int retryCount = 0;

    /**
     * Cover width in pixels from computeItemSize; onBind also derives the badge sizes from it, so
     * it must be computed before the adapter binds.
     */
    private float itemWidth;
    /**
     * Always itemWidth times 1.38, giving covers a fixed portrait aspect.
     */
    private float coverHeight;
    /**
     * Backing list shared by every DownloadAdapter created here; it is cleared and refilled in
     * place so the adapter keeps seeing the same instance.
     */
    public List<DownloadItemModel> downloadList = new ArrayList<>();

    /**
     * Items marked for deletion in edit mode; the adapter compares with contains, so membership
     * depends on DownloadItemModel equality.
     */
    private List<DownloadItemModel> selectedList = new ArrayList<>();
    private HashMap<String,List<DownloadItemModel>> issueMap = new HashMap<>();

    /**
     * When true, onBind shows the selection mark and a tap toggles selection instead of opening or
     * controlling the download.
     */
    private boolean isEditMode = false;

    /**
     * Tracks which way the next toggleSelectAll goes; exitEditMode resets it so a new edit session
     * starts with select all.
     */
    private boolean isAllSelected = false;

    LinearLayout errorContainer;

    RelativeLayout emptyView;

    RecyclerView recyclerView;

    SwipeRefreshLayout swipeRefreshLayout;

    private DownloadAdapter adapter;

    private LoadingDialog loadingDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_shelf;
    }

    @Override
    protected View getLoadingTargetView() {
        return emptyView;
    }

    @Override
    protected void initViews() {
        View view = getView();
        errorContainer = view.findViewById(R.id.base_shelf_error_container);
        emptyView = view.findViewById(R.id.base_shelf_takeview);
        recyclerView = view.findViewById(R.id.base_shelf_recyclerview);
        swipeRefreshLayout = view.findViewById(R.id.bookshelf_swiperefresh);
        // Pull-to-refresh stays off; loadDownloads turns it on only to show the spinner while
        // loading and turns it off again when done.
        swipeRefreshLayout.setEnabled(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        computeItemSize();
        setupRecyclerView();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds one DownloadItemModel per grid cell and wires the cell's tap; it reads the fragment's
     * itemWidth, coverHeight, isEditMode and selectedList directly, so those must be current
     * before binding.
     */
    private class DownloadAdapter extends SuperAdapter<DownloadItemModel> {

        DownloadAdapter(Context context, List<DownloadItemModel> items) {
            super(context, items, R.layout.item_bookshelf_download);
        }

        @Override
        public void onBind(final SuperViewHolder holder, int viewType, int layoutPosition, final DownloadItemModel item) {

            // The corner indicator shows the original-image icon for "image" and the text icon for
            // "epub" and "paper"; other read types leave whatever the recycled view last showed.
            if (item.getReadType().equalsIgnoreCase("image")) {
                holder.setImageResource2(R.id.item_download_progress_indicator, R.drawable.ic_download_original);
            } else if (item.getReadType().equalsIgnoreCase("epub")) {
                holder.setImageResource2(R.id.item_download_progress_indicator, R.drawable.ic_download_text);
            } else if (item.getReadType().equalsIgnoreCase("paper")) {
                holder.setImageResource2(R.id.item_download_progress_indicator, R.drawable.ic_download_text);
            }

            TextView name = (TextView) holder.findView(R.id.item_download_name);
            final TextView issue = (TextView) holder.findView(R.id.item_download_issuename);
            ImageView ivAudio = (ImageView) holder.findView(R.id.iv_bookan_tts);


            // Resource type 5 gets the audio badge and, further down, a progress layout without
            // the indicator and pause/start button.
            if (item.item.getResourceType() == 5) {
                ivAudio.setVisibility(View.VISIBLE);
            } else {
                ivAudio.setVisibility(View.GONE);
            }

            name.setMaxWidth((int) itemWidth);
            issue.setMaxWidth((int) itemWidth);

            name.setText(item.item.getResourceName());
            issue.setText(item.item.getIssueName());

            // The cover is sized explicitly to itemWidth by coverHeight so every cell has the same
            // cover size whatever the image's own dimensions.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) itemWidth, (int) coverHeight);
            final ImageView ivCover = (ImageView) holder.findView(R.id.item_download_cover);
            ivCover.setLayoutParams(layoutParams);

            //加载封面
            if ("voice".equals(item.readType)) {
                ImageLoader.getInstance().displayImage(getActivity(), ivCover, R.drawable.audio_cover, R.drawable.temp, R.drawable.temp, 0);
            }else {
                if (item.item.getResourceType() == 5) {
                    ImageLoader.getInstance().displayImage(getActivity(), ivCover, ImageUrls.getCoverUrl(item.getItem()), R.drawable.temp, R.drawable.audio_cover, 0);
                }else {
                    ImageLoader.getInstance().displayImage(getActivity(), ivCover, ImageUrls.getCoverUrl(item.getItem()), R.drawable.temp, R.drawable.temp, 0);
                }
            }

            //左上角图标
            ResourceTagUtils.applyResourceTags(item.item);

            ImageView ivNew = (ImageView) holder.findView(R.id.iv_bookan_newtag);
            ImageView ivSellwell = (ImageView) holder.findView(R.id.iv_bookan_sellwell);
            ImageView ivPublish = (ImageView) holder.findView(R.id.iv_bookan_publishing);

            if (item.item.getIsNew() == 1) {
                ivNew.setVisibility(View.VISIBLE);
            } else {
                ivNew.setVisibility(View.GONE);
            }

            // Tag is a comma-separated list; for "1,3" the split gives ["1","3"], which contains
            // "3", so the publishing badge wins over the new badge; for "1,2" the new badge shows
            // only when isNew is 1.
            if (!TextUtils.isEmpty(item.item.getTag())) {
                List<String> tags = Arrays.asList(item.item.getTag().split(","));
                if (tags.contains("3")) {
                    ivPublish.setVisibility(View.VISIBLE);
                    ivNew.setVisibility(View.GONE);
                }else {
                    if (item.item.getIsNew() == 1) {
                        ivPublish.setVisibility(View.GONE);
                        ivNew.setVisibility(View.VISIBLE);
                    }else {
                        ivPublish.setVisibility(View.GONE);
                        ivNew.setVisibility(View.GONE);
                    }
                }
            }else {
                ivPublish.setVisibility(View.GONE);
            }

            if (item.item.getIsSellWell() == 1) {
                ivSellwell.setVisibility(View.VISIBLE);
            } else {
                ivSellwell.setVisibility(View.GONE);
            }

            // The cast binds tighter than the division, so itemWidth 285.6 becomes 285 and then
            // 285 / 2 = 142 px per side; the three corner badges take half the cover width and the
            // audio badge a third.
            FrameLayout.LayoutParams params0 = new FrameLayout.LayoutParams((int) itemWidth / 2, (int) itemWidth / 2);
            params0.gravity = Gravity.TOP | Gravity.LEFT;
            params0.topMargin = 0;
            ivPublish.setLayoutParams(params0);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) itemWidth / 2, (int) itemWidth / 2);
            params.gravity = Gravity.TOP | Gravity.LEFT;
            ivNew.setLayoutParams(params);

            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams((int) itemWidth / 2, (int) itemWidth / 2);
            params1.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            ivSellwell.setLayoutParams(params1);

            FrameLayout.LayoutParams paramsAudio = new FrameLayout.LayoutParams((int) itemWidth / 3, (int) itemWidth / 3);
            paramsAudio.gravity = Gravity.BOTTOM | Gravity.LEFT;
            ivAudio.setLayoutParams(paramsAudio);

            // Only resource types 1 and 2 show an issue name; INVISIBLE rather than GONE keeps the
            // line's space so the cells in a row stay the same height.
            if (item.item.getResourceType() == 1 || item.item.getResourceType() == 2) {
                holder.setVisibility2(R.id.item_download_issuename, View.VISIBLE);
                issue.setText(item.item.getIssueName());
            } else {
                holder.setVisibility2(R.id.item_download_issuename, View.INVISIBLE);
            }

            // Type 5 items show only a text progress line such as finished or a formatted
            // percentage, with no indicator or pause/start icon.
            if (item.item.getResourceType() == 5) {

                holder.setVisibility2(R.id.item_download_progress_indicator, View.GONE);
                holder.setVisibility2(R.id.item_download_progress_downloadStatus, View.GONE);

                // A progress value of 100 or more counts as complete; below that the downloading
                // string is formatted with the raw progress number.
                if (item.progress >= 100) {
                    holder.setText2(R.id.item_download_progress, getResources().getText(R.string.download_status_finish));
                } else {
                    holder.setVisibility2(R.id.item_download_progress, View.VISIBLE);
                    holder.setText2(R.id.item_download_progress, String.format(getResources().getString(R.string.download_status_downloading), item.progress));
                }

            } else {

                holder.setVisibility2(R.id.item_download_progress, View.VISIBLE);
                holder.setVisibility2(R.id.item_download_progress_indicator, View.VISIBLE);

                if (item.progress >= 100) {
                    holder.setText2(R.id.item_download_progress, getResources().getText(R.string.download_status_finish));
                    holder.setVisibility2(R.id.item_download_progress_downloadStatus, View.GONE);

                } else {
                    // For image, paper and epub items the button shows pause while the manager
                    // reports the issue running, start when a task exists but is not running, and
                    // pause when there is no task at all; the label is the same downloading text
                    // in all three cases.
                    if (item.getReadType().equalsIgnoreCase("image")) {
                        holder.setVisibility2(R.id.item_download_progress_downloadStatus, View.VISIBLE);
                        // Issue ids are strings on IssueInfo and are converted with
                        // StringUtils.toInt before every manager lookup.
                        if (BookanDownloadManager.getInstance().isImageRunning(StringUtils.toInt(item.item.getIssueId()))) {
                            holder.setText2(R.id.item_download_progress, String.format(getResources().getString(R.string.download_status_downloading), item.progress));
                            holder.setImageResource2(R.id.item_download_progress_downloadStatus, R.drawable.ic_download_pause);
                        } else if (BookanDownloadManager.getInstance().isImageTaskExist(StringUtils.toInt(item.item.getIssueId()))) {
                            holder.setText2(R.id.item_download_progress, String.format(getResources().getString(R.string.download_status_downloading), item.progress));
                            holder.setImageResource2(R.id.item_download_progress_downloadStatus, R.drawable.ic_download_start);
                        } else {
                            holder.setText2(R.id.item_download_progress, String.format(getResources().getString(R.string.download_status_downloading), item.progress));
                            holder.setImageResource2(R.id.item_download_progress_downloadStatus, R.drawable.ic_download_pause);
                        }

                    } else if (item.getReadType().equalsIgnoreCase("paper")) {
                        holder.setVisibility2(R.id.item_download_progress_downloadStatus, View.VISIBLE);
                        if (BookanDownloadManager.getInstance().isPaperRunning(StringUtils.toInt(item.item.getIssueId()))) {
                            holder.setText2(R.id.item_download_progress, String.format(getResources().getString(R.string.download_status_downloading), item.progress));
                            holder.setImageResource2(R.id.item_download_progress_downloadStatus, R.drawable.ic_download_pause);
                        } else if (BookanDownloadManager.getInstance().isPaperTaskExist(StringUtils.toInt(item.item.getIssueId()))) {
                            holder.setText2(R.id.item_download_progress, String.format(getResources().getString(R.string.download_status_downloading), item.progress));
                            holder.setImageResource2(R.id.item_download_progress_downloadStatus, R.drawable.ic_download_start);
                        } else {
                            holder.setText2(R.id.item_download_progress, String.format(getResources().getString(R.string.download_status_downloading), item.progress));
                            holder.setImageResource2(R.id.item_download_progress_downloadStatus, R.drawable.ic_download_pause);
                        }

                    } else if (item.getReadType().equalsIgnoreCase("epub")) {
                        holder.setVisibility2(R.id.item_download_progress_downloadStatus, View.VISIBLE);
                        if (BookanDownloadManager.getInstance().isEpubRunning(StringUtils.toInt(item.item.getIssueId()))) {
                            holder.setText2(R.id.item_download_progress, String.format(getResources().getString(R.string.download_status_downloading), item.progress));
                            holder.setImageResource2(R.id.item_download_progress_downloadStatus, R.drawable.ic_download_pause);
                        } else if (BookanDownloadManager.getInstance().isEpubTaskExist(StringUtils.toInt(item.item.getIssueId()))) {
                            holder.setText2(R.id.item_download_progress, String.format(getResources().getString(R.string.download_status_downloading), item.progress));
                            holder.setImageResource2(R.id.item_download_progress_downloadStatus, R.drawable.ic_download_start);
                        } else {
                            holder.setText2(R.id.item_download_progress, String.format(getResources().getString(R.string.download_status_downloading), item.progress));
                            holder.setImageResource2(R.id.item_download_progress_downloadStatus, R.drawable.ic_download_pause);
                        }
                    }
                }

            }

            // The selection mark reflects selectedList on each bind, so notifyDataSetChanged after
            // changing the list or the mode updates every visible cell.
            if (isEditMode) {
                holder.setVisibility2(R.id.item_shelf_delete, View.VISIBLE);
                if (selectedList.contains(item)) {
                    holder.setBackgroundResource2(R.id.item_shelf_delete, R.drawable.batch_select);
                } else {
                    holder.setBackgroundResource2(R.id.item_shelf_delete, R.drawable.batch_unselect);
                }
            } else {
                holder.setVisibility2(R.id.item_shelf_delete, View.GONE);
            }

            holder.setOnClickListener2(R.id.item_download_cardview, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In edit mode the tap toggles membership and updates only this cell's mark
                    // directly, without notifying the adapter.
                    if (isEditMode) {
                        if (selectedList.contains(item)) {
                            holder.setBackgroundResource2(R.id.item_shelf_delete, R.drawable.batch_unselect);
                            selectedList.remove(item);
                        } else {
                            holder.setBackgroundResource2(R.id.item_shelf_delete, R.drawable.batch_select);
                            if (!selectedList.contains(item)) {
                                selectedList.add(item);
                            }
                        }
                    } else {
                        // Type 5 items always open the detail screen; the bundle keys "IssueInfo"
                        // and "isFromDownload" must match what DetailActivity reads.
                        if (item.item.getResourceType() == 5) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("IssueInfo", item.getItem());
                            bundle.putBoolean("isFromDownload", true);
                            openActivityWithBundle(DetailActivity.class, bundle);

                            AliLogHelper.getInstance().logClickCover(item.getItem().getResourceType(), item.getItem().getResourceId(), item.getItem().getIssueId());
                        } else {
                            // Unfinished image, paper and epub items act as a pause/start toggle;
                            // finished ones open the detail screen like type 5 items.
                            if (item.getProgress() < 100) {
                                if (item.getReadType().equalsIgnoreCase("image")) {
                                    if (BookanDownloadManager.getInstance().isImageRunning(StringUtils.toInt(item.item.getIssueId()))) {
                                        // When the image task is running the manager is handed the
                                        // page URLs and a start of progress + 1, then paused, and
                                        // the button switches to start.
                                        BookanDownloadManager.getInstance().downloadImages(buildPageUrls(item.item), item.item, item.progress + 1);
                                        BookanDownloadManager.getInstance().pauseImage(StringUtils.toInt(item.item.getIssueId()));
                                        holder.setImageResource2(R.id.item_download_progress_downloadStatus, R.drawable.ic_download_start);
                                    } else if (BookanDownloadManager.getInstance().isImageTaskExist(StringUtils.toInt(item.item.getIssueId()))) {
                                        // An existing but stopped task is resumed and the button
                                        // switches to pause.
                                        BookanDownloadManager.getInstance().resumeImage(StringUtils.toInt(item.item.getIssueId()));
                                        holder.setImageResource2(R.id.item_download_progress_downloadStatus, R.drawable.ic_download_pause);
                                    } else {
                                        BookanDownloadManager.getInstance().downloadImages(buildPageUrls(item.item), item.item, item.progress + 1);
                                        BookanDownloadManager.getInstance().pauseImage(StringUtils.toInt(item.item.getIssueId()));
                                        holder.setImageResource2(R.id.item_download_progress_downloadStatus, R.drawable.ic_download_start);
                                    }
                                } else if (item.getReadType().equalsIgnoreCase("paper")) {
                                    if (BookanDownloadManager.getInstance().isPaperRunning(StringUtils.toInt(item.item.getIssueId()))) {
                                        // Paper downloads need the catalog first, so starting one
                                        // goes through startPaperDownload and loadCatalog rather
                                        // than calling the manager directly.
                                        startPaperDownload(item);
                                        holder.setImageResource2(R.id.item_download_progress_downloadStatus, R.drawable.ic_download_start);
                                    } else if (BookanDownloadManager.getInstance().isImageTaskExist(StringUtils.toInt(item.item.getIssueId()))) {
                                        BookanDownloadManager.getInstance().resumeImage(StringUtils.toInt(item.item.getIssueId()));
                                        holder.setImageResource2(R.id.item_download_progress_downloadStatus, R.drawable.ic_download_pause);
                                    } else {
                                        startPaperDownload(item);
                                        holder.setImageResource2(R.id.item_download_progress_downloadStatus, R.drawable.ic_download_start);
                                    }
                                } else if (item.getReadType().equals("epub")) {
                                    if (BookanDownloadManager.getInstance().isEpubRunning(StringUtils.toInt(item.item.getIssueId()))) {
                                        // Epub follows the same running and stopped branches as
                                        // images but passes only the IssueInfo to the manager.
                                        BookanDownloadManager.getInstance().downloadEpub(item.item);
                                        BookanDownloadManager.getInstance().pauseEpub(StringUtils.toInt(item.item.getIssueId()));
                                        holder.setImageResource2(R.id.item_download_progress_downloadStatus, R.drawable.ic_download_start);
                                    } else if (BookanDownloadManager.getInstance().isEpubTaskExist(StringUtils.toInt(item.item.getIssueId()))) {
                                        BookanDownloadManager.getInstance().resumeEpub(StringUtils.toInt(item.item.getIssueId()));
                                        holder.setImageResource2(R.id.item_download_progress_downloadStatus, R.drawable.ic_download_pause);
                                    } else {
                                        BookanDownloadManager.getInstance().downloadEpub(item.item);
                                        BookanDownloadManager.getInstance().pauseEpub(StringUtils.toInt(item.item.getIssueId()));
                                        holder.setImageResource2(R.id.item_download_progress_downloadStatus, R.drawable.ic_download_start);
                                    }
                                }
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("IssueInfo", item.getItem());
                                bundle.putBoolean("isFromDownload", true);
                                openActivityWithBundle(DetailActivity.class, bundle);

                                AliLogHelper.getInstance().logClickCover(item.getItem().getResourceType(), item.getItem().getResourceId(), item.getItem().getIssueId());
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 已选条目的期号，以逗号拼接
     */
    private String getSelectedIssueIds() {
        List<DownloadItemModel> selected = this.selectedList;
        String issueIds = "";
        if (selected != null && selected.size() != 0) {
            Iterator<DownloadItemModel> iterator = this.selectedList.iterator();
            while (iterator.hasNext()) {
                issueIds = issueIds + iterator.next().item.getIssueId() + ",";
            }
        }
        return issueIds;
    }

    /**
     * Builds one large-page URL per page from getStart() up to but not including getStart() +
     * getCount(); start 3 and count 4 give pages 3, 4, 5 and 6, and a count of 0 or a null issue
     * gives an empty list.
     */
    private ArrayList<String> buildPageUrls(IssueInfo issue) {
        ArrayList<String> imageUrls = new ArrayList<>();
        if (issue == null) {
            return imageUrls;
        }

        int pageCount = issue.getCount();
        for (int i = issue.getStart(); i < issue.getStart() + pageCount; i++) {
            String url = ImageUrls.getBigPageUrl(issue, i);
            imageUrls.add(url);
        }

        return imageUrls;
    }

    /**
     * 加载下载数据
     */
    private void loadDownloads() {
        swipeRefreshLayout.setEnabled(true);
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }

        // The instance id is read once on the calling thread and captured, so the background query
        // uses the value current when the load started.
        final int instanceId = AppSettings.getInstanceId();

        AsyncRunner.execute(getActivity(), new AsyncWork<List<DownloadItemModel>>() {
            @Override
            public List<DownloadItemModel> call() throws Exception {
                return DBDownload.getInstance().getAll(instanceId);
            }
        }, new TaskCallback<List<DownloadItemModel>>() {
            @Override
            public void onError(Context context, Exception e) {
                // Each failure reruns the whole load: errors 1 to 10 retry, and the 11th
                // consecutive error resets the counter, stops the spinner and shows a retry-later
                // toast, so at most 11 attempts are made per cycle.
                retryCount++;
                if (retryCount > 10) {
                    retryCount = 0;
                    swipeRefreshLayout.setEnabled(false);
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    DzApplication.getSingleToast().show("请稍后重试");
                } else {
                    loadDownloads();
                }
            }

            @Override
            public void onSuccess(Context context, List<DownloadItemModel> issueInfos) {
                retryCount = 0;
                // downloadList, AppSettings.downloadItemMap and issueMap are all emptied before
                // refilling, so nothing from an earlier load survives a successful one.
                downloadList.clear();
                AppSettings.downloadItemMap.clear();
                issueMap.clear();

                if (issueInfos == null || issueInfos.size() <= 0) {
                    // Even with no database records, a voice entry is added when any Progress in
                    // the list from M() has a tag containing the voice tag prefix; the break keeps
                    // it to one entry.
                    List<Progress> mAllData = DownloadManager.getInstance().M();

                    // 存在有声下载任务时，在列表首位放一个有声入口
                    for (Progress progress : mAllData) {
                        if (progress.tag.contains(AppSettings.buildVoiceTagPrefix())) {
                            DownloadItemModel itemModel = new DownloadItemModel();
                            IssueInfo issueInfo = new IssueInfo();
                            issueInfo.setResourceName("示例听书");
                            itemModel.readType = "voice";
                            itemModel.item = issueInfo;
                            downloadList.add(0, itemModel);

                            break;
                        }
                    }

                    // The grid is shown only when the voice entry was added; otherwise the empty
                    // state appears and its click switches MainActivity's pager to page 1, which
                    // requires the host activity to be a MainActivity.
                    if (downloadList.size() > 0){
                        errorContainer.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        adapter.notifyDataSetChanged();
                    }else {
                        errorContainer.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        showEmptyWithIcon("", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((MainActivity) getActivity()).mViewPager.setCurrentItem(1);
                            }
                        },R.drawable.mydownload);
                    }
                } else {

                    List<DownloadItemModel> itemModels = new ArrayList<>();
                    // Items are inserted at the front, reversing database order, and the shared
                    // map keeps the first record seen for each issue id, so a second read type of
                    // the same issue does not replace it.
                    for (DownloadItemModel item : issueInfos) {
                        downloadList.add(0, item);

                        if (!AppSettings.downloadItemMap.containsKey(item.getItem().getIssueId())) {
                            AppSettings.downloadItemMap.put(item.getItem().getIssueId(), item);
                        }
                    }

                    // Sorts by resource name in descending order, overriding the insertion order;
                    // names "A", "B", "C" end up as C, B, A, and a null name would throw here.
                    if (downloadList.size() > 1) {
                        Collections.sort(downloadList, new Comparator<DownloadItemModel>() {
                            @Override
                            public int compare(DownloadItemModel o1, DownloadItemModel o2) {
                                return o2.item.getResourceName().compareTo(o1.item.getResourceName());
                            }
                        });
                    }

                    List<Progress> mAllData = DownloadManager.getInstance().M();

                    // The voice entry is added after sorting so it always sits at position 0 above
                    // the sorted records.
                    for (Progress progress : mAllData) {
                        if (progress.tag.contains(AppSettings.buildVoiceTagPrefix())) {
                            DownloadItemModel itemModel = new DownloadItemModel();
                            IssueInfo issueInfo = new IssueInfo();
                            issueInfo.setResourceName("示例听书");
                            itemModel.readType = "voice";
                            itemModel.item = issueInfo;
                            downloadList.add(0, itemModel);

                            break;
                        }
                    }

                    errorContainer.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }

                // The spinner is stopped and pull-to-refresh disabled on both the empty and
                // non-empty paths.
                swipeRefreshLayout.setEnabled(false);
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }


    /**
     * Keeps only second-level categories in parent order; [A with a1 and a2, B with none] gives
     * [a1, a2], so top-level entries and anything below the second level are dropped, and null or
     * empty input gives an empty list.
     */
    private List<Category> flattenCategories(List<Category> rawCategories) {
        List<Category> categoryList = new ArrayList<>();

        if (rawCategories == null || rawCategories.size() <= 0) {
            return categoryList;
        }

        List<Category> temp = rawCategories;
        for (Category category : temp) {
            if (category.getSublevels() != null && category.getSublevels().size() > 0) {
                for (Category subCategory : category.getSublevels()) {
                    categoryList.add(subCategory);
                }
            }
        }

        return categoryList;
    }

    /**
     * 加载目录
     */
    @SuppressWarnings("unchecked")
    private void loadCatalog(final DownloadItemModel item, boolean useCache) {
        // The key is the template with the issue id substituted, e.g. issue 1001 gives
        // "1001_catalogInfo"; the delete dialog builds the same key to find the cached catalog.
        final String catalogKey = "{issueid}_catalogInfo".replace("{username}", AppSettings.getUserIdString() + "_" + AppSettings.getUserId()).replace("{issueid}", item.item.getIssueId());
        CacheManager dirCache = CacheManager.get(new File(AppEnvironment.getStorageDir() + "/.bookandz/paper"));
        String cacheCatalog = dirCache.getAsString(catalogKey);

        // A non-blank cached catalog always ends the method here when useCache is true, even if it
        // parses to an empty list and no download is started.
        if (!StringUtils.isBlank(cacheCatalog) && useCache) {
            List<Category> categories = JsonUtils.fromStringType(cacheCatalog, new TypeToken<List<Category>>() {
            }.getType());
            if (categories != null && categories.size() > 0) {
                BookanDownloadManager.getInstance().downloadPaper(flattenCategories(categories), item.getItem(), item.getProgress() + 1);
            }

            return;
        }

        // Network path: the request runs on the IO scheduler and its result is handled on the main
        // thread; errors are only logged, so the user sees no download start.
        RetrofitClient.getAltApiService().getCatelogInfo("resource/catalogInfo", 2, item.getItem().getIssueId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<BaseResponse<List<Category>>>() {
                    @Override
                    protected void showError(String msg) {
                        LogUtils.logInfo("DownloadFragmentloadCategory E:" + msg);
                    }

                    @Override
                    protected void handleData(final BaseResponse<List<Category>> response) {
                        // The catalog is written to the cache on a separate thread so disk I/O
                        // stays off the main thread, while the download starts at once from the
                        // response data.
                        if (response != null && response.data != null && response.data.size() > 0) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    CacheManager dirCache = CacheManager.get(new File(AppEnvironment.getStorageDir() + "/.bookandz/paper"));
                                    // Stores the JSON with a lifetime of 86400 passed to the
                                    // cache, after which the next paper start fetches the catalog
                                    // from the API again.
                                    dirCache.put(catalogKey, JsonUtils.toJson2(response.data), 86400);
                                }
                            }).start();

                            BookanDownloadManager.getInstance().downloadPaper(flattenCategories(response.data), item.getItem(), item.getProgress() + 1);
                        }
                    }
                });
    }

    private void startPaperDownload(@NonNull final DownloadItemModel item) {
        // Always allows the cached catalog, so repeated taps on the same paper issue avoid the
        // network once a catalog is stored.
        loadCatalog(item, true);
    }

    /**
     * Recreates the adapter over downloadList and resets the layout manager, so it is safe to call
     * again after rotation or reload.
     */
    private void setupRecyclerView() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            columnCount = 3;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columnCount = 4;
        }
        // Change animations are turned off so the frequent notifyItemChanged calls from progress
        // updates redraw cells without a cross-fade.
        adapter = new DownloadAdapter(getActivity(), downloadList);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Old scroll listeners are removed first so repeated setup does not stack duplicates;
        // image loading is paused while dragging or settling and resumed once scrolling is idle.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        GlideHelper.getSupportFragmentRequestManager(DownloadFragment.this).resumeRequests();
                        break;

                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        GlideHelper.getSupportFragmentRequestManager(DownloadFragment.this).pauseRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        GlideHelper.getSupportFragmentRequestManager(DownloadFragment.this).pauseRequests();
                        break;
                }
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columnCount));
        recyclerView.setAdapter(this.adapter);
    }

    /**
     * Item width comes from the screen width minus weight + 3 margins, divided by weight + 1; with
     * weight 2, a 1080 px screen and a 45 px dimension it is (1080 − 225) / 3 = 285 px, and the
     * cover is 285 × 1.38 ≈ 393 px tall.
     */
    private void computeItemSize() {
        final int weight = getResources().getInteger(R.integer.main_fragment_type_weight);
        int screenWidth = AppEnvironment.getScreenWidth(getActivity());
        float dp15 = getResources().getDimension(R.dimen.dp_15);
        itemWidth = (screenWidth - (weight + 3) * dp15) / (weight + 1.0f);
        coverHeight = itemWidth * 1.38F;
    }

    /**
     * Confirmation dialog for deleting the selected items; on confirm it deletes on a background
     * thread and updates the grid after a fixed delay.
     */
    private class DeleteConfirmDialog extends AlertDialog {

        DeleteConfirmDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_defineself);
            // Touches outside do not close the dialog; only the confirm, cancel and close controls
            // dismiss it.
            setCanceledOnTouchOutside(false);

            //初始化界面控件
            Button btn_confirm = (Button) findViewById(R.id.btn_dialog_confirm);
            Button btn_cancel = (Button) findViewById(R.id.btn_dialog_cancel);
            ImageView iv_close = (ImageView) findViewById(R.id.iv_dialog_close);
            TextView tv_content = (TextView) findViewById(R.id.tv_dialog_content);
            tv_content.setText(DownloadFragment.this.getText(R.string.delete_tips));

            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The loading dialog stays up until the delayed runnable below calls
                    // showLoading(false).
                    showLoading(true);

                    // A copy is deleted so the background thread keeps a stable list even after
                    // exitEditMode clears selectedList.
                    final List<DownloadItemModel> toDelete = new ArrayList<>(selectedList);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.logInfo("当前下载的选择数量" + toDelete.size());
                            for (DownloadItemModel item : toDelete) {
                                // Each read type has its own cleanup: image and paper tasks are
                                // cancelled, epub tasks stopped, and audio and voice files removed
                                // through the manager; displayMode 1 chooses deleteSinglePerson
                                // for the record, any other value delete.
                                if (item.getReadType().equalsIgnoreCase("image")) {
                                    BookanDownloadManager.getInstance().cancelImage(StringUtils.toInt(item.getItem().getIssueId()));

                                    if (AppSettings.displayMode == 1) {
                                        DBDownload.getInstance().deleteSinglePerson(item.getItem(), "image");
                                    } else {
                                        DBDownload.getInstance().delete(item.getItem(), "image");
                                    }
                                } else if (item.getReadType().equalsIgnoreCase("epub")) {

                                    if (AppSettings.displayMode == 1) {
                                        DBDownload.getInstance().deleteSinglePerson(item.getItem(), "epub");
                                    } else {
                                        DBDownload.getInstance().delete(item.getItem(), "epub");
                                    }

                                    AppSettings.stopEpubTask(item.getItem());

                                } else if (item.getReadType().equalsIgnoreCase("audio")) {
                                    // Audio items match a Progress when its extra2, as a string,
                                    // equals the item's resource id and its tag contains "mp3";
                                    // extra1 holds the IssueInfo JSON handed to deleteIssue. Both
                                    // lists are scanned.
                                    List<Progress> mFinished = DownloadManager.getInstance().P();
                                    List<Progress> mDownloadings = DownloadManager.getInstance().O();

                                    for (Progress progress : mFinished) {
                                        if (item.item.getResourceId().equalsIgnoreCase(String.valueOf(progress.extra2)) && progress.tag.contains("mp3")) {
                                            BookanDownloadManager.getInstance().deleteIssue(JsonUtils.fromString((String)progress.extra1, IssueInfo.class));
                                        }
                                    }

                                    for (Progress progress : mDownloadings) {
                                        if (item.item.getResourceId().equalsIgnoreCase(String.valueOf(progress.extra2)) && progress.tag.contains("mp3")) {
                                            BookanDownloadManager.getInstance().deleteIssue(JsonUtils.fromString((String)progress.extra1, IssueInfo.class));
                                        }
                                    }

                                    if (AppSettings.displayMode == 1) {
                                        DBDownload.getInstance().deleteSinglePerson(item.getItem(), "audio");
                                    } else {
                                        DBDownload.getInstance().delete(item.getItem(), "audio");
                                    }
                                } else if (item.getReadType().equalsIgnoreCase("voice")) {
                                    // Voice entries have no resource id, so every Progress whose
                                    // tag contains both the voice prefix and "bookanvoice" is
                                    // removed, using extra1 parsed as a BookanVoiceModel.
                                    List<Progress> mFinished = DownloadManager.getInstance().P();
                                    List<Progress> mDownloadings = DownloadManager.getInstance().O();

                                    for (Progress progress : mFinished) {
                                        if (progress.tag.contains(AppSettings.buildVoiceTagPrefix()) && progress.tag.contains("bookanvoice")) {
                                            BookanDownloadManager.getInstance().deleteVoice(JsonUtils.fromString((String)progress.extra1, BookanVoiceModel.class));
                                        }
                                    }

                                    for (Progress progress : mDownloadings) {
                                        if (progress.tag.contains(AppSettings.buildVoiceTagPrefix()) && progress.tag.contains("bookanvoice")) {
                                            BookanDownloadManager.getInstance().deleteVoice(JsonUtils.fromString((String)progress.extra1, BookanVoiceModel.class));
                                        }
                                    }

                                    if (AppSettings.displayMode == 1) {
                                        DBDownload.getInstance().deleteSinglePerson(item.getItem(), "voice");
                                    } else {
                                        DBDownload.getInstance().delete(item.getItem(), "voice");
                                    }
                                } else if (item.getReadType().equalsIgnoreCase("paper")) {
                                    BookanDownloadManager.getInstance().cancelPaper(StringUtils.toInt(item.getItem().getIssueId()));

                                    if (AppSettings.displayMode == 1) {
                                        DBDownload.getInstance().deleteSinglePerson(item.getItem(), "paper");
                                    } else {
                                        DBDownload.getInstance().delete(item.getItem(), "paper");
                                    }

                                    // Paper cleanup reads the cached catalog under the key
                                    // loadCatalog uses and removes the cached content stored under
                                    // each category's "_aritclecontent" key; the catalog entry
                                    // itself is left in the cache.
                                    final String catalogKey = "{issueid}_catalogInfo".replace("{username}", AppSettings.getUserIdString() + "_" + AppSettings.getUserId()).replace("{issueid}", item.item.getIssueId());
                                    CacheManager dirCache = CacheManager.get(new File(AppEnvironment.getStorageDir() + "/.bookandz/paper"));
                                    String cacheCatalog = dirCache.getAsString(catalogKey);

                                    if (!StringUtils.isBlank(cacheCatalog)) {
                                        List<Category> categories = JsonUtils.fromStringType(cacheCatalog, new TypeToken<List<Category>>() {
                                        }.getType());
                                        if (categories != null && categories.size() > 0) {
                                            for (Category category : categories) {
                                                final String articleKey = "{articleid}_aritclecontent".replace("{username}", AppSettings.getUserIdString() + "_" + AppSettings.getUserId()).replace("{articleid}", category.getCategory());
                                                CacheManager dirCache2 = CacheManager.get(new File(AppEnvironment.getStorageDir() + "/.bookandz/paper"));
                                                dirCache2.remove(articleKey);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }).start();

                    // The grid update runs on the main thread after a fixed 1000 ms, independent
                    // of whether the background deletion has finished.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Items are removed using selectedList before exitEditMode clears it;
                            // reversing these two steps would leave the deleted items in the grid.
                            downloadList.removeAll(selectedList);
                            if (downloadList.size() > 0) {
                                errorContainer.setVisibility(View.GONE);
                                emptyView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                            } else {
                                errorContainer.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                showEmptyWithIcon("", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (getActivity() != null) {
                                            ((MainActivity) getActivity()).mViewPager.setCurrentItem(1);
                                        }
                                    }
                                },R.drawable.mydownload);
                            }
                            showLoading(false);
                            exitEditMode();
                        }
                    }, 1000L);


                    // Closes the confirm dialog at once while the loading dialog covers the work.
                    dismiss();
                }
            });


            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    private void showDeleteDialog(Context context) {
        // Theme 0 uses the context's default dialog theme; the window background is made
        // transparent so only the custom layout's shape shows.
        Dialog mDialog = new DeleteConfirmDialog(context, 0);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.show();
    }

    /**
     * Reuses one loading dialog with a fixed deleting message; onStop drops it so the next call
     * creates one for the current activity.
     */
    private void showLoading(boolean show) {
        if(show){
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.create(getActivity(),
                        LoadingDialog.LoadingStyle.CIRCLE);
                loadingDialog.setMessage("删除操作中...");
            }

            loadingDialog.show();
        }else if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void lazyLoad() {
        onReloadRequested();
    }

    @Override
    public void onReloadRequested() {
        super.onReloadRequested();
        BookanDownloadManager.getInstance().setListener(this);
        computeItemSize();
        setupRecyclerView();
        loadDownloads();
    }

    @Override
    protected void onFragmentPause() {
        BookanDownloadManager.getInstance().setListener(null);
        if(isEditMode){
            exitEditMode();
        }
    }

    @Override
    public void onFragmentResume() {
        onPageHidden();
    }

    @Override
    public void onPageHidden() {
        super.onPageHidden();
        BookanDownloadManager.getInstance().setListener(this);
        loadDownloads();
    }


    public void enterEditMode(){
        // The guard only prevents setting the flag twice; the parent's views and the rebind happen
        // on every call.
        if (!isEditMode) {
            isEditMode = true;
        }

        ((BookshelfFragment)getParentFragment()).operatorContainer.setVisibility(View.VISIBLE);
        ((BookshelfFragment)getParentFragment()).editLayout.setVisibility(View.GONE);

        adapter.notifyDataSetChanged();
    }

    void exitEditMode(){
        // Resets both flags, restores the parent's select-all label and bars, and empties the
        // selection so the next edit session starts clean.
        isEditMode = false;
        isAllSelected = false;
        ((BookshelfFragment)getParentFragment()).selectView.setText(getText(R.string.bookshelf_action_select_all));

        ((BookshelfFragment)getParentFragment()).operatorContainer.setVisibility(View.GONE);
        ((BookshelfFragment)getParentFragment()).editLayout.setVisibility(View.VISIBLE);

        isAllSelected = false;
        selectedList.clear();

        // The null check lets this run from onFragmentPause before any adapter exists.
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Flips between selecting every item in downloadList and selecting none, then attaches a new
     * adapter over the same list so every cell rebinds its mark.
     */
    public void toggleSelectAll() {
        this.isAllSelected = !isAllSelected;
        if (isAllSelected) {
            ((BookshelfFragment)getParentFragment()).selectView.setText(getText(R.string.bookshelf_action_select_all_none));
            selectedList.clear();
            selectedList.addAll(downloadList);
            adapter = new DownloadAdapter(getActivity(),downloadList);
            recyclerView.setAdapter(adapter);
        } else {
            ((BookshelfFragment)getParentFragment()).selectView.setText(getText(R.string.bookshelf_action_select_all));
            selectedList.clear();
            adapter = new DownloadAdapter(getActivity(),downloadList);
            recyclerView.setAdapter(adapter);
        }
    }

    public void cancelEditMode() {
        exitEditMode();
    }

    public void confirmDelete() {
        // Opens the confirmation only when something is selected; otherwise a toast asks the user
        // to choose first.
        if (selectedList.size() > 0) {
            showDeleteDialog(getActivity());
        } else {
            DzApplication.getSingleToast().show("您还没有选择");
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BookanDownloadManager.DownloadProgressEvent event) {
    }

    @Subscribe(priority = 1000, threadMode = ThreadMode.MAIN)
    public void audioStatusEvent(AudioDownloadStatusEvent event) {
        // The status is read but not used; only read type, progress and IssueInfo affect the grid.
        event.getStatus();
        String type = event.getReadType();
        int percent = event.getProgress();
        IssueInfo issueInfo = event.getIssueInfo();

        LogUtils.logInfo("audio onDownloadStatus" +percent);
        if (getUserVisibleHint() && adapter != null && issueInfo != null) {
            for (int i = 0; i < adapter.getData().size(); i++) {
                if (adapter.getData().get(i).getReadType().equalsIgnoreCase(type) && adapter.getData().get(i).getItem().getResourceId().equals(issueInfo.getResourceId())) {
                    adapter.getData().get(i).setProgress(percent);
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    @Override
    public void onDownloadStatus(int status, int percent, IssueInfo issueInfo,String readType) {

        LogUtils.logInfo("audio onDownloadStatus" +percent);
        if (getUserVisibleHint() && adapter != null && issueInfo != null) {
            for (int i = 0; i < adapter.getData().size(); i++) {
                if (adapter.getData().get(i).getReadType().equalsIgnoreCase(readType) && adapter.getData().get(i).getItem().getIssueId().equals(issueInfo.getIssueId())) {
                    adapter.getData().get(i).setProgress(percent);
                    adapter.notifyItemChanged(i);
                }
            }
        }

    }

    @Override
    public void onPause() {
        // Page analytics end here and start in onResume, both under the same tag, so each visit is
        // paired.
        MobclickAgent.onPageEnd(tag);
        super.onPause();
    }

    @Override
    public void onResume() {
        MobclickAgent.onPageStart(tag); //统计页面
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check avoids registering twice, which EventBus rejects, if onCreate runs again on
        // the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dropping the loading dialog avoids reusing one tied to a stopped activity; showLoading
        // creates a new one on demand.
        loadingDialog = null;
    }
}
