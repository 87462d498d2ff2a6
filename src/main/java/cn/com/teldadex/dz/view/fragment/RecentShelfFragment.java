/*
 * Shows the user's recently read issues as a grid of covers and lets the user multi-select and
 * delete them. AppSettings.displayMode picks the source. In mode 1 the server list is fetched once
 * per reload and then written back to the DBRecentRead store; mode 0 reads that local database;
 * any other mode only redraws whatever the issues list already holds through uiHandler. Both
 * loaders refill the shared issues list, which RecentAdapter binds from, and then switch between
 * the grid and the takeView placeholder. Edit mode is driven from the parent BookshelfFragment
 * through enterEditMode, toggleSelectAll, cancelEditMode and confirmDelete, which gather items in
 * selectedIssues and delete them on a worker thread.
 */
package cn.com.teldadex.dz.view.fragment;

import android.content.Context;
import android.content.res.Configuration;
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
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.config.ResourceIssueCacheTwo;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.model.ResourceListModel;
import cn.com.teldadex.dz.model.Result;
import cn.com.teldadex.dz.model.db.DBRecentRead;
import cn.com.teldadex.dz.presenter.api.ApiObserver;
import cn.com.teldadex.dz.presenter.api.ImageUrls;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;
import cn.com.teldadex.app.utils.IssueSelection;
import cn.com.teldadex.app.utils.JsonUtils;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.app.utils.PreferenceHelper;
import cn.com.teldadex.app.utils.ResourceTagUtils;
import cn.com.teldadex.app.utils.ThreadPools;
import cn.com.teldadex.app.utils.StringUtils;
import cn.com.teldadex.dz.view.activity.BindPhoneActivity;
import cn.com.teldadex.dz.view.activity.DetailActivity;
import cn.com.teldadex.dz.view.activity.LoginActivity;
import cn.com.teldadex.dz.view.activity.MainActivity;
import cn.com.teldadex.dz.view.base.BaseFragment;
import cn.com.teldadex.dz.view.base.BaseLoadingFragment;

import com.aliyun.v5.AliLogHelper;
import com.aliyun.v5.model.remark.ResBatchRemark;
import com.asynctask.AsyncRunner;
import com.asynctask.AsyncWork;
import com.asynctask.TaskCallback;
import com.badoo.mobile.util.WeakHandler;
import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

import cn.com.teldadex.dz.utils.network.NetworkUtils;
import cn.com.teldadex.dz.view.image.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Registers itself with DBRecentRead in onReloadRequested so that DBRecentRead can call
 * onReadRecord, which reloads the shelf only while the page is visible to the user.
 */
public final class RecentShelfFragment extends BaseLoadingFragment implements DBRecentRead.ReadRecordListener {
    /**
     * The four views are looked up in initViews. takeView holds the loading and empty states and
     * is hidden whenever the grid is shown.
     */
    RecyclerView recyclerView;
    LinearLayout errorContainer;
    SwipeRefreshLayout swipeRefresh;
    RelativeLayout takeView;
    /**
     * Set to 3 in portrait and 4 in landscape by setupRecyclerView; any other orientation value
     * keeps the previous count.
     */
    private int columnCount = 3;
    private RecentAdapter adapter;
    /**
     * Read by onBind to show the delete markers, and by the cell click handler to toggle selection
     * instead of opening the detail page.
     */
    private boolean isEditMode = false;
    /**
     * Remembers which way toggleSelectAll last flipped, so the next call reverses it and sets the
     * matching label. exitEditMode resets it.
     */
    private boolean isAllSelected = false;
    /**
     * Passed to every RecentAdapter built here. The loaders refill it in place with clear and add,
     * inside blocks synchronized on this fragment, and then notify the adapter.
     */
    public List<IssueInfo> issues = new ArrayList<>();
    /**
     * Items picked in edit mode, mirrored by each item's isShelfChecked flag. onBind draws an item
     * as selected only when both agree.
     */
    private List<IssueInfo> selectedIssues = new ArrayList<>();
    /**
     * Pixel sizes computed by calculateCoverSize. onBind reads them at bind time for the cover,
     * the text width and the badge sizes.
     */
    private float coverWidth;
    private float coverHeight;
    /**
     * Set true by onReloadRequested and cleared after the first mode-1 load, so the server is
     * queried at most once per reload and later loads read the database.
     */
    private boolean needsServerSync = false;

    public static RecentShelfFragment newInstance() {
        return new RecentShelfFragment();
    }

    /**
     * Hands takeView to BaseLoadingFragment. Every showEmpty and showEmptyWithIcon call below is
     * paired with making takeView visible.
     */
    @Override
    protected View getLoadingTargetView() {
        return takeView;
    }

    // Shows either the list of records or the empty placeholder, depending on what was loaded.
    private WeakHandler uiHandler = new WeakHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            // The message's what and contents are ignored; the outcome rests only on the current
            // size of issues, so sendEmptyMessage(0) means "redraw from whatever the list holds".
            if (issues.size() > 0) {
                // Recomputes each item's isSubscribe flag against issueBackupCache before the grid
                // is shown.
                refreshSubscribeState();
                errorContainer.setVisibility(View.GONE);
                takeView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                stopRefreshing();
            } else {
                errorContainer.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                takeView.setVisibility(View.VISIBLE);
                // The placeholder's click casts getActivity() to MainActivity and moves its pager
                // to page 1, so this path needs that host activity.
                showEmptyWithIcon("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).mViewPager.setCurrentItem(1);
                    }
                }, R.drawable.recentbrowe);
                stopRefreshing();
            }
            return true;
        }
    });

    /**
     * setHasOptionsMenu(true) is called as a side effect of supplying the layout id.
     */
    @Override
    protected int getLayoutId() {
        setHasOptionsMenu(true);
        return R.layout.fragment_base_shelf;
    }

    /**
     * requireView() throws if no view exists yet, so initViews must run only after the layout has
     * been inflated.
     */
    @Override
    protected void initViews() {
        View view = requireView();
        recyclerView = view.findViewById(R.id.base_shelf_recyclerview);
        errorContainer = view.findViewById(R.id.base_shelf_error_container);
        takeView = view.findViewById(R.id.base_shelf_takeview);
        swipeRefresh = view.findViewById(R.id.bookshelf_swiperefresh);
        swipeRefresh.setColorSchemeResources(
                R.color.theme_colorPrimary,
                R.color.material_red_500,
                R.color.mg_bg_green,
                R.color.material_indigo_blue);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh without a network shows a toast and stops the spinner at once,
                // without loading anything.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    DzApplication.getSingleToast().show(getResources().getString(R.string.net_error));
                    stopRefreshing();
                    return;
                }

                // loadRemoteShelf starts the spinner itself, so only the mode-0 branch calls
                // showRefreshing first. Any other mode just redraws through uiHandler.
                int mode = AppSettings.displayMode;
                if (mode == 1) {
                    loadRemoteShelf();
                } else if (mode == 0) {
                    showRefreshing();
                    loadLocalRecords(AppSettings.getInstanceId());
                } else {
                    uiHandler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Rotation changes both the cover size and the column count. The size is recomputed first so
     * that the new adapter and layout manager installed by setupRecyclerView bind with the new
     * width.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        calculateCoverSize();
        setupRecyclerView();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Paired with onResume: page tracking starts on resume and ends on pause under
     * BaseFragment.className.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(BaseFragment.className);
    }

    /**
     * Called back by DBRecentRead after the registration in onReloadRequested. It does nothing
     * unless userVisible, so a hidden page does not reload.
     */
    @Override
    public void onReadRecord() {
        if (userVisible) {
            loadShelfData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(BaseFragment.className);
    }

    /**
     * The first lazy load takes the same path as a reload the user asks for.
     */
    @Override
    protected void lazyLoad() {
        onReloadRequested();
    }

    /**
     * Order matters here. The cover size must be known before the adapter binds, and
     * needsServerSync must be set before loadShelfData so that mode 1 queries the server on this
     * reload.
     */
    @Override
    public void onReloadRequested() {
        super.onReloadRequested();
        DBRecentRead.getInstance().setReadRecordListener(this);
        calculateCoverSize();
        needsServerSync = true;
        setupRecyclerView();
        loadShelfData();
    }

    /**
     * Leaving the page drops any pending selection and restores the parent's edit controls.
     */
    @Override
    protected void onFragmentPause() {
        if (isEditMode) {
            exitEditMode();
        }
    }

    /**
     * Resuming reuses onPageHidden, so both events end in loadShelfData.
     */
    @Override
    public void onFragmentResume() {
        onPageHidden();
    }

    @Override
    public void onPageHidden() {
        super.onPageHidden();
        loadShelfData();
    }

    private void stopRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Requests the user's list with the userkey from secure preferences (an empty string if none
     * is stored) and the fixed arguments "1,2,3,4,5" and 2. The request runs on the io scheduler
     * and the result is delivered on the main thread.
     */
    private void loadRemoteShelf() {
        showRefreshing();
        final String userkey = PreferenceHelper.getSecureString("userkey", "");
        RetrofitClient.getAltUcService()
                .getPersonDataV2("uc/userInfoList", userkey + "", "1,2,3,4,5", 2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<BaseResponse<ResourceListModel>>() {
                    @Override
                    protected void showError(String errorMsg) {
                        // A transport failure stops the spinner and shows the retry view.
                        stopRefreshing();
                        showLoadError();
                    }

                    @Override
                    protected void handleData(BaseResponse<ResourceListModel> response) {
                        stopRefreshing();
                        int code = response.code;
                        // Code 4001 sets displayMode to 2, shows a toast and opens LoginActivity,
                        // leaving the list untouched. Any other non-zero code shows the retry
                        // view.
                        if (code == 4001) {
                            AppSettings.displayMode = 2;
                            DzApplication.getSingleToast().show("登入过期，请重新登入");
                            startActivityCheckLogin(LoginActivity.class);
                            return;
                        }

                        if (code != 0) {
                            showLoadError();
                            return;
                        }

                        // Any of the four lists may be null and is then skipped. The rest are
                        // appended as books, papers, magazines, audio before sorting.
                        List<IssueInfo> magazines = response.data.getMagazines();
                        List<IssueInfo> papers = response.data.getPapers();
                        List<IssueInfo> books = response.data.getBooks();
                        List<IssueInfo> audioresourceids = response.data.getAudioresourceids();

                        // Locks the same monitor as the synchronized saveRecentRecords and the
                        // local loader's update, so those three never touch issues at the same
                        // time.
                        synchronized (RecentShelfFragment.this) {
                        issues.clear();
                        // issueCache is emptied here and rebuilt from the new list by
                        // saveRecentRecords.
                        AppSettings.issueCache.clear();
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

                        // Sorts newest first by getTime(): comparing lhs time 100 with rhs time
                        // 200 gives a positive value, so the newer record goes ahead. Collections.sort is
                        // stable, so the books, papers, magazines, audio order above only decides
                        // ties.
                        Collections.sort(issues, new Comparator<IssueInfo>() {
                            @Override
                            public int compare(IssueInfo lhs, IssueInfo rhs) {
                                return Long.compare(rhs.getTime(), lhs.getTime());
                            }
                        });
                        }

                        // The grid is redrawn through uiHandler first. Persisting then runs on the
                        // shared fixed executor so that the database writes stay off the main
                        // thread.
                        uiHandler.sendEmptyMessage(0);
                        ThreadPools.getInstance().fixedExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                saveRecentRecords();
                            }
                        });
                    }
                });
    }

    /**
     * Reads the stored JSON rows for the given instance through AsyncRunner and rebuilds issues in
     * the success callback.
     */
    private void loadLocalRecords(final int instanceId) {
        AsyncRunner.execute(getActivity(), new AsyncWork<List<String>>() {
                    @Override
                    public List<String> call() throws Exception
                    {
                        return DBRecentRead.getInstance().getAll(instanceId);
                    }
                }, new TaskCallback<List<String>>() {
                    @Override
                    public void onError(Context context,Exception ex)
                    {
                        // Failures are only logged; the views and the spinner are left as they
                        // were.
                        LogUtils.logDebug(BaseFragment.className + " %s", ex.getMessage());
                    }

                    @Override
                    public void onSuccess(Context context, List<String> jsons)
                    {
                        synchronized (RecentShelfFragment.this) {
                        issues.clear();
                        AppSettings.issueCache.clear();
                        // Each row is inserted at index 0, so the database order is reversed: rows
                        // [A, B, C] become issues [C, B, A].
                        if (jsons.size() > 0) {
                            for (String json : jsons) {
                                // Rows without the text resourceName are skipped. An item already
                                // in issues (by contains, so by IssueInfo.equals) is not added
                                // again, but every parsed row is still passed to
                                // ResourceIssueCacheTwo.cacheIssueTwo.
                                if (json.contains("resourceName")) {
                                    IssueInfo info = JsonUtils.fromString(json, IssueInfo.class);
                                    if (!issues.contains(info)) {
                                        issues.add(0, info);
                                    }
                                    ResourceIssueCacheTwo.cacheIssueTwo(info);
                                }
                            }
                            refreshSubscribeState();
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
                                    ((MainActivity) getActivity()).mViewPager.setCurrentItem(1);
                                }
                            }, R.drawable.recentbrowe);
                            stopRefreshing();
                        }
                        }
                    }
                });
    }

    // In mode 1 the server is queried once after a reload (when online); otherwise the local database is used.
    private void loadShelfData() {
        // In mode 1, needsServerSync is cleared even when offline. A reload made without a network
        // therefore falls back to the database, and the server is not asked again until the next
        // reload or pull-to-refresh.
        int instanceId = AppSettings.getInstanceId();
        int mode = AppSettings.displayMode;

        if (mode == 1) {
            if (needsServerSync) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    loadRemoteShelf();
                } else {
                    loadLocalRecords(instanceId);
                }
                needsServerSync = false;
            } else {
                loadLocalRecords(instanceId);
            }
        } else if (mode == 0) {
            loadLocalRecords(instanceId);
        } else {
            // Modes other than 0 and 1 load nothing and only redraw the current list.
            uiHandler.sendEmptyMessage(0);
        }
    }

    /**
     * The retry button always calls loadRemoteShelf, whatever the current mode is.
     */
    private void showLoadError() {
        errorContainer.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        takeView.setVisibility(View.VISIBLE);
        showEmpty(getString(R.string.common_data_fail_msg), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadRemoteShelf();
            }
        });
    }

    /**
     * Runs on the fixed executor after a server load. It fills issueCache keyed by
     * StringUtils.toInt(issueId), keeping the first item seen for each key. An empty list wipes
     * the table with clean(); otherwise each item is deleted and then reinserted so that it is
     * stored only once.
     */
    private synchronized void saveRecentRecords() {
        for (IssueInfo issue : issues) {
            if (AppSettings.issueCache.indexOfKey(StringUtils.toInt(issue.getIssueId())) < 0) {
                AppSettings.issueCache.put(StringUtils.toInt(issue.getIssueId()), issue);
            }
        }
        if (issues.size() == 0) {
            DBRecentRead.getInstance().clean();
        } else {
            // Insert from oldest to newest so the newest record ends up last in the database.
            for (int i = issues.size() - 1; i >= 0; --i) {
                IssueInfo issue = issues.get(i);
                // The mode is read again for every item. Mode 1 uses the person variants, mode 0
                // the plain insert and delete, and any other mode writes nothing.
                int mode = AppSettings.displayMode;
                if (mode == 1) {
                    DBRecentRead.getInstance().deleteSinglePerson(issue, true);
                    DBRecentRead.getInstance().insertSinglePerson(JsonUtils.toJson2(issue), issue, true);
                } else if (mode == 0) {
                    DBRecentRead.getInstance().delete(issue, true);
                    DBRecentRead.getInstance().insert(JsonUtils.toJson2(issue), issue, true);
                }
            }
        }
    }

    /**
     * Each call builds a new grid manager and a new adapter over the same issues list. Existing
     * scroll listeners are cleared first so that repeated calls do not stack Glide pause and
     * resume listeners.
     */
    private void setupRecyclerView() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            columnCount = 3;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columnCount = 4;
        }

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columnCount);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        adapter = new RecentAdapter(getActivity(), issues);
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging (1) and settling (2) pause Glide's image requests; idle (0) resumes
                // them.
                if (RecyclerView.SCROLL_STATE_DRAGGING == newState || 2 == newState) {
                    Glide.with(RecentShelfFragment.this).pauseRequests();
                } else if (newState == 0) {
                    Glide.with(RecentShelfFragment.this).resumeRequests();
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Example: with a 1080 px screen, colCount 2 and dp_15 at 45 px, the width is (1080 - 5 * 45)
     * / 3 = 285 and the height is 285 * 1.38 = 393.3.
     */
    private void calculateCoverSize() {
        int colCount = getResources().getInteger(R.integer.main_fragment_type_weight);
        coverWidth = (AppEnvironment.getScreenWidth(getActivity()) - (colCount + 3) * getResources().getDimension(R.dimen.dp_15)) / (colCount + 1f);
        coverHeight = coverWidth * 1.38f;
    }

    /**
     * Binds one item_bookshelf_recentread cell per IssueInfo, using the fragment's coverWidth,
     * coverHeight, isEditMode and selectedIssues.
     */
    private class RecentAdapter extends SuperAdapter<IssueInfo> {
        RecentAdapter(Context context, List<IssueInfo> items) {
            super(context, items, R.layout.item_bookshelf_recentread);
        }

        @Override
        public void onBind(SuperViewHolder holder, final int viewType, final int layoutPosition, final IssueInfo issue) {
            ImageView cover = (ImageView) holder.findView(R.id.item_shelf_cover);
            TextView name = (TextView) holder.findView(R.id.item_shelf_name);
            TextView number = (TextView) holder.findView(R.id.item_shelf_issue);

            // The title and issue text are capped at the cover width so that long names do not
            // widen the cell.
            name.setMaxWidth((int) coverWidth);
            number.setMaxWidth((int) coverWidth);
            name.setText(issue.getResourceName());
            number.setText(issue.getIssueName());

            cover.setLayoutParams(new FrameLayout.LayoutParams((int) coverWidth, (int) coverHeight));
            String coverUrl = ImageUrls.getCoverUrl(issue);

            // Resource type 5 passes audio_cover instead of temp as the second drawable to
            // displayImage.
            if (issue.getResourceType() == 5) {
                ImageLoader.getInstance().displayImage(getActivity(), cover, coverUrl, R.drawable.temp, R.drawable.audio_cover, 0);
            } else {
                ImageLoader.getInstance().displayImage(getActivity(), cover, coverUrl, R.drawable.temp, R.drawable.temp, 0);
            }

            // ResourceTagUtils updates the tag and flag fields on the item before they are read
            // below.
            ResourceTagUtils.applyResourceTags(issue);
            final ImageView ivNew = (ImageView) holder.findView(R.id.iv_bookan_newtag);
            final ImageView ivSell = (ImageView) holder.findView(R.id.iv_bookan_sellwell);
            final ImageView ivTts = (ImageView) holder.findView(R.id.iv_bookan_tts);
            final ImageView ivPublish = (ImageView) holder.findView(R.id.iv_bookan_publishing);

            if (issue.getIsNew() == 1) {
                ivNew.setVisibility(View.VISIBLE);
            } else {
                ivNew.setVisibility(View.GONE);
            }

            // Tags are compared as whole elements: "1,3" splits to ["1", "3"], so the publish
            // badge shows and the new badge is hidden even when isNew is 1, while "13" does not
            // match.
            if (!TextUtils.isEmpty(issue.getTag())) {
                List<String> tags = Arrays.asList(issue.getTag().split(","));
                if (tags.contains("3")) {
                    ivPublish.setVisibility(View.VISIBLE);
                    ivNew.setVisibility(View.GONE);
                } else if (issue.getIsNew() == 1) {
                    ivPublish.setVisibility(View.GONE);
                    ivNew.setVisibility(View.VISIBLE);
                } else {
                    ivPublish.setVisibility(View.GONE);
                    ivNew.setVisibility(View.GONE);
                }
            } else {
                // With no tag, the publish badge is hidden and the new badge keeps the state set
                // above from isNew.
                ivPublish.setVisibility(View.GONE);
            }

            if (issue.getResourceType() == 5) {
                ivTts.setVisibility(View.VISIBLE);
            } else {
                ivTts.setVisibility(View.GONE);
            }

            if (issue.getIsSellWell() == 1) {
                ivSell.setVisibility(View.VISIBLE);
            } else {
                ivSell.setVisibility(View.GONE);
            }

            // The cast happens before the division: a coverWidth of 285.0 gives 142 px square for
            // the new, publish and sell badges and 95 px for the type-5 badge.
            FrameLayout.LayoutParams publishParams = new FrameLayout.LayoutParams((int) coverWidth / 2, (int) coverWidth / 2);
            publishParams.gravity = Gravity.TOP | Gravity.LEFT;
            publishParams.topMargin = 0;
            ivPublish.setLayoutParams(publishParams);

            FrameLayout.LayoutParams ttsParams = new FrameLayout.LayoutParams((int) coverWidth / 3, (int) coverWidth / 3);
            ttsParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            ivTts.setLayoutParams(ttsParams);

            FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams((int) coverWidth / 2, (int) coverWidth / 2);
            newParams.gravity = Gravity.TOP | Gravity.LEFT;
            ivNew.setLayoutParams(newParams);

            FrameLayout.LayoutParams sellParams = new FrameLayout.LayoutParams((int) coverWidth / 2, (int) coverWidth / 2);
            sellParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            ivSell.setLayoutParams(sellParams);

            // The issue name shows only for types 1 and 2. INVISIBLE, unlike GONE, keeps its
            // space, so all cells keep the same height.
            if (issue.getResourceType() == 1 || issue.getResourceType() == 2) {
                holder.setVisibility2(R.id.item_shelf_issue, View.VISIBLE);
                number.setText(issue.getIssueName());
            } else {
                holder.setVisibility2(R.id.item_shelf_issue, View.INVISIBLE);
            }

            // The selected marker needs both membership in selectedIssues and isShelfChecked == 1.
            if (isEditMode) {
                holder.setVisibility2(R.id.item_shelf_delete, View.VISIBLE);
                if (selectedIssues.contains(issue) && issue.getIsShelfChecked() == 1) {
                    holder.setBackgroundResource2(R.id.item_shelf_delete, R.drawable.batch_select);
                } else {
                    holder.setBackgroundResource2(R.id.item_shelf_delete, R.drawable.batch_unselect);
                }
            } else {
                holder.setVisibility2(R.id.item_shelf_delete, View.GONE);
            }

            // Checks run in order: network, then mode 0 with exactly one activated user opens
            // BindPhoneActivity, then mode 2 shows a login dialog. Only after these does edit mode
            // toggle the selection, and otherwise the detail page opens.
            holder.setOnClickListener2(R.id.item_issue_cardview, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                        DzApplication.getSingleToast().show("请打开网络！");
                        return;
                    }
                    if (AppSettings.displayMode == 0 && AppSettings.getActivateUserCount() == 1) {
                        LogUtils.logError("qubo  gotoClass(BindPhoneActivity.class);");
                        startActivityCheckLogin(BindPhoneActivity.class);
                        return;
                    }
                    if (AppSettings.displayMode == 2) {
                        LogUtils.logError("qubo  您还未登录");
                        // The dialog cannot be cancelled by back or outside touches; only the
                        // close icon dismisses it. Confirm opens LoginActivity and finishes the
                        // host activity.
                        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                        View dialogView = View.inflate(getActivity(), R.layout.dialog_no_login_has_closeimg, null);
                        TextView tv = (TextView) dialogView.findViewById(R.id.tv_dialog_content);
                        tv.setText("您还未登录，无法阅读！");
                        dialogView.findViewById(R.id.btn_dialog_confirm).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startActivityCheckLogin(LoginActivity.class);
                                getActivity().finish();
                            }
                        });
                        dialogBuilder.setView(dialogView);
                        dialogBuilder.setCancelable(false);
                        final AlertDialog dialog = dialogBuilder.create();
                        dialogView.findViewById(R.id.iv_dialog_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        // ColorDrawable(0) is fully transparent, so only the custom layout is
                        // visible.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        dialog.show();
                        return;
                    }

                    // Toggling updates this holder's marker directly rather than notifying the
                    // adapter, and keeps selectedIssues and the item flag in step. The contains
                    // check stops an item being added twice.
                    if (isEditMode) {
                        LogUtils.logError("qubo  isShowDelete");
                        if (selectedIssues.contains(issue)) {
                            issue.setIsShelfChecked(0);
                            holder.setBackgroundResource2(R.id.item_shelf_delete, R.drawable.batch_unselect);
                            selectedIssues.remove(issue);
                        } else {
                            issue.setIsShelfChecked(1);
                            holder.setBackgroundResource2(R.id.item_shelf_delete, R.drawable.batch_select);
                            if (!selectedIssues.contains(issue)) {
                                selectedIssues.add(issue);
                            }
                        }
                    } else {
                        // Passes the item as a Parcelable under the key "IssueInfo", then logs the
                        // cover click with its type and ids.
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("IssueInfo", issue);
                        openActivityWithBundle(DetailActivity.class, bundle);
                        AliLogHelper.getInstance().logClickCover(issue.getResourceType(), issue.getResourceId(), issue.getIssueId());
                    }
                }
            });
        }
    }

    /**
     * Called by the parent BookshelfFragment (the cast requires that parent). It shows the
     * parent's operator bar, hides its edit entry and rebinds so that every cell shows a delete
     * marker.
     */
    public void enterEditMode() {
        if (!isEditMode) {
            isEditMode = true;
        }

        ((BookshelfFragment) getParentFragment()).operatorContainer.setVisibility(View.VISIBLE);
        ((BookshelfFragment) getParentFragment()).editLayout.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Also reached from onFragmentPause and after a deletion. The items' isShelfChecked flags are
     * left as they are, but with selectedIssues empty onBind draws every cell as unselected.
     * adapter is null-checked because this can run before setupRecyclerView.
     */
    private void exitEditMode() {
        selectedIssues.clear();
        isEditMode = false;
        isAllSelected = false;

        ((BookshelfFragment) getParentFragment()).selectView.setText(this.getText(R.string.bookshelf_action_select_all));
        ((BookshelfFragment) getParentFragment()).operatorContainer.setVisibility(View.GONE);
        ((BookshelfFragment) getParentFragment()).editLayout.setVisibility(View.VISIBLE);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The key is resourceId for type 5 and issueId otherwise, converted with StringUtils.toInt. A
     * key present in issueBackupCache sets isSubscribe to 1; otherwise it is 0.
     */
    private void refreshSubscribeState() {
        for (IssueInfo issue : issues) {
            if (AppSettings.issueBackupCache.indexOfKey(StringUtils.toInt(issue.getResourceType() == 5 ? issue.getResourceId()
                    : issue.getIssueId())) < 0) {
                issue.setIsSubscribe(0);
            } else {
                issue.setIsSubscribe(1);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the confirmation dialog with theme id 0 and a transparent window background before
     * showing it.
     */
    private void showDeleteDialog(Context context) {
        final DeleteConfirmDialog dialog = new DeleteConfirmDialog(context, 0);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
    }

    /**
     * The spinner is shown only while userVisible, so loads on a hidden page stay silent.
     */
    private void showRefreshing() {
        if (userVisible) {
            swipeRefresh.setRefreshing(true);
        }
    }

    /**
     * Instead of notifying, installs a fresh adapter over the same list; the layout manager set by
     * setupRecyclerView is kept.
     */
    public void toggleSelectAll() {
        isAllSelected = !isAllSelected;
        if (isAllSelected) {
            ((BookshelfFragment) getParentFragment()).selectView.setText(this.getText(R.string.bookshelf_action_select_all_none));
            selectedIssues.clear();
            selectedIssues.addAll(issues);
            for (IssueInfo issue : issues) {
                issue.setIsShelfChecked(1);
            }
        } else {
            ((BookshelfFragment) getParentFragment()).selectView.setText(this.getText(R.string.bookshelf_action_select_all));
            for (IssueInfo issue : issues) {
                issue.setIsShelfChecked(0);
            }
            selectedIssues.clear();
        }
        adapter = new RecentAdapter(getActivity(), issues);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Public entry for the parent, doing the same as leaving the page.
     */
    public void cancelEditMode() {
        exitEditMode();
    }

    /**
     * The dialog opens only when at least one item is selected; otherwise a toast is shown.
     */
    public void confirmDelete() {
        if (selectedIssues.size() > 0) {
            showDeleteDialog(getActivity());
        } else {
            DzApplication.getSingleToast().show("您还没有选择");
        }
    }

    /**
     * The delete confirmation. Only its confirm button triggers the deletion; cancel and the close
     * icon just dismiss it.
     */
    private class DeleteConfirmDialog extends AlertDialog {
        DeleteConfirmDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_defineself);
            setCanceledOnTouchOutside(false);
            Button confirmBtn = (Button) findViewById(R.id.btn_dialog_confirm);
            Button cancelBtn = (Button) findViewById(R.id.btn_dialog_cancel);
            ImageView closeIcon = (ImageView) findViewById(R.id.iv_dialog_close);
            TextView content = (TextView) findViewById(R.id.tv_dialog_content);
            content.setText(RecentShelfFragment.this.getString(R.string.delete_tips));
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The work runs on a new thread, and the dialog is dismissed right away
                    // without waiting for it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // IssueSelection's static id strings are reset first so that ids from
                            // an earlier deletion are not sent again. Example: two type-1 items 10
                            // and 12 leave typeOneIds as "10,12," before trimTrailingCommas.
                            IssueSelection.clear();
                            for (IssueInfo issue : selectedIssues) {
                                if (AppSettings.displayMode == 1) {
                                    int type = issue.getResourceType();
                                    switch (type) {
                                        case 1:
                                            IssueSelection.typeOneIds += issue.getIssueId() + ",";
                                            break;
                                        case 2:
                                            IssueSelection.typeTwoIds += issue.getIssueId() + ",";
                                            break;
                                        case 3:
                                            IssueSelection.typeThreeIds += issue.getIssueId() + ",";
                                            break;
                                        case 4:
                                            IssueSelection.typeFourIds += issue.getIssueId() + ",";
                                            break;
                                        // Type 5 is identified by resourceId and the others by
                                        // issueId. A type outside 1 to 5 adds no id but is still
                                        // deleted from the database.
                                        case 5:
                                            IssueSelection.resourceIds += issue.getResourceId() + ",";
                                            break;
                                    }
                                    DBRecentRead.getInstance().deleteSinglePerson(issue);
                                } else {
                                    DBRecentRead.getInstance().delete(issue);
                                }
                            }
                            // Only mode 1 sends the removal to the server. Code 4001 is handled as
                            // in loadRemoteShelf, and any other non-zero code shows response.msg.
                            if (AppSettings.displayMode == 1) {
                                IssueSelection.trimTrailingCommas();
                                final String userkey = PreferenceHelper.getSecureString("userkey", "");
                                RetrofitClient.getAltUcService()
                                        .removePersonDataV2("uc/infoRemove", userkey + "", AppSettings.getInstanceId(),
                                                2, IssueSelection.typeOneIds, IssueSelection.typeTwoIds,
                                                IssueSelection.typeThreeIds, IssueSelection.typeFourIds,
                                                IssueSelection.resourceIds)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new ApiObserver<BaseResponse<Result>>() {
                                            @Override
                                            protected void showError(String errorMsg) {
                                                DzApplication.getSingleToast().show(errorMsg);
                                            }

                                            @Override
                                            protected void handleData(BaseResponse<Result> response) {
                                                int code = response.code;
                                                if (code == 4001) {
                                                    AppSettings.displayMode = 2;
                                                    DzApplication.getSingleToast().show("登入过期，请重新登入");
                                                    startActivityCheckLogin(LoginActivity.class);
                                                    return;
                                                }
                                                if (code != 0) {
                                                    DzApplication.getSingleToast().show(response.msg);
                                                }
                                            }
                                        });
                            }
                            // getSelectedIds runs here on the worker thread before exitEditMode is
                            // posted, because exitEditMode clears selectedIssues.
                            AliLogHelper.getInstance().logRemoveResHistory(new ResBatchRemark(getSelectedIds()));
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    exitEditMode();
                                }
                            });
                            // Reloads after the deletion. In mode 1, needsServerSync is normally
                            // already false, so this reads the database.
                            loadShelfData();
                        }
                    }).start();
                    dismiss();
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Joins the selected issue ids, each followed by a comma: ids 10 and 12 give "10,12,". An
     * empty or null selection gives "".
     */
    private String getSelectedIds() {
        if (selectedIssues == null || selectedIssues.size() == 0) {
            return "";
        } else {
            StringBuilder builder = new StringBuilder();
            for (IssueInfo issue : selectedIssues) {
                builder.append(issue.getIssueId()).append(",");
            }
            return builder.toString();
        }
    }
}
