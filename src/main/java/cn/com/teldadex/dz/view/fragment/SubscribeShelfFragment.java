/*
 * Shows the user's collected items as a grid and lets the user select and delete them. Items are
 * loaded either from the local DBColletion store or, when AppSettings.displayMode is 1, from the
 * remote uc/userInfoList call. Both loaders refill the shared issues list that ShelfAdapter
 * renders. The remote path also hands a snapshot to saveIssueRecords on a pool thread, which
 * writes it back to the database. onReloadRequested must run computeSizes and setupRecycler before
 * loadCurrent, because the load callbacks call adapter methods and onBind reads cellWidth and
 * coverHeight.
 */
package cn.com.teldadex.dz.view.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.config.AppConstants;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.config.ResourceIssueCache;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.model.ResourceListModel;
import cn.com.teldadex.dz.model.Result;
import cn.com.teldadex.dz.model.db.DBCallback;
import cn.com.teldadex.dz.model.db.DBColletion;
import cn.com.teldadex.dz.presenter.api.ApiObserver;
import cn.com.teldadex.dz.presenter.api.ImageUrls;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;
import cn.com.teldadex.app.utils.IssueSelection;
import cn.com.teldadex.app.utils.JsonUtils;
import cn.com.teldadex.app.utils.PreferenceHelper;
import cn.com.teldadex.app.utils.ResourceTagUtils;
import cn.com.teldadex.app.utils.ThreadPools;
import cn.com.teldadex.dz.view.activity.BindPhoneActivity;
import cn.com.teldadex.dz.view.activity.DetailActivity;
import cn.com.teldadex.dz.view.activity.LoginActivity;
import cn.com.teldadex.dz.view.activity.MainActivity;
import cn.com.teldadex.dz.view.base.BaseFragment;
import cn.com.teldadex.dz.view.base.BaseLoadingFragment;

import com.aliyun.v5.AliLogHelper;
import com.badoo.mobile.util.WeakHandler;
import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

import cn.com.teldadex.dz.utils.network.NetworkUtils;
import cn.com.teldadex.dz.view.image.ImageLoader;

/**
 * Registers itself as DBColletion's listener in onReloadRequested, so that onDownColletion can
 * reload the grid when DBColletion calls it.
 */
public final class SubscribeShelfFragment extends BaseLoadingFragment implements DBColletion.ColletionListener {

    /**
     * View fields here and below are looked up in initViews, so the methods that touch them depend
     * on initViews having run.
     */
    RecyclerView recyclerView;

    LinearLayout errorContainer;

    RelativeLayout takeView;

    private ShelfAdapter adapter;

    /**
     * Cell width in pixels, set by computeSizes; onBind uses it for the text max width, the cover
     * size and the badge sizes.
     */
    private float cellWidth;

    /**
     * Cover height, set only by computeSizes as 1.38 times cellWidth.
     */
    private float coverHeight;

    /**
     * List shared with ShelfAdapter: the loaders clear and refill this same list object rather
     * than assigning a new one, so the adapter keeps reading it.
     */
    public List<IssueInfo> issues = new ArrayList<>();
    /**
     * Items picked in edit mode; onBind draws an item as selected only when it is in this list and
     * its isShelfChecked flag is 1.
     */
    private List<IssueInfo> selectedIssues = new ArrayList<>();
    /**
     * Snapshot of the last remote result that saveIssueRecords reads; it is volatile because it is
     * written on the main thread and read on a pool thread.
     */
    private volatile List<IssueInfo> issueRecords = new ArrayList<>();

    /**
     * Set by setupRecycler to 3 in portrait and 4 in landscape; any other orientation keeps the
     * previous value.
     */
    private int columnCount = 3;
    private boolean isEditing = false;
    private boolean allSelected = false;

    SwipeRefreshLayout swipeRefresh;

    /**
     * Set by onReloadRequested and cleared by loadCurrent after one mode-1 load, so only the first
     * load after a reload request may go to the network.
     */
    private boolean needReload = false;

    /**
     * Receives an empty message after a successful remote load; the message itself is ignored, and
     * the grid or the empty view is chosen from the size of issues alone.
     */
    private WeakHandler uiHandler = new WeakHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (issues.size() > 0) {
                errorContainer.setVisibility(View.GONE);
                takeView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                adapter.notifyDataSetChanged();
            } else {
                errorContainer.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                takeView.setVisibility(View.VISIBLE);
                showEmptyWithIcon("",new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The empty view's click casts the host to MainActivity and moves its
                        // pager to page 1.
                        MainActivity activity = (MainActivity)getActivity();
                        activity.mViewPager.setCurrentItem(1);
                    }
                },R.drawable.mysubscribe);
                // Refreshing is stopped here only in the empty case; handleData has already
                // stopped it before sending the message.
                stopRefreshing();
            }

            return true;
        }});

    public static SubscribeShelfFragment newInstance() {
        return new SubscribeShelfFragment();
    }

    /**
     * Used for a failed call and for reply codes other than 0 and 4001; its retry click calls
     * loadRemoteData again, which restarts the spinner.
     */
    private void showErrorView() {
        errorContainer.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        takeView.setVisibility(View.VISIBLE);
        showEmpty(getString(R.string.common_data_fail_msg), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRemoteData();
            }
        });
    }

    /**
     * Runs on a ThreadPools thread after a remote load. The volatile field is read once into a
     * local, so the whole pass works on one snapshot even if a later remote load replaces
     * issueRecords.
     */
    private void saveIssueRecords() {
        final List<IssueInfo> records = issueRecords;
        for (IssueInfo data : records) {
            // Mode 1 marks each item collected through the type-keyed setter; any other mode uses
            // setCollected.
            if (AppSettings.displayMode == 1) {
                AppSettings.setCollectedByTypeKey(data, true);
            } else {
                AppSettings.setCollected(data, true);
            }
            ResourceIssueCache.cacheIssue(data);
        }

        // 清空已删除的记录
        if (records.size() == 0) {
            // With an empty snapshot the loop below would write nothing, so clean() is called
            // instead and the method returns early.
            DBColletion.getInstance().clean();
            return;
        }

        // Walks from last to first, deleting each item's row and inserting it again from its
        // current JSON. Mode 1 uses the SinglePerson variants and mode 0 the plain ones; mode 2
        // writes no rows here.
        for (int i = records.size() - 1; i >= 0; i--) {
            IssueInfo data = records.get(i);
            if (AppSettings.displayMode == 1) {
                DBColletion.getInstance().deleteSinglePerson(data, true);
                DBColletion.getInstance().insertSinglePerson(JsonUtils.toJson2(data), data, true);
            }else if (AppSettings.displayMode == 0){
                DBColletion.getInstance().delete(data, true);
                DBColletion.getInstance().insert(JsonUtils.toJson2(data), data, true);
            }

        }
    }

    // Comma-separated issue ids of the current selection
    private String getSelectedIssueIds() {
        // Each id is followed by a comma, so ids 7 and 9 give "7,9,"; a null or empty selection
        // returns the initial empty string unchanged.
        String ids = "";
        if (selectedIssues != null && selectedIssues.size() != 0) {
            Iterator<IssueInfo> iterator = selectedIssues.iterator();
            while (iterator.hasNext()) {
                ids = ids + iterator.next().getIssueId() + ",";
            }
        }
        return ids;
    }

    /**
     * Flips allSelected and brings both selectedIssues and every item's isShelfChecked flag into
     * line with it, since onBind needs both to draw a cell as selected.
     */
    public void toggleSelectAll() {
        allSelected = !allSelected;
        // Selecting all clears selectedIssues before copying issues into it, so repeated toggles
        // leave no duplicates; the parent's button label switches to the select-none text.
        if (allSelected) {
            ((BookshelfFragment) getParentFragment()).selectView.setText(getText(R.string.bookshelf_action_select_all_none));
            selectedIssues.clear();
            selectedIssues.addAll(issues);
            for (IssueInfo info:issues){
                info.setIsShelfChecked(1);
            }
        } else {
            ((BookshelfFragment) getParentFragment()).selectView.setText(getText(R.string.bookshelf_action_select_all));
            for (IssueInfo info:issues){
                info.setIsShelfChecked(0);
            }
            selectedIssues.clear();
        }
        // A new adapter is attached instead of only notifying, so every visible cell is rebound
        // with the new flags.
        adapter = new ShelfAdapter(getActivity(), issues);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Reads every stored JSON row for instanceId and rebuilds issues from the rows that contain
     * "resourceName"; other rows are skipped. Each kept row is inserted at index 0, so rows A, B,
     * C become issues C, B, A.
     */
    private void loadLocalData(final int instanceId) {

        DBColletion.getInstance().getAll(instanceId, new DBCallback<List<String>>() {

            @Override
            public void onComplete(List<String> result) {
                // The result is applied on the UI thread, because it clears the list the adapter
                // is bound to and changes view visibility.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        issues.clear();
                        // Both loaders clear issueBackupCache together with issues on each load.
                        AppSettings.issueBackupCache.clear();

                        // A null or empty result takes the empty-view branch. A non-empty result
                        // whose rows are all skipped takes the grid branch and shows a grid with
                        // no cells.
                        if (result != null && result.size() > 0) {
                            for (String json : result) {
                                if (json.contains("resourceName")) {
                                    final IssueInfo issue = JsonUtils.fromString(json, IssueInfo.class);
                                    issues.add(0, issue);
                                    ResourceIssueCache.cacheIssue(issue);
                                }
                            }

                            errorContainer.setVisibility(View.GONE);
                            takeView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                            stopRefreshing();
                        } else {
                            errorContainer.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            takeView.setVisibility(View.VISIBLE);
                            showEmptyWithIcon("", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MainActivity activity = (MainActivity) getActivity();
                                    activity.mViewPager.setCurrentItem(1);
                                }
                            }, R.drawable.mysubscribe);
                            stopRefreshing();
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows the parent's operator bar, hides its edit entry, and rebinds so that onBind adds the
     * delete marker to every cell.
     */
    public void enterEditMode() {
        if (!isEditing) {
            isEditing = true;
        }
        ((BookshelfFragment) getParentFragment()).operatorContainer.setVisibility(View.VISIBLE);
        ((BookshelfFragment) getParentFragment()).editLayout.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Resets the selection and both flags, then restores the parent's select-all label and bars.
     * The adapter is null until setupRecycler has run, which is why it is checked.
     */
    private void exitEditMode() {
        selectedIssues.clear();
        isEditing = false;
        allSelected = false;
        ((BookshelfFragment) getParentFragment()).selectView.setText(getText(R.string.bookshelf_action_select_all));
        ((BookshelfFragment) getParentFragment()).operatorContainer.setVisibility(View.GONE);
        ((BookshelfFragment) getParentFragment()).editLayout.setVisibility(View.VISIBLE);

        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Public entry point that does the same as exitEditMode.
     */
    public void cancelEditMode() {
        exitEditMode();
    }

    /**
     * The confirmation dialog opens only when at least one item is selected; otherwise a toast is
     * shown.
     */
    public void deleteSelected() {
        if (selectedIssues.size() > 0) {
            showDeleteDialog(getActivity());
        } else {
            DzApplication.getSingleToast().show("您还没有选择");
        }
    }

    private void showDeleteDialog(Context context) {
        Dialog dialog = new DeleteConfirmDialog(context, 0);
        // A transparent window background lets the custom dialog layout draw its own shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Fetches the user's list with the stored secure "userkey" and the arguments "1,2,3,5" and 1.
     * The call runs on the io scheduler and its result is handled on the main thread.
     */
    private void loadRemoteData() {
        startRefreshing();
        String userkey = PreferenceHelper.getSecureString("userkey", "");
        RetrofitClient.getAltUcService().getPersonDataV2("uc/userInfoList","" + userkey,"1,2,3,5",1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<BaseResponse<ResourceListModel>>(){

                    @Override
                    protected void showError(String msg) {
                        stopRefreshing();
                        showErrorView();
                    }


                    @Override
                    protected void handleData(BaseResponse<ResourceListModel> data) {
                        // The spinner is stopped for every reply code before the switch.
                        stopRefreshing();

                        switch (data.code) {
                            // Code 4001 sets displayMode to 2, so later loads take the local path
                            // and item taps show the not-logged-in dialog; it then opens the login
                            // screen.
                            case 4001:
                                AppSettings.displayMode = 2;
                                DzApplication.getSingleToast().show("登入过期，请重新登入");
                                startActivityCheckLogin(LoginActivity.class);
                                break;
                            // Code 0 merges books, papers, magazines and audio items in that
                            // order, and skips any group that is null.
                            case 0:
                                List<IssueInfo> magazines = data.data.getMagazines();
                                List<IssueInfo> papers = data.data.getPapers();
                                List<IssueInfo> books = data.data.getBooks();
                                data.data.getArticles();
                                List<IssueInfo> audioresourceids = data.data.getAudioresourceids();
                                issues.clear();
                                AppSettings.issueBackupCache.clear();

                                if (books != null) {
                                    issues.addAll(books);
                                }
                                if (papers != null) {
                                    issues.addAll(papers);
                                }
                                if (magazines != null) {
                                    issues.addAll(magazines);
                                }
                                if (audioresourceids != null) {
                                    issues.addAll(audioresourceids);
                                }
                                // Collections.sort is stable, so the merge order above decides
                                // only among items with equal times.
                                Collections.sort(issues, new Comparator<IssueInfo>() {
                                    @Override
                                    public int compare(IssueInfo o1, IssueInfo o2) {
                                        // Sorts in descending order of time. For times 100 and
                                        // 200, compare gives a positive value, so the item with
                                        // time 200 comes first.
                                        return Long.compare(o2.getTime(), o1.getTime());
                                    }
                                });
                                // The handler redraws from issues on the main thread, the same
                                // thread that takes the snapshot below, so the saved list matches
                                // the displayed order.
                                uiHandler.sendEmptyMessage(0);
                                // 存储到本地书架
                                issueRecords = new ArrayList<>(issues);
                                // issueRecords is a copy, so a later load clearing issues cannot
                                // empty the list that saveIssueRecords iterates.
                                ThreadPools.getInstance().fixedExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        saveIssueRecords();
                                    }
                                });
                                break;
                            default:
                                // Any other code shows the error view with its retry action.
                                showErrorView();
                                break;
                        }
                    }



                });
    }



    /**
     * Looks up the views from the inflated layout and wires pull-to-refresh.
     */
    @Override
    protected void initViews() {
        final View v = requireView();
        recyclerView = (RecyclerView) v.findViewById(R.id.base_shelf_recyclerview);
        errorContainer = (LinearLayout) v.findViewById(R.id.base_shelf_error_container);
        takeView = (RelativeLayout) v.findViewById(R.id.base_shelf_takeview);
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.bookshelf_swiperefresh);
        swipeRefresh.setColorSchemeResources(
                R.color.theme_colorPrimary,
                R.color.material_red_500,
                R.color.mg_bg_green,
                R.color.material_indigo_blue);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network the refresh is cancelled in every mode, including the local
                // one.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    DzApplication.getSingleToast().show(getResources().getString(R.string.net_error));
                    stopRefreshing();
                    return;
                }
                // Mode 1 goes to loadRemoteData, which starts the spinner itself; other modes
                // start it here and read the database again.
                if (AppSettings.displayMode == 1) {
                    loadRemoteData();

                } else {
                    startRefreshing();
                    loadLocalData(AppSettings.getInstanceId());
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_shelf;
    }

    @Override
    protected View getLoadingTargetView() {
        return takeView;
    }

    /**
     * Calls onReloadRequested, so the deferred first load and later reload requests follow one
     * path.
     */
    @Override
    protected void lazyLoad() {
        onReloadRequested();
    }

    /**
     * The order matters: sizes must be computed before setupRecycler builds the adapter, and the
     * adapter must exist before loadCurrent's callbacks notify it.
     */
    @Override
    public void onReloadRequested() {
        super.onReloadRequested();
        // Registering again on each reload request keeps this fragment as the listener that
        // DBColletion calls.
        DBColletion.getInstance().setReadRecordListener(this);
        // Lets the next loadCurrent go to the network once in mode 1.
        needReload = true;
        computeSizes();
        setupRecycler();
        loadCurrent();
    }

    /**
     * A rotation changes the column count and the screen width, so sizes, the layout manager and
     * the adapter are rebuilt, and cells are rebound with the new cellWidth.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        computeSizes();
        setupRecycler();

        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * In mode 1, the first call after onReloadRequested loads remotely when online and locally
     * otherwise, and clears needReload either way; later calls read the database. Other modes
     * always read the database. Example: a reload request in mode 1 while online gives a remote
     * load, and a following onPageHidden gives a local one.
     */
    private void loadCurrent() {

        final int instanceId = AppSettings.getInstanceId();
        final int mode = AppSettings.displayMode;
        if (mode == 1) {
            if (needReload) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    loadRemoteData();
                } else {
                    loadLocalData(instanceId);
                }
                needReload = false;
            } else {
                loadLocalData(instanceId);
            }
        } else {
            loadLocalData(instanceId);
        }
    }

    /**
     * DBColletion calls this as the registered listener; the grid is reloaded only while
     * userVisible is set.
     */
    @Override
    public void onDownColletion() {
        if (userVisible)
            loadCurrent();
    }

    /**
     * Page timing for MobclickAgent is keyed by BaseFragment.className; it is ended here and
     * started again in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(BaseFragment.className);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(BaseFragment.className);
    }

    /**
     * Leaving the page drops edit mode and its selection.
     */
    @Override
    protected void onFragmentPause() {
        if (isEditing) {
            exitEditMode();
        }
    }

    /**
     * Reloads the grid through onPageHidden, which calls loadCurrent.
     */
    @Override
    public void onFragmentResume() {
        onPageHidden();
    }

    /**
     * The spinner is shown only while userVisible is set.
     */
    private void startRefreshing() {
        if (userVisible) {
            swipeRefresh.setRefreshing(true);
        }
    }

    /**
     * Stopping is unconditional, so a spinner started earlier is cleared even after the page stops
     * being visible.
     */
    private void stopRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onPageHidden() {
        super.onPageHidden();
        loadCurrent();
    }

    private void setupRecycler() {

        if (this.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
            columnCount = 3;
        } else if (this.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            columnCount = 4;
        }

        // A new GridLayoutManager with the current columnCount replaces the old one.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columnCount);
        recyclerView.setLayoutManager(layoutManager);

        // setupRecycler runs on every reload request and every rotation, so old listeners are
        // removed first; without this, each call would add another listener.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Glide requests pause while the list is dragged or settling and resume when it
                // goes idle, so covers start loading once scrolling stops.
                if (RecyclerView.SCROLL_STATE_DRAGGING == newState
                        || RecyclerView.SCROLL_STATE_SETTLING == newState) {
                    Glide.with(SubscribeShelfFragment.this).pauseRequests();
                } else if (RecyclerView.SCROLL_STATE_IDLE == newState) {
                    Glide.with(SubscribeShelfFragment.this).resumeRequests();
                }
            }
        });

        // The adapter is built over the issues list that the loaders refill.
        adapter = new ShelfAdapter(getActivity(), issues);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Subtracts (weight + 3) dp_15 margins from the screen width and splits the rest into weight +
     * 1 cells; the cover height is 1.38 times the cell width. Example: a 1080 px screen, weight 2
     * and dp_15 at 45 px give 1080 - 5 × 45 = 855, cellWidth 855 / 3 = 285 and coverHeight of
     * about 393.3. The weight comes from an integer resource, not from columnCount.
     */
    private void computeSizes() {
        final int weight = getResources().getInteger(R.integer.main_fragment_type_weight);
        final float screenWidth = AppEnvironment.getScreenWidth(getActivity())
                - (weight + 3) * getResources().getDimension(R.dimen.dp_15);

        cellWidth = screenWidth / (weight + 1.0f);
        coverHeight = cellWidth * 1.38f;
    }



    /**
     * Binds one IssueInfo per cell with item_bookshelf_subscribe, sizing views from cellWidth and
     * coverHeight and reading isEditing and selectedIssues from the fragment.
     */
    private class ShelfAdapter extends SuperAdapter<IssueInfo> {

        ShelfAdapter(Context context, List<IssueInfo> items) {
            super(context, items, R.layout.item_bookshelf_subscribe);
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, int layoutPosition, final IssueInfo data) {
            final TextView nameView = (TextView) holder.findView(R.id.item_shelf_name);
            final TextView issueView = (TextView) holder.findView(R.id.item_shelf_issue);
            // Text width is capped at the cell width so that long names cannot widen the cell.
            nameView.setMaxWidth((int) cellWidth);
            issueView.setMaxWidth((int) cellWidth);

            nameView.setText(data.getResourceName());
            issueView.setText(data.getIssueName());

            ImageView coverView = (ImageView) holder.findView(R.id.item_shelf_cover);
            // The cover size is set on every bind because cellWidth changes after a rotation.
            coverView.setLayoutParams(new FrameLayout.LayoutParams((int) cellWidth, (int) coverHeight));
            final String coverUrl = ImageUrls.getCoverUrl(data);
            // For type 5 items, the only difference is the second drawable passed to the loader:
            // audio_cover instead of temp.
            if (data.getResourceType() == 5) {
                ImageLoader.getInstance().displayImage(getActivity(), coverView, coverUrl, R.drawable.temp, R.drawable.audio_cover, 0);
            } else {
                ImageLoader.getInstance().displayImage(getActivity(), coverView, coverUrl, R.drawable.temp, R.drawable.temp, 0);
            }
            // applyResourceTags runs before the badge checks below read the item.
            ResourceTagUtils.applyResourceTags(data);
            ImageView newTagView = (ImageView) holder.findView(R.id.iv_bookan_newtag);
            ImageView sellWellView = (ImageView) holder.findView(R.id.iv_bookan_sellwell);
            ImageView ttsView = (ImageView)holder.findView(R.id.iv_bookan_tts);
            ImageView iv_bookan_publishing = (ImageView) holder.findView(R.id.iv_bookan_publishing);

            // The new badge first follows isNew; the tag check below can override it.
            if(data.getIsNew() == 1){
                newTagView.setVisibility(View.VISIBLE);
            }else{
                newTagView.setVisibility(View.GONE);

            }
            if (TextUtils.isEmpty(data.getTag())) {
                iv_bookan_publishing.setVisibility(View.GONE);

            } else {
                // Tags are split on commas and matched whole. So "1,3" shows the publishing badge
                // and hides the new badge even when isNew is 1, while "13" does not match.
                List<String> splitList = Arrays.asList(data.getTag().split(","));
                if (splitList.contains("3")) {
                    iv_bookan_publishing.setVisibility(View.VISIBLE);
                    newTagView.setVisibility(View.GONE);
                } else {
                    if (data.getIsNew() == 1){
                        iv_bookan_publishing.setVisibility(View.GONE);
                        newTagView.setVisibility(View.VISIBLE);
                    }else{
                        iv_bookan_publishing.setVisibility(View.GONE);
                        newTagView.setVisibility(View.GONE);
                    }


                }
            }

            // Only type 5 items get the tts badge.
            if(data.getResourceType() == 5) {
                ttsView.setVisibility(View.VISIBLE);
            }else{
                ttsView.setVisibility(View.GONE);
            }
            if (data.getIsSellWell() == 1){
                sellWellView.setVisibility(View.VISIBLE);
            }else{
                sellWellView.setVisibility(View.GONE);
            }




            // The cast applies before the division. With cellWidth 285, the publishing and new
            // badges are 142 px squares at the top left, the tts badge is 95 px at the bottom
            // left, and the sell-well badge is 142 px at the bottom right.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) cellWidth/2, (int) cellWidth/2);
            lp.gravity = Gravity.TOP |Gravity.LEFT;
            lp.topMargin = 0;
            iv_bookan_publishing.setLayoutParams(lp);
            FrameLayout.LayoutParams lp_tts = new FrameLayout.LayoutParams((int) cellWidth/3, (int) cellWidth/3);
            lp_tts.gravity = Gravity.BOTTOM |Gravity.LEFT;
            ttsView.setLayoutParams(lp_tts);

            FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams((int) cellWidth / 2, (int) cellWidth / 2);
            lp1.gravity = Gravity.TOP | Gravity.LEFT;
            newTagView.setLayoutParams(lp1);

            FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams((int) cellWidth / 2, (int) cellWidth / 2);
            lp2.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            sellWellView.setLayoutParams(lp2);

            // Issue names are shown only for resource types 1 and 2. Other types use INVISIBLE,
            // which keeps the row's space so cells stay aligned.
            if (data.getResourceType() == 1 || data.getResourceType() == 2) {
                holder.setVisibility2(R.id.item_shelf_issue, View.VISIBLE);
                issueView.setText(data.getIssueName());
            } else {
                holder.setVisibility2(R.id.item_shelf_issue, View.INVISIBLE);
            }

            // In edit mode each cell shows a marker whose drawable reflects the selection.
            if (isEditing) {
                holder.setVisibility2(R.id.item_shelf_delete, View.VISIBLE);
                if (selectedIssues.contains(data) && (data.getIsShelfChecked() == 1)) {
                    holder.setBackgroundResource2(R.id.item_shelf_delete, R.drawable.batch_select);
                } else {
                    holder.setBackgroundResource2(R.id.item_shelf_delete, R.drawable.batch_unselect);
                }
            } else {
                holder.setVisibility2(R.id.item_shelf_delete, View.GONE);
            }

            holder.setOnClickListener2(R.id.item_issue_cardview, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a network a tap only shows a toast, even in edit mode.
                    if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                        DzApplication.getSingleToast().show("请打开网络！");
                        return;
                    }

                    // Mode 0 with an activated-user count of 1 sends the user to BindPhoneActivity
                    // before any other check.
                    if (AppSettings.displayMode == 0 && AppSettings.getActivateUserCount() == 1) {
                        startActivityCheckLogin(BindPhoneActivity.class);
                    } else {
                        // Mode 2 blocks reading with a non-cancelable dialog: confirming opens
                        // login and finishes the host activity, and the close icon only dismisses
                        // it.
                        if (AppSettings.displayMode == 2) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            View view = View.inflate(getActivity(), R.layout.dialog_no_login_has_closeimg, null);
                            TextView content = (TextView) view.findViewById(R.id.tv_dialog_content);
                            content.setText("您还未登录，无法阅读！");
                            view.findViewById(R.id.btn_dialog_confirm).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 点击确认跳转登录页
                                    startActivityCheckLogin(LoginActivity.class);
                                    getActivity().finish();
                                }
                            });
                            builder.setView(view);
                            builder.setCancelable(false);
                            final AlertDialog dialog = builder.create();
                            view.findViewById(R.id.iv_dialog_close).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.show();
                        } else {
                            // In edit mode a tap toggles the item in selectedIssues and its
                            // isShelfChecked flag together, and updates this holder's marker
                            // directly instead of rebinding.
                            if (isEditing) {
                                if (selectedIssues.contains(data)) {
                                    data.setIsShelfChecked(0);
                                    holder.setBackgroundResource2(R.id.item_shelf_delete, R.drawable.batch_unselect);
                                    selectedIssues.remove(data);
                                } else {
                                    data.setIsShelfChecked(1);
                                    holder.setBackgroundResource2(R.id.item_shelf_delete, R.drawable.batch_select);
                                    if (!selectedIssues.contains(data)) {
                                        selectedIssues.add(data);
                                    }
                                }
                            } else {
                                // Reading is refused when the remaining days count is zero or
                                // less.
                                if (AppSettings.getRemainingDays() <= 0){
                                    AppSettings.showExpiresNotice(getActivity());
                                    return;
                                }
                                // The item is passed to DetailActivity as a Parcelable under
                                // "IssueInfo", and the cover click is logged with its type,
                                // resource id and issue id.
                                final Bundle bundle = new Bundle();
                                bundle.putParcelable("IssueInfo", data);
                                openActivityWithBundle(DetailActivity.class, bundle);
                                AliLogHelper.getInstance().logClickCover(data.getResourceType(), data.getResourceId(), data.getIssueId());
                            }
                        }
                    }
                }
            });

        }

    }

    /**
     * Confirmation dialog for deleting selectedIssues, built on the dialog_defineself layout.
     */
    private class DeleteConfirmDialog extends AlertDialog {
        DeleteConfirmDialog(Context context, int theme) {
            super(context, theme);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_defineself);

            // Outside taps do not close it; only its three buttons do.
            setCanceledOnTouchOutside(false);

            Button yesButton = (Button) findViewById(R.id.btn_dialog_confirm);
            Button noButton = (Button) findViewById(R.id.btn_dialog_cancel);
            ImageView closeIv = (ImageView) findViewById(R.id.iv_dialog_close);

            TextView content = (TextView) findViewById(R.id.tv_dialog_content);
            content.setText(getString(R.string.delete_tips));


            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConstants.IS_LOGGED_FLAG = true;

                    // The deletion runs on a new thread, so the database work and the request
                    // setup happen off the UI thread.
                    new Thread(new Runnable() {
                        public void run() {
                            // IssueSelection's id strings are cleared first, so ids from an
                            // earlier deletion are not sent again.
                            IssueSelection.clear();
                            for (IssueInfo issueInfo : selectedIssues) {
                                if (AppSettings.displayMode == 1) {
                                    // Mode 1 collects ids per resource type for the server: issue
                                    // ids for types 1 to 4 and the resource id for type 5. Other
                                    // types are only removed locally. Each id is appended with a
                                    // comma, so issue ids 10 and then 11 add "10,11,".
                                    switch (issueInfo.getResourceType()) {
                                        case 1:
                                            IssueSelection.typeOneIds = IssueSelection.typeOneIds + issueInfo.getIssueId() + ",";
                                            break;
                                        case 2:
                                            IssueSelection.typeTwoIds = IssueSelection.typeTwoIds + issueInfo.getIssueId() + ",";
                                            break;
                                        case 3:
                                            IssueSelection.typeThreeIds = IssueSelection.typeThreeIds + issueInfo.getIssueId() + ",";
                                            break;
                                        case 4:
                                            IssueSelection.typeFourIds = IssueSelection.typeFourIds + issueInfo.getIssueId() + ",";
                                            break;
                                        case 5:
                                            IssueSelection.resourceIds = IssueSelection.resourceIds + issueInfo.getResourceId() + ",";
                                            break;
                                    }
                                    // Local rows and collected flags are removed before the server
                                    // replies, and they are not restored if the request fails;
                                    // showError only shows the message.
                                    DBColletion.getInstance().deleteSinglePerson(issueInfo);
                                    AppSettings.setCollectedByTypeKey(issueInfo, false);
                                } else {
                                    // Other modes only delete the local row and clear the
                                    // collected flag; no request is sent.
                                    DBColletion.getInstance().delete(issueInfo);
                                    AppSettings.setCollected(issueInfo, false);
                                }
                            }
                            if (AppSettings.displayMode == 1) {
                                // trimTrailingCommas runs before the strings are sent together
                                // with the user key, the instance id and 1.
                                IssueSelection.trimTrailingCommas();
                                String userkey = PreferenceHelper.getSecureString("userkey", "");
                                RetrofitClient.getAltUcService().removePersonDataV2("uc/infoRemove","" + userkey,
                                        AppSettings.getInstanceId(),1, IssueSelection.typeOneIds,
                                        IssueSelection.typeTwoIds, IssueSelection.typeThreeIds,
                                        IssueSelection.typeFourIds, IssueSelection.resourceIds)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new ApiObserver<BaseResponse<Result>>(){

                                            @Override
                                            protected void showError(String msg) {
                                                DzApplication.getSingleToast().show(msg);
                                            }


                                            @Override
                                            protected void handleData(BaseResponse<Result> resultModel) {
                                                // Code 0 needs no action because the local rows were
                                                // already removed. Code 4001 switches to mode 2 and
                                                // opens login; other codes show the server message.
                                                switch (resultModel.code) {
                                                    case 0:
                                                        break;
                                                    case 4001:
                                                        AppSettings.displayMode = 2;
                                                        DzApplication.getSingleToast().show("登入过期，请重新登入");
                                                        startActivityCheckLogin(LoginActivity.class);
                                                        break;
                                                    default:
                                                        DzApplication.getSingleToast().show(resultModel.msg);
                                                        break;
                                                }
                                            }


                                        });
                            }
                            // exitEditMode is posted only after the loop has finished reading
                            // selectedIssues, because it clears that list and touches views.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    exitEditMode();
                                }
                            });
                            // loadCurrent is called from this worker thread. Once needReload has
                            // been cleared, it reads the database again, and loadLocalData posts
                            // that result to the UI thread.
                            loadCurrent();
                        }
                    }).start();
                    // The dialog closes right away; results arrive later as toasts and through the
                    // reload.
                    DeleteConfirmDialog.this.dismiss();
                }
            });

            // Cancel, like the close icon below, only dismisses the dialog and leaves the
            // selection and edit mode as they were.
            noButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DeleteConfirmDialog.this.dismiss();
                }
            });

            closeIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DeleteConfirmDialog.this.dismiss();
                }
            });

        }
    }
}
