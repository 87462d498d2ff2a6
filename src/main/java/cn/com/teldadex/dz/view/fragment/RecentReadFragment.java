/*
 * Shows the user's recently read items (magazines, papers, books, audio) as a grid of covers,
 * backed by the shared issues list. Records come from the local recent-read store, or from the
 * server on the first load after a refresh when the user is logged in and online. Server results
 * are merged, sorted newest first, rendered through the handler, and then written back to the
 * local store on an executor thread. An edit mode, driven by the parent shelf fragment's buttons,
 * lets the user select items and delete them locally and, when logged in, on the server. onRefresh
 * must run first: it registers the read-record listener, computes item sizes and builds the
 * adapter before any load.
 */
package cn.com.teldadex.dz.view.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.app.UserSession;
import cn.com.teldadex.dz.app.RecentRecordUploader;
import cn.com.teldadex.dz.app.ScreenUtils;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.model.ResourceListModel;
import cn.com.teldadex.dz.model.Result;
import cn.com.teldadex.dz.model.db.DBRecentRead;
import cn.com.teldadex.dz.presenter.api.ApiClient;
import cn.com.teldadex.dz.presenter.api.ApiSubscriber;
import cn.com.teldadex.dz.presenter.api.ImageUrls;
import cn.com.teldadex.dz.utils.DeleteBuffer;
import cn.com.teldadex.dz.utils.ExecutorUtil;
import cn.com.teldadex.dz.utils.IssueHelper;
import cn.com.teldadex.dz.utils.JsonUtils;
import cn.com.teldadex.dz.utils.LogUtils;
import cn.com.teldadex.dz.utils.StringUtils;
import cn.com.teldadex.dz.utils.TrackUtils;
import cn.com.teldadex.dz.utils.network.NetworkUtils;
import cn.com.teldadex.dz.view.activity.BindPhoneActivity;
import cn.com.teldadex.dz.view.activity.DetailActivity;
import cn.com.teldadex.dz.view.activity.LoginActivity;
import cn.com.teldadex.dz.view.activity.MainActivity;
import cn.com.teldadex.dz.view.image.ImageLoader;
import cn.com.teldadex.dz.view.base.BaseLazyFragment;
import cn.com.teldadex.dz.view.widget.ToastUtils;

import com.badoo.mobile.util.WeakHandler;
import com.asynctask.AsyncRunner;
import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

/**
 * 最近阅读页面
 */

public final class RecentReadFragment extends BaseLazyFragment implements DBRecentRead.ReadRecordListener {
    /**
     * Grid of covers; its layout manager and adapter are both replaced whenever setupRecyclerView
     * runs, for example after an orientation change.
     */
    @BindView(R.id.base_shelf_recyclerview)
    RecyclerView mRecyclerView;

    @BindView(R.id.bookshelf_swiperefresh)
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Returned by getLoadingTargetView, so loading and error states are placed here; it is shown
     * together with mErrorContainer whenever the list is empty or the server load fails, and
     * hidden when the grid is shown.
     */
    @BindView(R.id.base_shelf_takeview)
    RelativeLayout mErrorLayout;

    @BindView(R.id.base_shelf_error_container)
    LinearLayout mErrorContainer;

    /**
     * Recreated in setupRecyclerView and toggleSelectAll, each time over the same issues list, so
     * in-place changes to issues appear after notifyDataSetChanged.
     */
    private RecentReadAdapter adapter;
    /**
     * 3 in portrait and 4 in landscape; any other orientation value keeps the previous count.
     */
    private int spanCount = 3;
    //书架 列表项的宽与高
    private float itemWidth;
    private float itemHeight;
    /**
     * When true, onBind shows the selection box and a tap toggles selection instead of opening the
     * detail screen.
     */
    private boolean isEditMode = false;
    /**
     * Current state of the select-all toggle; it flips on every toggleSelectAll call and is reset
     * to false by exitEditMode.
     */
    private boolean allSelected = false;
    /**
     * Shared backing list of the adapter; loadRecords and fetchRemoteRecords clear and refill it
     * in place rather than replacing it, so the adapter keeps pointing at live data.
     */
    public List<IssueInfo> issues = new ArrayList<>();
    /**
     * Items picked in edit mode; read by buildSelectedIds, by onBind to draw the selection box,
     * and by the delete dialog's worker thread.
     */
    private List<IssueInfo> selectedIssues = new ArrayList<>();
    /**
     * Set by onRefresh and cleared by the next loadRecentRecords when logged in, so only the first
     * load after a refresh goes to the server; later loads read the local store.
     */
    private boolean needsReload = false;
    /**
     * Kept so setupRecyclerView can remove the previous listener before adding a new one.
     */
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Copy of issues handed to saveRecordsToDb on the executor; volatile so the worker thread sees
     * the newly assigned list reference.
     */
    private volatile List<IssueInfo> recordsToSave = new ArrayList<>();
    /**
     * Any message renders the current issues: the grid with fresh subscribe flags when the list
     * has items, otherwise the empty state. It is sent after server data is merged and when the
     * login state is neither 0 nor 1.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (issues.size() > 0) {
                refreshSubscribeStatus();
                mErrorContainer.setVisibility(View.GONE);
                mErrorLayout.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                hideRefreshing();
            } else {
                mErrorContainer.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                mErrorLayout.setVisibility(View.VISIBLE);
                // The empty state has no message text and the recent-browse image; tapping it
                // switches MainActivity's pager to index 1, so the host must be a MainActivity or
                // the cast fails.
                showErrorStateWithType("", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) getActivity()).mViewPager.setCurrentItem(1);
                    }
                }, R.drawable.recentbrowe);

                hideRefreshing();
            }
            return true;
        }
    });

    /**
     * 创建一个实例
     */
    public static RecentReadFragment lazyLoad() {
        return new RecentReadFragment();
    }

    /**
     * 有该方法后，阅读完后返回书架能够收到阅读记录回调。
     */
    @Override
    public void onReadRecord() {
        // Reloads only while the fragment is visible; a hidden fragment picks up new records when
        // onVisible later calls loadRecentRecords.
        if (userVisible) {
            loadRecentRecords();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page-start analytics event keyed by className, paired with the page-end call in onPause.
        MobclickAgent.onPageStart(className);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(className);
    }

    @Override
    public void onDestroy() {
        // Removes the listener that onRefresh registered, so the record store stops calling
        // onReadRecord on a destroyed fragment.
        DBRecentRead.getInstance().setReadRecordListener(null);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        // The options menu is enabled here as a side effect before the layout id is returned.
        this.setHasOptionsMenu(true);//显示menu
        return R.layout.fragment_base_shelf;
    }

    @Override
    protected void initViews() {
        // Pull-to-refresh checks network first. Offline, it shows a toast and stops the spinner.
        // Logged in (1), it fetches from the server. Not logged in (0), it reads local records.
        // Any other state renders the current list through the handler. needsReload is left
        // untouched.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.theme_colorPrimary, R.color.material_red_500, R.color.mg_bg_green, R.color.material_indigo_blue);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.makeText(getActivity(), getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    hideRefreshing();
                } else if (UserSession.loginState == 1) {
                    fetchRemoteRecords();
                } else if (UserSession.loginState == 0) {
                    showRefreshing();
                    loadRecords(UserSession.getPlatformType());
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * 懒加载时触发
     */
    @Override
    protected void onLazyLoad() {
        // Reports the tracking event, then runs the full refresh path.
        TrackUtils.track(9999, 20003);
        onRefresh();
    }
    @Override
    public void onRefresh() {
        // The order matters: item sizes must be computed before setupRecyclerView creates the
        // adapter whose onBind reads itemWidth. needsReload must be set before loadRecentRecords
        // so a logged-in, online user gets server data.
        super.onRefresh();
        DBRecentRead.getInstance().setReadRecordListener(this);
        computeItemSize();
        needsReload = true;//手动刷新
        setupRecyclerView();
        loadRecentRecords();
    }

    /**
     * 再切换viewpager时触发可见
     */
    @Override
    public void onVisible() {
        // Reports the tracking event and reloads through onResumeRefresh; needsReload is not set,
        // so a logged-in user gets local records here.
        TrackUtils.track(9999, 20003);
        onResumeRefresh();
    }

    @Override
    public void onResumeRefresh() {
        super.onResumeRefresh();
        loadRecentRecords();
    }

    /**
     * 不可见时退出编辑模式
     */
    @Override
    protected void onInvisible() {
        // Reports the tracking event, and leaves edit mode so the parent's operator bar is hidden
        // again.
        TrackUtils.track(9998, 20003);
        if (isEditMode) {
            exitEditMode();
        }
    }

    @Override
    protected View getLoadingTargetView() {
        // The base view shows loading and error states inside mErrorLayout.
        return mErrorLayout;
    }

    /**
     * 由于屏幕横屏后，需要变更每个item的宽度，所以必须重新创建布局管理器
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 一定要添加这句
        super.onConfigurationChanged(newConfig);
        // Screen width changes with rotation, so the item size is recomputed before the grid is
        // rebuilt with the new span count.
        computeItemSize();
        setupRecyclerView();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 由于屏幕横屏后，需要变更每个item的宽度，所以必须重新创建布局管理器
     */
    private void setupRecyclerView() {
        // Picks the span count from the current orientation, then builds a fresh vertical grid
        // manager and a new adapter over issues.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏

            spanCount = 3;
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            spanCount = 4;
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        adapter = new RecentReadAdapter(getActivity(), issues);
        // Without this removal, every rebuild would stack another scroll listener on the same
        // RecyclerView.
        if (scrollListener != null) {
            mRecyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image requests are paused while the list is dragged or settling and resumed when
                // it goes idle, so covers load after scrolling stops.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE: //空闲
                        Glide.with(RecentReadFragment.this).resumeRequests(); //开启Glide
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING: //滑动
                    case RecyclerView.SCROLL_STATE_SETTLING: //惯性
                        Glide.with(RecentReadFragment.this).pauseRequests(); //关闭Glide
                }
            }
        };
        mRecyclerView.addOnScrollListener(scrollListener);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(gridLayoutManager);
    }

    /**
     * 计算列表项的宽，高为宽的1.38倍
     */
    private void computeItemSize() {
        // The width is (screenWidth − (weight + 3) × dp_15) / (weight + 1), and the height is
        // width × 1.38. Example: weight 2, screen 1080 px, dp_15 = 45 px gives (1080 − 225) / 3 =
        // 285 px wide and 393.3 px high.
        int weight = getResources().getInteger(R.integer.main_fragment_type_weight);
        int sumWeight = weight + 3;
        itemWidth = (ScreenUtils.getScreenWidth(getActivity()) - sumWeight * getResources().getDimension(R.dimen.dp_15)) / (weight * 1.F + 1);
        itemHeight = itemWidth * 1.38f;
    }

    /**
     * 获取最近阅读记录文本数据
     */
    private void loadRecentRecords() {
        // Logged in, the first load after a refresh fetches from the server when online and reads
        // local records when offline; needsReload is cleared in both cases. Later loads read the
        // local store. Logged out (0) always reads local records, and any other state renders the
        // current list.
        final int platformType = UserSession.getPlatformType();
        if (UserSession.loginState == 1) {//线上
            if (needsReload) {//首次加载
                if (NetworkUtils.isNetworkAvailable(getActivity())) {//有网络
                    fetchRemoteRecords();//加载远程数据
                } else {//无网络
                    loadRecords(platformType);//加载本地数据
                }
                needsReload = false;
            } else {//再次手动加载
                loadRecords(platformType);//加载本地数据
            }
        } else if (UserSession.loginState == 0) {//线下
            loadRecords(platformType);
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Reads the stored JSON strings for the platform through AsyncRunner. The callback rebuilds
     * issues and either shows the grid or the empty state.
     */
    @SuppressWarnings("unchecked")
    private void loadRecords(final int platformType) {
        AsyncRunner.execute(getActivity(), new com.asynctask.AsyncWork() {

            @Override
            public Object call() throws Exception {
                return a();
            }

            // Returns every stored recent-read string for the given platform type.
            public List<String> a() throws Exception {
                return DBRecentRead.getInstance().getAll(platformType);
            }
        }, new com.asynctask.TaskCallback<List<String>>() {

            @Override
            public void onSuccess(Context context, List<String> result) {
                // Both the list and the issue cache are emptied before rebuilding, so records
                // removed from the store disappear from the screen.
                issues.clear();
                UserSession.issueCache.clear();//先清空之前的缓存
                if (result.size() > 0) {
                    for (String recentStr : result) {
                        // Only strings containing "resourceName" are parsed; any other stored
                        // string is skipped.
                        if (recentStr.contains("resourceName")) {
                            IssueInfo issue = (IssueInfo) JsonUtils.fromJson(recentStr, IssueInfo.class);
                            if (!issues.contains(issue)) {
                                // Each item is inserted at index 0, reversing the store order:
                                // strings A, B, C become issues C, B, A. Items already in the
                                // list, by IssueInfo equality, are not added again.
                                issues.add(0, issue);
                            }
                            // Every parsed record is passed to the uploader, including ones
                            // skipped as duplicates.
                            RecentRecordUploader.upload(issue);
                        }
                    }
                    // Subscribe flags are refreshed against the subscribed map before the grid is
                    // redrawn.
                    refreshSubscribeStatus();
                    mErrorContainer.setVisibility(View.GONE);
                    mErrorLayout.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    hideRefreshing();
                } else {
                    // An empty result shows the empty state whose tap moves the pager to index 1.
                    mErrorContainer.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                    mErrorLayout.setVisibility(View.VISIBLE);
                    showErrorStateWithType("", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((MainActivity) getActivity()).mViewPager.setCurrentItem(1);
                        }
                    }, R.drawable.recentbrowe);

                    hideRefreshing();
                }
            }

            @Override
            public void onError(Context context, Exception e) {
                // Failures are only logged; the list and spinner are left as they are.
                LogUtils.e(className + " %s", e.getMessage());
            }
        });
    }

    /**
     * 从服务器获取最近阅读记录
     */
    private void fetchRemoteRecords() {
        // The spinner is shown only when the fragment is visible. The request runs on the IO
        // scheduler and results arrive on the main thread; the subscription is registered through
        // addSubscription.
        showRefreshing();
        addSubscription(ApiClient.getService()
                .getPersonDataV2("User.userInfoList", UserSession.getUserId() + "", "1,2,3,4,5", UserSession.getPlatformType(), 2)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ApiSubscriber<BaseResponse<ResourceListModel>>() {
                    @Override
                    protected void onSuccess(BaseResponse<ResourceListModel> response) {
                        hideRefreshing();
                        // Status 2 marks the session expired and opens the login screen, any other
                        // non-zero status shows the retry error view, and 0 merges the returned
                        // lists.
                        if (response.status == 2) {//代码2表示登录过期,需要重新登录
                            UserSession.loginState = 2;
                            ToastUtils.makeText(getActivity().getApplication(), "登入过期，请重新登入", Toast.LENGTH_SHORT).show();
                            openActivity(LoginActivity.class);
                        } else if (response.status != 0) {//代码0表示成功,code为其他情况则出现错误
                            showLoadError();
                        } else {
                            List<IssueInfo> magazineIssues = response.data.getMagazines();
                            List<IssueInfo> paperIssues = response.data.getPapers();
                            List<IssueInfo> bookIssues = response.data.getBooks();
                            response.data.getArticles();
                            List<IssueInfo> audios = response.data.getAudioresourceids();
                            // The list and cache are cleared before the merge so server data fully
                            // replaces what was shown.
                            issues.clear();
                            UserSession.issueCache.clear();//先清空之前的缓存
                            // Books, papers, magazines and audio are appended in that order; a
                            // null list is skipped. Because the sort below is stable, items with
                            // equal times keep this order.
                            if (bookIssues != null) {
                                issues.addAll(bookIssues);
                            }
                            if (paperIssues != null) {
                                issues.addAll(paperIssues);
                            }
                            if (magazineIssues != null) {
                                issues.addAll(magazineIssues);
                            }
                            if (audios != null) {
                                issues.addAll(audios);
                            }
                            // Sorts newest first: compareByTime compares the second item's time
                            // against the first, so times 100 and 200 put the 200 item ahead.
                            Collections.sort(issues, new Comparator() {
                                public int compare(Object arg0, Object arg1) {
                                    IssueInfo user0 = (IssueInfo) arg0;
                                    IssueInfo user1 = (IssueInfo) arg1;
                                    int flag = compareByTime(user0, user1);
                                    return flag;
                                }

                                public int compareByTime(IssueInfo user1, IssueInfo user2) {
                                    return Long.compare(user2.getTime(), user1.getTime());
                                }
                            });
                            // The handler renders the merged list on the main thread before the
                            // copy is saved, so display does not wait for database writes.
                            handler.sendEmptyMessage(0);
                            // A copy is taken so that later clears of issues on the main thread do
                            // not change the list being saved on the executor.
                            recordsToSave = new ArrayList<>(issues);
                            ExecutorUtil.getInstance().executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    saveRecordsToDb();
                                }
                            });
                        }
                    }

                    @Override
                    protected void onFailure(String errorMsg) {
                        hideRefreshing();
                        showLoadError();
                    }
                }));
    }

    /**
     * First fills the issue cache by key of each issue id, keeping the first occurrence of an id.
     * It then writes every record back to the local store from the last index to index 0, so the
     * newest item is written last. Login states other than 0 and 1 write nothing.
     */
    private void saveRecordsToDb() {
        List<IssueInfo> records = recordsToSave;
        for (IssueInfo issueInfo : records) {
            // A negative index means the key is absent, so a repeated issue id does not overwrite
            // the earlier entry.
            if (UserSession.issueCache.indexOfKey(StringUtils.toKey(issueInfo.getIssueId())) < 0) {//判断是否存在
                UserSession.issueCache.put(StringUtils.toKey(issueInfo.getIssueId()), issueInfo);
            }
        }

        for (int i = records.size() - 1; i >= 0; i--) {
            IssueInfo issueInfo = records.get(i);
            if (UserSession.loginState == 1) {
                // The stored copy of this record is deleted before the current one is inserted,
                // using the per-user store methods for a logged-in user.
                DBRecentRead.getInstance().deleteSinglePerson(issueInfo, true);
                //最近阅读记录保存本地数据库
                DBRecentRead.getInstance().insertSinglePerson(JsonUtils.toJson(issueInfo), issueInfo, true);
            } else if (UserSession.loginState == 0) {//非登录状态
                DBRecentRead.getInstance().delete(issueInfo, true);
                DBRecentRead.getInstance().insert(JsonUtils.toJson(issueInfo), issueInfo, true);
            }

        }
    }

    /**
     * 网络请求错误界面
     */
    private void showLoadError() {
        // Server failure view; its retry action fetches from the server again, not from the local
        // store.
        mErrorContainer.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
        showErrorState(getString(R.string.common_data_fail_msg), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchRemoteRecords();
            }
        });
    }

    /**
     * Concatenates each selected issue id followed by a comma: ids 12 and 34 give "12,34,". A null
     * or empty selection gives "".
     */
    private String buildSelectedIds() {
        String deleteIds = "";
        if (selectedIssues != null && selectedIssues.size() != 0) {
            for (IssueInfo item : selectedIssues) {
                deleteIds += item.getIssueId() + ",";
            }
        }
        return deleteIds;
    }

    /**
     * Clears the selection and both flags, restores the parent's select-all label, hides its
     * operator bar and shows its edit entry. The parent fragment must be a BookShelfFragment, or
     * the casts throw ClassCastException.
     */
    private void exitEditMode() {
        selectedIssues.clear();
        isEditMode = false;
        allSelected = false;
        ((BookShelfFragment) getParentFragment()).mOperatorSelect.setText(getText(R.string.bookshelf_action_select_all));
        ((BookShelfFragment) getParentFragment()).mOperatorContainer.setVisibility(View.GONE);
        ((BookShelfFragment) getParentFragment()).editLy.setVisibility(View.VISIBLE);
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * The spinner appears only while the fragment is visible; hideRefreshing below stops it
     * unconditionally.
     */
    private void showRefreshing() {
        if (userVisible) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    private void hideRefreshing() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Audio items (type 5) are looked up by resource id and all others by issue id. A key present
     * in subscribedMap sets the flag to 1, and an absent key sets it to 0.
     */
    private void refreshSubscribeStatus() {
        for (IssueInfo item : issues) {
            if (UserSession.subscribedMap.indexOfKey(item.getResourceType() == 5 ? StringUtils.toKey(item.getResourceId()) : StringUtils.toKey(item.getIssueId())) < 0) {//不存在
                item.setIsSubscribe(0);
            } else {//存在

                item.setIsSubscribe(1);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 4.1、从书架下方菜单进入编辑模式
     */
    public void onFirstHidden() {
        // Enters edit mode, shows the parent's operator bar and hides its edit entry, then rebinds
        // every cell so selection boxes appear.
        if (!isEditMode) {
            isEditMode = true;
        }
        ((BookShelfFragment) getParentFragment()).mOperatorContainer.setVisibility(View.VISIBLE);
        ((BookShelfFragment) getParentFragment()).editLy.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * 4.2、编辑模式，左下方全选按钮
     */
    public void toggleSelectAll() {
        // Selecting all copies every issue into selectedIssues and marks each checked, and the
        // label switches to its select-none text. Deselecting clears both the marks and the
        // selection. onBind shows a box as selected only when the item is in the selection and its
        // checked flag is 1.
        allSelected = !allSelected;
        if (allSelected) {
            ((BookShelfFragment) getParentFragment()).mOperatorSelect.setText(getText(R.string.bookshelf_action_select_all_none));
            selectedIssues.clear();
            selectedIssues.addAll(this.issues);
            for (IssueInfo item : issues) {
                item.setIsShelfChecked(1);
            }
        } else {
            ((BookShelfFragment) getParentFragment()).mOperatorSelect.setText(getText(R.string.bookshelf_action_select_all));
            for (IssueInfo item : issues) {
                item.setIsShelfChecked(0);
            }
            selectedIssues.clear();
        }
        // A new adapter is set, so every visible cell rebinds with the updated check state.
        adapter = new RecentReadAdapter(getActivity(), issues);
        mRecyclerView.setAdapter(adapter);

    }

    /**
     * 4.3、编辑模式，右下方完成按钮
     */
    public void finishSelection() {
        // The ids are captured before exitEditMode clears the selection; in the other order the
        // tracking call would receive "".
        String selectedIds = buildSelectedIds();
        exitEditMode();
        TrackUtils.trackIds(selectedIds, 0, 20003);

    }

    /**
     * 4.4、编辑模式，删除按钮
     */
    public void onDeleteClick() {
        // The confirmation dialog opens only when at least one item is selected; otherwise a toast
        // asks the user to choose.
        if (selectedIssues.size() > 0) {//有选中
            showDeleteDialog(getActivity());
        } else {
            Toast.makeText(getActivity(), "您还没有选择", Toast.LENGTH_SHORT).show();
        }
    }

    private void showDeleteDialog(Context context) {
        // Created with style 0 and given a transparent window background before it is shown.
        DeleteConfirmDialog dialog = new DeleteConfirmDialog(context, 0);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
    }

    /**
     * Binds one IssueInfo per grid cell from the recent-read item layout, using the fragment's
     * item size and edit-mode state.
     */
    private class RecentReadAdapter extends SuperAdapter<IssueInfo> {

        RecentReadAdapter(Context context, List<IssueInfo> datas) {
            super(context, datas, R.layout.item_bookshelf_recentread);
        }

        @Override
        public void onBind(final SuperViewHolder holder, final int position, int viewType, final IssueInfo item) {
            ImageView view = (ImageView) holder.findView(R.id.item_shelf_cover);
            TextView shelfName = (TextView) holder.findView(R.id.item_shelf_name);
            TextView shelfIssue = (TextView) holder.findView(R.id.item_shelf_issue);

            // The name and issue text are capped at the item width so long titles do not widen the
            // cell.
            shelfName.setMaxWidth((int) itemWidth);
            shelfIssue.setMaxWidth((int) itemWidth);
            shelfName.setText(item.getResourceName());
            shelfIssue.setText(item.getIssueName());
            // The cover is sized to itemWidth by itemHeight, for example 285 × 393 px.
            view.setLayoutParams(new FrameLayout.LayoutParams((int) itemWidth, (int) itemHeight));
            String coverPath = ImageUrls.getCoverUrl(item);
            // Audio items (type 5) pass the audio cover drawable as the second drawable argument,
            // and all other types pass the generic one.
            if (item.getResourceType() == 5) {
                ImageLoader.getInstance().displayImage(getActivity(), view, coverPath, R.drawable.temp, R.drawable.audio_cover, 0);
            } else {
                ImageLoader.getInstance().displayImage(getActivity(), view, coverPath, R.drawable.temp, R.drawable.temp, 0);
            }
            IssueHelper.prepare(item);
            ImageView mIvBookanNewtag = (ImageView) holder.findView(R.id.iv_bookan_newtag);
            ImageView iv_bookan_sellwell = (ImageView) holder.findView(R.id.iv_bookan_sellwell);
            ImageView iv_bookan_tts = (ImageView) holder.findView(R.id.iv_bookan_tts);
            ImageView iv_bookan_publishing = (ImageView) holder.findView(R.id.iv_bookan_publishing);

            // The new badge follows isNew at first; the tag check below may override it.
            if (item.getIsNew() == 1) {
                mIvBookanNewtag.setVisibility(View.VISIBLE);
            } else {
                mIvBookanNewtag.setVisibility(View.GONE);
            }

            // Tags are split on commas and matched as whole elements: "1,3" shows the publishing
            // badge and hides the new badge, while "13" matches nothing. With no tags, only the
            // publishing badge is hidden.
            if (!TextUtils.isEmpty(item.getTag())) {
                List<String> list = Arrays.asList(item.getTag().split(","));
                if (list.contains("3")) {//3:即将出版
                    iv_bookan_publishing.setVisibility(View.VISIBLE);
                    mIvBookanNewtag.setVisibility(View.GONE);
                } else if (item.getIsNew() == 1) {
                    iv_bookan_publishing.setVisibility(View.GONE);
                    mIvBookanNewtag.setVisibility(View.VISIBLE);
                } else {
                    iv_bookan_publishing.setVisibility(View.GONE);
                    mIvBookanNewtag.setVisibility(View.GONE);
                }

            } else {
                iv_bookan_publishing.setVisibility(View.GONE);
            }
            // The audio badge is shown only for resource type 5.
            if (item.getResourceType() == 5) {
                iv_bookan_tts.setVisibility(View.VISIBLE);
            } else {
                iv_bookan_tts.setVisibility(View.GONE);
            }
            if (item.getIsSellWell() == 1) {
                iv_bookan_sellwell.setVisibility(View.VISIBLE);
            } else {
                iv_bookan_sellwell.setVisibility(View.GONE);
            }


            // The publishing and new badges are half the item width and sit at the top-left; the
            // audio badge is a third at the bottom-left; the best-seller badge is half at the
            // bottom-right. Integer division applies: width 285 gives 142 and 95 px.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) itemWidth / 2, (int) itemWidth / 2);
            params.gravity = Gravity.LEFT | Gravity.TOP;
            params.topMargin = 0;
            iv_bookan_publishing.setLayoutParams(params);


            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams((int) itemWidth / 3, (int) itemWidth / 3);
            params2.gravity = Gravity.BOTTOM | Gravity.LEFT;
            iv_bookan_tts.setLayoutParams(params2);

            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams((int) itemWidth / 2, (int) itemWidth / 2);
            params1.gravity = Gravity.LEFT | Gravity.TOP;
            mIvBookanNewtag.setLayoutParams(params1);
            FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams((int) itemWidth / 2, (int) itemWidth / 2);
            params3.gravity = Gravity.RIGHT | Gravity.BOTTOM;

            iv_bookan_sellwell.setLayoutParams(params3);


            // The issue line is shown only for types 1 and 2; INVISIBLE keeps its space in the
            // cell layout.
            if (item.getResourceType() == 1
                    || item.getResourceType() == 2) {
                holder.setVisibility2(R.id.item_shelf_issue, View.VISIBLE);
                shelfIssue.setText(item.getIssueName());
            } else {
                holder.setVisibility2(R.id.item_shelf_issue, View.INVISIBLE);
            }
            // In edit mode the selection box is shown. It is drawn selected only when the item is
            // in selectedIssues and its checked flag is 1.
            if (isEditMode) {
                holder.setVisibility2(R.id.item_shelf_delete, View.VISIBLE);
                if (selectedIssues.contains(item) && item.getIsShelfChecked() == 1) {
                    holder.setBackgroundResource2(R.id.item_shelf_delete, R.drawable.batch_select);
                } else {
                    holder.setBackgroundResource2(R.id.item_shelf_delete, R.drawable.batch_unselect);
                }

            } else {
                holder.setVisibility2(R.id.item_shelf_delete, View.GONE);
            }
            // Checks run in order: no network, then logged out with bind status 1, then login
            // state 2. Only after all three pass does the tap toggle selection in edit mode or
            // open the detail screen.
            holder.setOnClickListener2(R.id.item_issue_cardview, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no network a toast asks the user to turn on the network, and nothing
                    // else happens.
                    if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                        Toast.makeText(getActivity(), "请打开网络！", Toast.LENGTH_SHORT).show();
                    } else if (UserSession.loginState == 0 && UserSession.getBindStatus() == 1) {
                        LogUtils.d("shelf  gotoClass(BindPhoneActivity.class);");
                        openActivity(BindPhoneActivity.class);
                    } else if (UserSession.loginState == 2) {
                        LogUtils.d("shelf  您还未登录");


                        // The dialog cannot be cancelled by back or outside taps. Confirm opens
                        // the login screen and finishes the current activity, and the close icon
                        // only dismisses.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        View view2 = View.inflate(getActivity(), R.layout.dialog_no_login_has_closeimg, null);
                        TextView tv_dialog_content = (TextView) view2.findViewById(R.id.tv_dialog_content);
                        tv_dialog_content.setText("您还未登录，无法阅读！");
                        view2.findViewById(R.id.btn_dialog_confirm).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                openActivity(LoginActivity.class);
                                getActivity().finish();
                            }
                        });

                        builder.setView(view2);
                        builder.setCancelable(false);
                        final AlertDialog dialog = builder.create();
                        view2.findViewById(R.id.iv_dialog_close).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        dialog.show();
                    } else {
                        if (isEditMode) {
                            LogUtils.d("shelf  isShowDelete");
                            // The box drawable is updated directly on this holder, so no adapter
                            // refresh is needed; the checked flag and the selection list are kept
                            // in step.
                            if (selectedIssues.contains(item)) {
                                item.setIsShelfChecked(0);
                                holder.setBackgroundResource2(R.id.item_shelf_delete, R.drawable.batch_unselect);
                                selectedIssues.remove(item);
                            } else {
                                item.setIsShelfChecked(1);
                                holder.setBackgroundResource2(R.id.item_shelf_delete, R.drawable.batch_select);
                                if (!selectedIssues.contains(item)) {
                                    selectedIssues.add(item);
                                }
                            }
                        } else {
                            // The item is passed to the detail screen as a parcelable under the
                            // key "IssueInfo".
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("IssueInfo", item);
                            openActivityWithBundle(DetailActivity.class, bundle);
                        }
                    }
                }
            });
        }
    }

    /**
     * Confirmation dialog for deleting the selected records; the deletion itself runs on a new
     * thread.
     */
    private class DeleteConfirmDialog extends AlertDialog {

        DeleteConfirmDialog(Context context, int style) {
            super(context, style);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_defineself);
            // The dialog is not closed by touches outside it; only the three buttons close it.
            setCanceledOnTouchOutside(false);

            Button mBtnConfirm = (Button) findViewById(R.id.btn_dialog_confirm);
            Button mBtnCancel = (Button) findViewById(R.id.btn_dialog_cancel);
            ImageView mIvCancel = (ImageView) findViewById(R.id.iv_dialog_close);
            TextView content = (TextView) findViewById(R.id.tv_dialog_content);
            content.setText(RecentReadFragment.this.getString(R.string.delete_tips));
            mBtnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The shared delete buffer is reset before ids are appended. When
                            // logged in, each selected item's id is appended to the string for its
                            // type, and the item is removed from the per-user store. Otherwise the
                            // item is removed from the plain store.
                            DeleteBuffer.clear();
                            for (IssueInfo info : selectedIssues) {
                                if (UserSession.loginState == 1) {//有登录
                                    // Audio appends the resource id and every other type appends
                                    // the issue id. A type outside 1 to 5 adds no id, but the item
                                    // is still deleted locally.
                                    switch (info.getResourceType()) {
                                        case 1://杂志
                                            DeleteBuffer.magazineIds += info.getIssueId() + ",";
                                            break;
                                        case 2://报纸
                                            DeleteBuffer.paperIds += info.getIssueId() + ",";
                                            break;
                                        case 3://图书
                                            DeleteBuffer.bookIds += info.getIssueId() + ",";
                                            break;
                                        case 4://文章
                                            DeleteBuffer.articleIds += info.getIssueId() + ",";
                                            break;
                                        case 5://音频
                                            DeleteBuffer.audioIds += info.getResourceId() + ",";
                                            break;
                                    }
                                    DBRecentRead.getInstance().deleteSinglePerson(info);
                                } else {
                                    DBRecentRead.getInstance().delete(info);
                                }
                            }
                            // Only a logged-in user's deletion goes to the server: the buffer is
                            // flushed, then all five id strings are sent in one removal request.
                            if (UserSession.loginState == 1) {//线上登录
                                DeleteBuffer.flush();

                                // 向服务器请求删除此阅读记录
                                addSubscription(ApiClient.getService()
                                        .removePersonDataV2("User.infoRemove", UserSession.getUserId() + "", UserSession.getPlatformType(), 2, DeleteBuffer.magazineIds, DeleteBuffer.paperIds, DeleteBuffer.bookIds, DeleteBuffer.articleIds, DeleteBuffer.audioIds)
                                        .subscribeOn(rx.schedulers.Schedulers.io())
                                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ApiSubscriber<BaseResponse<Result>>() {
                                            @Override
                                            protected void onSuccess(BaseResponse<Result> response) {
                                                if (response.status == 2) {//代码2表示登录过期,需要重新登录
                                                    UserSession.loginState = 2;
                                                    ToastUtils.makeText(getActivity().getApplication(), "登入过期，请重新登入", Toast.LENGTH_SHORT).show();
                                                    openActivity(LoginActivity.class);
                                                } else if (response.status != 0) {//代码0表示成功,code为其他情况则出现错误
                                                    // Status 2 forces a new login; any other non-zero
                                                    // status shows the server's errorCode as a toast.
                                                    ToastUtils.makeText(getActivity().getApplication(), response.errorCode, Toast.LENGTH_SHORT).show();
                                                }
                                            }

                                            @Override
                                            protected void onFailure(String errorMsg) {
                                                ToastUtils.makeText(getActivity().getApplication(), errorMsg, Toast.LENGTH_SHORT).show();
                                            }
                                        }));

                            }
                            // The ids are built on the worker thread before exitEditMode runs on
                            // the UI thread and clears the selection.
                            final String deletedIds = buildSelectedIds();
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    exitEditMode();
                                }
                            });
                            // The list is reloaded from the store after the local deletes, and the
                            // deletion is tracked with the captured ids.
                            loadRecentRecords();
                            TrackUtils.trackIds(deletedIds, 1, 20003);
                        }
                    }).start();

                    // The dialog closes right after the worker thread starts, without waiting for
                    // the deletes to finish.
                    DeleteConfirmDialog.this.dismiss();
                }
            });
            // Cancel and the close icon below only dismiss; nothing is deleted.
            mBtnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeleteConfirmDialog.this.dismiss();
                }
            });
            mIvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeleteConfirmDialog.this.dismiss();
                }
            });
        }
    }
}
