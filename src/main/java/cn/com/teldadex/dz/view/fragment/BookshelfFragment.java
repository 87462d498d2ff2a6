/*
 * Shows the bookshelf screen: an app bar with a logo or title and a scan button, above three
 * tabbed child fragments (subscriptions, recent, downloads) and an edit bar. initViews binds the
 * views, sizes the app bar and calls refreshLogo, while lazyLoad leads to onReloadRequested, which
 * builds the children, the pager adapter and a tab listener that keeps tabIndex in step with the
 * selected page. Edit, select, cancel and delete actions all dispatch on tabIndex and cast
 * fragments[tabIndex] to its concrete class, so the array order and the index checks must match.
 * onFragmentResume re-reads the org contact fields and the logo, and the EventBus subscription
 * lives from onCreate to onDestroy.
 */
package cn.com.teldadex.dz.view.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.InstanceInfo;
import cn.com.teldadex.dz.model.event.EventOpenIssue;
import cn.com.teldadex.dz.presenter.api.ApiObserver;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;
import cn.com.teldadex.app.utils.GlideHelper;
import cn.com.teldadex.app.utils.JsonUtils;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.app.utils.PreferenceHelper;
import cn.com.teldadex.dz.view.activity.BaseActivity;
import cn.com.teldadex.dz.view.activity.MainActivity;
import cn.com.teldadex.dz.view.adapter.ShelfPagerAdapter;
import cn.com.teldadex.dz.view.base.BaseFragment;
import cn.com.teldadex.dz.view.base.BaseLoadingFragment;

import com.androidkun.xtablayout.XTabLayout;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cn.com.teldadex.dz.utils.network.NetworkUtils;

public class BookshelfFragment extends BaseLoadingFragment {

    XTabLayout tabLayout;
    ViewPager viewPager;

    FrameLayout appBarLayout;
    RelativeLayout menuBarLayout;
    LinearLayout accountBarLayout;
    ImageView leftButton;
    TextView titleView;
    ImageView rightButton;
    ImageView logoView;
    public RelativeLayout editLayout;
    TextView editView;

    public RelativeLayout operatorContainer;
    public TextView selectView;

    /**
     * Index of the selected tab, changed only by the tab listener; 0, 1 and 2 map to
     * SubscribeShelfFragment, RecentShelfFragment and DownloadFragment in the order fragments is
     * built.
     */
    private int tabIndex;

    /**
     * Stays null until onReloadRequested runs, so enterEditMode and onOperatorClick must only be
     * reached after the first lazyLoad.
     */
    private Fragment[] fragments;
    /**
     * Kept so a reload can remove the previous listener before adding a new one; otherwise each
     * reload would stack another listener on the same tab layout.
     */
    private XTabLayout.OnTabSelectedListener tabSelectedListener;
    /**
     * Filled by onPageHidden from the stored org info, as empty strings when there is none.
     */
    private String contactMan;
    private String phone;


    /**
     * Requests instance info for the id of the locally stored instance on the io scheduler and
     * handles the reply on the main thread. Only a reply with code 0 is saved, as JSON under the
     * secure preference key "instanceInfo"; other codes and errors are dropped, leaving the stored
     * value as it was.
     */
    private void loadInstanceInfo() {
        RetrofitClient.getAltUcService().getInstanceById("api/orgInstanceInfo", AppSettings.loadInstanceInfo().getId() + "", "", "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<BaseResponse<InstanceInfo>>() {
                    @Override
                    protected void handleData(BaseResponse<InstanceInfo> bean) {
                        if (bean.code != 0) {
                            return;
                        } else {
                            PreferenceHelper.putSecureString("instanceInfo", JsonUtils.toJson2(bean.data));
                            LogUtils.logInfo("获取数据2" + bean.data.toString());
                        }

                    }

                    @Override
                    protected void showError(String msg) {

                    }
                });
    }


    /**
     * Runs the background instance refresh only when logged in, online and not on the one instance
     * id excluded below. The logo decision that follows reads AppSettings immediately, so it sees
     * the values from before that asynchronous refresh, not its result.
     */
    private void refreshLogo() {
        if (AppSettings.isLoggedIn()) {
            if (NetworkUtils.isNetworkAvailable(getActivity().getApplication())) {
                if (AppSettings.loadInstanceInfo().getId() != 25957) {
                    loadInstanceInfo();//获取实例信息
                }
            }
        }

        // Non-empty logo URL: try to show the image; otherwise fall back to a text title.
        if (!TextUtils.isEmpty(AppSettings.getLogoUrl())) {
            Log.i("sssss", "" + AppSettings.loadInstanceInfo().getId());
            GlideHelper.getFragmentActivityRequestManager(getActivity())
                    .load(AppSettings.getLogoUrl())
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    logoView.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.GONE);
                    // Returning false lets Glide put the loaded drawable into logoView.
                    return false;
                }

                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    logoView.setVisibility(View.GONE);
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText("示例党建云阅读");
                    // Returning true marks the failure as handled, so Glide does not apply its own
                    // failure handling to logoView; the fixed text title is shown instead.
                    return true;
                }
            }).into(logoView);
        } else {
            logoView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);

            // Every displayMode except 2 shows the instance title; mode 2 shows the fixed title
            // text.
            if (AppSettings.displayMode != 2) {
                String title = AppSettings.getInstanceTitleText();
                titleView.setText(title);
            } else {
                titleView.setText("示例党建云阅读");
            }
        }


    }

    public static BookshelfFragment newInstance() {
        return new BookshelfFragment();
    }


    /**
     * 进入编辑模式
     */
    void enterEditMode() {
        // Switches to edit mode only when the current tab has items: the edit button is hidden and
        // the select/cancel/delete bar shown. An empty recent or download list shows a toast,
        // while an empty subscription list does nothing; this method never switches the bars back.
        if (tabIndex == 0) {
            SubscribeShelfFragment fragment = (SubscribeShelfFragment) fragments[tabIndex];
            if (fragment.issues.size() > 0) {
                fragment.enterEditMode();
                editLayout.setVisibility(View.GONE);
                operatorContainer.setVisibility(View.VISIBLE);
            }
        } else if (tabIndex == 1) {
            RecentShelfFragment fragment = (RecentShelfFragment) fragments[tabIndex];
            if (fragment.issues.size() > 0) {
                fragment.enterEditMode();
                editLayout.setVisibility(View.GONE);
                operatorContainer.setVisibility(View.VISIBLE);
            } else {
                DzApplication.getSingleToast().show("没有最近浏览");
            }
        } else if (tabIndex == 2) {
            DownloadFragment fragment = (DownloadFragment) fragments[tabIndex];
            if (fragment.downloadList.size() > 0) {
                fragment.enterEditMode();
                editLayout.setVisibility(View.GONE);
                operatorContainer.setVisibility(View.VISIBLE);
            } else {
                DzApplication.getSingleToast().show("没有下载");
            }
        }
    }

    /**
     * The host activity must be a MainActivity, or the cast throws.
     */
    public void requestScanPermission() {
        ((MainActivity) getActivity()).checkPermission();
    }

    /**
     * Routes the operator bar buttons to the child on the current tab. Delete calls deleteSelected
     * on the subscription tab but confirmDelete on the other two.
     */
    void onOperatorClick(View view) {
        switch (view.getId()) {
            case R.id.base_shelf_operator_select:
                if (tabIndex == 0) {
                    SubscribeShelfFragment fragment = (SubscribeShelfFragment) fragments[tabIndex];
                    fragment.toggleSelectAll();
                } else if (tabIndex == 1) {
                    RecentShelfFragment fragment = (RecentShelfFragment) fragments[tabIndex];
                    fragment.toggleSelectAll();
                } else if (tabIndex == 2) {
                    DownloadFragment fragment = (DownloadFragment) fragments[tabIndex];
                    fragment.toggleSelectAll();
                }
                break;
            case R.id.base_shelf_operator_cancel:
                if (tabIndex == 0) {
                    SubscribeShelfFragment fragment = (SubscribeShelfFragment) fragments[tabIndex];
                    fragment.cancelEditMode();
                } else if (tabIndex == 1) {
                    RecentShelfFragment fragment = (RecentShelfFragment) fragments[tabIndex];
                    fragment.cancelEditMode();
                } else if (tabIndex == 2) {
                    DownloadFragment fragment = (DownloadFragment) fragments[tabIndex];
                    fragment.cancelEditMode();
                }
                break;
            case R.id.base_shelf_operator_delete:
                if (tabIndex == 0) {
                    SubscribeShelfFragment fragment = (SubscribeShelfFragment) fragments[tabIndex];
                    fragment.deleteSelected();
                } else if (tabIndex == 1) {
                    RecentShelfFragment fragment = (RecentShelfFragment) fragments[tabIndex];
                    fragment.confirmDelete();
                } else if (tabIndex == 2) {
                    DownloadFragment fragment = (DownloadFragment) fragments[tabIndex];
                    fragment.confirmDelete();
                }
                break;

        }
    }


    @Override
    protected void initViews() {
        View root = getView();
        tabLayout = root.findViewById(R.id.bookshelf_pager_tabs);
        viewPager = root.findViewById(R.id.bookshelf_pager);

        appBarLayout = root.findViewById(R.id.appbarlayout);
        menuBarLayout = root.findViewById(R.id.menubarlayout);
        accountBarLayout = root.findViewById(R.id.accountbarlayout);

        leftButton = root.findViewById(R.id.leftBtn);
        titleView = root.findViewById(R.id.titleTv);
        rightButton = root.findViewById(R.id.rightBtn);
        logoView = root.findViewById(R.id.logoIv);


        editLayout = root.findViewById(R.id.editLy);
        editView = root.findViewById(R.id.editTv);
        editView.setOnClickListener(v -> {
            enterEditMode();
        });

        operatorContainer = root.findViewById(R.id.base_shelf_operator_container);
        selectView = root.findViewById(R.id.base_shelf_operator_select);
        selectView.setOnClickListener(this::onOperatorClick);
        root.findViewById(R.id.base_shelf_operator_cancel).setOnClickListener(this::onOperatorClick);
        root.findViewById(R.id.base_shelf_operator_delete).setOnClickListener(this::onOperatorClick);


        appBarLayout.setBackgroundResource(R.color.theme_colorPrimary);
        MainActivity activity = (MainActivity) getActivity();
        // Top padding equal to the status bar height pushes the bar's content below the status
        // bar.
        appBarLayout.setPadding(0, BaseActivity.getStatusBarHeight(getActivity()), 0, 0);
        menuBarLayout.setVisibility(View.VISIBLE);
        accountBarLayout.setVisibility(View.GONE);


        //往app bar中添加状态栏的padding


        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) appBarLayout.getLayoutParams();
        int appActionBarHeight = (int) (getResources().getDimension(R.dimen.dp_38));
        MainActivity currentActivity = (MainActivity) getActivity();
        // Height is the 38dp bar plus the status bar, so the padding above does not squeeze the
        // content; e.g. 76px for dp_38 at density 2 plus a 24px status bar gives 100px.
        layoutParams.height = appActionBarHeight + BaseActivity.getStatusBarHeight(getActivity());
        appBarLayout.setLayoutParams(layoutParams);


        leftButton.setImageResource(R.drawable.btn_scan);
        leftButton.setOnClickListener(v -> requestScanPermission());

        // Decides logo or title once the views exist; onFragmentResume repeats this later.
        refreshLogo();


    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bookshelf;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, so the check keeps a repeated
        // onCreate on this instance from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Sticky, so registering delivers the latest EventOpenIssue at once on the main thread; the
     * empty body consumes it with no effect and leaves the sticky event in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(EventOpenIssue event) {

    }


    @Override
    protected void onFragmentPause() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the analytics page opened in onResume under the same BaseFragment.className key.
        MobclickAgent.onPageEnd(BaseFragment.className);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(BaseFragment.className);
    }

    @Override
    protected void lazyLoad() {
        // The first load and a reload build the tabs by the same path.
        onReloadRequested();
    }

    @Override
    public void onReloadRequested() {
        super.onReloadRequested();

        Fragment shelfFragment = SubscribeShelfFragment.newInstance();
        Fragment recentFragment = RecentShelfFragment.newInstance();
        Fragment downloadFragment = DownloadFragment.newInstance();
        // This order fixes the tabIndex mapping used by the casts in enterEditMode and
        // onOperatorClick.
        fragments = new Fragment[]{shelfFragment, recentFragment, downloadFragment};
        ShelfPagerAdapter pagerAdapter = new ShelfPagerAdapter(getChildFragmentManager(), fragments);
        // A limit of 3 with three pages keeps every child alive while another tab is shown.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        // Links the tabs to the pager first; the custom listener is added afterwards on top of
        // that link.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(XTabLayout.MODE_FIXED);
        tabLayout.setTabGravity(XTabLayout.GRAVITY_FILL);
        if (tabSelectedListener != null) {
            tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        }
        tabSelectedListener = new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                tabIndex = tab.getPosition();
                // Only the selected child contributes options-menu items.
                fragments[tabIndex].setHasOptionsMenu(true);
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {
                // Reads tabIndex, which still names the old tab as long as unselect is dispatched
                // before select.
                fragments[tabIndex].setHasOptionsMenu(false);
            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {

            }
        };
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        // Starts the pager on the first tab after each rebuild.
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onFragmentResume() {
        // Calls onPageHidden only to re-read the contact fields, then updates the logo or title.
        onPageHidden();
        refreshLogo();
    }

    @Override
    public void onPageHidden() {
        super.onPageHidden();
        InstanceInfo.InstanceInfoBean.OrgInfoBean orgInfo = AppSettings.getOrgInfo();
        // A null org info yields empty strings, so contactMan and phone are never null after this
        // runs.
        contactMan = orgInfo != null ? orgInfo.getContactMan() : "";
        phone = orgInfo != null ? orgInfo.getPhone() : "";

    }

}
