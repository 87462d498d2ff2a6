/*
 * Lists the downloaded audio items of one issue resource, each with its name, duration, size and
 * how much of it has been played, and lets the user delete an item or open it for playback. Items
 * arrive through the "audio_downloaded" argument, setDownloadItems or a sticky ProgressEvent, and
 * all of them land in downloadItems, the list the adapter displays. Each reload reads the saved
 * play records for the host activity's mIssueInfo and copies their positions onto matching items.
 * It then shows either the list or an empty-state message. Deletion travels as a DeleteEvent over
 * EventBus; onCreate and onDestroy register and unregister the fragment.
 */
package cn.com.teldadex.dz.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.common.UserSession;
import cn.com.teldadex.dz.model.DownloadItemModel;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.model.db.AudioPositionRecordUtil;
import cn.com.teldadex.dz.model.db.DBCallback;
import cn.com.teldadex.dz.presenter.business.BookanDownloadManager;
import cn.com.teldadex.dz.utils.FileSizeFormatter;
import cn.com.teldadex.dz.utils.JsonUtils;
import cn.com.teldadex.dz.utils.StringUtils;
import cn.com.teldadex.dz.view.activity.AudioDownloadActivity;
import cn.com.teldadex.dz.view.activity.VoiceReadActivity;
import cn.com.teldadex.dz.view.base.BaseLazyFragment;

import com.badoo.mobile.util.WeakHandler;
import com.lzy.okgo.model.Progress;

import java.util.ArrayList;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 已下载界面
 */

public class AudioDownloadedFragment extends BaseLazyFragment {
    /**
     * Created only in onRefresh; until then onDownloadingItemAdded ignores events.
     */
    private AudioDownloadedFragment.DownloadedAdapter adapter;
    /**
     * Backing list shared with DownloadedAdapter, which is built on this same instance. It must be
     * updated in place and followed by notifyDataSetChanged, never replaced.
     */
    private ArrayList<DownloadItemModel> downloadItems = new ArrayList<>();
    private ArrayList<IssueInfo> recordIssues = new ArrayList<>();
    private WeakHandler uiHandler = new WeakHandler(Looper.getMainLooper());
    @BindView(R.id.base_messgae_error_container)
    LinearLayout mErrorContainer;
    @BindView(R.id.base_message_takeview)
    RelativeLayout mErrorLayout;
    @BindView(R.id.ll_audio_downloaded_container)
    LinearLayout mContentContainer;
    @BindView(R.id.rv_audio_downloaded)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_audio_downloaded_detail)
    TextView mDownloadDetailTv;


    @Override
    protected void onLazyLoad() {
        onRefresh();
    }

    @Override
    public void onVisible() {
        onResumeRefresh();
    }

    @Override
    protected void onInvisible() {

    }

    @Override
    protected View getLoadingTargetView() {
        return mErrorLayout;
    }

    @Override
    protected void initViews() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            downloadItems.clear();
            ArrayList<DownloadItemModel> list = bundle.getParcelableArrayList("audio_downloaded");
            downloadItems.addAll(list);

        }
    }

    public static AudioDownloadedFragment newInstance() {
        return new AudioDownloadedFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_audio_downloaded;
    }

    @Override
    public void onRefresh() {
        // Each call builds a fresh adapter over downloadItems, then reloads play records, which
        // ends in refreshView.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setNestedScrollingEnabled(false);
        adapter = new AudioDownloadedFragment.DownloadedAdapter(getActivity());
        mRecyclerView.setAdapter(adapter);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(getActivity(),DividerItemDecoration.VERTICAL);
        mDividerItemDecoration.setDrawable(getActivity().getResources().getDrawable(R.drawable.divider));
        mRecyclerView.addItemDecoration(mDividerItemDecoration);
        loadPlayRecords();
    }

    public void setDownloadItems(ArrayList<DownloadItemModel> downloadItems) {
        // The copy matters when the caller passes this.downloadItems itself. Without it, clear()
        // would empty the source before addAll and leave the list empty.
        ArrayList<DownloadItemModel> items = new ArrayList<>(downloadItems);
        this.downloadItems.clear();
        this.downloadItems.addAll(items);
        loadPlayRecords();
    }

    private void refreshView() {
        // Empty list: hide the content, show the error container with its no-downloads message,
        // and set the summary text to match.
        if (downloadItems.size() == 0) {
            mErrorContainer.setVisibility(View.VISIBLE);
            mContentContainer.setVisibility(View.GONE);
            showErrorState("还没有下载节目", null);
            mDownloadDetailTv.setText("没有下载节目");

        } else {
            mergePlayPositions();
            mErrorContainer.setVisibility(View.GONE);
            mContentContainer.setVisibility(View.VISIBLE);
            // Posting with zero delay to the main-looper handler runs the notify and the summary
            // update on the main thread, after the current message, whichever thread called
            // refreshView.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    long totalSize = 0;
                    for (DownloadItemModel item : downloadItems) {
                        // getCount() values are summed and multiplied by 1024 before formatting,
                        // the same scaling onBind uses for one item. For counts 500 and 1500,
                        // totalSize is 2000 and the formatter receives 2048000.
                        totalSize += item.item.getCount();
                    }
                    mDownloadDetailTv.setText(String.format("已下载%d个节目（共%s）", adapter.getItemCount(), FileSizeFormatter.format(totalSize * 1024)));
                }
            }, 0);

        }
    }

    public void loadPlayRecords() {
        //加载播放记录
        AudioDownloadActivity downloadActivity = (AudioDownloadActivity) getActivity();
        // The host must be an AudioDownloadActivity. Its mIssueInfo selects which play records are
        // read, and the callback result is cast to a List of IssueInfo.
        AudioPositionRecordUtil.getInstance().getAudioReadPosition(downloadActivity.mIssueInfo, new DBCallback() {
            @Override
            public void onComplete(Object o) {
                List<IssueInfo> list = (List<IssueInfo>) o;
                onRecordsLoaded(list);
            }

            // Records are replaced, not appended, so repeated loads do not pile up stale entries.
            public void onRecordsLoaded(List<IssueInfo> list) {
                recordIssues.clear();
                recordIssues.addAll(list);
                refreshView();
            }
        });
    }

    private void mergePlayPositions() {
        // An item takes a record's play position only when both resource id and issue id match,
        // ignoring case. If several records match one item, the last one in recordIssues wins.
        if (recordIssues.size() > 0) {
            for (IssueInfo downloadIssue : recordIssues) {
                for (DownloadItemModel item : downloadItems) {
                    if (downloadIssue.getResourceId().equalsIgnoreCase(item.item.getResourceId())
                            && downloadIssue.getIssueId().equalsIgnoreCase(item.item.getIssueId())) {
                        item.item.setPlayPosition(downloadIssue.getPlayPosition());
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onResumeRefresh() {
    }

    /**
     * Carries the item to delete from a row's delete button to onDownloadedItemDeleted.
     */
    private static class DeleteEvent {
        public DownloadItemModel item;
    }

    private class DownloadedAdapter extends SuperAdapter<DownloadItemModel> {
        public DownloadedAdapter(Context context) {
            super(context, downloadItems, R.layout.item_audio_downloaded);
        }

        @Override
        public void onBind(SuperViewHolder holder, int position, int type, final DownloadItemModel model) {
            RelativeLayout itemLayout = (RelativeLayout) holder.findView(R.id.rl_audio_downloaded_item);
            TextView itemNameTv = (TextView) holder.findView(R.id.item_name);
            TextView itemDurationTv = (TextView) holder.findView(R.id.item_time);
            TextView itemSizeTv = (TextView) holder.findView(R.id.item_size);
            TextView recordTv = (TextView) holder.findView(R.id.item_record);

            // A position of -1 is shown as fully played and 0 as not played. Any other value
            // becomes a percentage by integer division by 10 and then by getShow(): position 30000
            // with show 60 gives 3000, then 50, shown as 50%.
            if (model.item.getPlayPosition() == -1) {
                recordTv.setText("已播100%");
                recordTv.setSelected(true);
            } else if (model.item.getPlayPosition() == 0) {
                recordTv.setText("未播放");
                recordTv.setSelected(false);
            } else {
                recordTv.setText("已播" + model.item.getPlayPosition() / 10 / model.item.getShow() + "%");
                recordTv.setSelected(true);
            }
            itemNameTv.setText(model.item.getIssueName());

            // Duration comes from getShow(), and size from getCount() scaled by 1024, matching the
            // total in refreshView.
            itemDurationTv.setText(StringUtils.formatDuration(model.item.getShow()));
            itemSizeTv.setText(FileSizeFormatter.format(model.item.getCount() * 1024));
            ImageView deleteView = (ImageView) holder.findView(R.id.item_delete);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeleteEvent event = new DeleteEvent();
                    event.item = model;
                    EventBus.getDefault().post(event);
                }
            });
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens playback for this item with request code 2; the two true flags are
                    // passed on to VoiceReadActivity.buildBundle.
                    openActivityForResultWithBundle(VoiceReadActivity.class, 2, VoiceReadActivity.buildBundle(model.item, true, true));
                }
            });


        }
    }

    /**
     * Builds DownloadItemModels from download progress records. A record is kept only when its
     * extra1 JSON parses to an IssueInfo, its tag equals that issue's UserSession download tag
     * ignoring case, and its resource id matches the host's mIssueInfo.
     */
    private void collectDownloadItems(List<Progress> downloadedList, List<DownloadItemModel> downItems) {
        if (!downloadedList.isEmpty()) {
            for (Progress progress : downloadedList) {
                IssueInfo item = JsonUtils.fromJson((String) progress.extra1, IssueInfo.class);
                if (item == null) continue;
                if (!progress.tag.equalsIgnoreCase(UserSession.getDownloadTag(item))) continue;
                AudioDownloadActivity activity = (AudioDownloadActivity) getActivity();
                if (!activity.mIssueInfo.getResourceId().equalsIgnoreCase(item.getResourceId())) {
                    continue;
                }
                DownloadItemModel itemModel = new DownloadItemModel();
                itemModel.okgoProgress = progress;
                itemModel.item = item;
                downItems.add(itemModel);
            }
        }
    }

    /**
     * Sticky delivery hands over the last ProgressEvent as soon as onCreate registers, before
     * onRefresh has created the adapter, so that early delivery is dropped by the adapter check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDownloadingItemAdded(AudioDownloadingFragment.ProgressEvent event) {
        if (adapter == null)
            return;
        if (event != null && event.item != null && !downloadItems.contains(event.item)) {
            downloadItems.add(event.item);
            refreshView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDownloadedItemDeleted(DeleteEvent event) {
        // The item is deleted from storage only if it was still listed. refreshView runs either
        // way, so the summary and the empty state stay current.
        if (event.item != null) {
            if (downloadItems.contains(event.item)) {
                downloadItems.remove(event.item);
                BookanDownloadManager.getInstance().deleteIssue(event.item.item);
            }
        }
        refreshView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus register throws for an instance that is already registered, and this check
        // avoids that.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
