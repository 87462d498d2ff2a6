/*
 * Shows one newspaper issue as swipeable article pages: a catalog of top-level categories, each
 * with sublevels, is loaded, and the articles of the current category fill a ViewPager whose edge
 * swipes move to the neighbouring non-empty category. handleIntentExtras must fill issueInfo and
 * openFrom before initView uses them; initView then either loads the passed catalog at the passed
 * indexes or reads a saved read position, which leads through loadCatalog, initCategoryIndex and
 * loadArticles to setupViewPager and onPageChanged. The fields catalog, categoryIndex,
 * articleIndex, articles and pageFragments are shared by all of these steps and by the pager
 * callbacks. Download state comes from a database query sent through messageHandler and from
 * download-manager callbacks. Reading time is measured between page changes and by a heartbeat
 * timer, and both report through saveLogForPv.
 */
package cn.com.teldadex.dz.view.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.config.AppConstants;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.Article;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.Category;
import cn.com.teldadex.dz.model.DownloadItemModel;
import cn.com.teldadex.dz.model.FlatCategory;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.model.Result;
import cn.com.teldadex.dz.model.db.DBCallback;
import cn.com.teldadex.dz.model.db.DBColletion;
import cn.com.teldadex.dz.model.db.DBDownload;
import cn.com.teldadex.dz.model.db.DBRecentRead;
import cn.com.teldadex.dz.model.db.DBScanRecord;
import cn.com.teldadex.dz.model.db.ReadPositionRecordUtil;
import cn.com.teldadex.dz.presenter.api.ApiObserver;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;
import cn.com.teldadex.dz.presenter.business.BookanDownloadManager;
import cn.com.teldadex.app.utils.CacheManager;
import cn.com.teldadex.app.utils.DeviceInfoUtils;
import cn.com.teldadex.app.utils.IssueSelection;
import cn.com.teldadex.app.utils.JsonUtils;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.app.utils.PreferenceHelper;
import cn.com.teldadex.app.utils.ShareHelper;
import cn.com.teldadex.app.utils.StringUtils;
import cn.com.teldadex.dz.view.widget.LoadingDialog;
import cn.com.teldadex.dz.view.widget.MagookViewPager;
import cn.com.teldadex.dz.view.widget.NoticeDialog;
import cn.com.teldadex.dz.view.widget.ReadStylePopup;
import cn.com.teldadex.dz.view.widget.StopAutoNestedScrollView;

import com.aliyun.TimerHelper;
import com.aliyun.v5.AliLogHelper;
import com.aliyun.v5.model.remark.ResReadHeartRemark;
import com.aliyun.v5.model.remark.ResReadRemark;
import com.asynctask.AsyncRunner;
import com.asynctask.AsyncWork;
import com.asynctask.TaskCallback;
import com.badoo.mobile.util.WeakHandler;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import cn.com.teldadex.dz.view.image.ImageLoader;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import cn.com.teldadex.dz.utils.network.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 报纸阅读activity
 */

public final class PaperReadActivity extends BaseActivity implements BookanDownloadManager.DownloadStatusListener,
        ReadStylePopup.FontSizeListener, ReadStylePopup.LightingListener, ReadStylePopup.BackgroundColorListener {

    /**
     * Intent extra keys read in handleIntentExtras. The catalog, layout and position extras are
     * read only when openFrom is CatalogActivity or DetailActivity. EXTRA_READ_LAYOUT holds a
     * category index and EXTRA_READ_POSITION holds an article index within that category.
     */
    static final String EXTRA_CATALOG_INFO = "extra_catalogInfo";
    static final String EXTRA_ISSUE_INFO = "extra_issueInfo";
    static final String EXTRA_READ_POSITION = "extra_read_position";
    static final String EXTRA_READ_LAYOUT = "extra_read_layout";
    static final String EXTRA_OPEN_FROM = "extra_open_from";

    /**
     * Starts true, so the toggleMenu call that initView posts after 1500 ms hides the toolbar and
     * the bottom bar.
     */
    private boolean menuVisible = true;
    private IssueInfo issueInfo = null;
    /**
     * Top-level categories in display order. categoryIndex indexes this list, and each entry's
     * sublevels line up with the articles loaded for it.
     */
    private ArrayList<Category> catalog = new ArrayList<>();
    /**
     * Every sublevel of every category, filled by collectAllCategories, which appends to this list
     * each time it runs.
     */
    private List<Category> allCategories = new ArrayList<>();
    private String openFrom = "";
    /**
     * Articles of the category at categoryIndex. loadArticles replaces the contents as a whole,
     * and the pager adapter reads its count and items from this list.
     */
    private List<Article> articles = new ArrayList<>();

    /**
     * Fragments handed out by the adapter's instantiateItem. The list is cleared whenever articles
     * are reloaded, and the font and background changes are applied to the fragments in it.
     */
    private List<PaperPageFragment> pageFragments = new ArrayList<>();

    /**
     * Used both as the pager position in articles and as the position in the current category's
     * sublevels (see selectCategory and the backward edge swipe), so those two lists are treated
     * as parallel.
     */
    private int articleIndex = 0;
    private int categoryIndex = 0;
    /**
     * Values seen in this class: 0 no download record, 1 set after pausing or while progress is
     * reported, 2 set after resuming or when the image task is running or absent, 3 progress
     * reached 100. handleDownload branches on it.
     */
    private int downloadState = 0;
    private int downloadProgress = 0;

    private boolean collected;

    /**
     * Seconds reported by saveLogForPv: the time spent on the previous page, or 60 when the
     * heartbeat fires.
     */
    private int readSeconds;
    /**
     * Start of the current timing span. It is reset on each page change, on each heartbeat and in
     * onStart, so time spent in the background is not counted.
     */
    private long lastResumeTime;

    /**
     * The first onPageChanged call only starts timing and leaves readSeconds as set in initView,
     * because no earlier page exists to measure.
     */
    private boolean firstPage = true;
    private boolean fromScan;
    private TimerHelper heartbeatTimer;

    /**
     * Index into flatCategories, taken from the stored read position and consumed by
     * initCategoryIndex.
     */
    private int savedPosition = 0;

    RelativeLayout rootLayout;
    MagookViewPager pager;
    ProgressBar pageProgress;
    TextView pageIndexText;
    AppBarLayout appBar;
    Toolbar toolbar;
    TextView titleText;
    LinearLayout bottomContainer;

    ImageView catalogButton;
    ImageView settingButton;
    ImageView collectButton;
    ImageView listenButton;
    ImageView modeButton;
    ImageView shareButton;
    LinearLayout backLayout;
    /**
     * Created lazily by showLoading and dropped in onStop. loadingShown keeps the last request so
     * that onStart can show a new dialog again.
     */
    LoadingDialog loadingDialog = null;
    private boolean loadingShown = false;


    private static final int MSG_DOWNLOAD_STATE = 0x05;

    /**
     * Catalog flattened into one list for CatalogMoreActivity and for savedPosition lookups; it is
     * rebuilt by flattenCatalog.
     */
    private ArrayList<FlatCategory> flatCategories = new ArrayList<>();

    /**
     * Handles MSG_DOWNLOAD_STATE messages from loadDownloadStatus and also runs the delayed parse
     * of cached articles in loadArticles. Other message codes are consumed and ignored, because
     * the callback returns true for them.
     */
    private WeakHandler messageHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DOWNLOAD_STATE:
                    callHandleDownloadMessage(PaperReadActivity.this, msg);
                    break;
            }
            return true;
        }
    });

    /**
     * Bundle for a plain open: openFrom stays unset, so initView takes the saved-read-position
     * path.
     */
    public static Bundle buildBundle(IssueInfo _issueInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_ISSUE_INFO, _issueInfo);
        return bundle;
    }

    /**
     * Like the one-argument form, but also stores the is_from_scan flag, which handleIntentExtras
     * copies into fromScan.
     */
    public static Bundle buildBundle(IssueInfo _issueInfo, boolean _fromScan) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_ISSUE_INFO, _issueInfo);
        bundle.putBoolean("is_from_scan", _fromScan);
        return bundle;
    }

    @Override
    protected View getTargetView() {
        return rootLayout;
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }

    @Override
    protected TransitionType getTransitionType() {
        return TransitionType.LEFT;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_paperread;
    }

    /**
     * Builds the reader views and wires the click handlers, then chooses how the content is
     * loaded. The storage permission request uses request code 1, and this class does not read its
     * result.
     */
    @Override
    protected void initView() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
        findViewById(R.id.downloadTopBarIv).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                onDownloadClick();
            }
        });
        collectButton = findViewById(R.id.item_reader_bottom_collection_container);
        collectButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                onCollectClick();
            }
        });
        shareButton = findViewById(R.id.shareTopBarIv);
        shareButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                onShareClick();
            }
        });

        catalogButton = findViewById(R.id.item_reader_bottom_catalog_container);
        catalogButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                openCatalog();
            }
        });
        settingButton = findViewById(R.id.item_reader_bottom_setting_container);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingsPopup(v);
            }
        });
        modeButton = findViewById(R.id.item_reader_bottom_mode_container);
        listenButton= findViewById(R.id.item_reader_bottom_listen_container);
        rootLayout = findViewById(R.id.paper_reader_root);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRootClick(v);
            }
        });
        pager = findViewById(R.id.paper_reader_viewpager);
        pageProgress = findViewById(R.id.pb_pager_index);
        pageIndexText = findViewById(R.id.tv_read_index);
        appBar = findViewById(R.id.appbarlayout);
        toolbar = findViewById(R.id.common_toolbar);
        titleText = findViewById(R.id.titleTv);
        backLayout = findViewById(R.id.backLy);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { finish(); }
        });
        bottomContainer  = findViewById(R.id.reader_bottom_container);

        // The timer must exist before onStart runs, because onStart only restarts it when
        // heartbeatTimer is non-null.
        heartbeatTimer = new TimerHelper(new HeartbeatTimerListener());
        modeButton.setVisibility(View.GONE);
        listenButton.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        // issueInfo must already be set by handleIntentExtras, or this call throws.
        titleText.setText(issueInfo.getResourceName());
        // Because menuVisible starts true, this delayed toggle slides both bars out 1.5 s after
        // the reader opens.
        helper.postDelayed(new Runnable() {
            @Override
            public void run() {
                toggleMenu();
            }
        }, 1500L);

        // 初始化阅读标志位
        readSeconds = 0;
        lastResumeTime = System.currentTimeMillis();

        // With a Catalog or Detail origin, the catalog and indexes came in the extras, so articles
        // load at once with a spinner. With a blank openFrom, the saved position is read first and
        // the catalog is fetched after it. Any other non-blank value loads nothing here.
        if (!StringUtils.isBlank(openFrom)) {
            if (openFrom.equals("CatalogActivity") ||
                    openFrom.equals("DetailActivity")) {
                loadArticles(categoryIndex, true);
                collectAllCategories();
            }
        } else {
            loadReadPosition();
            saveRecentReadRemote();
        }
    }

    @Override
    protected void handleIntentExtras(Bundle _extras) {
        openFrom = _extras.getString(EXTRA_OPEN_FROM);
        issueInfo = _extras.getParcelable(EXTRA_ISSUE_INFO);
        fromScan = _extras.getBoolean("is_from_scan");
        if (!StringUtils.isBlank(openFrom)) {
            if (openFrom.equals("CatalogActivity") ||
                    openFrom.equals("DetailActivity")) {
                catalog = _extras.getParcelableArrayList(EXTRA_CATALOG_INFO);
                categoryIndex = _extras.getInt(EXTRA_READ_LAYOUT);
                articleIndex = _extras.getInt(EXTRA_READ_POSITION);
                int cleanBadge = _extras.getInt("clean_badge");
                if (cleanBadge == 1113) {
                    AppEnvironment.resetBadgeCount();
                }
            }
        }
        // When issueInfo is missing, saveRecentRead shows a server error and finishes the
        // activity.
        saveRecentRead();
    }

    /**
     * displayMode 2 sends the user to LoginActivity. Otherwise the current article's title is
     * shared together with the issue, and nothing happens while articleIndex is past the loaded
     * articles, for example before any articles have arrived.
     */
    void onShareClick() {
        if (AppSettings.displayMode == 2) {
            gotoClass(LoginActivity.class);
        } else {
            if (articleIndex >= articles.size()) return;
            String title = articles.get(articleIndex).getTitle();
            ShareHelper shareHelper = new ShareHelper(PaperReadActivity.this);
            for (int i = 0; i < allCategories.size(); i++) {
                if (allCategories.get(i).getId().equals(articles.get(articleIndex).getId())) {
                    break;
                }
            }
            shareHelper.shareIssue(title, issueInfo, "3", 1);
        }
    }

    /**
     * Rebuilds flatCategories from the current catalog before it is passed on, so the list matches
     * what is loaded now. Request code 1 pairs with the check in onActivityResult.
     */
    void openCatalog() {
        flattenCatalog();
        if (issueInfo != null)
            AliLogHelper.getInstance().logClickCatalog(6005, issueInfo.getResourceType(), issueInfo.getResourceId(), issueInfo.getIssueId());
        Bundle args = new Bundle();
        args.putString("readType", "txt");
        args.putParcelable("issueInfo", issueInfo);
        args.putParcelableArrayList("catalogs", flatCategories);
        gotoClassForResult(CatalogMoreActivity.class, 1, args);
        overridePendingTransition(R.anim.push_left_in_catalog, R.anim.push_left_out);
    }

    void onRootClick(View view) {
        toggleMenu();
    }

    /**
     * Mode 1 configures the popup for paper reading. Its font, lighting and background callbacks
     * come back to this activity through the listener interfaces it implements.
     */
    void showSettingsPopup(View view) {
        ReadStylePopup popup = new ReadStylePopup(this);
        popup.setMode(1);
        popup.setFontSizeListener(this);
        popup.setLightingListener(this);
        popup.setBackgroundListener(this);
        popup.showAtLocation((View) findViewById(R.id.paper_reader_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0 ,0);
    }

    void onCollectClick() {
        if (AppSettings.displayMode == 2) {
            gotoClass(LoginActivity.class);
        } else {
            toggleCollect();
        }
    }

    /**
     * The checks run in this order: displayMode 2 goes to login; no network shows a toast; an
     * issue already downloaded by scan skips the expiry and right checks; a negative
     * remaining-days count shows the expiry notice; a zero or negative download right without a
     * scan record shows the rights notice. Only after these checks is every sublevel passed to
     * handleDownload.
     */
    void onDownloadClick() {
        if (AppSettings.displayMode == 2) {
            gotoClass(LoginActivity.class);
        } else {
            if (issueInfo != null)
                AliLogHelper.getInstance().logDownload(issueInfo.getResourceType(), issueInfo.getResourceId(), issueInfo.getIssueId());
            if (!NetworkUtils.isNetworkAvailable(PaperReadActivity.this)) {
                DzApplication.getSingleToast().show(getString(R.string.net_error));
                return;
            }
            // A scan-downloaded issue goes straight to handleDownload, even when the subscription
            // has expired.
            if (AppSettings.isScanDownloaded(issueInfo.getIssueId()) == true) {
                handleDownload(collectSublevels());
                return;
            }
            if (AppSettings.getRemainingDays() < 0) { // 过期
                new NoticeDialog(this, String.format(getString(R.string.expires_notice),
                        AppSettings.getOrgName(), AppSettings.getOrgPhone())).show();
                return;
            } else if (AppSettings.getDownloadRight() <= 0 &&
                    !DBScanRecord.getInstance().isScanREcordContext(issueInfo)) { //没有缓存权限
                new NoticeDialog(this, String.format(getString(R.string.right_download),
                        AppSettings.getOrgName(), AppSettings.getOrgPhone())).show();
                return;
            }
            handleDownload(collectSublevels());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Does the same as a tap on the root layout, showing or hiding the bars.
     */
    public void onRootViewClick(View view) {
        toggleMenu();
    }

    public void onContentTextViewClick(View view) {
        toggleMenu();
    }

    /**
     * Settings are stored per instance id and applied to every recorded page whose views exist.
     * Other pages read them when their views are created.
     */
    @Override
    public void onFontsizeChanged(int _fontSize) {
        AppSettings.savePaperFontSizeConfig(AppSettings.getInstanceId(), _fontSize);
        updateFontSize(_fontSize);
    }

    /**
     * Only stores the lighting level under the instance id; the open pages are left as they are.
     */
    @Override
    public void onLightingChanged(int _lighting) {
        AppSettings.savePaperLightingConfig(AppSettings.getInstanceId(), _lighting);
    }

    /**
     * The value is a theme number from 0 to 4. It is stored for pages created later, and
     * updateBackground applies it to the pages that already have views.
     */
    @Override
    public void onBackgroundColorChanged(int _bgColor) {
        AppSettings.savePaperBackgroundConfig(AppSettings.getInstanceId(), _bgColor);
        updateBackground(_bgColor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Restarts the heartbeat from now and resets lastResumeTime, so the next page change measures
     * only visible time. The loading dialog that onStop discarded is shown again if it was
     * requested last.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (heartbeatTimer != null) {
            lastResumeTime = System.currentTimeMillis();
            heartbeatTimer.timer(lastResumeTime);
        }
        if (loadingShown) showLoading(true);
    }

    /**
     * Re-registers this activity for download callbacks on every resume, then refreshes the
     * collect icon and the download state, which may have changed while the activity was hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(className);
        MobclickAgent.onResume(this);
        //注册下载监听
        BookanDownloadManager.getInstance().setListener(this);
        refreshCollectIcon();
        loadDownloadStatus();
    }

    /**
     * The dialog is dismissed and nulled, so the next showLoading creates a new one tied to the
     * current window. The heartbeat subscription stops until onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (loadingDialog != null) loadingDialog.dismiss();
        loadingDialog = null;
        if (heartbeatTimer != null) heartbeatTimer.unsubscribe();
    }

    /**
     * Request code 1 with result code 2 carries the FlatCategory chosen in CatalogMoreActivity.
     * selectCategory moves categoryIndex and articleIndex to it, and the category's articles are
     * reloaded with a spinner.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 2) {
            FlatCategory flatCategory = data.getParcelableExtra("flatCategory");
            if (flatCategory == null) return;
            selectCategory(flatCategory);
            loadArticles(categoryIndex, true);
        }
    }

    /**
     * Called after every article reload with a new adapter. Clearing the old page listeners first
     * keeps the previous category's listener from firing on top of the new one.
     */
    private void setupViewPager() {
        PaperPagerAdapter adapter = new PaperPagerAdapter(this.getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps articleIndex equal to the visible page, so sharing, logging and the
                // heartbeat refer to the article on screen.
                articleIndex = position;
                Log.e(className, "position: " + position+"-------"+pager.getAdapter().getCount());
                callOnPageChanged(PaperReadActivity.this,
                        position, categoryIndex);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Direction 0 is a swipe past the last page and direction 1 a swipe before the first. The
        // category index moves one step and moveCategory keeps stepping over categories with no
        // sublevels. If no category is found, the earlier index is restored and a toast already
        // told the user.
        pager.setBoundScrollCallBack(new MagookViewPager.BoundScrollCallback() {
            @Override
            public void onBoundScroll(int direction) {
                // Example: with 3 categories, current index 0 and category 1 empty, the index
                // becomes 1, moveCategory moves it to 2 and returns true, and category 2 opens at
                // its first article.
                if (direction == 0) {
                    if (categoryIndex >= catalog.size() - 1)
                        showToast(getString(R.string.tips_message_reachlast));
                    else {
                        int previousIndex = categoryIndex;
                        categoryIndex = categoryIndex + 1;
                        if (callNavigateCategory(PaperReadActivity.this, 0)) {
                            articleIndex = 0;
                            callLoadArticles(PaperReadActivity.this, categoryIndex, true);
                        } else {
                            categoryIndex = previousIndex;
                        }
                    }
                } else if (direction == 1) {
                    if (categoryIndex == 0)
                        showToast(getString(R.string.tips_message_reachfirst));
                    else {
                        int previousIndex = categoryIndex;
                        categoryIndex = categoryIndex - 1;
                        if (callNavigateCategory(PaperReadActivity.this, 1)) {
                            // Going backwards opens the new category at its last sublevel, so the
                            // reader lands on the page next to the one they left.
                            articleIndex = catalog.get(categoryIndex).getSublevels().size() - 1;
                            callLoadArticles(PaperReadActivity.this, categoryIndex, true);
                        } else {
                            categoryIndex = previousIndex;
                        }
                    }
                }
            }
        });
    }

    /**
     * Passes every sublevel and the last known progress to the download manager, then tells the
     * user where to find the download.
     */
    private void addToDownload(List<Category> _categories, int _downloadProgress) {
        BookanDownloadManager.getInstance().downloadPaper(_categories, issueInfo, _downloadProgress);
        DzApplication.getSingleToast().show("已添加到下载中，您可以\n在“书架-我的下载”中查看");
    }

    /**
     * Flattens the catalog depth-first into level 0 entries for categories and level 1 entries for
     * their sublevels. Example: categories A with a1 and a2, and B with none, become A, a1, a2, B
     * at positions 0 to 3.
     */
    private void flattenCatalog() {
        flatCategories.clear();
        if (catalog.size() <= 0) return;
        for (Category category : catalog) {
            flatCategories.add(new FlatCategory(0, category));
            if (category.getSublevels() != null && category.getSublevels().size() > 0) {
                for (Category item : category.getSublevels()) {
                    flatCategories.add(new FlatCategory(1, item));
                }
            }
        }
    }

    /**
     * Moves to the entry at savedPosition in the flattened catalog. When the list is empty or
     * savedPosition is past its end, the category falls back to 0 and articleIndex keeps its
     * value. With A, a1, a2, B and savedPosition 2, categoryIndex becomes 0 and articleIndex
     * becomes 1.
     */
    private void initCategoryIndex() {
        flattenCatalog();
        if (flatCategories.size() > 0 &&
                flatCategories.size() > savedPosition) {
            selectCategory(flatCategories.get(savedPosition));
        } else {
            categoryIndex = 0;
        }
    }

    /**
     * Appends every category's sublevels to allCategories. Categories with a null or empty
     * sublevel list add nothing.
     */
    private void collectAllCategories() {
        if (catalog != null && catalog.size() > 0) {
            for (Category catalogItem : catalog) {
                if (catalogItem.getSublevels() != null && catalogItem.getSublevels().size() > 0) {
                    allCategories.addAll(catalogItem.getSublevels());
                }
            }
        }
    }

    /**
     * A level 0 entry is matched to a category by id and opens at article 0. A level 1 entry is
     * matched to its parent through getCategory() and then to its sublevel by id. When nothing
     * matches, both indexes keep their values. Empty categories are then skipped forward.
     */
    private void selectCategory(FlatCategory _flatCategory) {
        if (_flatCategory == null) return;
        if (_flatCategory.level == 0) {
            for (int i = 0; i < catalog.size(); i++) {
                if (_flatCategory.category.getId().equals(catalog.get(i).getId())) {
                    categoryIndex = i;
                    articleIndex = 0;
                    break;
                }
            }
        } else if (_flatCategory.level == 1) {
            for (int i = 0; i < catalog.size(); i++) {
                if (_flatCategory.category.getCategory().equals(catalog.get(i).getId())) {
                    categoryIndex = i;
                    for (int j = 0; j < catalog.get(categoryIndex).getSublevels().size(); j++) {
                        if (_flatCategory.category.getId().equals(
                                catalog.get(categoryIndex).getSublevels().get(j).getId())) {
                            articleIndex = j;
                            break;
                        }
                    }
                    break;
                }
            }
        }
        skipEmptyCategory();
    }

    /**
     * Advances categoryIndex past categories with no sublevels, recursing one step at a time.
     * Example: [A empty, B empty, C with c1] starting at 0 ends at 2. When only empty categories
     * follow, it stops at catalog.size(), and loadArticles then returns early for that position.
     */
    private void skipEmptyCategory() {
        if (catalog.get(categoryIndex).getSublevels() == null ||
                catalog.get(categoryIndex).getSublevels().size() == 0) {
            categoryIndex++;
            if (categoryIndex >= catalog.size()) return;
            skipEmptyCategory();
        }
    }

    /**
     * Steps categoryIndex forward for direction 0 or back for direction 1 until a category with
     * sublevels is reached, and returns true there. At either end it shows a toast and returns
     * false with categoryIndex already moved, so the callers restore their saved index. A null
     * category counts as empty.
     */
    private boolean moveCategory(int _direction) {
        Category category = this.catalog.get(categoryIndex);
        if (category == null || category.getSublevels() == null || category.getSublevels().size() == 0) {
            if (_direction == 0) {
                if (categoryIndex >= this.catalog.size() - 1) {
                    showToast(getString(R.string.tips_message_reachlast));
                    return false;
                }
                categoryIndex += 1;
            }else if (_direction == 1) {
                if (categoryIndex == 0) {
                    showToast(getString(R.string.tips_message_reachfirst));
                    return false;
                }
                categoryIndex -= 1;
            }
            return moveCategory(_direction);
        }
        return true;
    }

    /**
     * Runs for every page shown. It turns the time since the last change into whole seconds,
     * resets the timer, logs the page and updates the progress bar and the page label.
     */
    private void onPageChanged(int _articleNo, int _categoryNo) {
        LogUtils.logInfo("log_paper " + articles.get(_articleNo).getId());
        if (!firstPage) {
            // Integer division truncates, so 12.9 s on the previous page reports 12.
            readSeconds = (int) ((System.currentTimeMillis() - lastResumeTime) / 1000L);
        }
        lastResumeTime = System.currentTimeMillis();
        firstPage = false;
        saveLogForPv();
        pageProgress.setProgress(_articleNo + 1);
        // The category name is joined directly to the page counter. Category "Front", article
        // index 2 of 5, gives "Front3/5".
        String pageIndex = catalog.get(_categoryNo).getName() +
                (_articleNo + 1) + "/" + articles.size();
        pageIndexText.setText(pageIndex);
        pageProgress.setMax(articles.size());
    }

    /**
     * Queries all download records for this instance off the main thread. The first paper record
     * whose issue id matches (ignoring case) becomes a message with arg1 set to the progress and
     * arg2 set to 1. A null list, no match or an error sends arg2 set to 0, so
     * handleDownloadMessage always gets one answer per call.
     */
    private void loadDownloadStatus() {
        AsyncRunner.execute(this, new AsyncWork<List<DownloadItemModel>>() {
            @Override
            public List<DownloadItemModel> call() throws Exception {
                return DBDownload.getInstance().getAll(AppSettings.getInstanceId());
            }
        }, new TaskCallback<List<DownloadItemModel>>() {
            @Override
            public void onSuccess(Context context, List<DownloadItemModel> result) {
                if (result == null) {
                    sendEmptyResult();
                    return;
                }
                boolean handled = false;
                for (DownloadItemModel item : result) {
                    if (item.getReadType().equalsIgnoreCase("paper") &&
                            issueInfo.getIssueId().equalsIgnoreCase(item.getItem().getIssueId())) {
                        handled = true;
                        Message message = new Message();
                        message.arg1 = item.getProgress();
                        message.arg2 = 1;
                        message.what = MSG_DOWNLOAD_STATE;
                        callGetMessageHandler(PaperReadActivity.this).sendMessage(message);
                        break;
                    }
                }

                if (!handled) {
                    sendEmptyResult();
                }
            }

            private void sendEmptyResult() {
                Message message = Message.obtain();
                message.arg2 = 0;
                message.what = MSG_DOWNLOAD_STATE;
                callGetMessageHandler(PaperReadActivity.this).sendMessage(message);
            }

            @Override
            public void onError(Context context, Exception _exception) {
                sendEmptyResult();
            }
        });
    }

    /**
     * Builds a new list of all sublevels in catalog order for the download request, so
     * allCategories is left as it is.
     */
    private List<Category> collectSublevels() {
        List<Category> sublevels = new ArrayList<>();
        if (catalog != null && catalog.size() > 0) {
            for (Category catalogItem : catalog) {
                if (catalogItem.getSublevels() != null && catalogItem.getSublevels().size() > 0) {
                    for (Category subcatalogItem : catalogItem.getSublevels()) {
                        sublevels.add(subcatalogItem);
                    }
                }
            }
        }
        return sublevels;
    }

    /**
     * Acts on downloadState: 0 enqueues the download with the stored progress; 1 resumes an
     * existing task that is not running and moves to 2; 2 pauses a running task (enqueuing it
     * again first) or enqueues one that is missing, then moves to 1; 3 does nothing. The issue id
     * must parse as an integer, or Integer.valueOf throws NumberFormatException.
     */
    private void handleDownload(List<Category> _sublevels) {
        int issueId = Integer.valueOf(issueInfo.getIssueId());
        if (downloadState == 0) {
            addToDownload(_sublevels, downloadProgress);
        }
        else if (downloadState == 1) {
            if (!BookanDownloadManager.getInstance().isPaperRunning(issueId)) {
                if (BookanDownloadManager.getInstance().isPaperTaskExist(issueId)) {
                    BookanDownloadManager.getInstance().resumePaper(issueId);
                    downloadState = 2;
                }
            }
        }
        else if (downloadState == 2) {
            if (BookanDownloadManager.getInstance().isPaperRunning(issueId)) {
                addToDownload(_sublevels, downloadProgress);
                BookanDownloadManager.getInstance().pausePaper(issueId);
            }
            else if (!BookanDownloadManager.getInstance().isPaperTaskExist(issueId)) {
                addToDownload(_sublevels, downloadProgress);
            }
            downloadState = 1;
        }
    }

    /**
     * arg2 1 means a stored record was found. Progress of 100 or more gives state 3; otherwise the
     * state is 2 when the image task is running or absent, and 1 when it exists but is idle.
     * Example: progress 40 with an idle image task gives 1. arg2 0 gives 0.
     */
    private void handleDownloadMessage(Message msg) {
        int code = msg.arg2;
        int progress = msg.arg1;
        if (code == 1) {
            if (progress >= 100) {
                downloadState = 3;
            }
            else {
                if (BookanDownloadManager.getInstance().isImageRunning(
                        StringUtils.toInt(issueInfo.getIssueId()))){
                    downloadState = 2;
                }
                else if (!BookanDownloadManager.getInstance().isImageTaskExist(
                        StringUtils.toInt(issueInfo.getIssueId()))){
                    downloadState = 2;
                }
                else {
                    downloadState = 1;
                }
            }
        }
        else {
            downloadState = 0;
        }
    }

    /**
     * Shows the spinner while the stored position for this issue is read. The callback is moved
     * onto the UI thread before it hides the spinner, stores savedPosition and loads the catalog,
     * because all of these touch views and shared fields.
     */
    private void loadReadPosition() {
        showLoading(true);
        ReadPositionRecordUtil.getInstance().getReadPosition(issueInfo.getIssueId(), new DBCallback<Integer>() {
            @Override
            public void onComplete(final Integer _readPosition) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callShowLoading(PaperReadActivity.this, false);
                        savedPosition = _readPosition;
                        callLoadCatalog(PaperReadActivity.this, true);
                    }
                });
            }
        });
    }

    /**
     * Timer callbacks for reading time. onTimer reports a fixed 60 seconds and restarts the timing
     * span. onNext sends a heartbeat for the current article, and any exception, such as articles
     * still being empty, is printed rather than thrown.
     */
    private class HeartbeatTimerListener extends TimerHelper.TimerListener {

        @Override
        public void onTimer() {
            readSeconds = 60;
            lastResumeTime = System.currentTimeMillis();
            saveLogForPv();
        }

        @Override
        public void onNext() {

            try {
                // 阅读心跳日志
                ResReadHeartRemark resReadHeartRemark = new ResReadHeartRemark(AppSettings.getOrgId(), AppSettings.getUserId());
                AliLogHelper.getInstance().logReadHeart(callGetIssueInfo(PaperReadActivity.this).getResourceType(), callGetIssueInfo(PaperReadActivity.this).getResourceId(), callGetIssueInfo(PaperReadActivity.this).getIssueId(), ((Article) callGetArticles(PaperReadActivity.this).get(callGetArticleIndex(PaperReadActivity.this))).getId(), 2, resReadHeartRemark);
            } catch (Exception _e) {
                _e.printStackTrace();
            }
        }
    }

    /**
     * Builds one PaperPageFragment per article. POSITION_NONE makes the pager drop and rebuild
     * every page when the data set changes.
     */
    private class PaperPagerAdapter extends FragmentPagerAdapter {
        PaperPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The fragment gets the article and issue as arguments, so they survive being
            // recreated from saved state.
            return new PaperPageFragment().newInstance(articles.get(position), callGetIssueInfo(PaperReadActivity.this));
        }

        @Override
        public int getCount() {
            return callGetArticles(PaperReadActivity.this).size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        /**
         * The fragment manager may hand back a fragment that already exists for this position.
         * setData rebinds it to the current article, and the fragment is recorded so that style
         * changes reach it.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PaperPageFragment fragment = (PaperPageFragment) super.instantiateItem(container, position);
            if (position >= 0 && position < getCount()) {
                fragment.setData((Article) callGetArticles(PaperReadActivity.this).get(position), callGetIssueInfo(PaperReadActivity.this));
                callGetPageFragments(PaperReadActivity.this).add(fragment);
            }
            return fragment;
        }
    }

    /**
     * A single article page. onCreate reads the article and issue from the arguments, setData can
     * replace them before the views are built, and onCreateView renders them with the stored font
     * size and theme.
     */
    public static class PaperPageFragment extends Fragment {

        StopAutoNestedScrollView scrollView;
        TextView titleText;
        TextView titleSourceText;
        TextView sourceText;
        TextView contentText;
        LinearLayout imageContainer;

        private Article article = null;
        private IssueInfo issueInfo = null;

        View rootView;

        public PaperPageFragment newInstance(Article article, IssueInfo issueInfo) {
            PaperPageFragment fragment = new PaperPageFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("article", article);
            bundle.putParcelable("issueinfo", issueInfo);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.article = getArguments().getParcelable("article");
            this.issueInfo = getArguments().getParcelable("issueinfo");
        }

        /**
         * Fills the title, the subtitle built from the issue name, number and title, and the
         * source line. The HTML body is posted to the content view's queue and set later. Each
         * image is added with its caption and a 30-pixel spacer. article.getImgs() must be
         * non-null here.
         */
        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {

            rootView = inflater.inflate(R.layout.activity_paper_reader, container, false);
            imageContainer = rootView.findViewById(R.id.paper_reader_img_container);
            scrollView = rootView.findViewById(R.id.paper_reader_scrollView);
            contentText = rootView.findViewById(R.id.paper_reader_content);
            titleText = rootView.findViewById(R.id.paper_reader_title);
            sourceText = rootView.findViewById(R.id.paper_reader_source);
            titleSourceText = rootView.findViewById(R.id.paper_reader_title_source);

            titleText.setText(article.getTitle());
            titleSourceText.setText(getString(R.string.paper_title_subtitle,
                    issueInfo.getResourceName(), DeviceInfoUtils.formatIssueNo(issueInfo.getIssueNo()),
                    article.getTitle()));

            sourceText.setText("数据来源：" + getString(R.string.paper_title_content_subtitle,
                    issueInfo.getResourceName()) + "官方网站。");

            contentText.post(new Runnable() {
                @Override
                public void run() {
                    contentText.setText(Html.fromHtml(article.getText()));
                }
            });

            for (int i = 0; i < article.getImgs().size(); i++) {
                Article.ImgsBean item = article.getImgs().get(i);
                View ImgView = LayoutInflater.from(getActivity()).inflate(R.layout.view_paper_image, null);
                ImageView imageView = ImgView.findViewById(R.id.paper_img_iv);
                TextView imgTv = ImgView.findViewById(R.id.paper_img_tv);
                // 下载图片
                ImageLoader.getInstance().displayImage(getActivity(), imageView, item.getUrl(),
                        R.drawable.temp, R.drawable.temp, 0);

                imgTv.setText(Html.fromHtml(item.getTitle()));
                imageContainer.addView(ImgView);
                View line = new View(getActivity());
                line.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 30));
                imageContainer.addView(line);
            }

            // Reading the stored settings at creation means pages built after a style change
            // already use it. updateFontSize and updateBackground only reach pages whose views
            // already exist.
            applyTextSize(AppSettings.getPaperFontSizeConfig(AppSettings.getInstanceId()));
            applyTheme(AppSettings.getPaperBackgroundConfig(AppSettings.getInstanceId()));
            return rootView;
        }

        public void applyTheme(int _theme) {
            applyTextColor(_theme);
            applyBackground(_theme);
        }

        public void setData(Article _data, IssueInfo _issueInfo) {
            article = _data;
            issueInfo = _issueInfo;
        }

        /**
         * The subtitle stays two units smaller than the body and title: size 18 gives 16. The
         * source line keeps its layout size.
         */
        public void applyTextSize(int _textSize) {
            contentText.setTextSize(_textSize);
            titleText.setTextSize(_textSize);
            titleSourceText.setTextSize(_textSize - 2);
        }

        /**
         * Themes 0 to 3 use the same text colours, and theme 4 uses the alternative foreground
         * with a grey title. Any other value leaves the colours unchanged.
         */
        private void applyTextColor(int _theme) {
            switch (_theme) {
                case 0: // 纯白
                    contentText.setTextColor(getResources().getColor(R.color.reader_setting_fg1));
                    titleText.setTextColor(getResources().getColor(R.color.reader_setting_fg1));
                    titleSourceText.setTextColor(getResources().getColor(R.color.font_gray));
                    break;
                case 1: // 日常
                    contentText.setTextColor(getResources().getColor(R.color.reader_setting_fg1));
                    titleText.setTextColor(getResources().getColor(R.color.reader_setting_fg1));
                    titleSourceText.setTextColor(getResources().getColor(R.color.font_gray));
                    break;
                case 2: // 护眼
                    contentText.setTextColor(getResources().getColor(R.color.reader_setting_fg1));
                    titleText.setTextColor(getResources().getColor(R.color.reader_setting_fg1));
                    titleSourceText.setTextColor(getResources().getColor(R.color.font_gray));
                    break;
                case 3: // 柔和
                    contentText.setTextColor(getResources().getColor(R.color.reader_setting_fg1));
                    titleText.setTextColor(getResources().getColor(R.color.reader_setting_fg1));
                    titleSourceText.setTextColor(getResources().getColor(R.color.font_gray));
                    break;
                case 4: // 亮月
                    contentText.setTextColor(getResources().getColor(R.color.reader_setting_fg2));
                    titleText.setTextColor(getResources().getColor(R.color.font_gray));
                    titleSourceText.setTextColor(getResources().getColor(R.color.font_gray));
                    break;
            }
        }

        /**
         * The image container, root view and scroll view get the same colour for the theme, so no
         * strip of another colour shows between them. Unknown values change nothing.
         */
        private void applyBackground(int _theme) {
            switch (_theme) {
                case 0: // 纯白
                    imageContainer.setBackgroundColor(getResources().getColor(R.color.reader_setting_bg_purewhite));
                    rootView.setBackgroundColor(getResources().getColor(R.color.reader_setting_bg_purewhite));
                    scrollView.setBackgroundColor(getResources().getColor(R.color.reader_setting_bg_purewhite));
                    break;
                case 1: // 日常
                    imageContainer.setBackgroundColor(getResources().getColor(R.color.reader_setting_bg_daily));
                    rootView.setBackgroundColor(getResources().getColor(R.color.reader_setting_bg_daily));
                    scrollView.setBackgroundColor(getResources().getColor(R.color.reader_setting_bg_daily));
                    break;
                case 2: // 护眼
                    imageContainer.setBackgroundColor(getResources().getColor(R.color.reader_setting_bg_eyeprotection));
                    rootView.setBackgroundColor(getResources().getColor(R.color.reader_setting_bg_eyeprotection));
                    scrollView.setBackgroundColor(getResources().getColor(R.color.reader_setting_bg_eyeprotection));
                    break;
                case 3: // 柔和
                    imageContainer.setBackgroundColor(getResources().getColor(R.color.reader_setting_bg_soft));
                    rootView.setBackgroundColor(getResources().getColor(R.color.reader_setting_bg_soft));
                    scrollView.setBackgroundColor(getResources().getColor(R.color.reader_setting_bg_soft));
                    break;
                case 4: // 亮月
                    imageContainer.setBackgroundColor(getResources().getColor(R.color.reader_setting_bg_moon));
                    rootView.setBackgroundColor(getResources().getColor(R.color.reader_setting_bg_moon));
                    scrollView.setBackgroundColor(getResources().getColor(R.color.reader_setting_bg_moon));
                    break;
            }
        }
    }

    /**
     * Flips the collected flag. In displayMode 1 the per-user table and type-key flag are updated,
     * and the change is sent to the server with data type 1, where code 4001 switches to
     * displayMode 2 and opens login. In other modes only the local table and flag change. The
     * icon, the toast and the subscribe log follow the new value.
     */
    private void toggleCollect() {
        AppConstants.IS_REGISTER_FLAG = true;
        if (collected) {
            collected = false;
            if (AppSettings.displayMode == 1) {
                DBColletion.getInstance().deleteSinglePerson(issueInfo);
                AppSettings.setCollectedByTypeKey(issueInfo, false);
                IssueSelection.setSelected(issueInfo);
                String userkey = PreferenceHelper.getSecureString("userkey", "");
                RetrofitClient.getAltUcService().removePersonDataV2("uc/infoRemove", userkey + "",
                        AppSettings.getInstanceId(), 1,
                        IssueSelection.typeOneIds, IssueSelection.typeTwoIds, IssueSelection.typeThreeIds, IssueSelection.typeFourIds, IssueSelection.resourceIds)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ApiObserver<BaseResponse<Result>>() {
                            @Override
                            protected void handleData(BaseResponse<Result> _data) {
                                if (_data.code == 4001) {
                                    AppSettings.displayMode = 2;
                                    DzApplication.getSingleToast().show("登入过期，请重新登入");
                                    gotoClass(LoginActivity.class);
                                } else if (_data.code != 0) {
                                    DzApplication.getSingleToast().show(_data.msg);
                                }
                            }

                            @Override
                            protected void showError(String _message) {

                            }
                        });
            } else {
                DBColletion.getInstance().delete(issueInfo);
                AppSettings.setCollected(issueInfo, false);
            }
        } else {
            collected = true;
            if (AppSettings.displayMode == 1) {
                // Deleting before inserting means repeated collects do not stack up entries for
                // the issue.
                DBColletion.getInstance().deleteSinglePerson(issueInfo);
                DBColletion.getInstance().insertSinglePerson(JsonUtils.toJson2(issueInfo), issueInfo);
                AppSettings.setCollectedByTypeKey(issueInfo, true);
                IssueSelection.setSelected(issueInfo);
                String userkey = PreferenceHelper.getSecureString("userkey", "");
                RetrofitClient.getAltUcService().addPersonDataV2("uc/infoAdd", userkey + "",
                        AppSettings.getInstanceId(), 1,
                        IssueSelection.typeOneIds, IssueSelection.typeTwoIds, IssueSelection.typeThreeIds, IssueSelection.typeFourIds, IssueSelection.resourceIds)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ApiObserver<BaseResponse<Result>>() {
                            @Override
                            protected void handleData(BaseResponse<Result> _data) {
                                if (_data.code == 4001) {
                                    AppSettings.displayMode = 2;
                                    DzApplication.getSingleToast().show("登入过期，请重新登入");
                                    gotoClass(LoginActivity.class);
                                }
                            }

                            @Override
                            protected void showError(String _message) {

                            }
                        });
            } else {
                DBColletion.getInstance().delete(issueInfo);
                DBColletion.getInstance().insert(JsonUtils.toJson2(issueInfo), issueInfo);
                AppSettings.setCollected(issueInfo, true);
            }
        }

        if (collected) {
            collectButton.setImageResource(R.drawable.reader_bottom_collected);
            DzApplication.getSingleToast().show(getResources().getString(R.string.collected));
        } else {
            collectButton.setImageResource(R.drawable.reader_bottom_uncollect);
            DzApplication.getSingleToast().show(getResources().getString(R.string.uncollect));
        }

        if (issueInfo != null)
            AliLogHelper.getInstance().logSubscribe(collected, issueInfo.getResourceType(), issueInfo.getResourceId(), issueInfo.getIssueId());
    }

    /**
     * Records the issue as recently read, removing any existing entry first. The per-user table is
     * used in displayMode 1 and the general one otherwise. A null issueInfo shows a server error
     * and finishes the activity.
     */
    private void saveRecentRead() {
        if (issueInfo != null){
            if (AppSettings.displayMode == 1) {
                DBRecentRead.getInstance().deleteSinglePerson(issueInfo);
                DBRecentRead.getInstance().insertSinglePerson(JsonUtils.toJson2(issueInfo), issueInfo);

            } else {
                DBRecentRead.getInstance().delete(issueInfo);
                DBRecentRead.getInstance().insert(JsonUtils.toJson2(issueInfo), issueInfo);
            }
        } else {
            DzApplication.getSingleToast().show(getString(R.string.server_error));
            finish();
        }
    }

    /**
     * Runs only on the saved-position path. It repeats the local write from saveRecentRead and, in
     * displayMode 1, also sends the issue to the server with data type 2, where collecting uses 1.
     */
    private void saveRecentReadRemote() {
        if (AppSettings.displayMode == 1) {
            DBRecentRead.getInstance().deleteSinglePerson(issueInfo);
            DBRecentRead.getInstance().insertSinglePerson(JsonUtils.toJson2(issueInfo), issueInfo);
            IssueSelection.setSelected(issueInfo);
            String userkey = PreferenceHelper.getSecureString("userkey", "");
            RetrofitClient.getAltUcService().addPersonDataV2("uc/infoAdd", userkey + "",
                    AppSettings.getInstanceId(), 2,
                    IssueSelection.typeOneIds, IssueSelection.typeTwoIds, IssueSelection.typeThreeIds, IssueSelection.typeFourIds, IssueSelection.resourceIds)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiObserver<BaseResponse<Result>>() {
                        @Override
                        protected void handleData(BaseResponse<Result> _data) {
                            if (_data.code == 4001) {
                                AppSettings.displayMode = 2;
                                DzApplication.getSingleToast().show("登入过期，请重新登入");
                                gotoClass(LoginActivity.class);
                            }
                        }

                        @Override
                        protected void showError(String _message) {

                        }
                    });
        } else {
            DBRecentRead.getInstance().delete(issueInfo);
            DBRecentRead.getInstance().insert(JsonUtils.toJson2(issueInfo), issueInfo);
        }
    }

    /**
     * Moves the heartbeat's reference time to lastResumeTime, so the next heartbeat counts from
     * this log, then logs the current article with readSeconds. An empty article list throws
     * inside the try and is only printed.
     */
    public void saveLogForPv() {
        if (heartbeatTimer != null) heartbeatTimer.updateObserverTime(lastResumeTime);
        LogUtils.logInfo("log_epub:");
        try {
            if (issueInfo != null) {
                ResReadRemark resReadRemark = new ResReadRemark(AppSettings.getOrgId(),
                        AppSettings.getUserId(),
                        "", "",
                        AppSettings.getFontSizeConfig(AppSettings.getInstanceId()),
                        AppSettings.getBackgroundConfig(AppSettings.getInstanceId()),
                        readSeconds);
                AliLogHelper.getInstance().logRead(issueInfo.getResourceType(),
                        issueInfo.getResourceId(), issueInfo.getIssueId(), articles.get(articleIndex).getId(),
                        2, resReadRemark);
            }
        } catch (Exception _e) {
            _e.printStackTrace();
        }
    }

    /**
     * In displayMode 1 the collected state comes from the type-key store, otherwise it is looked
     * up by id. The icon is set to match.
     */
    private void refreshCollectIcon() {
        if (AppSettings.displayMode == 1) {
            collected = AppSettings.isCollectedByTypeKey(issueInfo);
        } else {
            collected = AppSettings.isCollectedById(issueInfo);
        }
        if (collected) {
            collectButton.setImageResource(R.drawable.reader_bottom_collected);
        } else {
            collectButton.setImageResource(R.drawable.reader_bottom_uncollect);
        }
    }

    /**
     * Slides the app bar up by its own height and the bottom bar down by its own height over 200
     * ms, or back to 0. Heights are read at call time, so a call made before layout moves them by
     * 0.
     */
    public void toggleMenu() {
        menuVisible = !menuVisible;
        if (menuVisible) {
            ObjectAnimator.ofFloat(appBar, "translationY", -appBar.getHeight(), 0)
                    .setDuration(200).start();
            ObjectAnimator.ofFloat(bottomContainer, "translationY", bottomContainer.getHeight(), 0)
                    .setDuration(200).start();
        } else {
            ObjectAnimator.ofFloat(bottomContainer, "translationY", 0, bottomContainer.getHeight())
                    .setDuration(200).start();
            ObjectAnimator.ofFloat(appBar, "translationY", 0, -appBar.getHeight())
                    .setDuration(200).start();
        }
    }

    /**
     * Returns without doing anything when issueInfo is null. On a first load with a non-empty
     * cached catalog, it uses the cache and skips the network. Otherwise it fetches the catalog
     * with type 2. Either way it fills allCategories, selects the saved category and loads its
     * articles without a second spinner.
     */
    private void loadCatalog(final boolean _isFirstLoad) {
        if (issueInfo == null) return;

        showLoading(true);
        // The key is the issue id followed by _catalogInfo: issue 123 gives "123_catalogInfo". The
        // key contains no {username} placeholder, so the first replace leaves it as it is.
        final String cacheKey = "{issueid}_catalogInfo".replace("{username}",
                "" + AppSettings.getUserIdString() + "_" + AppSettings.getUserId())
                .replace("{issueid}", issueInfo.getIssueId());
        String fileCatalog = CacheManager.forContext(this).readString(cacheKey);
        if (!StringUtils.isBlank(fileCatalog) && _isFirstLoad) {
            List<Category> categories = JsonUtils.fromStringType(fileCatalog, new TypeToken<List<Category>>(){}.getType());
            if (categories != null && categories.size() > 0) {
                if (catalog != null) catalog.clear();
                catalog.addAll(categories);
                collectAllCategories();
                initCategoryIndex();
                loadArticles(categoryIndex, false);
                return;
            }
        }
        RetrofitClient.getAltApiService().getCatelogInfo("resource/catalogInfo", 2, issueInfo.getIssueId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<BaseResponse<List<Category>>>() {
                    @Override
                    protected void handleData(BaseResponse<List<Category>> _data) {
                        if (_data != null && _data.data != null && _data.data.size() > 0) {
                            catalog.clear();
                            catalog.addAll(_data.data);
                            callCollectCategories(PaperReadActivity.this);
                            callInitCategory(PaperReadActivity.this);
                            callLoadArticles(PaperReadActivity.this, categoryIndex, false);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // 目录缓存有效期1天
                                    CacheManager.forDirectory(new File(AppEnvironment.getStorageDir() + "/.bookandz/paper")).writeString(cacheKey, JsonUtils.toJson2(_data.data), 60 * 60 * 24);
                                }
                            }).start();
                        } else {
                            // An empty or missing catalog only hides the spinner and leaves the
                            // pager as it was.
                            callShowLoading(PaperReadActivity.this, false);
                        }
                    }

                    @Override
                    protected void showError(String _message) {
                        callShowLoading(PaperReadActivity.this, false);
                    }
                });
    }

    /**
     * Loads the articles of the category at position. A position past the catalog hides the
     * spinner and returns. Content cached under the key "<categoryId>_aritclecontent" is looked
     * for first in the storage folder, then in the context cache. When none is found, it is
     * fetched from the network with type 2.
     */
    private void loadArticles(final int position, boolean isShowLoading) {

        if (isShowLoading) {
            showLoading(true);
        }

        if (catalog.size() <= position) {
            showLoading(false);
            return;
        }

        final String cacheKey = "{articleid}_aritclecontent".replace("{username}",
                "" + AppSettings.getUserIdString() + "_" + AppSettings.getUserId())
                .replace("{articleid}", catalog.get(position).getId());
        String fileContent = CacheManager.forDirectory(new File(AppEnvironment.getStorageDir() + "/.bookandz/paper")).readString(cacheKey);
        if (StringUtils.isBlank(fileContent)) {
            fileContent = CacheManager.forContext(this).readString(cacheKey);
        }
        if (!StringUtils.isBlank(fileContent)) {
            final String content = fileContent;
            // Cached JSON is parsed 500 ms later on the handler's thread. When it parses to a
            // non-empty list, the pager is rebuilt, moved to articleIndex and reported to
            // onPageChanged.
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    List<Article> data = JsonUtils.fromStringType(content, new TypeToken<List<Article>>(){}.getType());
                    if (data != null && data.size() > 0) {
                        articles.clear();
                        articles.addAll(data);
                        pageFragments.clear();
                        callInitPager(PaperReadActivity.this);
                        pager.setCurrentItem(articleIndex, true);
                        callOnPageChanged(PaperReadActivity.this,
                                articleIndex, position);
                        callShowLoading(PaperReadActivity.this, false);
                    }
                }
            }, 500L);
        } else {
            RetrofitClient.getApiService().getPageContent("resource/pageContent", 2, catalog.get(position).getId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiObserver<BaseResponse<List<Article>>>() {
                        @Override
                        protected void handleData(BaseResponse<List<Article>> _data) {
                            if (_data != null && _data.data != null && _data.data.size() > 0) {
                                // Clearing pageFragments before the pager is rebuilt keeps style
                                // updates away from fragments of the old category.
                                articles.clear();
                                articles.addAll(_data.data);
                                pageFragments.clear();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Stored in the context cache for 21600 seconds, that is
                                        // six hours, on a separate thread so the UI path is not
                                        // delayed.
                                        CacheManager.forContext(PaperReadActivity.this).writeString(cacheKey, JsonUtils.toJson2(_data.data), 60 * 60 * 6);
                                    }
                                }).start();
                                callInitPager(PaperReadActivity.this);
                                pager.setCurrentItem(articleIndex, true);
                                callOnPageChanged(PaperReadActivity.this,
                                        articleIndex, position);
                                callShowLoading(PaperReadActivity.this, false);
                            } else {
                                showToast(getString(R.string.server_error));
                                callShowLoading(PaperReadActivity.this, false);
                            }
                        }

                        @Override
                        protected void showError(String _message) {
                            showToast(getString(R.string.net_error));
                            callShowLoading(PaperReadActivity.this, false);
                        }
                    });
        }
    }

    /**
     * Ignores callbacks for other issues. Callback -1 cancels the image download. Progress 100
     * gives state 3, because 100 - 100 is below the threshold while 100 - 99 is not. Other
     * progress updates the state and progress on the UI thread unless the state is 2.
     */
    @Override
    public void onDownloadStatus(int _callback, int _progress, IssueInfo _downloadinfo, String _msg) {
        LogUtils.logDebugMessage(className + " , onCallback name=" + _downloadinfo.getIssueName() + ",progress=" + _progress);
        if (!_downloadinfo.getIssueId().equalsIgnoreCase(issueInfo.getIssueId())) return;
        if (_callback == -1) {
            BookanDownloadManager.getInstance().cancelImage(Integer.valueOf(issueInfo.getIssueId()));
        }
        else if((100 - _progress) < 0.0001) { // 下载完成
            downloadState = 3;
        }
        else {
            if (downloadState != 2) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadState = 1;
                        downloadProgress = _progress;
                    }
                });
            }
        }
    }

    /**
     * Converts a 0 to 255 level into the window's 0.0 to 1.0 brightness: 128 gives about 0.502.
     */
    private void setBrightness(int _brightness) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = (float) _brightness / 255f;
        window.setAttributes(lp);
    }

    /**
     * Every page recorded in pageFragments whose views have been created is updated.
     */
    private void updateFontSize(int _fontSize) {
        for (PaperPageFragment fragment : pageFragments) {
            if (fragment.contentText != null) fragment.applyTextSize(_fontSize);
        }
    }

    /**
     * Uses the same filter as updateFontSize: only recorded pages whose views exist are themed.
     */
    private void updateBackground(int _bgColor) {
        for (PaperPageFragment fragment : pageFragments) {
            if (fragment.contentText != null) fragment.applyTheme(_bgColor);
        }
    }

    /**
     * Creates the dialog the first time it is needed, after onStop has dropped it. It records the
     * request so onStart can show it again.
     */
    private void showLoading(boolean _isShow) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this, LoadingDialog.LoadingStyle.CIRCLE);
            loadingDialog.setMessage(getString(R.string.loading));
        }
        loadingShown = _isShow;
        if (_isShow) loadingDialog.show();
        else loadingDialog.dismiss();
    }

    /**
     * Static accessors that let callbacks and inner classes read or set this activity's private
     * state and call its private steps. Each forwards to the field or method of the instance
     * passed in.
     */
    static void setDownloadState(PaperReadActivity callingPaperReadActivity,int v){
        callingPaperReadActivity.downloadState = v;
    }

    static void setSavedPosition(PaperReadActivity callingPaperReadActivity,int v){
        callingPaperReadActivity.savedPosition = v;
    }

    /**
     * Returns whether a non-empty category was reached, and categoryIndex may already have moved
     * when it returns false.
     */
    static boolean callNavigateCategory(PaperReadActivity callingPaperReadActivity,int i){
        return callingPaperReadActivity.moveCategory(i);
    }

    static void callInitPager(PaperReadActivity callingPaperReadActivity){
        callingPaperReadActivity.setupViewPager();
    }

    static void callInitCategory(PaperReadActivity callingPaperReadActivity){
        callingPaperReadActivity.initCategoryIndex();
    }

    static void callCollectCategories(PaperReadActivity callingPaperReadActivity){
        callingPaperReadActivity.collectAllCategories();
    }

    static void callLoadCatalog(PaperReadActivity callingPaperReadActivity,boolean bl){
        callingPaperReadActivity.loadCatalog(bl);
    }

    /**
     * Loading can start from a bound-scroll swipe, the catalog fetch or a cached catalog. Each
     * start replaces articles and rebuilds the pager.
     */
    static void callLoadArticles(PaperReadActivity callingPaperReadActivity,int i,boolean bl){
        callingPaperReadActivity.loadArticles(i,bl);
    }

    static void callOnPageChanged(PaperReadActivity callingPaperReadActivity,int i,int categoryNo){
        callingPaperReadActivity.onPageChanged(i,categoryNo);
    }

    static void callHandleDownloadMessage(PaperReadActivity callingPaperReadActivity,Message msg){
        callingPaperReadActivity.handleDownloadMessage(msg);
    }

    static void callShowLoading(PaperReadActivity callingPaperReadActivity,boolean bl){
        callingPaperReadActivity.showLoading(bl);
    }

    static List callGetArticles(PaperReadActivity callingPaperReadActivity){
        return callingPaperReadActivity.articles;
    }

    static ArrayList callGetCatalog(PaperReadActivity callingPaperReadActivity){
        return callingPaperReadActivity.catalog;
    }

    static int callGetCategoryIndex(PaperReadActivity callingPaperReadActivity){
        return callingPaperReadActivity.categoryIndex;
    }

    static int callGetArticleIndex(PaperReadActivity callingPaperReadActivity){
        return callingPaperReadActivity.articleIndex;
    }

    /**
     * Callers use this to post download-state messages, so they are handled through
     * messageHandler's callback.
     */
    static WeakHandler callGetMessageHandler(PaperReadActivity callingPaperReadActivity){
        return callingPaperReadActivity.messageHandler;
    }

    static IssueInfo callGetIssueInfo(PaperReadActivity callingPaperReadActivity){
        return callingPaperReadActivity.issueInfo;
    }

    static List callGetPageFragments(PaperReadActivity callingPaperReadActivity){
        return callingPaperReadActivity.pageFragments;
    }

    static void setLastResumeTime(PaperReadActivity callingPaperReadActivity,long v){
        callingPaperReadActivity.lastResumeTime = v;
    }

    static void setReadSeconds(PaperReadActivity callingPaperReadActivity,int v){
        callingPaperReadActivity.readSeconds = v;
    }

    static void setDownloadProgress(PaperReadActivity callingPaperReadActivity,int v){
        callingPaperReadActivity.downloadProgress = v;
    }

    static void setCategoryIndex(PaperReadActivity callingPaperReadActivity,int v){
        callingPaperReadActivity.categoryIndex = v;
    }

    static void setArticleIndex(PaperReadActivity callingPaperReadActivity,int v){
        callingPaperReadActivity.articleIndex = v;
    }
}
