/*
 * Shows an issue's page images in a horizontally paged reader and runs the controls around it:
 * collect, share, catalog, mode switch and download buttons, a page counter, and read-time
 * logging. initView relies on issueInfo, which handleIntentExtras fills from the extras, then
 * builds the views and pager adapter and starts saving the recent-read entry and loading the
 * catalog. onResume then jumps to the requested or stored page, refreshes the collect icon and
 * registers this activity as the download listener; onPause writes the current page to the
 * position store and drops that listener. The int field downloadState is shared by the download
 * button handler, the background lookup of saved downloads, the manager's status callback and the
 * network-lost hook. Pager setup, each page change and each timer tick send a page-view record
 * whose duration is measured from pageStartTime.
 */
package cn.com.teldadex.dz.view.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.config.AppConstants;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.Category;
import cn.com.teldadex.dz.model.DownloadItemModel;
import cn.com.teldadex.dz.model.FlatCategory;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.model.ReadPositionRecord;
import cn.com.teldadex.dz.model.Result;
import cn.com.teldadex.dz.model.db.DBCallback;
import cn.com.teldadex.dz.model.db.DBColletion;
import cn.com.teldadex.dz.model.db.DBDownload;
import cn.com.teldadex.dz.model.db.DBRecentRead;
import cn.com.teldadex.dz.model.db.DBScanRecord;
import cn.com.teldadex.dz.model.db.ReadPositionRecordUtil;
import cn.com.teldadex.dz.presenter.api.ApiObserver;
import cn.com.teldadex.dz.presenter.api.ImageUrls;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;
import cn.com.teldadex.app.utils.CacheManager;
import cn.com.teldadex.app.utils.PreferenceHelper;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.app.utils.DensityUtils;
import cn.com.teldadex.app.utils.IssueSelection;
import cn.com.teldadex.app.utils.ShareHelper;
import cn.com.teldadex.app.utils.GlideHelper;
import cn.com.teldadex.app.utils.JsonUtils;
import cn.com.teldadex.app.utils.StringUtils;
import cn.com.teldadex.dz.view.adapter.ReaderPagerAdapter;
import cn.com.teldadex.dz.view.pictureview.DirectionalViewPager;
import cn.com.teldadex.dz.view.pictureview.PhotoViewAttacher;
import cn.com.teldadex.dz.view.widget.NoticeListDialog;
import cn.com.teldadex.dz.view.widget.NoticeDialog;
import cn.com.teldadex.dz.view.widget.LoadingDialog;
import cn.com.teldadex.dz.presenter.business.BookanDownloadManager;

import com.aliyun.TimerHelper;
import com.aliyun.v5.AliLogHelper;
import com.aliyun.v5.model.remark.ResReadHeartRemark;
import com.aliyun.v5.model.remark.ResReadRemark;
import com.asynctask.BackgroundTask;
import com.asynctask.TaskCallback;
import com.asynctask.TaskRunner;
import com.badoo.mobile.util.WeakHandler;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import cn.com.teldadex.dz.utils.network.NetworkUtils;

/**
 * Serves as its own page-change listener, so page selection drives the counter and the logs, and
 * as the download manager's status listener, though only between onResume and onPause.
 */
public class MagazineReadActivity extends BaseActivity implements DirectionalViewPager.OnPageChangeListener, BookanDownloadManager.DownloadStatusListener {
    private static final String TAG = "MagazineReadActivity";
    /**
     * Request code for the storage write permission asked for in initView.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 1;
    /**
     * Message 'what' value that carries a saved download's progress from setupPager's background
     * lookup to messageHandler.
     */
    private static final int MSG_DOWNLOAD_PROGRESS = 2;
    ImageView downloadButton;
    private LoadingDialog progressDialog;

    AppBarLayout appBarLayout;
    ImageView collectButton;

    ImageView shareButton;
    ImageView catalogButton;
    ImageView settingButton;
    ImageView listenButton;
    ImageView modeButton;

    LinearLayout presentLayout;
    RelativeLayout countContainer;
    ProgressBar pagerProgress;
    TextView countText;
    TextView indexText;
    LinearLayout bottomContainer;

    LinearLayout backLayout;
    /**
     * Page from the 'page' extra; getInt gives 0 when it is absent, and jumpToPage then falls back
     * to the stored read position. It is set only from the extras, so every resume with a positive
     * value jumps back to that same page.
     */
    private int initialPage;
    /**
     * The issue being read. Most methods dereference it with no null check, so the extras must
     * supply it.
     */
    private IssueInfo issueInfo;

    /**
     * Local copy of the collection state; loadCollectState refreshes it on each resume and
     * toggleCollect flips it.
     */
    private boolean collected = false;

    private DirectionalViewPager pager = null;
    /**
     * Both tap listeners are built in initViews before setupPager hands them to the page adapter,
     * so that order must hold.
     */
    private PhotoViewAttacher.OnPhotoTapListener photoTapListener = null;
    private PhotoViewAttacher.OnViewDoubleListener doubleTapListener = null;
    /**
     * Starts true; the delayed toggle in initView flips it to false and slides the bars out of
     * view.
     */
    private boolean barsVisible = true;

    /**
     * pendingProgress below keeps the last progress reported while in state 1, and
     * handleDownloadState passes it to addToDownload whenever it queues a download.
     */
    private int downloadState = 0;
    /* 0未下载，1正在下载，2暂停下载 3已下载*/

    private int pendingProgress = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_magazineread;
    }

    @Override
    protected View getTargetView() {
        return null;
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    protected TransitionType getTransitionType() {
        return TransitionType.LEFT;
    }

    @Override
    protected void initView() {
        // The permission request does not wait for the answer; setup continues whether or not it
        // is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
        }
        // Created before any view work, because onStart and onStop skip their timer calls while
        // this field is still null.
        readTimer = new TimerHelper(new ReadTimerListener());
        initViews();
        // After 1.5 s the present layout is revealed and toggle runs, which hides the top and
        // bottom bars that start visible.
        helper.postDelayed(new Runnable() {
            @Override
            public void run() {
                presentLayout.setVisibility(View.VISIBLE);
                toggle();
            }
        }, 1500);
        // Writes the recent-read entry each time the reader is built; the catalog load follows and
        // does not depend on it.
        saveRecentRead();
        loadCatalog();
    }

    @Override
    protected void handleIntentExtras(Bundle bundle) {
        issueInfo = null;
        fromType = bundle.getInt("from", 0);
        issueInfo = bundle.getParcelable("issueInfo");
        initialPage = bundle.getInt("page");
        fromScan = bundle.getBoolean("is_from_scan", false);
    }

    private int fromType = 0;

    /**
     * Binds the views and their click handlers, hides the setting and listen buttons, and builds
     * the tap listeners. It then installs the pager, so issueInfo must already be set, because the
     * mode check and setupPager both read it.
     */
    public void initViews() {
        appBarLayout = (AppBarLayout) findViewById(R.id.appbarlayout);
        collectButton = (ImageView) findViewById(R.id.item_reader_bottom_collection_container);
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCollectClick();
            }
        });
        shareButton = (ImageView) findViewById(R.id.shareTopBarIv);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClick();
            }
        });
        catalogButton = (ImageView) findViewById(R.id.item_reader_bottom_catalog_container);
        catalogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCatalogClick();
            }
        });
        settingButton = (ImageView) findViewById(R.id.item_reader_bottom_setting_container);
        listenButton = (ImageView) findViewById(R.id.item_reader_bottom_listen_container);
        modeButton = (ImageView) findViewById(R.id.item_reader_bottom_mode_container);
        modeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onModeClick();
            }
        });
        presentLayout = (LinearLayout) findViewById(R.id.ll_magazine_present);
        countContainer = (RelativeLayout) findViewById(R.id.reader_count_container);
        pagerProgress = (ProgressBar) findViewById(R.id.reader_pager_index);
        countText = (TextView) findViewById(R.id.reader_count);
        indexText = (TextView) findViewById(R.id.reader_index);
        bottomContainer = (LinearLayout) findViewById(R.id.reader_bottom_container);

        backLayout = (LinearLayout) findViewById(R.id.backLy);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        downloadButton = (ImageView) findViewById(R.id.downloadTopBarIv);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadClick();
            }
        });
        barsVisible = true;
        settingButton.setVisibility(View.GONE);
        listenButton.setVisibility(View.GONE);
        // Sharing is hidden for the build channel named "mirror", compared without regard to case.
        if (AppEnvironment.getUmengChannel().equalsIgnoreCase("mirror")) {
            shareButton.setVisibility(View.GONE);
        }
        // A single tap on a page shows or hides the top and bottom bars.
        photoTapListener = new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                toggle();
            }
        };
        // A double tap opens MagazineReadLActivity with the page count and the current 1-based
        // page. This screen finishes 2 s later instead of at once.
        doubleTapListener = new PhotoViewAttacher.OnViewDoubleListener() {
            @Override
            public void OnViewDouble() {
                Bundle bundle = new Bundle();
                bundle.putParcelable("issueInfo", issueInfo);
                bundle.putInt("count", issueInfo.getCount());
                bundle.putInt("index", currentPage);
                gotoClass(MagazineReadLActivity.class, bundle);
                helper.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2 * 1000);
            }
        };
        pager = (DirectionalViewPager) findViewById(R.id.reader_pager);
        if (pager != null) {
            // Orientation 0 is passed to the pager, and page changes report to this activity.
            pager.setOrientation(0);
            pager.setOnPageChangeListener(this);
        }
        // The mode button appears only when the issue has an HTML version, since onModeClick
        // switches to EpubReadActivity.
        if (ImageUrls.hasHtml(issueInfo)) {
            modeButton.setVisibility(View.VISIBLE);
            modeButton.setImageResource(R.drawable.reader_bottom_wen);
        } else {
            modeButton.setVisibility(View.GONE);
        }
        setupPager();
    }

    /**
     * Called from onResume, so a collect or uncollect made on another screen shows in the icon on
     * return. Display mode 1 looks up the state by type key and any other mode looks it up by id,
     * which matches the two storage paths in toggleCollect.
     */
    private void loadCollectState() {
        if (issueInfo == null) {
            return;
        }
        if (AppSettings.displayMode == 1) {
            collected = AppSettings.isCollectedByTypeKey(issueInfo);
        } else {
            collected = AppSettings.isCollectedById(issueInfo);
        }
        updateCollectIcon();
    }

    /**
     * checkNetworkAllowed(true) only shows toasts here; its result is not read, so the download is
     * queued either way. One big-page URL per page is handed to the manager along with the
     * starting progress.
     */
    private void addToDownload(int progress) {
        checkNetworkAllowed(true);
        BookanDownloadManager.getInstance().downloadImages(buildPageUrls(issueInfo), issueInfo, progress);
        DzApplication.getSingleToast().show("已添加到下载中，您可以\n在“书架-我的下载”中查看");
    }

    /**
     * In display mode 2 the collect button leads to LoginActivity instead of changing anything.
     */
    void onCollectClick() {
        if (AppSettings.displayMode == 2) {
            gotoClass(LoginActivity.class);
        } else {
            toggleCollect();
        }
    }

    /**
     * Flips the collection state and raises the shared collectionChanged flag first. In display
     * mode 1 it updates the per-person table and sends the change to the server as data type 1;
     * the local state is already flipped before the reply and is not reverted if the request
     * fails. In other modes only the local table and setting change. It then refreshes the icon,
     * shows a toast and logs the new state.
     */
    private void toggleCollect() {
        AppConstants.collectionChanged = true;
        if (collected) {
            if (AppSettings.displayMode == 1) {
                DBColletion.getInstance().deleteSinglePerson(issueInfo);
                AppSettings.setCollectedByTypeKey(issueInfo, false);
                // setSelected runs before the request, which sends IssueSelection's id lists.
                IssueSelection.setSelected(issueInfo);
                String userKey = PreferenceHelper.getSecureString("userkey", "");
                RetrofitClient.getAltUcService()
                        .removePersonDataV2("uc/infoRemove", userKey + "", AppSettings.getInstanceId(),
                                1, IssueSelection.typeOneIds, IssueSelection.typeTwoIds, IssueSelection.typeThreeIds,
                                IssueSelection.typeFourIds, IssueSelection.resourceIds)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ApiObserver<BaseResponse<Result>>() {
                            @Override
                            protected void handleData(BaseResponse<Result> response) {
                                int code = response.code;
                                // A reply code of 4001 sets display mode 2 and sends the user to
                                // login; any other non-zero code shows the server's message.
                                // Transport errors are dropped in showError.
                                if (code == 4001) {
                                    AppSettings.displayMode = 2;
                                    DzApplication.getSingleToast().show("登入过期，请重新登入");
                                    gotoClass(LoginActivity.class);
                                } else if (code != 0) {
                                    DzApplication.getSingleToast().show(response.msg);
                                }
                            }

                            @Override
                            protected void showError(String message) {
                            }
                        });
            } else {
                DBColletion.getInstance().delete(issueInfo);
                AppSettings.setCollected(issueInfo, false);
            }
            collected = false;
        } else {
            if (AppSettings.displayMode == 1) {
                // Any existing row for the issue is removed first, so the insert leaves a single
                // row.
                DBColletion.getInstance().deleteSinglePerson(issueInfo);
                DBColletion.getInstance().insertSinglePerson(JsonUtils.toJson2(issueInfo), issueInfo);
                AppSettings.setCollectedByTypeKey(issueInfo, true);
                IssueSelection.setSelected(issueInfo);
                String userKey = PreferenceHelper.getSecureString("userkey", "");
                RetrofitClient.getAltUcService()
                        .addPersonDataV2("uc/infoAdd", userKey + "", AppSettings.getInstanceId(),
                                1, IssueSelection.typeOneIds, IssueSelection.typeTwoIds, IssueSelection.typeThreeIds,
                                IssueSelection.typeFourIds, IssueSelection.resourceIds)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ApiObserver<BaseResponse<Result>>() {
                            @Override
                            protected void handleData(BaseResponse<Result> response) {
                                int code = response.code;
                                if (code == 4001) {
                                    AppSettings.displayMode = 2;
                                    DzApplication.getSingleToast().show("登入过期，请重新登入");
                                    gotoClass(LoginActivity.class);
                                } else if (code != 0) {
                                    DzApplication.getSingleToast().show(response.msg);
                                }
                            }

                            @Override
                            protected void showError(String message) {
                            }
                        });
            } else {
                DBColletion.getInstance().delete(issueInfo);
                DBColletion.getInstance().insert(JsonUtils.toJson2(issueInfo), issueInfo);
                AppSettings.setCollected(issueInfo, true);
            }
            collected = true;
        }

        // The icon, the toast and the log entry all read the new value of collected, so they must
        // follow the branch above.
        updateCollectIcon();

        if (collected) {
            DzApplication.getSingleToast().show(getResources().getString(R.string.collected));
        } else {
            DzApplication.getSingleToast().show(getResources().getString(R.string.uncollect));
        }
        if (issueInfo != null) {
            AliLogHelper.getInstance().logSubscribe(collected, issueInfo.getResourceType(), issueInfo.getResourceId(), issueInfo.getIssueId());
        }
    }

    /**
     * Catalog tree for this issue, filled from the cache or the network by loadCatalog.
     */
    private ArrayList<Category> categories = new ArrayList<>();
    /**
     * Depth-first flat form of the catalog that onShareClick scans to find the section on the
     * current page.
     */
    private ArrayList<FlatCategory> flatCategories = new ArrayList<>();

    /**
     * Turns the tree into level-tagged entries, with only one level of children kept. For example,
     * [A with children a1 and a2, then B] becomes [0:A, 1:a1, 1:a2, 0:B]. An empty tree returns
     * early and leaves the previous flat list untouched.
     */
    private void flattenCategories() {
        if (categories.size() <= 0) {
            return;
        }
        flatCategories.clear();
        for (Category category : categories) {
            /*cate model*/
            flatCategories.add(new FlatCategory(0, category));
            if (category.getSublevels() != null && category.getSublevels().size() > 0) {
                /*children*/
                for (Category child : category.getSublevels()) {
                    flatCategories.add(new FlatCategory(1, child));
                }
            }
        }
    }

    private void openCatalog() {
        Bundle bundle = new Bundle();
        // The "image" read type tells the catalog screen which reader it was opened from.
        bundle.putString("readType", "image");
        bundle.putParcelable("issueInfo", issueInfo);
        gotoClass(CatalogMoreActivity.class, bundle);
        overridePendingTransition(R.anim.push_left_in_catalog, R.anim.push_right_out);
    }

    /**
     * Runs only while no catalog is loaded. It reads the catalog from the cache first and asks the
     * server only when there is no cache entry. The network reply is not written back to the cache
     * here.
     */
    private void loadCatalog() {
        if (categories == null || categories.size() == 0) {
            String ns = AppSettings.getUserIdString() + "_" + AppSettings.getUserId();
            // For issue id "123" the key becomes "123_catalogInfo"; the template holds no
            // "{username}" slot, so ns does not reach the key.
            String key = "{issueid}_catalogInfo".replace("{username}", ns)
                    .replace("{issueid}", String.valueOf(issueInfo.getIssueId()));
            // load cached categories
            String catestr = CacheManager.get(this)
                    .getAsString(key);
            if (!StringUtils.isBlank(catestr)) {
                categories = (ArrayList) JsonUtils.fromStringType(catestr,
                        new TypeToken<List<Category>>() {
                        }.getType());
                if (categories != null) {
                    flattenCategories();
                }
            } else {
                // ALL, 全部重新获取
                RetrofitClient.getAltApiService()
                        .getCatelogInfo("resource/catalogInfo", issueInfo.getResourceType(),
                                issueInfo.getIssueId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ApiObserver<BaseResponse<List<Category>>>() {
                            @Override
                            protected void handleData(BaseResponse<List<Category>> response) {
                                LogUtils.logDebug("on", response);
                                // An empty or missing list in the reply leaves the current
                                // categories as they are.
                                if (response != null && response.data != null && response.data.size() > 0) {
                                    categories.clear();
                                    categories.addAll(response.data);
                                    flattenCategories();
                                }
                            }

                            @Override
                            protected void showError(String message) {
                            }
                        });
            }
        }
    }

    void onCatalogClick() {
        if (issueInfo != null) {
            // The click is logged before the catalog opens, and only when issueInfo is present.
            AliLogHelper.getInstance().logClickCatalog(6005, issueInfo.getResourceType(), issueInfo.getResourceId(), issueInfo.getIssueId());
        }
        openCatalog();
    }


    /**
     * 1-based page number; the pager's 0-based index is always currentPage - 1.
     */
    private int currentPage = 1;
    private PopupWindow popupWindow = null;


    /**
     * Set in onPageSelected and cleared when scrolling goes idle. It lets the idle check tell a
     * swipe that moved to another page from one that hit the first or last page.
     */
    private boolean pageChanged = false;
    /**
     * Stops the first-page tip from repeating; onPageSelected sets it back to false whenever page
     * 1 is selected again.
     */
    private boolean firstTipShown = false;
    /**
     * 以下是日志提交标准的代码积点，不属于业务逻辑
     */

    private TimerHelper readTimer;
    /**
     * Whole seconds spent on the previous page, sent with each page-view record. It is 0 at setup
     * and forced to 60 by the timer tick.
     */
    private int readSeconds;
    /**
     * Millisecond timestamp at which timing of the current page began.
     */
    private long pageStartTime;
    private boolean fromScan;


    /**
     * Logs the click and needs a connection. It then opens the text reader with fromScan false and
     * finishes this screen, so back navigation does not return here.
     */
    void onModeClick() {
        if (issueInfo != null) {
            AliLogHelper.getInstance().logClickResShift(150003, issueInfo.getResourceType(), issueInfo.getResourceId(), issueInfo.getIssueId());
        }
        if (!NetworkUtils.isNetworkConnected(this)) {
            DzApplication.getSingleToast().show(getResources().getString(R.string.networking_unconnected));
            return;
        }
        gotoClass(EpubReadActivity.class, EpubReadActivity.buildBundle(issueInfo, false));
        finish();
    }

    /**
     * Display mode 2 leads to login. Otherwise it picks a share title from the catalog section on
     * the current page. A catalog page is offset by the issue's start, so with start 2 an entry at
     * page "3" matches currentPage 5. More than one subsection offers a chooser, exactly one uses
     * that subsection's name, none uses the entry's own name, and no match or no catalog shares
     * with an empty title.
     */
    void onShareClick() {
        if (AppSettings.displayMode == 2) {
            gotoClass(LoginActivity.class);
        } else {
            final ShareHelper shareHelper = new ShareHelper(this);
            FlatCategory flatCategory = null;
            final String[] titles;
            if (flatCategories != null && flatCategories.size() > 0) {
                for (int i = 0; i < flatCategories.size(); i++) {
                    FlatCategory flatc = flatCategories.get(i);
                    int page = Integer.valueOf(flatc.category.getPage()) + issueInfo.getStart();
                    if (page == currentPage) {
                        flatCategory = flatc;
                        break;
                    }
                }
                if (flatCategory != null) {
                    if (flatCategory.category.getSublevels() != null && flatCategory.category.getSublevels().size() > 1) {
                        ArrayList<String> list = new ArrayList<>();
                        List<Category> sublevels = flatCategory.category.getSublevels();
                        for (Category sub : sublevels) {
                            list.add(sub.getName());
                        }
                        titles = list.toArray(new String[list.size()]);
                        final String[] finalTitles = titles;
                        new AlertDialog.Builder(this).setTitle("分享").setItems(titles, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String title = finalTitles[which];
                                dialog.dismiss();
                                shareHelper.shareIssue(title, issueInfo, "3", 1);
                            }
                        }).show();
                    } else {
                        /*如果只有一个小栏目*/
                        if (flatCategory.category.getSublevels() != null && flatCategory.category.getSublevels().size() == 1) {
                            final String title = flatCategory.category.getSublevels().get(0).getName();
                            shareHelper.shareIssue(title, issueInfo, "3", 1);
                        } else {
                            shareHelper.shareIssue(flatCategory.category.getName(), issueInfo, "3", 1);
                        }
                    }
                } else {
                    shareHelper.shareIssue("", issueInfo, "3", 1);
                }
            } else {
                shareHelper.shareIssue("", issueInfo, "3", 1);
            }
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


    }

    /**
     * Converts the 0-based position to currentPage. Selecting page 1 sets firstTipShown back to
     * false, so the first-page tip can show again.
     */
    @Override
    public void onPageSelected(int position) {

        pageChanged = true;
        currentPage = position + 1;
        updatePageIndicator();
        firstTipShown = currentPage != 1;
        /*每次页面切换的时候，进行记录和分析*/
        readSeconds = (int) ((System.currentTimeMillis() - pageStartTime) / 1000);
        pageStartTime = System.currentTimeMillis();
        saveLogForPv();
    }


    @Override
    public void onPageScrollStateChanged(int state) {
        // Image requests are paused while the state is 1 and resumed at 2, so loading does not
        // compete with the swipe.
        if (1 == state) {
            GlideHelper.getActivityRequestManager(this).pauseRequests();
        } else if (2 == state) {
            GlideHelper.getActivityRequestManager(this).resumeRequests();
        } else if (state == 0) {
            /*停止滚动时*/
            if (!pageChanged && currentPage == 1 && !firstTipShown) {
                AppEnvironment.showToast(getResources().getString(R.string.reader_first_tip));
                firstTipShown = true;
            } else if (!pageChanged && currentPage == issueInfo.getCount()) {
                AppEnvironment.showToast(getResources().getString(R.string.reader_end_tip));
            }
            pageChanged = false;
        }
    }

    /**
     * With a blank 'type' extra the stored position for this issue is used; otherwise the
     * 'openpage' extra is used, defaulting to 1. A result of 0 becomes page 1.
     */
    private void restoreReadPosition() {
        sourceType = getIntent().getStringExtra("type");
        ReadPositionRecordUtil.getInstance().getReadPosition(issueInfo.getIssueId(), new DBCallback<Integer>() {
            @Override
            public void onComplete(Integer integer) {
                int nextPage = StringUtils.isBlank(sourceType) ? integer : getIntent().getIntExtra("openpage", 1);
                currentPage = (nextPage != 0) ? nextPage : 1;
                // The pager is moved through runOnUiThread, so it is touched on the main thread
                // whichever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pager.setCurrentItem(currentPage - 1, true);
                    }
                });
            }
        });
    }

    /**
     * Starts a background read of all saved downloads for this instance. The first one for this
     * issue with read type "image" posts its progress, with arg2 set to 1, to messageHandler. The
     * rest runs at once without waiting for that read: the network toast, the adapter, the page
     * counter and the first page-view record with readSeconds 0.
     */
    private void setupPager() {
        TaskRunner.run(MagazineReadActivity.this, new BackgroundTask<List<DownloadItemModel>>() {
            @Override
            public List<DownloadItemModel> doInBackground() throws Exception {

                return DBDownload.getInstance().getAll(AppSettings.getInstanceId());
            }
        }, new TaskCallback<List<DownloadItemModel>>() {
            @Override
            public void onSuccess(Context context, List<DownloadItemModel> ins) {
                if (ins == null) {
                    return;
                }
                for (DownloadItemModel m : ins) {
                    if (!m.getItem().getIssueId().equalsIgnoreCase(issueInfo.getIssueId()) || !m.getReadType().equalsIgnoreCase("image")) {
                        continue;
                    }
                    /*查找是否已经存在记录并发出通知*/
                    if (issueInfo.getIssueId().equalsIgnoreCase(m.getItem().getIssueId())) {
                        Message msg = new Message();
                        msg.arg1 = m.getProgress();
                        msg.arg2 = 1;
                        msg.what = MSG_DOWNLOAD_PROGRESS;
                        messageHandler.sendMessage(msg);
                        break;
                    }
                }
            }

            @Override
            public void onFailure(Context context, Exception e) {
            }
        });


        checkNetworkAllowed(false);

        ReaderPagerAdapter adapter = new ReaderPagerAdapter(issueInfo, photoTapListener, doubleTapListener);
        pager.setAdapter(adapter);
        // currentPage is still 1 here, so this shows index 0; onResume later moves to the
        // requested or stored page.
        pager.setCurrentItem(currentPage - 1, true);
        updatePageIndicator();

        readSeconds = 0;
        pageStartTime = System.currentTimeMillis();
        saveLogForPv();
    }

    /**
     * One URL per page from start to start + count - 1. For example, start 3 and count 4 give
     * pages 3, 4, 5 and 6. A null issue gives an empty list.
     */
    private ArrayList<String> buildPageUrls(IssueInfo issue) {
        ArrayList<String> urls = new ArrayList<>();
        if (issue == null) {
            return urls;
        }
        int count = issue.getCount();
        for (int i = issue.getStart(); i < issue.getStart() + count; i++) {
            String page = ImageUrls.getBigPageUrl(issue, i);
            urls.add(page);
        }
        return urls;
    }


    /**
     * A positive page moves the pager straight to index page - 1; 0 or less defers to
     * restoreReadPosition.
     */
    private void jumpToPage(int page) {
        if (page > 0) {
            pager.setCurrentItem(page - 1, true);
        } else {
            restoreReadPosition();
        }
    }


    /**
     * The 'type' extra. A non-blank value makes restoreReadPosition use the 'openpage' extra
     * instead of the stored position.
     */
    private String sourceType;

    /**
     * One-shot guard, so adjustProgressWeight sets the bar's weight only on the first pre-draw
     * after it is registered.
     */
    private boolean weightApplied = false;

    /**
     * Clamps the page to at least 1, writes the current page and the total to the bar and the two
     * texts, and reapplies the bar weight.
     */
    private void updatePageIndicator() {
        if (currentPage <= 0) {
            currentPage = 1;
        }
        pagerProgress.setProgress(currentPage);
        indexText.setText(String.valueOf(currentPage));
        countText.setText(String.format("%s", String.valueOf(issueInfo.getCount())));
        pagerProgress.setMax(issueInfo.getCount());
        LogUtils.logInfo("log_image " + currentPage);
        adjustProgressWeight();
    }


    /**
     * Acts on downloadState: 0 queues a download from pendingProgress. In state 1, nothing happens
     * if the manager reports the task running; otherwise, if the task exists, resumeImage is
     * called and the state becomes 2. In state 2, a running task is queued again and paused, a
     * missing task is queued, and the state becomes 1. State 3 only shows the already-downloaded
     * toast.
     */
    private void handleDownloadState() {
        /*
        0未下载
        1正在下载
        2暂停下载
        3已下载
         */
        if (downloadState == 0) {
            /*未下载状态，点击后开始新的下载*/
            addToDownload(pendingProgress);

        } else if (downloadState == 1) {
            /*正在下载，点击后暂停下载*/
            if (BookanDownloadManager.getInstance().isImageRunning(StringUtils.toInt(StringUtils.toInt(issueInfo.getIssueId())))) {
                return;
            }
            if (BookanDownloadManager.getInstance().isImageTaskExist(StringUtils.toInt(issueInfo.getIssueId()))) {
                BookanDownloadManager.getInstance().resumeImage(StringUtils.toInt(issueInfo.getIssueId()));
                downloadState = 2;
            }
        } else if (downloadState == 2) {
            /*暂停下载状态，点击后继续下载*/
            if (BookanDownloadManager.getInstance().isImageRunning(StringUtils.toInt(issueInfo.getIssueId()))) {
                addToDownload(pendingProgress);
                BookanDownloadManager.getInstance().pauseImage(StringUtils.toInt(issueInfo.getIssueId()));
            } else if (!BookanDownloadManager.getInstance().isImageTaskExist(StringUtils.toInt(issueInfo.getIssueId()))) {
                addToDownload(pendingProgress);
            }
            downloadState = 1;
        } else if (downloadState == 3) {
            /*已下载，点击后提示*/
            DzApplication.getSingleToast().show(
                    "该资源已下载，您可以\n在“书架-我的下载”中查看");
        }
    }


    /**
     * Display mode 2 leads to login. Otherwise it logs the click and needs a connection. An issue
     * marked as scan-downloaded goes straight to handleDownloadState. Any other issue needs a
     * download right above 0 or a stored scan record; if it has neither, a notice shows the
     * organisation's name and phone instead.
     */
    void onDownloadClick() {
        if (AppSettings.displayMode == 2) {
            gotoClass(LoginActivity.class);
        } else {
            if (issueInfo != null) {
                AliLogHelper.getInstance().logDownload(issueInfo.getResourceType(), issueInfo.getResourceId(), issueInfo.getIssueId());
            }
            if (!NetworkUtils.isNetworkConnected(this)) {
                DzApplication.getSingleToast().show(getString(R.string.net_error));
            } else {
                if (AppSettings.isScanDownloaded(issueInfo.getIssueId())) {
                    handleDownloadState();
                } else {
                    if (AppSettings.getDownloadRight() <= 0 && !DBScanRecord.getInstance().isScanREcordContext(issueInfo)) {
                        /*既不是扫码的，也没有下载权限*/
                        new NoticeDialog(this, String.format(getString(R.string.right_download), AppSettings.getOrgName(), AppSettings.getOrgPhone())).show();
                    } else {
                        handleDownloadState();
                    }
                }
            }
        }
    }

    /**
     * Acts only when the new configuration is landscape and the landscape reader setting is on.
     * Only issueInfo is passed, with no page index, unlike the double-tap route, and this screen
     * finishes after 1 s.
     */
    private void switchToLandscapeIfNeeded() {
        Configuration configuration = this.getResources().getConfiguration();
        int ori = configuration.orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {

            if (AppSettings.isReaderLandscape()) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("issueInfo", issueInfo);
                gotoClass(MagazineReadLActivity.class, bundle);
                helper.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private NoticeListDialog noticeListDialog = null;



    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

    @Override
    protected void onNetworkLost() {
        if (BookanDownloadManager.getInstance().isImageTaskExist(StringUtils.toInt(issueInfo.getIssueId()))) {
            BookanDownloadManager.getInstance().resumeImage(StringUtils.toInt(issueInfo.getIssueId()));
            downloadState = 2;
        }
    }

    /**
     * Bundle with only the issue; 'page' is then absent, so the reader opens at the stored
     * position.
     */
    public static Bundle buildBundle(IssueInfo info) {
        Bundle bd = new Bundle();
        bd.putParcelable("issueInfo", info);
        return bd;
    }

    /**
     * Adds 'page', which becomes initialPage; a positive value makes every resume jump to that
     * page.
     */
    public static Bundle buildBundle(IssueInfo name, int page) {
        Bundle bd = new Bundle();
        bd.putParcelable("issueInfo", name);
        bd.putInt("page", page);
        return bd;
    }


    @Override
    public void onDownloadStatus(int status, int progress, IssueInfo issueInfo, String filename) {
        LogUtils.logDebugMessage("MagazineReadActivity , imageLoaded name=" + issueInfo.getResourceName() + ", progress = " + progress);
        if (!issueInfo.getIssueId().equalsIgnoreCase(this.issueInfo.getIssueId())) {
            return;
        }
        if (status == -1) {
            BookanDownloadManager.getInstance().cancelImage(StringUtils.toInt(this.issueInfo.getIssueId()));
        } else if (100 - progress < 0.0001) {
            /*下载完成*/
            downloadState = 3;
        } else if (downloadState == 2) {
            /*暂停下载*/
        } else {
            downloadState = 1;
            pendingProgress = progress;
        }
    }

    /**
     * Sets the progress bar's layout weight just before the next draw, once it is measured, to
     * screen width divided by the count container's width plus 3 dp. For example, 1080 px over a
     * 120 px container plus 9 px gives about 8. The listener stays registered but applies the
     * weight only once, and returning true lets the draw go ahead.
     */
    private void adjustProgressWeight() {
        /*
        计算进度条的动态比例
        展示内容：总页数-当前页数
         */
        if (countContainer == null) {
            return;
        }
        ViewTreeObserver viewTreeObserver = countContainer.getViewTreeObserver();
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!weightApplied) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pagerProgress.getLayoutParams();
                    params.weight = (float) (screenWidth / (countContainer.getMeasuredWidth() + DensityUtils.dp2px(MagazineReadActivity.this, 3.0F)));
                    weightApplied = !weightApplied;
                }
                return true;
            }
        });
    }

    /**
     * Sends download-progress messages to handleDownloadMessage. Returning false leaves the
     * message marked as not handled by this callback.
     */
    private WeakHandler messageHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DOWNLOAD_PROGRESS:
                    handleDownloadMessage(msg);
                    break;
            }
            return false;
        }
    });

    /**
     * arg2 equal to 1 means a saved download was found, and that is the only value setupPager
     * posts. It sets fromType to 1, which silences checkNetworkAllowed. Progress 100 gives state
     * 3; a running task gives 2; a task that exists but is not running gives 1; no task gives 2.
     * Any other arg2 resets the state to 0.
     */
    private void handleDownloadMessage(Message msg) {
        int viewid = msg.arg2;
        int p = msg.arg1;
        if (viewid == 1) {
            fromType = 1;
            if (p == 100) {
                downloadState = 3;
            } else if (BookanDownloadManager.getInstance().isImageRunning(StringUtils.toInt(issueInfo.getIssueId()))) {
                downloadState = 2;
            } else if (BookanDownloadManager.getInstance().isImageTaskExist(StringUtils.toInt(issueInfo.getIssueId()))) {
                downloadState = 1;
            } else {
                downloadState = 2;
            }

        } else {
            downloadState = 0;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is stored before anything else reads it, so restoreReadPosition's 'type'
        // and 'openpage' lookups see the new extras.
        setIntent(intent);
        super.onNewIntent(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning result moves the pager again, using the stored record or the current
        // intent's 'openpage'.
        super.onActivityResult(requestCode, resultCode, data);
        restoreReadPosition();
    }


    /**
     * Sets 'is_from_scan', which handleIntentExtras reads into fromScan.
     */
    public static Bundle buildBundle(IssueInfo issueInfo, boolean fromScan) {
        Bundle bd = new Bundle();
        bd.putParcelable("issueInfo", issueInfo);
        bd.putBoolean("is_from_scan", fromScan);
        return bd;
    }

    /**
     * Flips barsVisible and slides the bottom bar by its own height and the app bar by its height
     * over 200 ms. presentLayout moves the opposite way by the app bar's height and takes 300 ms
     * when the bars hide. The heights are read when toggle is called.
     */
    private void toggle() {
        barsVisible = !barsVisible;
        if (barsVisible) {
            /*底部进入*/
            ObjectAnimator.ofFloat(bottomContainer, "translationY", bottomContainer.getHeight(), 0).setDuration(200).start();
            /*顶部进入*/
            ObjectAnimator.ofFloat(appBarLayout, "translationY", -appBarLayout.getHeight(), 0).setDuration(200).start();
            ObjectAnimator.ofFloat(presentLayout, "translationY", 0, -appBarLayout.getHeight()).setDuration(200).start();

        } else {
            ObjectAnimator.ofFloat(bottomContainer, "translationY", 0, bottomContainer.getHeight()).setDuration(200).start();
            ObjectAnimator.ofFloat(appBarLayout, "translationY", 0, -appBarLayout.getHeight()).setDuration(200).start();
            ObjectAnimator.ofFloat(presentLayout, "translationY", -appBarLayout.getHeight(), 0).setDuration(300).start();
        }

    }

    /**
     * Picks the icon from collected, so it must run after any change to that field.
     */
    private void updateCollectIcon() {
        if (collected) {
            collectButton.setImageResource(R.drawable.reader_bottom_collected);
        } else {
            collectButton.setImageResource(R.drawable.reader_bottom_uncollect);
        }
    }

    /**
     * Does anything only when fromType is 0. With no connection it shows the network tip and
     * returns false. When connected, autoPause is true and AppEnvironment's own check fails, it
     * shows the other tip and returns true. Every other case returns false without a toast.
     */
    private boolean checkNetworkAllowed(boolean autoPause) {
        if (fromType == 0) {
            if (NetworkUtils.isNetworkConnected(this)) {
                if (autoPause && !AppEnvironment.isNetworkConnected()) {
                    DzApplication.getSingleToast().show(getResources().getString(R.string.reader_wifi_tip));
                    return true;
                }
            } else {
                DzApplication.getSingleToast().show(getResources().getString(R.string.reader_net_tip));
            }
        }
        return false;
    }

    /**
     * In display mode 1 it rewrites the per-person recent-read row and sends it to the server as
     * data type 2, where collecting uses type 1. Only reply code 4001 is acted on, with a login
     * redirect; other codes are ignored. In other modes only the local table is rewritten.
     */
    private void saveRecentRead() {
        if (AppSettings.displayMode == 1) {
            DBRecentRead.getInstance().deleteSinglePerson(issueInfo);
            DBRecentRead.getInstance().insertSinglePerson(JsonUtils.toJson2(issueInfo), issueInfo);
            IssueSelection.setSelected(issueInfo);
            String userKey = PreferenceHelper.getSecureString("userkey", "");
            RetrofitClient.getAltUcService()
                    .addPersonDataV2("uc/infoAdd", userKey + "", AppSettings.getInstanceId(),
                            2, IssueSelection.typeOneIds, IssueSelection.typeTwoIds, IssueSelection.typeThreeIds,
                            IssueSelection.typeFourIds, IssueSelection.resourceIds)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiObserver<BaseResponse<Result>>() {
                        @Override
                        protected void handleData(BaseResponse<Result> response) {
                            int code = response.code;
                            if (code == 4001) {
                                AppSettings.displayMode = 2;
                                DzApplication.getSingleToast().show("登入过期，请重新登入");
                                gotoClass(LoginActivity.class);
                            }
                        }

                        @Override
                        protected void showError(String message) {
                        }
                    });
        } else {
            DBRecentRead.getInstance().delete(issueInfo);
            DBRecentRead.getInstance().insert(JsonUtils.toJson2(issueInfo), issueInfo);
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen: it reapplies the page, refreshes the collect icon
        // and reclaims the download listener.
        super.onResume();
        MobclickAgent.onPageStart("MagazineReadActivity");
        MobclickAgent.onResume(this);
        jumpToPage(initialPage);
        loadCollectState();
        BookanDownloadManager.getInstance().setListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The stored record is replaced rather than added to, so each issue keeps one position,
        // which restoreReadPosition reads later.
        ReadPositionRecord record = new ReadPositionRecord();
        record.issueid = issueInfo.getIssueId();
        record.page = currentPage;
        ReadPositionRecordUtil.getInstance().delete(record.issueid);
        ReadPositionRecordUtil.getInstance().insert(record);

        /*以下代码用于日志处理*/
        MobclickAgent.onPageEnd("MagazineReadActivity");
        MobclickAgent.onPause(this);
        // Clearing the listener here stops status callbacks from reaching this screen while it is
        // in the background.
        BookanDownloadManager.getInstance().setListener(null);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.switchToLandscapeIfNeeded();
    }

    @Override
    protected void onStart() {
        // Restarts page timing and the heartbeat timer from now, so time spent stopped is not
        // counted.
        super.onStart();
        if (readTimer != null) {
            pageStartTime = System.currentTimeMillis();
            this.readTimer.timer(pageStartTime);
        }
    }

    @Override
    protected void onStop() {
        // Unsubscribes the timer, so no heartbeats are sent while the screen is not visible.
        super.onStop();
        if (readTimer != null) {
            this.readTimer.unsubscribe();
        }
    }


    /**
     * 记录一次阅读的连同心跳在内PV信息
     */
    public void saveLogForPv() {
        // Moves the timer's base to the current page start, then logs the page with readSeconds,
        // the font and background settings for this instance, and two empty strings. The page
        // number is sent as text.
        if (readTimer != null) {
            this.readTimer.updateObserverTime(pageStartTime);
        }
        if (issueInfo != null) {
            ResReadRemark resRead = new ResReadRemark(AppSettings.getOrgId(), AppSettings.getUserId(), "", "", AppSettings.getFontSizeConfig(AppSettings.getInstanceId()), AppSettings.getBackgroundConfig(AppSettings.getInstanceId()), readSeconds);
            AliLogHelper.getInstance().logRead(issueInfo.getResourceType(), issueInfo.getResourceId(), issueInfo.getIssueId(), currentPage + "", 1, resRead);
        }
    }

    /**
     * 实现一个阅读浏览时长的旁听者，当浏览阅读时间到达一分钟的时候，就通知一次。
     */
    private class ReadTimerListener extends TimerHelper.TimerListener {
        /**
         * Sends a heartbeat for the current page; any exception is printed so it does not escape
         * into the timer.
         */
        @Override
        public void onNext() {
            try {
                ResReadHeartRemark resRead = new ResReadHeartRemark(AppSettings.getOrgId(), AppSettings.getUserId());
                AliLogHelper.getInstance().logReadHeart(issueInfo.getResourceType(), issueInfo.getResourceId(), issueInfo.getIssueId(), currentPage + "", 1, resRead);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTimer() {
            readSeconds = 60;
            /*把计时重新打点，重新记录一次*/
            pageStartTime = System.currentTimeMillis();
            saveLogForPv();
        }
    }

}
