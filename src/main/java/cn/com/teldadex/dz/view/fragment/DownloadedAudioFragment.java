/*
 * Shows the list of downloaded audio programs, with each item's play progress and a summary of the
 * item count and total size. The list comes from the fragment arguments. It grows when a sticky
 * progress event reports a finished item, and it shrinks when a row's delete button posts a
 * DeleteEvent on the default EventBus, which this fragment handles on the main thread. On lazy
 * load the RecyclerView and its adapter are built first. Saved play positions are then read from
 * the database and merged into the items before the view is redrawn.
 */
package cn.com.teldadex.dz.view.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.model.DownloadItemModel;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.model.db.AudioPositionRecordUtil;
import cn.com.teldadex.dz.model.db.DBCallback;
import cn.com.teldadex.dz.presenter.business.BookanDownloadManager;
import cn.com.teldadex.app.utils.FileSizeFormatter;
import cn.com.teldadex.app.utils.StringUtils;
import cn.com.teldadex.dz.view.activity.AudioDownloadActivity;
import cn.com.teldadex.dz.view.activity.VoiceReadActivity;
import cn.com.teldadex.dz.view.base.BaseLoadingFragment;

import java.util.ArrayList;
import java.util.List;

import com.badoo.mobile.util.WeakHandler;
import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadedAudioFragment extends BaseLoadingFragment {

    LinearLayout errorContainer;
    RelativeLayout takeView;
    LinearLayout audioContainer;
    RecyclerView recyclerView;
    TextView detailText;                  //详情文本
    private DownloadAdapter adapter;
    /**
     * Backs the adapter and the size total; event handlers add and remove items by equals.
     */
    private ArrayList<DownloadItemModel> downloadedList = new ArrayList<>();
    /**
     * Holds the play-position records from the latest database query; only syncPlayPositions reads
     * it.
     */
    private ArrayList<IssueInfo> issueList = new ArrayList<>();
    /**
     * Posts work to the main looper; refreshView uses it to defer the adapter update to a later
     * message.
     */
    private WeakHandler handler = new WeakHandler(Looper.getMainLooper());

    /**
     * Carries the row to delete from the adapter's delete button to the main-thread subscriber
     * below; it is private and nested, so only this class posts or receives it.
     */
    private static class DeleteEvent {
        public DownloadItemModel downloadItem;
    }

    public static DownloadedAudioFragment newInstance() {
        return new DownloadedAudioFragment();
    }

    /**
     * Copies the saved play position onto every downloaded item whose resource id and issue id
     * both match a record, ignoring case. If two records share the same pair, the later one in
     * issueList wins because it is applied last. Items with no record keep their current position.
     */
    private void syncPlayPositions() {

        if (issueList.size() > 0) {
            for (IssueInfo issueInfo : issueList) {
                for (DownloadItemModel item : downloadedList) {
                    if (issueInfo.getResourceId().equalsIgnoreCase(item.item.getResourceId())
                            && issueInfo.getIssueId().equalsIgnoreCase(item.item.getIssueId())) {
                        item.item.setPlayPosition(issueInfo.getPlayPosition());
                    }
                }
            }
        }
    }

    /**
     * Chooses between the empty state and the list. An empty list shows the error container with
     * the no-downloads message; otherwise positions are merged first, so rows bind with current
     * progress.
     */
    private void refreshView() {

        if (downloadedList.size() == 0) {

            errorContainer.setVisibility(View.VISIBLE);
            audioContainer.setVisibility(View.GONE);

            showEmpty("还没有下载节目", null);
            detailText.setText("没有下载节目");
        } else {

            syncPlayPositions();

            errorContainer.setVisibility(View.GONE);
            audioContainer.setVisibility(View.VISIBLE);
            // Even with zero delay, the work runs as a separate main-looper message after the
            // current call returns. The runnable reads adapter at that time, so adapter must be
            // set by then; onReloadRequested assigns it before loading positions.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    long count = 0;
                    for (DownloadItemModel item : downloadedList) {
                        // Counts are summed, then multiplied by 1024 before formatting; items with
                        // counts 512 and 1536 give 2048, so 2,097,152 is formatted.
                        count += item.item.getCount();
                    }
                    detailText.setText(String.format("已下载%d个节目（共%s）", adapter.getItemCount(), FileSizeFormatter.formatSize(count * 1024)));
                }
            }, 0L);
        }
    }

    public void loadPlayPositions() {
        // Requires the host to be AudioDownloadActivity, because its mIssueInfo is read through a
        // cast. The callback replaces issueList with the query result and then redraws.
        AudioPositionRecordUtil.getInstance().getAudioReadPosition(((AudioDownloadActivity) getActivity()).mIssueInfo, new DBCallback<List<IssueInfo>>() {
            @Override
            public void onComplete(List<IssueInfo> result) {
                issueList.clear();
                issueList.addAll(result);
                refreshView();
            }
        });
    }

    @Override
    protected void onFragmentPause() {

    }

    @Override
    public void onPageHidden() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_audio_downloaded;
    }

    @Override
    protected View getLoadingTargetView() {
        return takeView;
    }

    @Override
    protected void initViews() {
        View rootView = getView();
        errorContainer = rootView.findViewById(R.id.base_messgae_error_container);
        takeView = rootView.findViewById(R.id.base_message_takeview);
        audioContainer = rootView.findViewById(R.id.ll_audio_downloaded_container);
        recyclerView = rootView.findViewById(R.id.rv_audio_downloaded);
        detailText = rootView.findViewById(R.id.tv_audio_downloaded_detail);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Clearing first means that rebuilding the views does not duplicate the argument list.
            downloadedList.clear();
            ArrayList downloadList = bundle.getParcelableArrayList("audio_downloaded");
            downloadedList.addAll(downloadList);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded so that a second onCreate on the same instance does not register twice, which
        // EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sticky, so the last posted progress event is also delivered right after registration. Events
     * are ignored until the adapter exists, and an item already in the list (by equals) is not
     * added again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AudioDownloadingFragment.ProgressEvent event) {
        //just simply refresh the page
        if (adapter != null && event != null) {
            DownloadItemModel itemModel = event.item;
            if (itemModel != null && !downloadedList.contains(itemModel)) {
                downloadedList.add(event.item);     //新下载完成的条目加入已下载列表
                refreshView();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void lazyLoad() {
        onReloadRequested();
    }

    @Override
    public void onReloadRequested() {
        // Each call builds a new layout manager and a new adapter, then loads positions, which in
        // turn triggers refreshView.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new DownloadAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        Drawable drawable = getActivity().getResources().getDrawable(R.drawable.divider);
        divider.setDrawable(drawable);
        // Only the first call adds the divider, so repeated reloads do not stack decorations.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(divider);
        }
        loadPlayPositions();
    }

    @Override
    public void onFragmentResume() {
        onPageHidden();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeleteEvent event) {
        // Removal and the download manager's delete happen only for an item still in the list. The
        // view is redrawn either way, which also shows the empty state when the last item goes.
        DownloadItemModel itemModel = event.downloadItem;
        if (itemModel != null && downloadedList.contains(itemModel)) {
            downloadedList.remove(event.downloadItem);
            BookanDownloadManager.getInstance().deleteIssue(event.downloadItem.item);
        }

        refreshView();
    }


    /**
     * Binds each DownloadItemModel to a row built from item_audio_downloaded, and passes the
     * fragment's downloadedList to the adapter base.
     */
    private class DownloadAdapter extends SuperAdapter<DownloadItemModel> {

        public DownloadAdapter(Context context) {
            super(context, downloadedList, R.layout.item_audio_downloaded);
        }

        @Override
        public void onBind(SuperViewHolder holder, final int viewType, int layoutPosition, final DownloadItemModel item) {
            RelativeLayout itemlayout = (RelativeLayout) holder.findView(R.id.rl_audio_downloaded_item);
            TextView itemName = (TextView) holder.findView(R.id.item_name);
            TextView itemTime = (TextView) holder.findView(R.id.item_time);
            TextView itemSize = (TextView) holder.findView(R.id.item_size);
            TextView itemRecord = (TextView) holder.findView(R.id.item_record);

            ImageView delteBtn = (ImageView) holder.findView(R.id.item_delete);

            // -1 marks a finished program and 0 one never played; any other value is shown as a
            // percentage.
            if (item.item.getPlayPosition() == -1) {
                itemRecord.setText("已播100%");
                itemRecord.setSelected(true);
            } else if (item.item.getPlayPosition() == 0) {
                itemRecord.setText("未播放");
                itemRecord.setSelected(false);
            } else {
                // Position is divided by 10 and then by the duration: position 30000 with duration
                // 60 gives 3000 / 60 = 50, shown as 50%.
                itemRecord.setText("已播" + item.item.getPlayPosition() / 10 / item.item.getShow() + "%");
                itemRecord.setSelected(true);
            }

            String name = item.item.getIssueName();
            itemName.setText(name);
            itemTime.setText(StringUtils.formatDuration(item.item.getShow()));
            // Uses the same 1024 scaling as the summary line.
            itemSize.setText(FileSizeFormatter.formatSize(item.item.getCount() * 1024));

            // The row is not deleted here; an event is posted instead, so the list change and the
            // delete call happen in the main-thread subscriber.
            delteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeleteEvent deleteEvent = new DeleteEvent();
                    deleteEvent.downloadItem = item;
                    EventBus.getDefault().post(deleteEvent);
                }
            });
            itemlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the player for this item with request code 2.
                    openActivityForResultWithBundle(VoiceReadActivity.class, 2, VoiceReadActivity.buildBundle(item.item, true, true));
                }
            });
        }
    }

}
