/*
 * Shows the party-news tab of the main screen. A header carries a scan button, a search button and
 * either a logo or a title, above a tab strip bound to a pager with one LibraryWebFragment2 per
 * category sublevel. initViews sets up the header, calls refreshHeader and starts loadCategories,
 * which fills sublevels from the network. onReloadRequested, reached through lazyLoad, turns the
 * current sublevels into fragments and a new adapter, so the pager shows what sublevels held at
 * that moment. onFragmentResume and onPageHidden forward visibility to the current page.
 */
package cn.com.teldadex.dz.view.fragment;

import android.graphics.Paint;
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
import cn.com.teldadex.dz.model.PartyNewsLibrary;
import cn.com.teldadex.dz.presenter.api.ApiObserver;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;
import cn.com.teldadex.app.utils.GlideHelper;
import cn.com.teldadex.app.utils.JsonUtils;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.app.utils.PreferenceHelper;
import cn.com.teldadex.dz.view.adapter.SublevelsPagerAdapter;
import cn.com.teldadex.dz.view.activity.AboutActivity;
import cn.com.teldadex.dz.view.activity.BaseActivity;
import cn.com.teldadex.dz.view.activity.MainActivity;
import cn.com.teldadex.dz.view.activity.SearchV3Activity;
import cn.com.teldadex.dz.view.base.BaseFragment;
import cn.com.teldadex.dz.view.base.BaseLoadingFragment;
import cn.com.teldadex.dz.view.base.BaseWebActivity;
import cn.com.teldadex.dz.view.widget.ForbidScrollViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cn.com.teldadex.dz.utils.network.NetworkUtils;

public class PartyNewsFragment extends BaseLoadingFragment {


    public static final String TYPE_LIBRARYMODEL = "type_librarymodel";
    public ForbidScrollViewPager viewPager;
    XTabLayout tabLayout;
    LinearLayout newsContainer;
    RelativeLayout nullContainer;
    TextView moreText;
    private int selectedTab;
    /**
     * Pager that already carries this fragment's listeners; onReloadRequested compares against it
     * so repeated reloads attach the page and tab listeners once per pager.
     */
    private ViewPager listenedPager;

    /**
     * Child pages built by initFragments, one per sublevel in the same order, handed to the
     * adapter together with sublevels.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private SublevelsPagerAdapter pagerAdapter;
    private List<PartyNewsLibrary.SublevelsBean> sublevels = new ArrayList<>();
    FrameLayout appBarLayout;
    RelativeLayout menuBarLayout;
    LinearLayout accountBarLayout;

    ImageView leftButton;
    TextView titleText;
    ImageView rightButton;
    ImageView logoImage;

    /**
     * Fetches the current instance's info by id and, only for code 0, stores its JSON under the
     * same "instanceInfo" key that OrgSwitchDialogFragment writes. Errors and nonzero codes leave
     * stored data untouched and tell the user nothing.
     */
    private void loadInstanceInfo() {
        RetrofitClient.getAltUcService().getInstanceById("api/orgInstanceInfo",AppSettings.getInstanceInfo().getId()+"","","")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<BaseResponse<InstanceInfo>>() {
                    @Override
                    protected void handleData(BaseResponse<InstanceInfo> response) {
                        if (response.code != 0) {
                            return;
                        }
                        PreferenceHelper.putSecureString("instanceInfo", JsonUtils.toJson2(response.data));
                        LogUtils.logInfo("获取数据1"+response.data.toString());
                    }

                    @Override
                    protected void showError(String errorMsg) {

                    }
                });
    }

    /**
     * Casts to MainActivity, so scanning works only while this fragment is hosted there.
     */
    private void checkScanPermission() {
        ((MainActivity) getActivity()).checkPermission();
    }

    private void openSearch(){
        startActivityCheckLogin(SearchV3Activity.class);
    }

    /**
     * Clearing first means a repeated call replaces the pages instead of appending a second set.
     */
    private void initFragments(){
        LogUtils.logError("PartyNewsFragment  initFragment");
        fragments.clear();
        for (PartyNewsLibrary.SublevelsBean sublevel:sublevels){
            fragments.add(LibraryWebFragment2.newInstance(sublevel));
            LogUtils.logError("PartyNewsFragment  add "+sublevel.getName());
        }
    }

    /**
     * Refreshing instance info needs a login and a network, and is skipped for instance id 25957.
     * The header then shows title text when no logo URL is set, or loads the logo with Glide.
     */
    private void refreshHeader() {
        if(AppSettings.isLoggedIn() && NetworkUtils.isNetworkAvailable(getActivity().getApplication())){
            if (AppSettings.getInstanceInfo().getId() != 25957){
                loadInstanceInfo();
            }
        }
        if (TextUtils.isEmpty(AppSettings.getLogoUrl())){
            logoImage.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            // displayMode 2 is the value OrgSwitchDialogFragment sets when the login has expired;
            // it gets the fixed title instead of the instance title.
            if (AppSettings.displayMode != 2){
                titleText.setText(AppSettings.getInstanceTitleText());
            }else{
                titleText.setText("示例党建云阅读");
            }

        }else {
            Log.i("sssss",""+AppSettings.getInstanceInfo().getId());
            GlideHelper.getFragmentActivityRequestManager(getActivity())
                    .load(AppSettings.getLogoUrl()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .listener(new RequestListener<Drawable>() {
                        // Returning true marks the failure as handled, so Glide applies no failure
                        // handling of its own to logoImage; the title takes the logo's place with
                        // the fixed text.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            logoImage.setVisibility(View.GONE);
                            titleText.setVisibility(View.VISIBLE);
                            titleText.setText("示例党建云阅读");
                            return true;
                        }

                        // Returning false lets Glide put the loaded drawable into logoImage
                        // itself.
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            logoImage.setVisibility(View.VISIBLE);
                            titleText.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(logoImage);
        }
    }

    public static PartyNewsFragment newInstance(){
        LogUtils.logInfo("PartyNewsFragment BookStoreFragment");
        PartyNewsFragment fragment = new PartyNewsFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus rejects registering the same object twice, so registration is skipped when this
        // instance is already subscribed; onDestroy removes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_partynews;
    }

    @Override
    protected void initViews() {
        View v = requireView();
        viewPager = (ForbidScrollViewPager)v.findViewById(R.id.vp_partynews);
        tabLayout = (XTabLayout)v.findViewById(R.id.bookstorecontainer_pager_tabs);
        newsContainer = (LinearLayout)v.findViewById(R.id.ll_partynewscontainer_content);
        nullContainer = (RelativeLayout)v.findViewById(R.id.partynews_fragment_null_container);
        moreText = (TextView)v.findViewById(R.id.bookstore_more);

        appBarLayout = v.findViewById(R.id.appbarlayout);
        menuBarLayout = v.findViewById(R.id.menubarlayout);
        accountBarLayout = v.findViewById(R.id.accountbarlayout);

        leftButton = v.findViewById(R.id.leftBtn);
        titleText = v.findViewById(R.id.titleTv);
        rightButton = v.findViewById(R.id.rightBtn);
        logoImage = v.findViewById(R.id.logoIv);
        View nullCardView = v.findViewById(R.id.item_bookstore_null_cardview);
        nullCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAfterSaleClicked(view);
            }
        });

        appBarLayout.setBackgroundResource(R.color.theme_colorPrimary);
        // Top padding equal to the status bar height, plus a total height of dp_38 plus that same
        // amount, keeps the menu bar dp_38 tall below the status bar. Both steps cast the host to
        // MainActivity.
        appBarLayout.setPadding(0, ((MainActivity)getActivity()).getStatusBarHeight(getActivity()), 0, 0);
        menuBarLayout.setVisibility(View.VISIBLE);
        accountBarLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams11 = (LinearLayout.LayoutParams) appBarLayout.getLayoutParams();
        int titleBarHeight = (int)(getResources().getDimension(R.dimen.dp_38) + ((MainActivity)getActivity()).getStatusBarHeight(getActivity()));
        layoutParams11.height = titleBarHeight;
        appBarLayout.setLayoutParams(layoutParams11);

        leftButton.setImageResource(R.drawable.btn_scan);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkScanPermission();
            }
        });
        rightButton.setImageResource(R.drawable.btn_search);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline, the search button shows a toast but still opens search.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    DzApplication.getSingleToast().show("请打开网络！");
                }
                openSearch();
            }
        });
        refreshHeader();
        LogUtils.logInfo("PartyNewsFragment initViewsAndAction"+AppSettings.getInstanceId());

        // Only instance id 25960 shows the underlined more link to AboutActivity; every other
        // instance hides it.
        if (AppSettings.getInstanceId() == 25960){
            moreText.setVisibility(View.VISIBLE);
            // setFlags replaces all paint flags, so anti-aliasing is turned back on by the next
            // line.
            moreText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
            moreText.getPaint().setAntiAlias(true);// 抗锯齿
            moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityCheckLogin(AboutActivity.class);
                }
            });
        }else{
            moreText.setVisibility(View.GONE);
        }

        // The category result arrives later and reaches the pager only when onReloadRequested runs
        // after it.
        loadCategories();


    }

    @Override
    protected void lazyLoad() {
        LogUtils.logInfo("PartyNewsFragment onFirstUserVisible");
        onReloadRequested();
    }

    @Override
    public void onReloadRequested() {
        // With no sublevels the previous fragments list is kept as is, and the adapter is built
        // from whatever it holds.
        if (sublevels.size() > 0){
            initFragments();
        }
        pagerAdapter = new SublevelsPagerAdapter(getChildFragmentManager(), fragments, sublevels);
        // The offscreen limit equals the page count, so every category page stays created once
        // built instead of being destroyed off screen.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setSlide(false);
        tabLayout.setupWithViewPager(viewPager);
        // More than four tabs, e.g. five sublevels, gets tab mode 0; four or fewer get mode 1 with
        // gravity 0.
        if (pagerAdapter.getCount() > 4) {
            tabLayout.setTabMode(0);
        } else {
            tabLayout.setTabMode(1);
            tabLayout.setTabGravity(0);
        }

        if (listenedPager == viewPager) {
            return;
        }
        listenedPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                sublevels.size();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout.addOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                // Remembers the position of the tab most recently selected.
                selectedTab = tab.getPosition();

            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {

            }
        });
    }

    /**
     * Requests the category tree for the current instance with the configured party library type,
     * sending the library id as a string. onNext clears sublevels first, so an empty or missing
     * list leaves no categories. Otherwise only the first library's sublevels are kept, and a
     * network error shows the empty-state container.
     */
    private void loadCategories() {
        int datasourceId = AppSettings.getPartyLibraryId();
        int type = AppSettings.getPartyLibraryType();
        RetrofitClient.getAltApiService()
                .getPartyNewsCategoryList("resource/categoryList",AppSettings.getInstanceId()+"",type,""+datasourceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<List<PartyNewsLibrary>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<List<PartyNewsLibrary>> base) {
                        LogUtils.logInfo("PartyNewsFragment: 获取资源："+base.toString());
                        sublevels.clear();
                        if (base.data == null || base.data.isEmpty()) {
                            return;
                        }
                        sublevels = base.data.get(0).getSublevels();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logInfo("PartyNewsFragment:出错："+e.toString());
                        nullContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PartyNewsFragment.MessageEvent event) {
    }

    public static class MessageEvent {
        public int index;
    }

    @Override
    public void onFragmentResume() {
        // Hides the current child page before refreshing the header on resume.
        onPageHidden();
        refreshHeader();
    }

    @Override
    protected void onFragmentPause() {

    }

    @Override
    public void onPageHidden() {
        // Nothing to forward until initViews has found the pager.
        if (viewPager == null) {
            return;
        }

        // fragments can be empty, which makes get throw, or can hold a page that is not a
        // BaseFragment. Both cases are caught and logged, so hiding never propagates an error.
        try {
            BaseFragment f = (BaseFragment) fragments.get(viewPager.getCurrentItem());
            f.onPageHidden();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    /**
     * Opens the after-sale web page in BaseWebActivity with its title and with the bottom bar
     * hidden; initViews binds it to the empty-state card.
     */
    void onAfterSaleClicked(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_TITLE", "示例售后服务");
        bundle.putString("BUNDLE_KEY_URL", "http://m.example/club/forum/VxhVc-jp732G28Yo");
        bundle.putBoolean("BUNDLE_KEY_SHOW_BOTTOM_BAR", false);
        openActivityWithBundle(BaseWebActivity.class, bundle);
    }
}
