/*
 * Shows the user's subscribed issues as a grid with pull-to-refresh, batch selection and batch
 * deletion. Data comes from one of two paths. After onRefresh, when the user is logged in and
 * online, the server list is merged, sorted newest first and shown through the message handler,
 * then written to the local collection database on an executor thread. Otherwise JSON rows from
 * DBColletion are parsed and prepended into the shared issues list, which the adapter, the handler
 * and the selection code all read. Public methods such as onFirstHidden, toggleSelectAll,
 * cancelSelection and onDeleteClick switch edit mode and the parent BookShelfFragment's operator
 * bar, and deletion removes the copied selection locally and, when logged in, on the server before
 * reloading.
 */
package cn.com.teldadex.dz.view.fragment;

import android.app.Dialog;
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
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.common.IssueCache;
import cn.com.teldadex.dz.common.AppState;
import cn.com.teldadex.dz.common.UserSession;
import cn.com.teldadex.dz.common.ScreenUtils;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.InstanceInfo;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.model.ResourceListModel;
import cn.com.teldadex.dz.model.Result;
import cn.com.teldadex.dz.model.db.DBCallback;
import cn.com.teldadex.dz.model.db.DBColletion;
import cn.com.teldadex.dz.presenter.api.ApiClient;
import cn.com.teldadex.dz.presenter.api.ApiSubscriber;
import cn.com.teldadex.dz.presenter.api.ImageUrls;
import cn.com.teldadex.dz.utils.IssueHelper;
import cn.com.teldadex.dz.utils.ExecutorUtil;
import cn.com.teldadex.dz.utils.DeleteBuffer;
import cn.com.teldadex.dz.utils.JsonUtils;
import cn.com.teldadex.dz.utils.TrackUtils;
import cn.com.teldadex.dz.utils.LogUtils;
import cn.com.teldadex.dz.utils.network.NetworkUtils;
import cn.com.teldadex.dz.view.activity.BindPhoneActivity;
import cn.com.teldadex.dz.view.activity.DetailActivity;
import cn.com.teldadex.dz.view.activity.LoginActivity;
import cn.com.teldadex.dz.view.activity.MainActivity;
import cn.com.teldadex.dz.view.base.BaseLazyFragment;
import cn.com.teldadex.dz.view.image.ImageLoader;
import cn.com.teldadex.dz.view.widget.ToastUtils;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as a DBColletion listener in onRefresh, so database change callbacks arrive in
 * onDownColletion.
 */
public final class SubscribeFragment extends BaseLazyFragment implements DBColletion.ColletionListener {

    @BindView(R.id.base_shelf_error_container)
    LinearLayout                                    mErrorContainer;
    @BindView(R.id.base_shelf_recyclerview)
    RecyclerView                                    mRecyclerView;
    @BindView(R.id.bookshelf_swiperefresh)
    SwipeRefreshLayout                              mSwipeRefreshLayout;
    @BindView(R.id.base_shelf_takeview)
    RelativeLayout                                  mErrorLayout;
    /**
     * Both adapter constructions pass this list. Every load path clears and refills it, then calls
     * notifyDataSetChanged, so it must only be changed on the main thread while it is bound.
     */
    public         List<IssueInfo>                  issues         = new ArrayList<>();
    /**
     * Holds the same IssueInfo objects as issues, picked in edit mode. Membership is tested with
     * contains, so it relies on IssueInfo equality.
     */
    private        List<IssueInfo>                  selectedIssues = new ArrayList<>();
    /**
     * Column count of the grid, reset by setupRecyclerView from the orientation: 3 in portrait, 4
     * in landscape.
     */
    private        int                              spanCount      = 3;
    private        float                            itemWidth;                                  //item 的宽度
    /**
     * Cover height, kept at 1.38 times itemWidth by calculateItemSize. onBind sizes covers and
     * labels from these two values, so they must be computed before the adapter binds.
     */
    private        float                            itemHeight;
    /**
     * 编辑模式标识
     */
    private boolean editMode = false;
    /**
     * 当前是否全选
     */
    private boolean allSelected = false;
    /**
     * 首次加载时（已登录且联网）从网络拉取数据，否则直接读取本地数据库
     */
    private boolean                                   needNetworkLoad   = false;
    private ShelfAdapter                              adapter;
    /**
     * Copy of issues taken on the main thread for syncIssuesToDb. The executor thread iterates
     * this copy, so a later issues.clear() cannot change the list it is walking. The volatile
     * keyword makes the new reference visible to that thread.
     */
    private volatile List<IssueInfo>                  syncSnapshot      = new ArrayList<>();
    /**
     * The main-thread step of the remote load. The message content is ignored; only the current
     * size of issues decides between the grid and the empty state.
     */
    private com.badoo.mobile.util.WeakHandler messageHandler = new com.badoo.mobile.util.WeakHandler(
            new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // A non-empty list hides both error views and redraws. The refresh spinner was
                    // already stopped by the onSuccess that sent the message.
                    if (issues.size() > 0) {
                        //展示数据
                        mErrorContainer.setVisibility(View.GONE);
                        mErrorLayout.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    } else {
                        //展示错误状态
                        mErrorContainer.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                        mErrorLayout.setVisibility(View.VISIBLE);
                        // The empty state has no message text. Its click switches the host
                        // MainActivity's pager to page 1, which assumes the fragment is hosted by
                        // MainActivity.
                        showErrorStateWithType("", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((MainActivity) getActivity()).mViewPager.setCurrentItem(1);
                            }
                        }, R.drawable.mysubscribe);
                        hideRefreshing();
                    }

                    return true;
                }
            });


    /**
     * Plain factory. The fragment keeps no arguments, and the real work starts in onLazyLoad.
     */
    public static SubscribeFragment lazyLoad() {
        return new SubscribeFragment();
    }

    /**
     * Reloads only while the page is visible to the user. Hidden pages pick up changes in
     * onResumeRefresh when they become visible again.
     */
    @Override
    public void onDownColletion() {
        if (userVisible) {
            loadIssues();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(className);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(className);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_shelf;
    }

    @Override
    protected void initViews() {
        // The pull-to-refresh listener is the one place that decides per pull between network and
        // database; it is not affected by the needNetworkLoad flag.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.theme_colorPrimary, R.color
                .material_red_500, R.color
                .mg_bg_green, R.color.material_indigo_blue);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline pulls stop the spinner at once and keep the list unchanged, even for
                // logged-out users who would only read the database.
                if (!NetworkUtils.isConnected(getActivity())) {
                    ToastUtils.makeText(getActivity(), getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    hideRefreshing();
                    return;
                }
                // Logged-in users always go to the server here. loadRemoteIssues shows the spinner
                // itself, so only the database branch calls showRefreshing.
                if (UserSession.loginStatus == 1) {
                    loadRemoteIssues();
                } else {
                    showRefreshing();
                    loadLocalIssues(UserSession.getCurrentType());
                }
            }
        });

    }

    /**
     * First lazy load sends the page tracking event and runs the full setup in onRefresh.
     */
    @Override
    protected void onLazyLoad() {
        TrackUtils.trackPageEvent(9999, 20004);
        onRefresh();
    }

    /**
     * The order matters. needNetworkLoad is set so that the loadIssues call at the end goes to the
     * server once. Item sizes are computed before setupRecyclerView builds a new adapter, because
     * onBind reads them.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        DBColletion.getInstance().setReadRecordListener(this);
        needNetworkLoad = true;
        calculateItemSize();
        setupRecyclerView();
        loadIssues();
    }

    /**
     * Each time the page becomes visible again it sends the tracking event and reloads; loadIssues
     * normally reads the local database then.
     */
    @Override
    public void onVisible() {
        TrackUtils.trackPageEvent(9999, 20004);
        onResumeRefresh();
    }

    @Override
    public void onResumeRefresh() {
        super.onResumeRefresh();
        loadIssues();
    }

    /**
     * Leaving the page while selecting drops the selection and hides the parent's operator bar, so
     * edit mode never carries over to a hidden page.
     */
    @Override
    protected void onInvisible() {
        TrackUtils.trackPageEvent(9998, 20004);
        if (editMode) {
            exitEditMode();
        }
    }

    @Override
    protected View getLoadingTargetView() {
        return mErrorLayout;
    }

    /**
     * Screen width changes on rotation, so sizes are recomputed and the grid rebuilt with the new
     * span count before redrawing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        calculateItemSize();

        setupRecyclerView();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the layout manager, scroll listener and adapter. It is called on every onRefresh
     * and configuration change, so each step must be repeatable.
     */
    private void setupRecyclerView() {
        // Orientation values 1 and 2 are Configuration.ORIENTATION_PORTRAIT and
        // ORIENTATION_LANDSCAPE. Any other value keeps the previous span count.
        if (getResources().getConfiguration().orientation == 1) {
            spanCount = 3;
        } else if (getResources().getConfiguration().orientation == 2) {
            spanCount = 4;
        }

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // Without clearing, each rebuild would add another scroll listener.
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loading pauses while the grid is dragged or flinging and resumes only once
                // it is idle, so covers are fetched for positions the user stops on.
                if (RecyclerView.SCROLL_STATE_DRAGGING == newState || RecyclerView.SCROLL_STATE_SETTLING == newState) {
                    Glide.with(SubscribeFragment.this).pauseRequests();
                } else if (RecyclerView.SCROLL_STATE_IDLE == newState) {
                    Glide.with(SubscribeFragment.this).resumeRequests();
                }

            }
        });
        // A fresh adapter over the same issues list. toggleSelectAll replaces it again, so code
        // must use the field rather than hold an old reference.
        adapter = new ShelfAdapter(getActivity(), issues);
        mRecyclerView.setAdapter(adapter);
    }


    /**
     * Example: screen width 1080 px, weight i = 2 and dp_15 = 45 px give (1080 - 5 * 45) / 3 = 285
     * px wide and 285 * 1.38 ≈ 393 px high. Here (i + 3) gaps of dp_15 are subtracted and the rest
     * is split into (i + 1) items.
     */
    private void calculateItemSize() {

        int i = getResources().getInteger(R.integer.main_fragment_type_weight);
        itemWidth = (ScreenUtils.getScreenWidth(getActivity()) - (i + 3) * getResources().getDimension(R.dimen.dp_15)) / (i + 1.0f);
        itemHeight = itemWidth * 1.38f;
    }

    /**
     * 加载订阅数据：已登录且首次加载时从网络获取，其余情况读取本地数据库
     */
    private void loadIssues() {
        // Only a logged-in user on the first call after onRefresh reaches the server; every other
        // case, including offline, reads the database for the current type.
        int type = UserSession.getCurrentType();

        if (UserSession.loginStatus == 1) {
            if (needNetworkLoad) {
                if (NetworkUtils.isConnected(getActivity())) {
                    loadRemoteIssues();
                } else {
                    loadLocalIssues(type);
                }
                // Cleared whether or not the network was reachable, so a later visibility change
                // does not retry the server.
                needNetworkLoad = false;
            } else {
                loadLocalIssues(type);
            }
            return;
        }
        loadLocalIssues(type);

    }

    /**
     * Reads the stored JSON rows for one type and rebuilds issues from them. An empty or null
     * result shows the empty state.
     */
    private void loadLocalIssues(int type) {
        DBColletion.getInstance().getAll(type, new DBCallback() {
            @Override
            public void onComplete(Object result) {
                handleResults((List) result);
            }

            public void handleResults(final List<String> list) {
                //回到主线程
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both issues and UserSession.pendingIssues are emptied before parsing, so
                        // a reload never keeps stale entries.
                        issues.clear();
                        UserSession.pendingIssues.clear();
                        if (list != null && list.size() > 0) {
                            for (String jsonData : list) {
                                // Rows that lack the resourceName key are skipped before parsing,
                                // so partial JSON never becomes an empty card.
                                if (!jsonData.contains("resourceName")) {
                                    continue;
                                }
                                IssueInfo issueInfo = JsonUtils.fromJson(jsonData, IssueInfo.class);
                                // Each row is inserted at the front, so rows A, B, C from the
                                // database are shown as C, B, A.
                                issues.add(0, issueInfo);
                                //增加到缓存中
                                IssueCache.put(issueInfo);
                            }
                            //展示数据
                            mErrorContainer.setVisibility(View.GONE);
                            mErrorLayout.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                            hideRefreshing();
                        } else {
                            //展示错误状态
                            mErrorContainer.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                            mErrorLayout.setVisibility(View.VISIBLE);
                            showErrorStateWithType("", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((MainActivity) getActivity()).mViewPager.setCurrentItem(1);
                                }
                            }, R.drawable.mysubscribe);
                            hideRefreshing();
                        }
                    }
                });
            }
        });
    }

    /**
     * 从远端拉去数据，并将更新到本地缓存数据库
     */
    private void loadRemoteIssues() {
        // Fetches the user's list for the current type, shows it on the main thread, then persists
        // it in the background.
        showRefreshing();
        // The concatenation with "" turns the user id into the string the request expects.
        String userId = "" + UserSession.getUserId();
        addSubscription(ApiClient.getUserService()
                .getPersonDataV2("User.userInfoList", userId, "1,2,3,5", UserSession
                        .getCurrentType(), 1)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ApiSubscriber<BaseResponse<ResourceListModel>>() {
                    @Override
                    protected void onSuccess(BaseResponse<ResourceListModel> result) {
                        hideRefreshing();
                        // Status 2 marks the session as expired with the same value the item click
                        // handler checks. The user is then sent to login and the current list is
                        // kept.
                        if (result.status == 2) {
                            UserSession.loginStatus = 2;
                            ToastUtils.makeText(getActivity().getApplication(), "登入过期，请重新登入", Toast.LENGTH_SHORT).show();
                            openActivity(LoginActivity.class);
                            return;
                        }
                        // Any other non-zero status shows the retry error view and leaves issues
                        // untouched.
                        if (result.status != 0) {
                            showLoadError();
                            return;
                        }
                        List<IssueInfo> magazines = result.data.getMagazines();
                        List<IssueInfo> papers = result.data.getPapers();
                        List<IssueInfo> books = result.data.getBooks();
                        result.data.getArticles();
                        List<IssueInfo> radios = result.data.getAudioresourceids();
                        // Lists are merged in the order books, papers, magazines, audio. A null
                        // category is skipped. The sort below sets the final order.
                        issues.clear();
                        UserSession.pendingIssues.clear();
                        if (books != null) {
                            issues.addAll(books);
                        }
                        if (papers != null) {
                            issues.addAll(papers);
                        }
                        if (magazines != null) {
                            issues.addAll(magazines);
                        }
                        if (radios != null) {
                            issues.addAll(radios);
                        }

                        // Sorts by getTime in descending order. For example, times 100, 300 and
                        // 200 become 300, 200, 100.
                        Collections.sort(issues, new Comparator() {
                            @Override
                            public int compare(Object lhs, Object rhs) {
                                return compareByTime((IssueInfo) lhs, (IssueInfo) rhs);
                            }

                            public int compareByTime(IssueInfo a, IssueInfo b) {
                                return Long.compare(b.getTime(), a.getTime());
                            }
                        });

                        // Display goes through the WeakHandler rather than touching views here
                        // directly.
                        messageHandler.sendEmptyMessage(0);
                        // Taken before the executor runs, so syncIssuesToDb persists exactly what
                        // was just shown.
                        syncSnapshot = new ArrayList<>(issues);

                        // Database writes run on the shared executor to keep them off the main
                        // thread.
                        ExecutorUtil.getInstance().executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                syncIssuesToDb();
                            }
                        });

                    }

                    @Override
                    protected void onFailure(String message) {
                        hideRefreshing();
                        showLoadError();
                    }
                }));
    }

    /**
     * Marks every fetched issue as collected, caches it, then rewrites its database row. The loops
     * read the volatile snapshot once into a local, so the list cannot switch partway through.
     */
    private void syncIssuesToDb() {
        List<IssueInfo> snapshot = syncSnapshot;
        // Logged-in users get the account-level collected flag; others get the local one.
        for (IssueInfo issueInfo : snapshot) {
            if (UserSession.loginStatus == 1) {
                UserSession.setIssueCollected(issueInfo, true);
            } else {
                UserSession.setIssueCollectedLocal(issueInfo, true);
            }
            //插入到缓存中
            IssueCache.put(issueInfo);
        }

        // Walks from the end of the newest-first list, so the newest issue is written last. If
        // getAll returns rows in insertion order, the prepending in loadLocalIssues puts it first
        // again.
        for (int i = snapshot.size() - 1; i >= 0; i--) {
            IssueInfo issueInfo = snapshot.get(i);
            if (UserSession.loginStatus == 1) {
                DBColletion.getInstance().deleteSinglePerson(issueInfo, true);
                DBColletion.getInstance().insertSinglePerson(JsonUtils.toJson(issueInfo), issueInfo, true);
            } else if (UserSession.loginStatus == 0) {
                DBColletion.getInstance().delete(issueInfo, true);
                DBColletion.getInstance().insert(JsonUtils.toJson(issueInfo), issueInfo, true);
            }
        }
    }

    /**
     * 显示加载失败状态
     */
    private void showLoadError() {
        mErrorContainer.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
        // The retry always goes to the server, whatever the login state.
        showErrorState(getString(R.string.common_data_fail_msg), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRemoteIssues();
            }
        });

    }

    /**
     * Example: selected issue ids 12 and 34 give "12,34,", with a trailing comma. An empty or null
     * selection gives "".
     */
    private String getSelectedIssueIds() {
        String ids = "";
        if (selectedIssues == null || selectedIssues.size() == 0) {
            return ids;
        }
        for (IssueInfo issueInfo : selectedIssues) {
            ids += issueInfo.getIssueId() + ",";
        }

        return ids;
    }

    /**
     * 退出编辑模式，恢复到浏览模式
     */
    private void exitEditMode() {
        // The selection, the mode flag and the select-all flag are reset together, so the next
        // edit session starts with nothing checked.
        selectedIssues.clear();
        editMode = false;
        allSelected = false;
        ((BookShelfFragment) getParentFragment()).mOperatorSelect.setText(getText(R
                .string.bookshelf_action_select_all));
        ((BookShelfFragment) getParentFragment()).mOperatorContainer.setVisibility(View.GONE);
        ((BookShelfFragment) getParentFragment()).editLy.setVisibility(View.VISIBLE);

        // The adapter can still be null if the page is left before setupRecyclerView ran.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 根据记录中的 issueid 批量获取期刊信息，并更新本地数据库
     */
    private void fetchIssuesByIds(List<String> issueids) {
        // Builds a comma-joined id list from JSON strings. An unparsable entry or one without
        // issueid still gets its separator, so ["{\"issueid\":7}", "x", "{\"issueid\":9}"] gives
        // "7,,9".
        String resIds = "";
        for (int i = 0; i < issueids.size(); i++) {
            JSONObject obj = null;
            try {
                obj = new JSONObject((issueids.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (obj != null) {
                if (obj.has("issueid")) {
                    resIds += obj.optInt("issueid");
                }
            }
            if (i < issueids.size() - 1) {
                resIds += ",";
            }
        }
        InstanceInfo.InstanceInfoBean.BaseBean instanceBean = UserSession.getInstanceBean();
        if (instanceBean == null) {
            LogUtils.e("instanceInfo is null");
        }
        addSubscription(ApiClient.getResourceService()
                .getIssueInfosByIds("Resource.issuesByIds", resIds, "", "", instanceBean.getId())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.schedulers.Schedulers.io()).subscribe(new ApiSubscriber<BaseResponse<List<IssueInfo>>>() {
                    @Override
                    protected void onSuccess(BaseResponse<List<IssueInfo>> result) {
                        if (result != null && result.data != null && result.data.size() > 0) {
                            for (IssueInfo issueInfo : result.data) {
                                //处理期刊的收藏状态
                                if (UserSession.loginStatus == 1) {
                                    UserSession.setIssueCollected(issueInfo, true);
                                    DBColletion.getInstance().deleteSinglePerson(issueInfo);
                                    DBColletion.getInstance().insertSinglePerson(JsonUtils.toJson(issueInfo), issueInfo);
                                } else {//如果未登入，则保存到本地
                                    DBColletion.getInstance().delete(issueInfo);
                                    DBColletion.getInstance().insert(JsonUtils.toJson(issueInfo), issueInfo);
                                    UserSession.setIssueCollectedLocal(issueInfo, true);
                                }
                            }
                            // Reloads only when the server returned at least one issue. An empty
                            // result or a failure changes nothing.
                            loadIssues();
                        }
                    }

                    @Override
                    protected void onFailure(String message) {

                    }
                }));

    }

    private void showRefreshing() {
        // The spinner only appears while the page is visible. Hiding it is unconditional, so a
        // background load can still clear it.
        if (userVisible) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    private void hideRefreshing() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * 响应编辑模式
     */
    public void onFirstHidden() {
        // Enters edit mode, swaps the parent's edit button for its operator bar, and redraws so
        // every card shows its checkbox.
        if (!editMode) {
            editMode = true;
        }

        ((BookShelfFragment) getParentFragment()).mOperatorContainer.setVisibility(View
                .VISIBLE);
        ((BookShelfFragment) getParentFragment()).editLy.setVisibility(View.GONE);

        adapter.notifyDataSetChanged();
    }

    /**
     * 全选、取消全选
     */
    public void toggleSelectAll() {
        // Each call flips the state. Selecting all copies every issue into selectedIssues and
        // checks each one, and clearing unchecks each one and empties the selection.
        allSelected = !allSelected;
        if (allSelected) {
            ((BookShelfFragment) getParentFragment()).mOperatorSelect.setText(getText(R
                    .string.bookshelf_action_select_all_none));

            selectedIssues.clear();
            selectedIssues.addAll(issues);
            for (IssueInfo issueInfo : issues) {
                issueInfo.setIsShelfChecked(1);
            }

        } else {
            ((BookShelfFragment) getParentFragment()).mOperatorSelect.setText(getText(R
                    .string.bookshelf_action_select_all));
            for (IssueInfo issueInfo : issues) {
                issueInfo.setIsShelfChecked(0);
            }
            selectedIssues.clear();
        }
        // A new adapter is set instead of only calling notifyDataSetChanged, so every visible card
        // is rebound with its new check mark.
        adapter = new ShelfAdapter(getActivity(), issues);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * 取消选择
     */
    public void cancelSelection() {
        // The ids are read for tracking before exitEditMode clears the selection.
        TrackUtils.trackSelection(getSelectedIssueIds(), 0, 20004);
        exitEditMode();
    }

    /**
     * 删除点击事件
     */
    public void onDeleteClick() {
        // The confirm dialog opens only with at least one issue selected; otherwise a toast asks
        // the user to choose.
        if (selectedIssues.size() > 0) {
            showDeleteDialog(getActivity());
        } else {
            Toast.makeText(getActivity(), "您还没有选择", Toast.LENGTH_SHORT).show();
        }
    }

    private void showDeleteDialog(Context context) {
        Dialog dialog = new DeleteConfirmDialog(context, 0);
        Window window = dialog.getWindow();
        // A transparent background lets the dialog layout draw its own shape.
        window.setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
    }

    /**
     * Binds one issue per grid card. It reads itemWidth, itemHeight, editMode and selectedIssues
     * from the fragment, so these must be current before notifyDataSetChanged.
     */
    private class ShelfAdapter extends SuperAdapter<IssueInfo> {


        ShelfAdapter(Context context, List<IssueInfo> list) {
            super(context, list, R.layout.item_bookshelf_subscribe);
        }

        /**
         * Sets text, cover, label badges and check state, then installs a click handler that
         * captures this issue and its holder.
         */
        @Override
        public void onBind(final SuperViewHolder viewHolder, final int position, int viewType, final IssueInfo issue) {
            TextView mShelfName = (TextView) viewHolder.findView(R.id.item_shelf_name);
            final TextView mShelfIssue = (TextView) viewHolder.findView(R.id.item_shelf_issue);
            // Caps both text lines to the computed card width so long names stay within the
            // column.
            mShelfName.setMaxWidth((int)(itemWidth));
            mShelfIssue.setMaxWidth((int)(itemWidth));
            mShelfName.setText(issue.getResourceName());
            mShelfIssue.setText(issue.getIssueName());


            ImageView mCover = (ImageView) viewHolder.findView(R.id.item_shelf_cover);
            // The cover gets the exact computed size, for example 285 by 393 px in the
            // calculateItemSize example.
            mCover.setLayoutParams(new FrameLayout.LayoutParams((int)(itemWidth), (int)(itemHeight)));
            String url = ImageUrls.getCoverUrl(issue);
            // Resource type 5 gets the audio error cover; every other type falls back to the
            // generic placeholder.
            if (issue.getResourceType() == 5) {
                ImageLoader.getInstance().displayImage(getActivity(), mCover, url, R.drawable.temp, R.drawable.audio_cover, 0);
            } else {
                ImageLoader.getInstance().displayImage(getActivity(), mCover, url, R.drawable.temp, R.drawable.temp, 0);
            }

            IssueHelper.prepare(issue);

            //新刊标签，暢銷標簽，有声标签，传媒标签

            ImageView mIvBookanNewlabel = (ImageView) viewHolder.findView(R.id.iv_bookan_newtag);
            ImageView mIvBookanSellLabel = (ImageView) viewHolder.findView(R.id.iv_bookan_sellwell);
            ImageView mIvBookanTTSLabel = (ImageView) viewHolder.findView(R.id.iv_bookan_tts);
            ImageView mIvBookanPublishingLabel = (ImageView) viewHolder.findView(R.id.iv_bookan_publishing);
            // The new label is set from isNew first; the tag checks below may override it.
            if (issue.getIsNew() == 1) {
                mIvBookanNewlabel.setVisibility(View.VISIBLE);
            } else {
                mIvBookanNewlabel.setVisibility(View.GONE);
            }
            // 处理传媒标签的显示，只有当传媒标签设置了才会显示，传媒标签优先于新刊标签

            if (!TextUtils.isEmpty(issue.getTag()) && Arrays.asList(issue.getTag().split(",")).contains("3")) {
                // Reached when the comma-separated tag holds the exact entry "3", for example
                // "1,3" but not "13". Then the publishing label wins and the new label is hidden,
                // even if isNew is 1.
                mIvBookanPublishingLabel.setVisibility(View.VISIBLE);
                mIvBookanNewlabel.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(issue.getTag())) {
                if (issue.getIsNew() == 1) {
                    mIvBookanPublishingLabel.setVisibility(View.GONE);
                    mIvBookanNewlabel.setVisibility(View.VISIBLE);
                } else {
                    mIvBookanPublishingLabel.setVisibility(View.GONE);
                    mIvBookanNewlabel.setVisibility(View.GONE);
                }
            } else {
                // With an empty tag only the publishing label is hidden; the new label keeps the
                // isNew result from above.
                mIvBookanPublishingLabel.setVisibility(View.GONE);
            }


            if (issue.getResourceType() == 5) {
                mIvBookanTTSLabel.setVisibility(View.VISIBLE);
            } else {
                mIvBookanTTSLabel.setVisibility(View.GONE);
            }

            if (issue.getIsSellWell() == 1) {
                mIvBookanSellLabel.setVisibility(View.VISIBLE);
            } else {
                mIvBookanSellLabel.setVisibility(View.GONE);
            }

            // The cast applies before the division, so a width of 285 px gives labels of 142 px
            // (half) and 95 px (a third). Every label gets fresh params on each bind.
            FrameLayout.LayoutParams mIvBookanPublishingLabelFrameParams = new FrameLayout.LayoutParams((int) itemWidth / 2, (int) itemWidth / 2);
            mIvBookanPublishingLabelFrameParams.gravity = Gravity.TOP | Gravity.LEFT;
            mIvBookanPublishingLabelFrameParams.topMargin = 0;
            mIvBookanPublishingLabel.setLayoutParams(mIvBookanPublishingLabelFrameParams);

            FrameLayout.LayoutParams mIvBookanTTSLabelFrameParams = new FrameLayout.LayoutParams((int) itemWidth / 3, (int) itemWidth / 3);
            mIvBookanTTSLabelFrameParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            mIvBookanTTSLabel.setLayoutParams(mIvBookanTTSLabelFrameParams);

            FrameLayout.LayoutParams mIvBookanNewLabelFrameParams = new FrameLayout.LayoutParams((int) itemWidth / 2, (int) itemWidth / 2);
            mIvBookanNewLabelFrameParams.gravity = Gravity.TOP | Gravity.LEFT;
            mIvBookanNewlabel.setLayoutParams(mIvBookanNewLabelFrameParams);

            FrameLayout.LayoutParams mIvBookanSellLabelFrameParams = new FrameLayout.LayoutParams((int) itemWidth / 2, (int) itemWidth / 2);
            mIvBookanSellLabelFrameParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            mIvBookanSellLabel.setLayoutParams(mIvBookanSellLabelFrameParams);

            // Only resource types 1 and 2 show the issue line. Others keep its space (INVISIBLE),
            // so card heights stay aligned.
            if (issue.getResourceType() == 1 || issue.getResourceType() == 2) {
                viewHolder.setVisibility2(R.id.item_shelf_issue, View.VISIBLE);
                mShelfIssue.setText(issue.getIssueName());
            } else {
                viewHolder.setVisibility2(R.id.item_shelf_issue, View.INVISIBLE);
            }

            // In edit mode the checkbox appears and shows checked only when the issue is both in
            // selectedIssues and flagged checked, which keeps the list and the flags in step.
            if (editMode) {

                viewHolder.setVisibility2(R.id.item_shelf_delete, View.VISIBLE);
                if (selectedIssues.contains(issue) && issue.getIsShelfChecked() == 1) {
                    viewHolder.setBackgroundResource2(R.id.item_shelf_delete, R.drawable.batch_select);
                } else {
                    viewHolder.setBackgroundResource2(R.id.item_shelf_delete, R.drawable.batch_unselect);
                }
            } else {
                viewHolder.setVisibility2(R.id.item_shelf_delete, View.GONE);
            }


            // Checks run in order: network, phone binding for status 0, expired-login dialog for
            // status 2, then either selection toggling in edit mode or opening the detail page.
            viewHolder.setOnClickListener2(R.id.item_issue_cardview, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtils.isConnected(getActivity())) {
                        ToastUtils.makeText(getActivity(), "请打开网络！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //未登录且需要绑定手机时，跳转到绑定手机页
                    if (UserSession.loginStatus == 0 && (UserSession.getBindStatus() == 1)) {
                        // Logged-out users with bind status 1 are sent to bind a phone before
                        // anything else happens.
                        openActivity(BindPhoneActivity.class);
                        return;
                    } else if (UserSession.loginStatus == 2) {
                        //登录过期
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        // The dialog cannot be cancelled by back or outside touch; only its close
                        // icon dismisses it.
                        View view = View.inflate(getActivity(), R.layout.dialog_no_login_has_closeimg, null);
                        ((TextView) view.findViewById(R.id.tv_dialog_content)).setText("您还未登录，无法阅读！");
                        view.findViewById(R.id.btn_dialog_confirm).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openActivity(LoginActivity.class);
                                // Going to login also finishes the host activity.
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
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        dialog.show();
                        return;
                    }
                    if (editMode) {//在编辑模式下，需要选择删除的期刊
                        // A second tap deselects. The flag, the checkbox drawable and the list are
                        // updated together, so no full redraw is needed.
                        if (selectedIssues.contains(issue)) {
                            issue.setIsShelfChecked(0);
                            viewHolder.setBackgroundResource2(R.id.item_shelf_delete, R.drawable.batch_unselect);
                            selectedIssues.remove(issue);
                        } else {
                            issue.setIsShelfChecked(1);
                            viewHolder.setBackgroundResource2(R.id.item_shelf_delete, R.drawable.batch_select);
                            // The extra contains check keeps duplicates out of the selection.
                            if (!selectedIssues.contains(issue)) {
                                selectedIssues.add(issue);
                            }
                        }
                    } else {//浏览模式，点击后进入期刊详情页展示该期刊内容
                        //可用次数不足时弹出提示
                        if (UserSession.getFreeCount() <= 0) {
                            // With a free count of zero or less the pay dialog opens instead of
                            // the detail page.
                            UserSession.showPayDialog(getActivity());
                            return;
                        }
                        // The issue travels to DetailActivity as a Parcelable under the key
                        // "IssueInfo".
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("IssueInfo", issue);
                        openActivityWithBundle(DetailActivity.class, bundle);
                    }
                }
            });


        }


    }

    /**
     * Confirmation for batch deletion. Confirm removes the selection; cancel and close only
     * dismiss.
     */
    private class DeleteConfirmDialog extends AlertDialog {
        DeleteConfirmDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_defineself);
            // Outside touches do not dismiss, so the user must choose an action explicitly.
            setCanceledOnTouchOutside(false);
            Button mConfirmButton = (Button) findViewById(R.id.btn_dialog_confirm);
            Button mCancelButton = (Button) findViewById(R.id.btn_dialog_cancel);
            ImageView mCloseImg = (ImageView) findViewById(R.id.iv_dialog_close);
            TextView mTextView = (TextView) findViewById(R.id.tv_dialog_content);
            mTextView.setText(getString(R.string.delete_tips));

            mConfirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set on the main thread before the background thread starts.
                    AppState.isDeleting = true;
                    // The selection and its id string are copied here because exitEditMode, run
                    // later from the thread, clears selectedIssues.
                    final List<IssueInfo> toDelete = new ArrayList<>(selectedIssues);
                    final String deletedIds = getSelectedIssueIds();
                    // Database removal, the server call and the reload run on a new thread; the
                    // dialog is dismissed right away.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The per-type id buffers are reset, so each batch sends only its own
                            // ids.
                            DeleteBuffer.clear();
                            for (IssueInfo info : toDelete) {
                                //删除
                                if (UserSession.loginStatus == 1) {
                                    //处理非本地化的期刊删除
                                    switch (info.getResourceType()) {
                                        case 1:
                                            DeleteBuffer.idsType1 = DeleteBuffer.idsType1 + info.getIssueId() + ",";
                                            break;
                                        case 2:
                                            DeleteBuffer.idsType2 = DeleteBuffer.idsType2 + info.getIssueId() + ",";
                                            break;
                                        case 3:
                                            DeleteBuffer.idsType3 = DeleteBuffer.idsType3 + info.getIssueId() + ",";
                                            break;
                                        case 4:
                                            DeleteBuffer.idsType4 = DeleteBuffer.idsType4 + info.getIssueId() + ",";
                                            break;
                                        case 5:
                                            // Type 5 is buffered by resource id, while types 1 to
                                            // 4 use the issue id. Each entry ends with a comma, as
                                            // in "12,34,".
                                            DeleteBuffer.idsType5 = DeleteBuffer.idsType5 + info.getResourceId() + ",";
                                            break;
                                    }
                                    //直接从单人数据库中删除一本期刊的数据
                                    DBColletion.getInstance().deleteSinglePerson(info);
                                    //处理期刊，取消期刊的收藏标记
                                    UserSession.setIssueCollected(info, false);
                                } else {
                                    DBColletion.getInstance().delete(info);
                                    UserSession.setIssueCollectedLocal(info, false);
                                }
                            }

                            // The server removal request is sent only for logged-in users.
                            // Logged-out deletions stay local to the database.
                            if (UserSession.loginStatus == 1) {
                                DeleteBuffer.flush();
                                //处理网络化资源的删除
                                addSubscription(ApiClient.getUserService()
                                        .removePersonDataV2("User.infoRemove", "" + UserSession.getUserId(), UserSession.getCurrentType(), 1,
                                                DeleteBuffer.idsType1, DeleteBuffer.idsType2, DeleteBuffer.idsType3, DeleteBuffer.idsType4,
                                                DeleteBuffer.idsType5)
                                        .subscribeOn(rx.schedulers.Schedulers.io())
                                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ApiSubscriber<BaseResponse<Result>>() {
                                            @Override
                                            protected void onSuccess(BaseResponse<Result> result) {
                                                // Status 2 marks the session expired and opens
                                                // login, as in loadRemoteIssues. Other failures show
                                                // the server's error code or message.
                                                if (result.status == 2) {
                                                    UserSession.loginStatus = 2;
                                                    ToastUtils.makeText(getActivity().getApplication(), "登入过期，请重新登入", Toast.LENGTH_SHORT).show();
                                                    openActivity(LoginActivity.class);
                                                    return;
                                                }
                                                if (result.status != 0) {
                                                    ToastUtils.makeText(getActivity().getApplication(), result.errorCode, Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                            }

                                            @Override
                                            protected void onFailure(String message) {
                                                ToastUtils.makeText(getActivity().getApplication(), message, Toast.LENGTH_SHORT).show();
                                            }
                                        }));
                            }

                            // Leaving edit mode touches views, so it is posted to the main thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    exitEditMode();
                                }
                            });
                            // Reloads from the database; needNetworkLoad is already false, so no
                            // server fetch happens here.
                            loadIssues();
                            TrackUtils.trackSelection(deletedIds, 1, 20004);
                        }
                    }).start();
                    // Dismissing right after starting the thread keeps the dialog from waiting on
                    // the deletion.
                    dismiss();
                }
            });

            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            mCloseImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
