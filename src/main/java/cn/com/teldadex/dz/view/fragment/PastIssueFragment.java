/*
 * Shows the past issues of one resource as year tabs over a pager. initViews reads the IssueInfo
 * argument and, for resource type 2 or 1, requests that resource's year list; any other type
 * requests nothing. Year results arrive on the main thread, fill years and post a message to
 * messageHandler, which starts a background loader of the same type. That loader fills
 * issuesByYear year by year, then posts an updater to the UI thread that hides the loading dialog
 * and calls setupPages. The static accessors give those same-package loaders and updaters access
 * to this fragment's private state.
 */
package cn.com.teldadex.dz.view.fragment;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.model.Year;
import cn.com.teldadex.dz.presenter.api.ApiObserver;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.app.utils.StringUtils;
import cn.com.teldadex.dz.view.adapter.YearPagerAdapter;
import cn.com.teldadex.dz.view.base.BaseFragment;
import cn.com.teldadex.dz.view.base.BaseLoadingFragment;
import cn.com.teldadex.dz.view.widget.LoadingDialog;

import com.androidkun.xtablayout.XTabLayout;
import com.badoo.mobile.util.WeakHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class PastIssueFragment extends BaseLoadingFragment {
    /**
     * MSG_PARSE_NOTHING is sent when no past years are available or the request failed;
     * MSG_PARSE_MONTH is sent once the years have been collected.
     */
    private static final int MSG_PARSE_NOTHING = 2;
    private static final int MSG_PARSE_MONTH = 3;

    FrameLayout pastContainer;
    ViewPager viewPager;
    XTabLayout tabLayout;


    LoadingDialog loadingDialog = null;

    private IssueInfo issueInfo;

    private YearPagerAdapter pagerAdapter;

    /**
     * Year strings in server order. They become the tab titles and, after integer conversion, the
     * keys of issuesByYear.
     */
    private List<String> years = new ArrayList<>();
    /**
     * Issue lists keyed by integer year, written by the loader thread and read by setupPages.
     */
    private SparseArray<List<IssueInfo>> issuesByYear = new SparseArray<>();
    private List<Fragment> fragments = new ArrayList<>();
    private int currentTab = 0;
    /**
     * Kept so onDestroyView can cancel a year request that is still in flight.
     */
    private Disposable yearListDisposable;

    public static PastIssueFragment newInstance() {
        return new PastIssueFragment();
    }

    @Override
    protected int getLayoutId() {
        LogUtils.logError("tymy  getContentViewLayoutID");
        return R.layout.fragment_past;
    }

    @Override
    protected void initViews() {
        View view = requireView();

        pastContainer = view.findViewById(R.id.pastContentLy);
        viewPager = view.findViewById(R.id.vp_bookstorecontainer);
        tabLayout = view.findViewById(R.id.bookstorecontainer_pager_tabs);
        LogUtils.logError("tymy  initViewsAndAction ");
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) pastContainer.getLayoutParams();
        // The container is three quarters of the screen width; for example, 1080 px gives 810.
        param.width = AppEnvironment.getScreenWidth(getActivity()) * 3 / 4;
        pastContainer.setLayoutParams(param);
        LogUtils.logError("tymy  initViewsAndAction ");
        issueInfo = null;
        // The argument must be present, because its resource type is read right away.
        issueInfo = getArguments().getParcelable("issueInfo");
        LogUtils.logError("往期 " + issueInfo);
        // Types 2 and 1 each use their own year request, and each later uses its own issue loader.
        if (issueInfo.getResourceType() == 2) {
            loadYearListTypeTwo();
        } else if (issueInfo.getResourceType() == 1) {
            loadYearListTypeOne();
        }


    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void lazyLoad() {

    }

    private void loadYearListTypeTwo() {
        // Only the type-2 path shows the loading dialog before its request; MSG_PARSE_NOTHING or
        // the updater dismisses it.
        showLoading(true);
        RetrofitClient.getAltApiService().getPastYearList("resource/pastYearList", 2, issueInfo.getResourceId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable d) throws Exception {
                        // Keeps the subscription so onDestroyView can dispose of it.
                        yearListDisposable = d;
                    }
                })
                .subscribe(new ApiObserver<BaseResponse<List<Year>>>() {
                    @Override
                    protected void showError(String message) {
                        // A request failure is reported the same way as an empty result.
                        messageHandler.sendEmptyMessage(MSG_PARSE_NOTHING);
                    }

                    @Override
                    protected void handleData(BaseResponse<List<Year>> data) {
                        // The result is accepted only with status 0 and at least one year. The
                        // years are appended in order before the message starts the issue load.
                        if (data.status == 0 && data.data != null && data.data.size() > 0) {
                            for (Year y : data.data) {
                                years.add(y.getYear());
                            }
                            messageHandler.sendEmptyMessage(MSG_PARSE_MONTH);
                        } else {
                            messageHandler.sendEmptyMessage(MSG_PARSE_NOTHING);
                        }
                    }
                });
    }

    private void loadYearListTypeOne() {

        RetrofitClient.getAltApiService().getPastYearList("resource/pastYearList", 1, issueInfo.getResourceId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable d) throws Exception {
                        yearListDisposable = d;
                    }
                })
                .subscribe(new ApiObserver<BaseResponse<List<Year>>>() {
                    @Override
                    protected void showError(String message) {
                        LogUtils.logError("tymy  mFragments.size() = " + fragments.size());
                        messageHandler.sendEmptyMessage(MSG_PARSE_NOTHING);
                    }

                    @Override
                    protected void handleData(BaseResponse<List<Year>> data) {
                        // Unlike the type-2 path, this path does not check the status field; a
                        // non-empty data list is enough.
                        if (data != null && data.data != null && data.data.size() > 0) {
                            for (Year y : data.data) {
                                years.add(y.getYear());
                            }
                            messageHandler.sendEmptyMessage(MSG_PARSE_MONTH);
                        } else {
                            messageHandler.sendEmptyMessage(MSG_PARSE_NOTHING);
                        }
                    }
                });
    }

    private void loadIssuesTypeTwo(List<String> years) {
        // Issue lists are fetched with blocking calls, so the loader runs on its own thread rather
        // than the main thread.
        new Thread(new PastIssueLoaderType2(PastIssueFragment.this, years)).start();
    }

    private void loadIssuesTypeOne(List<String> years) {
        new Thread(new PastIssueLoaderType1(PastIssueFragment.this, years)).start();
    }

    private void setupPages(List<String> years) {
        // Old year pages are dropped, so each setup starts from an empty list.
        if (fragments.size() > 0) {
            fragments.clear();
        }
        for (String y : years) {
            // The list is null when neither the cache nor the network supplied that year.
            Fragment f = PastYearFragment.newInstance(issuesByYear.get(StringUtils.toInt(y)));
            fragments.add(f);
        }
        LogUtils.logError("tymy  mFragments.size() = " + fragments.size());
        showLoading(false);
        pagerAdapter = new YearPagerAdapter(getChildFragmentManager(), fragments, years);
        // The limit equals the page count, so every year page stays alive.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // More than four tabs scroll, for example six years; up to four tabs share the full width
        // in fixed mode.
        if (pagerAdapter.getCount() > 4) {
            tabLayout.setTabMode(XTabLayout.MODE_SCROLLABLE);
        } else {
            tabLayout.setTabMode(XTabLayout.MODE_FIXED);
            tabLayout.setTabGravity(XTabLayout.GRAVITY_FILL);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        tabLayout.addOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                // Records the tapped tab and moves the pager to match it.
                currentTab = tab.getPosition();
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {

            }
        });
        viewPager.setCurrentItem(0);
    }

    private void showLoading(boolean loading) {
        // The dialog is created on first use and reused afterwards.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(getActivity(), LoadingDialog.LoadingStyle.CIRCLE);
            loadingDialog.setMessage(getString(R.string.loading));
        }

        if (loading) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // Disposing stops a pending year result from being delivered after the views are gone.
        if (yearListDisposable != null) {
            yearListDisposable.dispose();
            yearListDisposable = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    protected void onFragmentPause() {
        LogUtils.logError("tymy  onUserInvisible");
    }

    @Override
    public void onFragmentResume() {
        LogUtils.logError("tymy  onUserVisible");
        //  用户可见时
        if (viewPager != null) {
            // The children are cast to BaseFragment, so every page in fragments must extend it.
            // The page at the pager's current item receives onPageHidden.
            int currentTab = viewPager.getCurrentItem();
            if (fragments.size() > 0) {
                BaseFragment fragment = (BaseFragment) fragments.get(currentTab);
                fragment.onPageHidden();
            }
        }
    }

    /**
     * These accessors give the loaders and updaters the live objects themselves, not copies.
     */
    static IssueInfo getIssueInfo(PastIssueFragment fragment) {
        return fragment.issueInfo;
    }

    static SparseArray<List<IssueInfo>> getIssuesByYear(PastIssueFragment fragment) {
        return fragment.issuesByYear;
    }

    /**
     * This builds views, so it must run on the UI thread; the updaters post it there.
     */
    static void callSetupPages(PastIssueFragment fragment, List<String> years) {
        fragment.setupPages(years);
    }

    static void callShowLoading(PastIssueFragment fragment, boolean loading) {
        fragment.showLoading(loading);
    }

    /**
     * Receives the outcome of the year request. A failure or empty result hides the dialog and
     * shows a toast, while a collected year list starts the loader for the resource's type.
     */
    private WeakHandler messageHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PARSE_NOTHING:
                    showLoading(false);
                    LogUtils.logError("tymy  HANDLE_PARSE_NOTHING");
                    DzApplication.getSingleToast().show("往期不存在");
                    break;
                case MSG_PARSE_MONTH:
                    LogUtils.logError("tymy  HANDLE_PARSE_MONTH");
                    if (issueInfo.getResourceType() == 2) {
                        loadIssuesTypeTwo(years);
                    } else if (issueInfo.getResourceType() == 1) {
                        loadIssuesTypeOne(years);
                    }
                    break;
            }
            // Every message is reported as handled, including unknown codes.
            return true;
        }
    });
}
