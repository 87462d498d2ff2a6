/*
 * Shows the result of scanning a code for one issue: the cover, its tag badges, its name and a
 * download button, with a tap on the cover opening the matching reader. When initViews runs, it
 * reads the scanned IssueInfo from the launching intent, sizes the cover from the screen width and
 * records the issue in the scan history, the collection and recent reads. In display mode 1 it
 * also posts both changes to the "uc/infoAdd" endpoint. A download goes through onDownloadClick,
 * startDownload and one of three paths: newspaper catalog, EPUB or page images. All three hand off
 * to the shared BookanDownloadManager singleton. The activity is that manager's listener only
 * between onResume and onPause, and onDownloadStatus closes the screen once a download it
 * requested reports back. The issue and downloadRequested fields carry state between these steps.
 */
package cn.com.teldadex.dz.view.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.Category;
import cn.com.teldadex.dz.model.DownloadItemModel;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.model.Result;
import cn.com.teldadex.dz.model.db.DBColletion;
import cn.com.teldadex.dz.model.db.DBDownload;
import cn.com.teldadex.dz.model.db.DBRecentRead;
import cn.com.teldadex.dz.model.db.DBScanRecord;
import cn.com.teldadex.dz.presenter.api.ApiObserver;
import cn.com.teldadex.dz.presenter.api.ImageUrls;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;
import cn.com.teldadex.dz.presenter.business.BookanDownloadManager;
import cn.com.teldadex.dz.presenter.download.DownloadPresenter;
import cn.com.teldadex.app.utils.CacheManager;
import cn.com.teldadex.app.utils.IssueSelection;
import cn.com.teldadex.app.utils.JsonUtils;
import cn.com.teldadex.app.utils.PreferenceHelper;
import cn.com.teldadex.app.utils.ResourceTagUtils;
import cn.com.teldadex.app.utils.StringUtils;
import cn.com.teldadex.dz.view.widget.ConfirmDialog;
import cn.com.teldadex.dz.view.widget.LoadingDialog;

import com.asynctask.AsyncRunner;
import com.asynctask.AsyncWork;
import com.asynctask.TaskCallback;
import com.aliyun.v5.AliLogHelper;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.teldadex.dz.utils.network.NetworkUtils;
import cn.com.teldadex.dz.view.image.ImageLoader;

/**
 * Implements the download manager's status listener so that onDownloadStatus can close the screen
 * once the download this screen started reports for the same issue id.
 */
public class ScanResultActivity extends BaseActivity implements BookanDownloadManager.DownloadStatusListener {
    public static final String IS_FROM_SCAN = "is_from_scan";
    private static final String TAG = "ScanResultActivity";

    TextView toolbarTitle; // 顶部自定义标题栏 TextView
    LinearLayout returnLayout;
    TextView scanResultText;
    RelativeLayout imageContainer;
    ImageView coverImage;
    ImageView publishingTag;
    ImageView newTag;
    ImageView sellWellTag;
    ImageView ttsTag;
    TextView nameText;
    TextView downloadButton;

    /**
     * Scanned issue taken from the "scanIssue" intent extra in initViews; when it is null,
     * initViews returns early and the screen finishes, so most other methods assume it is set.
     */
    private IssueInfo issue;
    /**
     * Set to true by refreshDownloadState when the download table already holds a row with this
     * issue's id, which keeps it from inserting a new row.
     */
    private boolean inDownloadList;
    /**
     * Cover size in pixels, computed in initViews; the width also sizes the badge images and caps
     * the name text width.
     */
    private float coverWidth;
    private float coverHeight;
    private LoadingDialog loadingDialog = null;
    private DownloadPresenter downloadPresenter;
    /**
     * True only between a user-confirmed download start and the first matching status callback, a
     * failed or empty catalog fetch, or a blank EPUB URL; while true, a status callback for this
     * issue closes the screen.
     */
    private boolean downloadRequested = false;

    @Override
    protected TransitionType getTransitionType() {
        return TransitionType.LEFT;
    }

    /**
     * Intent extras are read in initViews rather than here.
     */
    @Override
    protected void handleIntentExtras(Bundle savedInstanceState) {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_scanresult;
    }

    @Override
    protected View getTargetView() {
        return null;
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }

    @Override
    protected void initView() {

        // Binds every view before initViews runs, since initViews dereferences them all without
        // null checks.
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitleTv);
        returnLayout = (LinearLayout) findViewById(R.id.returnLy);
        returnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScanResultActivity.this.finish();
            }
        });
        scanResultText = (TextView) findViewById(R.id.scan_result_textview);
        imageContainer = (RelativeLayout) findViewById(R.id.scan_result_image_container);
        coverImage = (ImageView) findViewById(R.id.scan_result_image);
        coverImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onCoverClick(v);
            }
        });
        publishingTag = findViewById(R.id.iv_bookan_publishing);
        newTag = (ImageView) findViewById(R.id.iv_bookan_newtag);
        sellWellTag = (ImageView) findViewById(R.id.iv_bookan_sellwell);
        ttsTag = (ImageView) findViewById(R.id.iv_bookan_tts);
        nameText = (TextView) findViewById(R.id.scan_result_name);
        downloadButton = (TextView) findViewById(R.id.scan_result_download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadClick(v);
            }
        });
        // Must run after all findViewById calls above, because it sizes and fills those views.
        initViews();
    }

    public void initViews() {
        toolbarTitle.setVisibility(View.VISIBLE);
        toolbarTitle.setText(getText(R.string.scan_result));

        Log.i(TAG, "进来");
        // The cover width splits the screen into reduce + 1 columns with reduce + 3 margins.
        // Example: screen 1080 px, margin 45 px, reduce 2 gives (1080 - 225) / 3 = 285 px wide and
        // 285 * 1.38 = 393 px tall.
        int reduce = getResources().getInteger(R.integer.main_fragment_type_weight);
        float margin = getResources().getDimension(R.dimen.dp_15);
        float screenWidth = AppEnvironment.getScreenWidth(this);
        coverWidth = (screenWidth - margin * (reduce + 3)) / ((float) reduce + 1);
        coverHeight = coverWidth * 1.38f;
        coverImage.setLayoutParams(new FrameLayout.LayoutParams((int) coverWidth, (int) coverHeight));

        // Badges are sized from the cover width: new, best-seller and publishing take half of it
        // (142 px for a 285 px cover) and TTS takes a third (95 px).
        FrameLayout.LayoutParams newTagParams = new FrameLayout.LayoutParams((int) coverWidth / 2, (int) coverWidth / 2);
        newTagParams.gravity = Gravity.TOP | Gravity.LEFT;
        newTag.setLayoutParams(newTagParams);

        FrameLayout.LayoutParams sellWellParams = new FrameLayout.LayoutParams((int) coverWidth / 2, (int) coverWidth / 2);
        sellWellParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        sellWellTag.setLayoutParams(sellWellParams);

        FrameLayout.LayoutParams ttsParams = new FrameLayout.LayoutParams((int) coverWidth / 3, (int) coverWidth / 3);
        ttsParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        ttsTag.setLayoutParams(ttsParams);

        FrameLayout.LayoutParams publishingParams = new FrameLayout.LayoutParams((int) coverWidth / 2, (int) coverWidth / 2);
        publishingParams.gravity = Gravity.TOP | Gravity.LEFT;
        publishingParams.topMargin = 0;
        publishingTag.setLayoutParams(publishingParams);

        // The toolbar first shows the generic scan-result title; a non-empty "resourceName" extra
        // replaces it.
        if (getIntent() != null) {
            issue = getIntent().getParcelableExtra("scanIssue");
            String resourceName = getIntent().getStringExtra("resourceName");
            if (!TextUtils.isEmpty(resourceName)) {
                toolbarTitle.setText(resourceName);
            }
        }
        // Without an issue nothing below can run, so the screen shows a toast, finishes after 2000
        // ms and skips all database writes and network calls.
        if (issue == null) {
            DzApplication.getSingleToast().show("扫码失败，请稍后重试！");
            helper.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ScanResultActivity.this.finish();
                }
            }, 2000);
            return;
        }
        /**
         * 应用资源相关标记
         */
        ResourceTagUtils.applyResourceTags(issue);
        downloadButton.setVisibility(View.VISIBLE);
        // Resource type 5, the one stored as "audio" in the download table and opened by
        // VoiceReadActivity, gets the TTS badge and no download button.
        if (issue.getResourceType() == 5) {
            ttsTag.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
        } else {
            ttsTag.setVisibility(View.GONE);
        }
        if (issue.getIsNew() == 1) {
            newTag.setVisibility(View.VISIBLE);
        } else {
            newTag.setVisibility(View.GONE);
        }
        if (issue.getIsSellWell() == 1) {
            sellWellTag.setVisibility(View.VISIBLE);
        } else {
            sellWellTag.setVisibility(View.GONE);
        }
        // The tag field is a comma-separated list. If it contains "3" (publisher), the publishing
        // badge replaces the new badge even when isNew is 1. Example: "1,3" shows publishing only,
        // while "1" falls back to isNew.
        String tag = issue.getTag();
        if (!TextUtils.isEmpty(tag)) {
            String[] split = tag.split(",");
            //出版社
            if (Arrays.asList(split).contains("3")) {
                publishingTag.setVisibility(View.VISIBLE);
                newTag.setVisibility(View.GONE);
            } else {
                //新书
                if (issue.getIsNew() == 1) {
                    publishingTag.setVisibility(View.GONE);
                    newTag.setVisibility(View.VISIBLE);
                } else {
                    //啥标签都没有
                    publishingTag.setVisibility(View.GONE);
                    newTag.setVisibility(View.GONE);
                }
            }

        } else {
            // With an empty tag the new badge keeps the state set from isNew above and only the
            // publishing badge is hidden.
            publishingTag.setVisibility(View.GONE);
        }
        imageContainer.setVisibility(View.VISIBLE);
        String coverUrl = ImageUrls.getCoverUrl(issue);
        ImageLoader.getInstance().displayImage(AppEnvironment.appContext, coverImage, coverUrl, R.drawable.temp, R.drawable.temp, 0);
        nameText.setMaxWidth((int) coverWidth);
        nameText.setText(issue.getResourceName());

        //保存扫描记录
        DBScanRecord.getInstance().delete(issue);
        // The earlier scan record for this issue is deleted before the insert, so scanning the
        // same issue again rewrites it rather than adding a second record.
        DBScanRecord.getInstance().insert(issue);

        // Mode 1 (personal account) saves the collection locally, marks the issue collected and
        // posts the current IssueSelection id lists to the server. Mode 0 only saves locally. Any
        // other mode skips collecting and refreshDownloadState entirely.
        if (AppSettings.displayMode == 1) {  //如果是个人账号
            DBColletion.getInstance().deleteSinglePerson(issue);
            DBColletion.getInstance().insertSinglePerson(JsonUtils.toJson2(issue), issue);
            AppSettings.setCollectedByTypeKey(issue, true);
            IssueSelection.setSelected(issue);
            String userkey = PreferenceHelper.getSecureString("userkey", "");
            // The argument 1 here and 2 in the recent-read call below are the only differences
            // between the two uploads; both send the id lists that IssueSelection.setSelected just
            // updated.
            RetrofitClient.getAltUcService().addPersonDataV2("uc/infoAdd", userkey + "", AppSettings.getInstanceId(), 1, IssueSelection.typeOneIds,
                    IssueSelection.typeTwoIds, IssueSelection.typeThreeIds, IssueSelection.typeFourIds, IssueSelection.resourceIds)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiObserver<BaseResponse<Result>>() {
                        @Override
                        protected void handleData(BaseResponse<Result> response) {
                            // Code 4001 means the user key expired: displayMode drops to 2 and the
                            // login screen opens. Any other non-zero code shows the server's
                            // errorCode text, and network errors are ignored.
                            int code = response.code;
                            if (code == 4001) {
                                //用户key 过期
                                AppSettings.displayMode = 2;
                                DzApplication.getSingleToast().show("登入过期，请重新登入");
                                gotoClass(LoginActivity.class);
                            } else if (code != 0) {
                                DzApplication.getSingleToast().show(response.errorCode);
                            }
                        }

                        @Override
                        protected void showError(String errorMsg) {

                        }
                    });

            // Also adds the issue to the local download table when it is not there yet, which is
            // why it runs on the scan itself and not only on a download tap.
            refreshDownloadState();
            AppSettings.setScanDownloaded(issue.getIssueId(), true);
            if (issue != null) {
                AliLogHelper.getInstance().logSubscribe(true, issue.getResourceType(),
                        issue.getResourceId(), issue.getIssueId());
            }
        } else if (AppSettings.displayMode == 0) {
            DBColletion.getInstance().delete(issue);
            DBColletion.getInstance().insert(JsonUtils.toJson2(issue), issue);
            AppSettings.setCollected(issue, true);
            refreshDownloadState();
            AppSettings.setScanDownloaded(issue.getIssueId(), true);
            if (issue != null) {
                AliLogHelper.getInstance().logSubscribe(true, issue.getResourceType(),
                        issue.getResourceId(), issue.getIssueId());
            }
        }
        //添加到最近阅读
        if (AppSettings.displayMode == 1) {  //如果是个人账号
            // Recent reads follow the same delete-then-insert pattern. Mode 1 also uploads, but
            // its handler reacts only to code 4001 and ignores other failures.
            DBRecentRead.getInstance().deleteSinglePerson(issue);
            DBRecentRead.getInstance().insertSinglePerson(JsonUtils.toJson2(issue), issue);
            IssueSelection.setSelected(issue);
            String userkey = PreferenceHelper.getSecureString("userkey", "");
            RetrofitClient.getAltUcService().addPersonDataV2("uc/infoAdd", userkey + "", AppSettings.getInstanceId(), 2, IssueSelection.typeOneIds,
                    IssueSelection.typeTwoIds, IssueSelection.typeThreeIds, IssueSelection.typeFourIds, IssueSelection.resourceIds)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiObserver<BaseResponse<Result>>() {
                        @Override
                        protected void handleData(BaseResponse<Result> response) {
                            if (response.code == 4001) {
                                //用户key 过期
                                AppSettings.displayMode = 2;
                                DzApplication.getSingleToast().show("登入过期，请重新登入");
                                gotoClass(LoginActivity.class);
                            }
                        }

                        @Override
                        protected void showError(String errorMsg) {

                        }
                    });
        } else {
            // Every display mode other than 1, including 2, takes this local-only branch.
            DBRecentRead.getInstance().delete(issue);
            DBRecentRead.getInstance().insert(JsonUtils.toJson2(issue), issue);
        }
    }

    /**
     * 获取电子报目录并开始下载，fromCacheFirst 为 true 时优先使用本地缓存
     *
     * @param issue
     */
    private void loadCatalogInfo(final IssueInfo issue, boolean fromCacheFirst) {
        // The template holds no {username} placeholder, so the key is just the issue id plus
        // "_catalogInfo", e.g. "123_catalogInfo" for issue "123".
        String key = "{issueid}_catalogInfo";
        String cacheKey = key.replace("{username}", AppSettings.getUserIdString() + "_" + AppSettings.getUserId())
                .replace("{issueid}", issue.getIssueId());
        CacheManager mCM = CacheManager.get(new File(AppEnvironment.getStorageDir() + "/.bookandz/paper"));
        String cacheResult = mCM.getAsString(cacheKey);
        // The cache is used only when fromCacheFirst is true and the stored JSON parses to a
        // non-empty list; otherwise the catalog is fetched from the server.
        if (!StringUtils.isBlank(cacheResult) && fromCacheFirst) {
            List<Category> data = (List<Category>) JsonUtils.fromStringType(cacheResult, new TypeToken<List<Category>>() {
            }.getType());
            if (data != null && data.size() > 0) {

                showLoading(false, null);
                // Passes the flattened second-level entries, not the top-level categories, to the
                // download manager. The loading dialog is dismissed here because no network wait
                // follows.
                BookanDownloadManager.getInstance().downloadPaper(flattenSublevels(data), this.issue, 0);
                return;
            }
        }
        // Requests the catalog with type argument 2 for this issue id; results and errors arrive
        // on the main thread.
        RetrofitClient.getAltApiService().getCatelogInfo("resource/catalogInfo", 2, issue.getIssueId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<BaseResponse<List<Category>>>() {
                    @Override
                    protected void showError(String errorMsg) {
                        // On a network error the dialog is dismissed and a toast shown, but
                        // downloadRequested is left as it is.
                        showLoading(false, null);
                        DzApplication.getSingleToast().show(getResources().getString(R.string.net_error));
                    }

                    @Override
                    protected void handleData(final BaseResponse<List<Category>> response) {
                        if (response != null) {
                            if (response.data != null && response.data.size() > 0) {
                                //保存到本地 24小时
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Caches the catalog JSON for 24 * 60 * 60 = 86400 on a
                                        // separate thread so that the download can start at once;
                                        // a later call with fromCacheFirst reuses it.
                                        CacheManager mCM = CacheManager.get(new File(AppEnvironment.getStorageDir() + "/.bookandz/paper"));
                                        mCM.put(cacheKey, JsonUtils.toJson2(response.data), 24 * 60 * 60);
                                    }
                                }).start();
                                // On this path the loading dialog stays up until onDownloadStatus
                                // reports for this issue and dismisses it.
                                BookanDownloadManager.getInstance().downloadPaper(flattenSublevels(response.data), ScanResultActivity.this.issue, 0);
                                return;
                            }
                        }
                        // A null or empty catalog means nothing can be downloaded, so the dialog
                        // closes and the request flag is cleared, letting a later status callback
                        // leave the screen open.
                        showLoading(false, null);
                        downloadRequested = false;
                    }
                });
    }

    /**
     * 转换下载所需要的电子报资源列表
     *
     * @param data
     * @return
     */
    private List<Category> flattenSublevels(List<Category> data) {
        // Only second-level entries are collected and the top-level categories themselves are
        // never added. Example: categories with 2 and 0 sublevels yield 2 entries, and a null or
        // empty input yields an empty list.
        List<Category> result = new ArrayList<>();
        if (data != null && data.size() > 0) {
            for (Category category : data) {
                if (category.getSublevels() != null && category.getSublevels().size() > 0) {
                    for (Category second : category.getSublevels()) {
                        result.add(second);
                    }
                }
            }
        }
        return result;
    }

    /**
     * The toast and loading dialog appear before the download type is known; each path below must
     * either hand off to the download manager or dismiss the dialog itself.
     */
    private void startDownload() {
        DzApplication.getSingleToast().show("下载中，请到“书架”-“我的下载”中查看");
        showLoading(true, "准备下载数据，请稍候...");
        // Type 2 (opened by PaperReadActivity and stored as "paper") downloads through the
        // catalog; other types use the EPUB if ImageUrls.hasHtml reports one, else page images.
        if (this.issue.getResourceType() == 2) {
            downloadPaper(this.issue);
            return;
        }
        if (ImageUrls.hasHtml(this.issue)) {
            String url = ImageUrls.getEpubUrl(issue);
            // A blank EPUB URL returns here without starting a download. The loading dialog shown
            // above is dismissed.
            if (StringUtils.isBlank(url)) {
                showLoading(false, null);
                downloadRequested = false;
                return;
            }
            downloadEpub(this.issue);
        } else {
            downloadPages(this.issue);
        }
    }

    /**
     * Creates the dialog lazily on first use and reuses it afterwards; the message is only set
     * when showing.
     */
    private void showLoading(boolean loading, String message) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this, LoadingDialog.LoadingStyle.CIRCLE);
        }
        if (loading) {
            loadingDialog.setMessage(message);
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    /**
     * Shown instead of starting a download when the device is online but not on Wi-Fi; the message
     * combines the resource and issue names.
     */
    private void showMobileDataDialog() {
        CharSequence title = getText(R.string.prompt);

        String message = this.issue.getResourceName() + " " +
                this.issue.getIssueName() + " 非wifi下是否现在下载?";
        ConfirmDialog dialog = new ConfirmDialog(this, title, message, getString(R.string.btn_text_confirm), getString(R.string.btn_text_cancel));
        dialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // This path sets downloadRequested, so onDownloadStatus dismisses the loading
                // dialog and closes the screen for it.
                downloadRequested = true;
                startDownload();
            }
        });
        dialog.show();
    }

    /**
     * Nulls the dialog as well as dismissing it, so the next showLoading call builds a new one.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    // 根据itemModel的progress和name改变文字状态
    private void refreshDownloadState() {
        // Does nothing without an issue. Otherwise it reads every download row for the current
        // instance in the background, then sets the button text from the matching row or adds the
        // issue to the table.
        if (this.issue == null) {
            return;
        }

        // 新建异步任务，根据传入的信息判断这本书是否在下载管理表中
        // 1. 如果存在就根据状态改变文字内容
        // 2. 如果不存在就写入下载管理表
        AsyncRunner.execute(this, new AsyncWork<List<DownloadItemModel>>() {

            @Override
            public List<DownloadItemModel> doInBackground() throws Exception {

                // Runs in doInBackground so that the database read stays on the background side of
                // AsyncRunner.
                List<DownloadItemModel> items = DBDownload.getInstance().getAll(AppSettings.getInstanceId());
                return items;
            }
        }, new TaskCallback<List<DownloadItemModel>>() {
            @Override
            public void onSuccess(Context context, List<DownloadItemModel> result) {
                // An empty or null result and a list with no matching row both end in the same
                // delete-then-insert of a progress-0 row.
                if (result != null && result.size() > 0) {
                    for (DownloadItemModel downloadedItem : result) {
                        // Issue IDs are matched by equality.
                        if (ScanResultActivity.this.issue.getIssueId().equals(downloadedItem.getItem().getIssueId())) {
                            // A row whose issue id equals this issue's id marks the issue as
                            // already in the download list, so no new row is inserted after the
                            // loop.
                            inDownloadList = true;
                            // Progress of 100 or more shows "downloaded" and returns at once,
                            // skipping any further rows.
                            if (downloadedItem.progress >= 100) {
                                downloadButton.setText(getResources().getString(R.string.scan_download_downloaded));
                                return;
                            }
                            // For types 1 and 3, a running image or EPUB task shows "downloading",
                            // an existing but idle task shows "downloaded", and no task shows the
                            // plain download label. Other types besides 2 keep the current text.
                            if ((ScanResultActivity.this.issue.getResourceType() == 1)
                                    || (ScanResultActivity.this.issue.getResourceType() == 3)) {
                                if ((BookanDownloadManager.getInstance().isImageRunning(StringUtils.toInt(ScanResultActivity.this.issue.getIssueId()))) ||
                                        (BookanDownloadManager.getInstance().isEpubRunning(StringUtils.toInt(ScanResultActivity.this.issue.getIssueId())))) {
                                    downloadButton.setText(getResources().getString(R.string.scan_download_downloading));
                                    continue;
                                } else if (BookanDownloadManager.getInstance().isImageTaskExist(StringUtils.toInt(ScanResultActivity.this.issue.getIssueId())) ||
                                        BookanDownloadManager.getInstance().isEpubTaskExist(StringUtils.toInt(ScanResultActivity.this.issue.getIssueId()))) {
                                    downloadButton.setText(getResources().getString(R.string.scan_download_downloaded));
                                    continue;
                                } else {
                                    downloadButton.setText(getResources().getString(R.string.reader_bottom_tab_download));
                                    continue;
                                }

                            } else if (ScanResultActivity.this.issue.getResourceType() == 2) {
                                // Integer.valueOf needs a numeric issue id. For newspapers, an
                                // existing task shows "downloading" just as a running one does.
                                if (BookanDownloadManager.getInstance().isPaperRunning(Integer.valueOf(ScanResultActivity.this.issue.getIssueId()))) {
                                    downloadButton.setText(getResources().getString(R.string.scan_download_downloading));
                                    continue;
                                } else if (BookanDownloadManager.getInstance().isPaperTaskExist(Integer.valueOf(ScanResultActivity.this.issue.getIssueId()))) {
                                    downloadButton.setText(getResources().getString(R.string.scan_download_downloading));
                                    continue;
                                } else {
                                    downloadButton.setText(getResources().getString(R.string.reader_bottom_tab_download));
                                    continue;
                                }
                            }

                        }
                    }
                    // The kind string chooses the row type: type 5 gives "audio", type 2 "paper",
                    // an issue with HTML "epub", and anything else "image". Mode 1 uses the
                    // per-person table methods.
                    if (!inDownloadList) {
                        if (AppSettings.displayMode == 1) {
                            DBDownload.getInstance().deleteSinglePerson(issue, (issue.getResourceType() == 5 ? "audio" : (issue.getResourceType() == 2) ? "paper" : (ImageUrls.hasHtml(issue) ? "epub" : "image")));
                            DBDownload.getInstance().insertSinglePerson(JsonUtils.toJson2(issue), 0, issue, (issue.getResourceType() == 5 ? "audio" : (issue.getResourceType() == 2) ? "paper" : (ImageUrls.hasHtml(issue) ? "epub" : "image")));
                        } else {
                            DBDownload.getInstance().delete(issue, (issue.getResourceType() == 5 ? "audio" : (issue.getResourceType() == 2) ? "paper" : (ImageUrls.hasHtml(issue) ? "epub" : "image")));
                            DBDownload.getInstance().insert(JsonUtils.toJson2(issue), 0, issue, (issue.getResourceType() == 5 ? "audio" : (issue.getResourceType() == 2) ? "paper" : (ImageUrls.hasHtml(issue) ? "epub" : "image")));
                        }
                    }
                } else {
                    // Same insertion as above for the case where the download table holds no rows
                    // at all for this instance.
                    if (AppSettings.displayMode == 1) {
                        DBDownload.getInstance().deleteSinglePerson(issue, (issue.getResourceType() == 5 ? "audio" : (issue.getResourceType() == 2) ? "paper" : (ImageUrls.hasHtml(issue) ? "epub" : "image")));
                        DBDownload.getInstance().insertSinglePerson(JsonUtils.toJson2(issue), 0, issue, (issue.getResourceType() == 5 ? "audio" : (issue.getResourceType() == 2) ? "paper" : (ImageUrls.hasHtml(issue) ? "epub" : "image")));
                    } else {
                        DBDownload.getInstance().delete(issue, (issue.getResourceType() == 5 ? "audio" : (issue.getResourceType() == 2) ? "paper" : (ImageUrls.hasHtml(issue) ? "epub" : "image")));
                        DBDownload.getInstance().insert(JsonUtils.toJson2(issue), 0, issue, (issue.getResourceType() == 5 ? "audio" : (issue.getResourceType() == 2) ? "paper" : (ImageUrls.hasHtml(issue) ? "epub" : "image")));
                    }
                }
            }

            @Override
            public void onError(Context context, Exception ex) {
            }
        });
    }

    private void downloadEpub(IssueInfo issue) {
        BookanDownloadManager.getInstance().downloadEpub(issue);
    }

    private void downloadPages(IssueInfo issue) {
        // Builds one large-page URL per page from start up to and including count. Example: start
        // 1 and count 3 give pages 1, 2 and 3, so three URLs.
        ArrayList<String> url = new ArrayList<String>();
        for (int i = issue.getStart(), l = issue.getCount(); i < l + 1; i++) {
            url.add(ImageUrls.getBigPageUrl(issue, i));
        }
        BookanDownloadManager.getInstance().downloadImages(url, issue, 0);
    }

    private void downloadPaper(IssueInfo issue) {
        // Newspapers always try the cached catalog first.
        if (issue == null) {
            return;
        }
        loadCatalogInfo(issue, true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the stored size with fixed 20 px gaps, reduce + 2 of them, e.g. (1080 - 80) /
        // 3 = 333 px for reduce 2. The layout params set in initViews are left as they are.
        int reduce = getResources().getInteger(R.integer.main_fragment_type_weight);
        coverWidth = (AppEnvironment.getScreenWidth(this) - ((reduce + 2) * 20)) / ((float) reduce + 1);
        coverHeight = coverWidth * 1.38f;
    }

    @Override
    public void onDownloadStatus(int status, int progress, IssueInfo info, String msg) {

        // Callbacks for other issues are ignored, and nothing happens unless this screen requested
        // the download, so status updates from other downloads never close it.
        if (this.issue != null && this.issue.getIssueId().equals(info.getIssueId())) {
            if (this.downloadRequested) {
                showLoading(false, null);
                this.downloadRequested = false;
                // When the home layout type is 0, the view status is set to 1024 before leaving.
                if (AppSettings.getHomeLayoutType() == 0) {
                    AppSettings.setViewStatus(1024);
                }
                // Finishes after a 10 ms post instead of inside the callback.
                helper.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ScanResultActivity.this.finish();
                    }
                }, 10);
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home arrow finishes the screen, and the item is still passed to the base class.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
        // Clears the listener so that status callbacks stop reaching this activity while it is
        // paused; onResume registers it again.
        BookanDownloadManager.getInstance().setListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
        BookanDownloadManager.getInstance().setListener(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing on stop keeps the dialog from outliving the visible screen, and the next
        // showLoading call recreates it.
        dismissLoading();
    }

    /**
     * With no network it shows an error and stops. With "downloading", "paused" or "downloaded" on
     * the button it does nothing. Off Wi-Fi it asks first; on Wi-Fi it sets downloadRequested and
     * starts the download.
     */
    void onDownloadClick(View v) {
        /*
        判断网络状况
         */
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DzApplication.getSingleToast().show(getResources().getString(R.string.net_error));
            return;
        }
        /*
        判断"下载"按钮文字
         */

        if (downloadButton.getText().equals(getResources().getString(R.string.scan_download_downloading))
                || downloadButton.getText().equals(getResources().getString(R.string.scan_download_pause))
                ) {  //如果按钮是“下载中”或“暂停”

        } else if (downloadButton.getText().equals(getResources().getString(R.string.scan_download_downloaded))) { //如果按钮是“已下载”
        } else if (!NetworkUtils.isWifiConnected(this)) {
            // The confirm handler in this dialog sets downloadRequested itself, so it is left
            // unset here in case the user cancels.
            showMobileDataDialog();
        } else {
            downloadRequested = true;
            this.startDownload();
        }

    }

    /**
     * Chooses the reader by type: 2 opens the newspaper reader, 5 the voice reader, an issue with
     * HTML the EPUB reader when online, and anything else the magazine reader.
     */
    void onCoverClick(View v) {
        if (issue.getResourceType() == 2) {
            gotoClass(PaperReadActivity.class, PaperReadActivity.buildBundle(issue, true));
            return;
        }
        if (issue.getResourceType() == 5) {
            gotoClass(VoiceReadActivity.class, VoiceReadActivity.buildBundle(issue));
            return;

        }
        // An HTML issue opened while offline falls through to the page-image magazine readers
        // below.
        if (ImageUrls.hasHtml(issue)) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                gotoClass(EpubReadActivity.class, EpubReadActivity.buildBundle(issue, true, 0));
                return;
            }
        }
        // The landscape magazine reader is used only when the device is in landscape and the
        // landscape reader setting is on; otherwise the portrait reader opens.
        if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                && AppSettings.isReaderLandscape()) {
            this.gotoClass(MagazineReadLActivity.class, MagazineReadLActivity.buildBundle(this.issue, true));
        } else {
            this.gotoClass(MagazineReadActivity.class, MagazineReadActivity.buildBundle(this.issue, true));
        }
    }
}
