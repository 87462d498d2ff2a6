package cn.com.teldadex.dz.view.fragment;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import cn.com.teldadex.dz.model.InstanceInfo.InstanceInfoBean.BaseBean.LibraryModel;
import cn.com.teldadex.app.utils.GlideHelper;
import cn.com.teldadex.app.utils.JsonUtils;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.app.utils.PreferenceHelper;
import cn.com.teldadex.app.utils.StringUtils;
import cn.com.teldadex.dz.presenter.api.ApiObserver;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;
import cn.com.teldadex.dz.view.activity.AboutActivity;
import cn.com.teldadex.dz.view.activity.BaseActivity;
import cn.com.teldadex.dz.view.activity.MainActivity;
import cn.com.teldadex.dz.view.activity.SearchV3Activity;
import cn.com.teldadex.dz.view.adapter.LibraryPagerAdapter;
import cn.com.teldadex.dz.view.base.BaseFragment;
import cn.com.teldadex.dz.view.base.BaseLoadingFragment;
import cn.com.teldadex.dz.view.base.BaseWebActivity;
import cn.com.teldadex.dz.view.widget.ForbidScrollViewPager;

import com.aliyun.v5.AliLogHelper;
import com.aliyun.v5.model.remark.ClickTabRemark;
import com.androidkun.xtablayout.XTabLayout;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import cn.com.teldadex.dz.utils.network.NetworkUtils;

/**
 * Hosts one web tab per library model from AppSettings. A fixed featured tab always comes first.
 * Tab index i, libraryModels index i and fragments index i refer to the same library.
 */
public class BookstoreFragment extends BaseLoadingFragment {
    public static final String LIBRARY_MODEL_TYPE_KEY = "type_librarymodel";
    private int selectedTab;

    LinearLayout contentLayout;
    RelativeLayout nullContainer;
    ForbidScrollViewPager viewPager;
    XTabLayout tabLayout;
    TextView moreButton;
    FrameLayout appBarLayout;
    RelativeLayout menuBarLayout;
    LinearLayout accountBarLayout;
    ImageView scanButton;
    TextView titleText;
    ImageView searchButton;
    ImageView logoImage;

    private List<Fragment> fragments = new ArrayList<Fragment>();
    private LibraryPagerAdapter pagerAdapter;

    private List<LibraryModel> libraryModels = new ArrayList<>();

    private int currentPage = 0;

    /**
     * Set to false only by onMessageEvent. The next onPageSelected then records the page without
     * logging a tab click and sets it back to true. If no library type matches the event, the flag
     * stays false and the next page the user picks goes unlogged.
     */
    private boolean userPageChange = true;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bookstore;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    /**
     * Stores the fetched instance info under "instanceInfo" only when the response code is 0. A
     * non-zero code and errors leave the stored value as it was.
     */
    private void requestInstanceInfo() {
        RetrofitClient.getAltUcService().getInstanceById("api/orgInstanceInfo", AppSettings.loadInstanceInfo().getId() + "", "", "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<BaseResponse<InstanceInfo>>() {

                    @Override
                    protected void showError(String message) {

                    }

                    @Override
                    protected void handleData(BaseResponse<InstanceInfo> response) {
                        if (response.code != 0) {
                            return;
                        }
                        PreferenceHelper.putSecureString("instanceInfo", JsonUtils.toJson2(response.data));
                        LogUtils.logInfo("获取数据3" + response.data.toString());

                    }

                });
    }

    private void openScan() {
        ((MainActivity) getActivity()).checkPermission();
    }

    private void openSearch() {

        startActivityCheckLogin(SearchV3Activity.class);
    }

    /**
     * Keeps fragments in the same order as libraryModels, so the adapter's positions line up with
     * the tabs.
     */
    private void buildFragments() {
        fragments.clear();
        for (LibraryModel libraryModel : libraryModels) {
            fragments.add(LibraryWebFragment.newInstance(libraryModel));
        }
    }

    /**
     * Runs on every resume. The instance info is refreshed only when logged in, online and the
     * instance id is not 25957. The header shows the logo when a logo URL is set, otherwise the
     * title text.
     */
    private void loadLogo() {

        if (AppSettings.isLoggedIn()) {
            if (NetworkUtils.isNetworkAvailable(getActivity().getApplication())) {
                if (AppSettings.loadInstanceInfo().getId() != 25957) {
                    requestInstanceInfo();
                }


            }
        }

        if (TextUtils.isEmpty(AppSettings.getLogoUrl())) {
            logoImage.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);

            // Display mode 2 always uses the fixed title, whatever title the instance has.
            if (AppSettings.displayMode == 2) {
                titleText.setText("示例党建云阅读");

            } else {
                titleText.setText(AppSettings.getInstanceTitleText());
            }

        } else {
            Log.i("sssss", AppSettings.loadInstanceInfo().getId() + "");
            GlideHelper.getFragmentActivityRequestManager(getActivity()).load(AppSettings.getLogoUrl()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).listener(
                    new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean
                                isFirstResource) {
                            logoImage.setVisibility(View.GONE);
                            titleText.setVisibility(View.VISIBLE);
                            titleText.setText("示例党建云阅读");
                            // Returning true tells Glide the failure is handled, so no error
                            // drawable is put into logoImage. The title text replaces it.
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                         DataSource dataSource, boolean isFirstResource) {
                            logoImage.setVisibility(View.VISIBLE);
                            titleText.setVisibility(View.GONE);
                            // Returning false lets Glide put the drawable into logoImage itself.
                            return false;
                        }
                    }
            ).into(logoImage);
        }
    }

    public static BookstoreFragment newInstance() {
        return new BookstoreFragment();
    }

    /**
     * 加载栏目列表
     */
    private void loadLibraryModels() {
        // Rebuilt from scratch on each reload. A model is kept only if its id is at least 0, its
        // name is not blank and its name is not "党讯".
        List<LibraryModel> list = AppSettings.getLibraryList();
        libraryModels.clear();
        if (list != null && list.size() > 0) {
            for (LibraryModel libraryModel : list) {
                LogUtils.logError("tymy   libraryModel====" + libraryModel.toString());
                if (libraryModel.getId() >= 0 && !StringUtils.isBlank(libraryModel.getName()) && !libraryModel.getName().equals("党讯")) {
                    libraryModels.add(libraryModel);
                }
            }
        }

        if (libraryModels.size() > 1) {
            // Ascending by type. Collections.sort is stable, so models with equal type keep their
            // stored order.
            Collections.sort(libraryModels, new Comparator<LibraryModel>() {
                @Override
                public int compare(LibraryModel libraryModel1, LibraryModel libraryModel2) {
                    return libraryModel1.getType() - libraryModel2.getType();
                }
            });
        }

        // The featured tab is inserted after sorting, so it stays first even if other models also
        // have type 0. Its id is never set.
        LibraryModel libraryModel = new LibraryModel();
        libraryModel.setName("精选");
        libraryModel.setType(0);// 精选type默认为0
        libraryModels.add(0, libraryModel);

        if (libraryModels.size() <= 0) {
            contentLayout.setVisibility(View.GONE);
            nullContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void lazyLoad() {
        onReloadRequested();
    }

    void onAfterSaleClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_TITLE", "示例售后服务");
        bundle.putString("BUNDLE_KEY_URL", "http://m.reader.example/club/forum/VxhVc-jp732G28Yo");
        bundle.putBoolean("BUNDLE_KEY_SHOW_BOTTOM_BAR", false);
        openActivityWithBundle(BaseWebActivity.class, bundle);
    }

    @Override
    protected void initViews() {
        View rootView = getView();

        viewPager = rootView.findViewById(R.id.vp_bookstorecontainer);
        tabLayout = rootView.findViewById(R.id.bookstorecontainer_pager_tabs);
        contentLayout = rootView.findViewById(R.id.ll_bookstorecontainer_content);
        nullContainer = rootView.findViewById(R.id.bookstore_fragment_null_container);
        moreButton = rootView.findViewById(R.id.bookstore_more);
        appBarLayout = rootView.findViewById(R.id.appbarlayout);
        menuBarLayout = rootView.findViewById(R.id.menubarlayout);
        accountBarLayout = rootView.findViewById(R.id.accountbarlayout);
        rootView.findViewById(R.id.item_bookstore_null_cardview).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAfterSaleClick(v);
                    }
                }
        );
        scanButton = (ImageView) rootView.findViewById(R.id.leftBtn);
        titleText = (TextView) rootView.findViewById(R.id.titleTv);
        searchButton = (ImageView) rootView.findViewById(R.id.rightBtn);
        logoImage = rootView.findViewById(R.id.logoIv);
        appBarLayout.setBackgroundResource(R.color.theme_colorPrimary);
        // The status bar height is added both as top padding and to the height. This keeps the
        // dp_38 bar below the status bar. The cast requires the bar's parent to be a LinearLayout.
        appBarLayout.setPadding(0, ((MainActivity) getActivity()).getStatusBarHeight(getActivity()),
                0, 0);
        menuBarLayout.setVisibility(View.VISIBLE);
        accountBarLayout.setVisibility(View.GONE);

        ViewGroup.LayoutParams params = appBarLayout.getLayoutParams();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) params;
        int height =
                (int) getResources().getDimension(R.dimen.dp_38);
        layoutParams.height = height + ((MainActivity) getActivity()).getStatusBarHeight(getActivity());
        appBarLayout.setLayoutParams(layoutParams);


        scanButton.setImageResource(R.drawable.btn_scan);
        scanButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View container) {
                        openScan();
                    }
                }
        );
        searchButton.setImageResource(R.drawable.btn_search);
        searchButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View container) {
                        // The toast only warns. Search opens even when offline.
                        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                            DzApplication.getSingleToast().show("请打开网络！");
                        }
                        openSearch();
                    }
                }
        );


        loadLogo();

        // The underlined "more" link is shown only for instance 25960.
        if (AppSettings.getInstanceId() == 25960) {
            moreButton.setVisibility(View.VISIBLE);
            moreButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            moreButton.getPaint().setAntiAlias(true);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityCheckLogin(AboutActivity.class);
                }
            });
        } else {
            moreButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
    public static class LibraryTypeEvent {
        public int libraryType;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so views can be changed here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LibraryTypeEvent event) {
        if (libraryModels.size() <= 0) {
            return;
        }

        // Cleared before the switch so that onPageSelected treats this change as programmatic.
        userPageChange = false;

        for (int i = 0; i < libraryModels.size(); i++) {
            if (libraryModels.get(i).getType() == event.libraryType) {
                viewPager.setCurrentItem(i, true);
            }
        }
    }

    @Override
    public void onReloadRequested() {
        loadLibraryModels();
        if (libraryModels.size() > 0) {
            buildFragments();
        }

        pagerAdapter = new LibraryPagerAdapter(getChildFragmentManager(), fragments, libraryModels);
        // Keeps every tab's fragment alive, so switching tabs does not reload its page.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setAdapter(pagerAdapter);

        viewPager.setSlide(false);
        tabLayout.setupWithViewPager(viewPager);

        // Up to 4 tabs use mode 1 with gravity 0. More tabs use mode 0.
        if (pagerAdapter.getCount() > 4) {
            tabLayout.setTabMode(0);
        } else {
            tabLayout.setTabMode(1);
            tabLayout.setTabGravity(0);
        }

        viewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // currentPage still holds the previous tab here. It is updated only after
                        // logging. Example: featured to any tab logs 6000, and a type-3 tab to
                        // featured logs 6001.
                        if (libraryModels.size() > position) {
                            if (!userPageChange) {
                                currentPage = position;
                                userPageChange = true;
                                return;
                            }

                            ClickTabRemark remark = new ClickTabRemark();

                            // the log code depends on whether the previously shown tab is the featured one (type 0)
                            int tabCode = 6000;
                            if (libraryModels != null && libraryModels.get(position) != null) {

                                LibraryModel model = libraryModels.get(position);
                                remark.setLibraryType(model.getType());
                                remark.setLibraryName(model.getName());
                                if (libraryModels.get(currentPage).getType() != 0) {
                                    tabCode = 6001;
                                }
                            }

                            AliLogHelper.getInstance().logClickTab(tabCode, remark);
                            currentPage = position;
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                }
        );

        tabLayout.E(
                new XTabLayout.OnTabSelectedListener() {
                    @Override
                    public void a(XTabLayout.Tab tab) {
                        selectedTab = tab.j();
                    }

                    @Override
                    public void b(XTabLayout.Tab tab) {

                    }

                    @Override
                    public void c(XTabLayout.Tab tab) {
                    }
                }
        );
    }

    @Override
    public void onFragmentResume() {
        // Forwards onPageHidden to the currently shown child page before the logo is reloaded.
        onPageHidden();
        loadLogo();
        Log.i("Visible", "Visible");
    }

    @Override
    protected void onFragmentPause() {

    }

    @Override
    public void onPageHidden() {
        // viewPager is null before initViews, and fragments may be shorter than the pager, so both
        // are checked. Every child fragment must be a BaseFragment.
        if (viewPager != null) {
            int currentItem = viewPager.getCurrentItem();
            if (fragments.size() > currentItem) {
                ((BaseFragment) fragments.get(currentItem)).onPageHidden();
            }
        }
    }
}
