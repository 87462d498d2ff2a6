/*
 * Shows a resource's past issues as one tab per year. initViews narrows the content area to three
 * quarters of the screen width, reads the issueInfo argument and, for resource type 1 or 2,
 * requests the year list over Rx. Success appends the years to yearList and posts MSG_PARSE_MONTH.
 * An empty result or a failure posts MSG_PAST_NOT_EXIST, which hides the dialog and shows a toast.
 * The handler starts a worker thread that fills issuesByYear year by year, from cache when offline
 * and otherwise from a blocking request, and then rebuilds the pager on the UI thread. onLazyLoad
 * also builds the pager, from whatever yearList holds at that moment.
 */
package cn.com.teldadex.dz.view.fragment;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.common.UserSession;
import cn.com.teldadex.dz.common.ScreenUtils;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.model.Year;
import cn.com.teldadex.dz.presenter.api.ApiClient;
import cn.com.teldadex.dz.presenter.api.ApiSubscriber;
import cn.com.teldadex.dz.utils.CacheManager;
import cn.com.teldadex.dz.utils.JsonUtils;
import cn.com.teldadex.dz.utils.LogUtils;
import cn.com.teldadex.dz.utils.StringUtils;
import cn.com.teldadex.dz.utils.network.NetworkUtils;
import cn.com.teldadex.dz.view.adapter.YearPagerAdapter;
import cn.com.teldadex.dz.view.base.BaseFragment;
import cn.com.teldadex.dz.view.base.BaseLazyFragment;
import cn.com.teldadex.dz.view.widget.LoadingDialog;
import cn.com.teldadex.dz.view.widget.ToastUtils;

import com.androidkun.xtablayout.XTabLayout;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class PastFragment extends BaseLazyFragment {

    @BindView(R.id.bookstorecontainer_pager_tabs)
    XTabLayout mTablayout;
    @BindView(R.id.vp_bookstorecontainer)
    public ViewPager mViewPager;
    private IssueInfo issueInfo;
    private YearPagerAdapter pagerAdapter;
    /**
     * Handler code for an empty or failed year-list request.
     */
    private static final int MSG_PAST_NOT_EXIST = 2;
    /**
     * Handler code that starts the per-year issue loading for the resource type.
     */
    private static final int MSG_PARSE_MONTH = 3;
    /**
     * Created on the first showLoading call and reused afterwards.
     */
    LoadingDialog loadingDialog = null;

    private List<String> yearList = new ArrayList<>();
    //按年份的期刊记录
    private SparseArray<List<IssueInfo>> issuesByYear = new SparseArray<>();
    /**
     * Pager pages in tab order, rebuilt on each setupViewPager call; index i belongs to
     * yearList.get(i).
     */
    private List<Fragment> yearFragments = new ArrayList<>();
    private int currentTabPosition = 0;
    @BindView(R.id.pastContentLy)
    FrameLayout pastContentLy;

    public static PastFragment newInstance() {
        return new PastFragment();
    }

    /**
     * Year-list callbacks post here, and the messages are handled on the main looper.
     */
    private com.badoo.mobile.util.WeakHandler messageHandler = new com.badoo.mobile.util.WeakHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case MSG_PAST_NOT_EXIST:
                    showLoading(false);
                    ToastUtils.makeText(getActivity(), "往期不存在", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_PARSE_MONTH:
                    LogUtils.debug("tymy  HANDLE_PARSE_MONTH");
                    // For resource types other than 1 and 2, nothing is loaded and the dialog
                    // stays as it is.
                    if (issueInfo.getResourceType() == 2) {
                        loadIssuesType2InBackground(yearList);
                    } else if (issueInfo.getResourceType() == 1) {
                        loadIssuesType1InBackground(yearList);
                    }
                    break;
                default:
            }
            return true;
        }
    });

    @Override
    protected void initViews() {
        LogUtils.debug("tymy  initViewsAndAction");
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pastContentLy.getLayoutParams();
        // For example, a 1080 px wide screen gives a content width of 810 px.
        params.width = ScreenUtils.getScreenWidth(getActivity()) * 3 / 4;
        pastContentLy.setLayoutParams(params);

        issueInfo = null;
        // The "issueInfo" argument must be present and non-null; the next line dereferences it.
        issueInfo = getArguments().getParcelable("issueInfo");
        if (issueInfo.getResourceType() == 2) {
            loadPastYearsType2();
        } else if (issueInfo.getResourceType() == 1) {
            loadPastYearsType1();
        }
    }

    @Override
    protected int getLayoutId() {
        LogUtils.debug("tymy  getContentViewLayoutID");
        return R.layout.fragment_past;
    }

    @Override
    protected void onLazyLoad() {
        LogUtils.debug("tymy  onFirstUserVisible");
        // The pager is built from yearList as it is at this moment. The year loaders build it
        // again when their issues are in.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Rebuilds the pages from the current yearList and hides the loading dialog.
        setupViewPager(yearList);
    }


    @Override
    public void onVisible() {
        LogUtils.debug("tymy  onUserVisible");
        if (mViewPager != null && !yearFragments.isEmpty()) {
            // yearFragments holds the pager pages in order; with no pages there is none to notify.
            int currentIndex = mViewPager.getCurrentItem();
            //通知当前页的子fragment
            ((BaseFragment) yearFragments.get(currentIndex)).onResumeRefresh();
        }
    }

    @Override
    protected void onInvisible() {
        LogUtils.debug("tymy  onUserInvisible");
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    private void showLoading(boolean show){
        // The dialog is created on first use, so it needs an attached activity at that point.
        if(loadingDialog==null){
            loadingDialog = LoadingDialog.create(getActivity(), LoadingDialog.LoadingStyle.CIRCLE);
            loadingDialog.setMessage(getString(R.string.loading));
        }
        if (show)
            loadingDialog.show();
        else
            loadingDialog.dismiss();
    }

    /**
     * Rebuilds the year pages from a loader's thread, now that their issues are in, which also
     * hides the dialog. A screen left meanwhile has no activity, and then nothing is posted.
     */
    private void setupViewPagerOnUiThread() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupViewPager(yearList);
                }
            });
        }
    }

    /**
     * 资源类型2的往年年份
     */
    private void loadPastYearsType2() {
        showLoading(true);
        // Only the type 2 path shows the dialog here. setupViewPager or MSG_PAST_NOT_EXIST hides
        // it.
        addSubscription(ApiClient.getInstance().getPastYearList("Resource.pastYearList", 2, issueInfo.getResourceId())
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ApiSubscriber<BaseResponse<List<Year>>>() {
                    @Override
                    protected void onSuccess(BaseResponse<List<Year>> data) {
                        if (data != null && data.data != null
                                && data.data.size() > 0) {
                            // Years are appended in the server's order, and the tab order follows
                            // it.
                            for (Year month : data.data) {
                                yearList.add(month.getYear());
                            }
                            // Handled on the main looper, where the per-year loading thread is
                            // started.
                            messageHandler.sendEmptyMessage(MSG_PARSE_MONTH);
                        } else {
                            messageHandler.sendEmptyMessage(MSG_PAST_NOT_EXIST);
                        }
                    }

                    @Override
                    protected void onFailure(String msg) {
                        messageHandler.sendEmptyMessage(MSG_PAST_NOT_EXIST);
                    }
                })
        );
    }

    /**
     * 按年份加载资源类型2的往期
     */
    private void loadIssuesType2InBackground(final List<String> months) {
        // A plain thread, because each year's request below blocks with execute().
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String date : months) {
                    // The key combines issue id and year; for example, issue id A1 and year 2019
                    // give A1_2019_issueinfo.
                    String key = "{issueid}_{year}_issueinfo".replace("{username}", UserSession.getUserName() + "_" + UserSession.getUserToken())
                            .replace("{issueid}", issueInfo.getIssueId())
                            .replace("{year}", date);
                    CacheManager cacheManager = CacheManager.forDirectory(new File(ScreenUtils.getStoragePath() + "/.bookandz/paper"));
                    String result = cacheManager.get(key);
                    // The cache is used only when it holds data and there is no network. With a
                    // network, every year is fetched again.
                    if (!StringUtils.isEmpty(result) && !NetworkUtils.isNetworkAvailable(DzApplication.getInstance())) {
                        List<IssueInfo> list = (List<IssueInfo>) JsonUtils.fromJson(result, new TypeToken<List<IssueInfo>>() {
                        }.getType());
                        if (list != null && list.size() > 0) {
                            //无网络时优先使用缓存
                            issuesByYear.remove(StringUtils.toKey(date));
                            issuesByYear.put(StringUtils.toKey(date), list);
                            // The cached year is done, so no network request is made for it.
                            continue;
                        }
                    }
                    try {
                        // A synchronous request on this worker thread for one year of type 2
                        // issues.
                        Response<BaseResponse<List<IssueInfo>>> response = ApiClient.getInstance()
                                .getYearIssueList("Resource.yearList", 2, issueInfo.getResourceId(), date, "").execute();
                        // On an unsuccessful or empty response the year keeps its earlier entry or
                        // has none. setupViewPager then passes null for it, because
                        // SparseArray.get returns null for a missing key.
                        if (response != null && response.isSuccessful() && response.body() != null
                                && response.body().data != null) {
                            issuesByYear.remove(StringUtils.toKey(date));
                            issuesByYear.put(StringUtils.toKey(date), response.body().data);
                        }
                    } catch (IOException e) {
                        // The exception is printed and the loop goes on with the next year.
                        e.printStackTrace();
                    }
                }
                // Runs once, after every year has been tried.
                setupViewPagerOnUiThread();

            }
        }).start();
    }

    private void setupViewPager(List<String> months) {
        // Cleared so the pages match months exactly.
        yearFragments.clear();
        for (int i = 0; i < months.size(); i++) {
            // Page i shows the issues of months.get(i), or gets null if that year has no entry.
            yearFragments.add(PastYearFragment.newInstance(issuesByYear.get(StringUtils.toKey(months.get(i)))));
        }
        LogUtils.debug("tymy  mFragments.size() = " + yearFragments.size());
        // Every pager build hides the loading dialog.
        showLoading(false);
        pagerAdapter = new YearPagerAdapter(getChildFragmentManager(), yearFragments, months);
        // The offscreen limit equals the page count, so every year page stays alive while swiping.
        mViewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        mViewPager.setAdapter(pagerAdapter);
        mTablayout.setupWithViewPager(mViewPager);

        //如果栏目数量大于四，采用滚动样式
        if (pagerAdapter.getCount() > 4) {
            mTablayout.setTabMode(XTabLayout.MODE_SCROLLABLE);
        } else {
            mTablayout.setTabMode(XTabLayout.MODE_FIXED);
            mTablayout.setTabGravity(XTabLayout.GRAVITY_FILL);
        }

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        mTablayout.addOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                // A tab selection moves the pager to the same index.
                currentTabPosition = tab.getPosition();
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {

            }
        });
        // Each rebuild starts on the first year.
        mViewPager.setCurrentItem(0);
    }

    /**
     * 资源类型1的往年年份
     */
    private void loadPastYearsType1() {
        // The type 1 path shows no dialog. Its failure message still calls dismiss, which is
        // harmless on a dialog that is not showing.
        addSubscription(ApiClient.getInstance().getPastYearList("Resource.pastYearList", 1, issueInfo.getResourceId())
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ApiSubscriber<BaseResponse<List<Year>>>() {
                    @Override
                    protected void onSuccess(BaseResponse<List<Year>> data) {
                        if (data != null && data.data != null
                                && data.data.size() > 0) {
                            for (Year month : data.data) {
                                yearList.add(month.getYear());
                            }
                            messageHandler.sendEmptyMessage(MSG_PARSE_MONTH);
                        } else {
                            messageHandler.sendEmptyMessage(MSG_PAST_NOT_EXIST);
                        }
                    }

                    @Override
                    protected void onFailure(String msg) {
                        messageHandler.sendEmptyMessage(MSG_PAST_NOT_EXIST);
                    }
                })
        );
    }

    /**
     * 按年份加载资源类型1的往期
     */
    private void loadIssuesType1InBackground(final List<String> months) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String date : months) {
                    // The key combines resource id and year; for example, resource 15 and year
                    // 2019 give history_YearModelList_15_2019.
                    String key = "history_YearModelList_{magazineid}_{year}".replace("{username}", UserSession.getUserName() + "_" + UserSession.getUserToken())
                            .replace("{magazineid}", String.valueOf(issueInfo.getResourceId()))
                            .replace("{year}", String.valueOf(date));
                    CacheManager cacheManager = CacheManager.forDirectory(new File(ScreenUtils.getStoragePath() + "/.bookandz/paper"));
                    String result = cacheManager.get(key);
                    // As in the type 2 loader, the cache is used only when it has data and the
                    // device is offline.
                    if (!StringUtils.isEmpty(result) && !NetworkUtils.isNetworkAvailable(DzApplication.getInstance())) {
                        List<IssueInfo> list = (List<IssueInfo>) JsonUtils.fromJson(result, new TypeToken<List<IssueInfo>>() {
                        }.getType());
                        if (list != null && list.size() > 0) {
                            //无网络时优先使用缓存
                            issuesByYear.remove(StringUtils.toKey(date));
                            issuesByYear.put(StringUtils.toKey(date), list);
                            continue;
                        }
                    }

                    try {
                        Response<BaseResponse<List<IssueInfo>>> response = ApiClient.getInstance()
                                .getYearIssueList("Resource.yearList", 1, issueInfo.getResourceId(), String.valueOf(date), "").execute();
                        if (response != null && response.isSuccessful() && response.body() != null
                                && response.body().data != null) {
                            issuesByYear.remove(StringUtils.toKey(date));
                            issuesByYear.put(StringUtils.toKey(date), response.body().data);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Rebuilds the tabs once all years are processed, if the fragment still has an
                // activity.
                setupViewPagerOnUiThread();
            }
        }).start();
    }
}
