/*
 * Shows one issue's detail page and drives reading, subscribing, sharing, downloading and a
 * related-issue grid from it, with separate handling for resource types 1 and 3, type 2
 * (newspaper) and type 5 (audio). After handleIntentExtras supplies the IssueInfo, initView binds
 * the views and runs initData either directly or only after ResValidateApi accepts the resource.
 * initData sets readType and readMode through setupActionButtons, and the catalog and download
 * code later branch on them. Issues with an HTML form download an epub that can resume from a
 * breakpoint stored in secure preferences, then parse its table of contents with FBReader; other
 * issues load their catalog from the cache or the API, and both paths then fetch recommendations.
 * The shared downloadStatus field (0 to 3) is written by a stored-record lookup through a
 * WeakHandler, by BookanDownloadManager callbacks and by EventBus events, and the read and
 * download buttons check it.
 */
package cn.com.teldadex.dz.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.config.AppConstants;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.Category;
import cn.com.teldadex.dz.model.DownloadItemModel;
import cn.com.teldadex.dz.model.FlatCategory;
import cn.com.teldadex.dz.model.InstanceInfo;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.model.ReadPositionRecord;
import cn.com.teldadex.dz.model.Result;
import cn.com.teldadex.dz.model.db.DBColletion;
import cn.com.teldadex.dz.model.db.DBDownload;
import cn.com.teldadex.dz.model.db.DBScanRecord;
import cn.com.teldadex.dz.model.db.ReadPositionRecordUtil;
import cn.com.teldadex.dz.presenter.api.ApiObserver;
import cn.com.teldadex.dz.presenter.api.ImageUrls;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;
import cn.com.teldadex.dz.presenter.business.BookanDownloadManager;
import cn.com.teldadex.dz.presenter.download.DownloadPresenter;
import cn.com.teldadex.dz.presenter.download.ProgressResponseBody;
import cn.com.teldadex.dz.presenter.service.AudioServiceHolder;
import cn.com.teldadex.dz.presenter.service.LockService;
import cn.com.teldadex.app.utils.CacheManager;
import cn.com.teldadex.app.utils.IssueSelection;
import cn.com.teldadex.app.utils.JsonUtils;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.app.utils.PreferenceHelper;
import cn.com.teldadex.app.utils.ResourceTagUtils;
import cn.com.teldadex.app.utils.ShareHelper;
import cn.com.teldadex.app.utils.StringUtils;
import cn.com.teldadex.dz.view.widget.LoadingDialog;
import cn.com.teldadex.dz.view.widget.NoticeDialog;
import cn.com.teldadex.resvalidatelib.ResValidateApi;
import cn.com.teldadex.resvalidatelib.model.IDataBack;
import cn.com.teldadex.resvalidatelib.model.ValidModel;

import com.aliyun.v5.AliLogHelper;
import com.asynctask.AsyncRunner;
import com.asynctask.AsyncWork;
import com.asynctask.TaskCallback;
import com.badoo.mobile.util.WeakHandler;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.Paths;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.BookUtil;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.formats.BookReadingException;
import org.geometerplus.fbreader.formats.PluginCollection;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cn.com.teldadex.dz.utils.network.NetworkUtils;
import cn.com.teldadex.dz.view.image.ImageLoader;

/**
 * 详情页
 */

public class DetailActivity extends BaseActivity implements BookanDownloadManager.DownloadStatusListener {
    FrameLayout epubFrameLayout;

    /**
     * Bundle keys for the newspaper reader opened from CatalogAdapter: the issue, where it was
     * opened from, the chosen top-level catalog index (EXTRA_READ_LAYOUT) and the section index
     * within it (EXTRA_READ_POSITION).
     */
    static final String EXTRA_ISSUE_INFO = "extra_issueInfo";
    static final String EXTRA_READ_LAYOUT = "extra_read_layout";
    static final String EXTRA_OPEN_FROM = "extra_open_from";
    static final String EXTRA_READ_POSITION = "extra_read_position";

    ListView catalogListView;

    RelativeLayout shareLayout;

    ImageView downloadIcon;

    TextView downloadTextView;

    ImageView originalAppearanceView;

    ImageView textIconView;

    TextView resourceNameView;

    ImageView coverView;

    TextView issueNameView;

    ImageView subscribeIcon;

    TextView subscribeTextView;

    TextView lookAllView;

    TextView audioPlayCountView;

    TextView audioIntroView;

    TextView startReadView;

    TextView titleView;

    RecyclerView shelfRecyclerView;

    RelativeLayout shelfTakeView;

    LinearLayout returnLayout;

    LinearLayout subscribeLayout;

    LinearLayout shelfErrorContainer;

    /**
     * Message codes for messageHandler: what is FLAG_SECONDARY for a download-record update, and
     * arg2 carries FLAG_PRIMARY, which handleDownloadMessage reads as status 1, meaning a stored
     * record was found.
     */
    private static final int FLAG_PRIMARY = 1;
    private static final int FLAG_SECONDARY = 2;

    /**
     * Key for the full categories list passed to the newspaper reader together with the keys
     * above.
     */
    static final String EXTRA_CATALOG_INFO = "extra_catalogInfo";
    public static String IS_FROM_CATALOG = "is_from_catalog";
    public static String IS_FROM_LOOKALL = "is_from_lookall";

    /**
     * Copied from issueInfo in initData. loadRecommendIssues overwrites 5 with 6, so any read
     * after that call sees 6.
     */
    private int resourceType;
    private String resourceName;          //产品名称
    private String coverUrl;              //产品封面
    private String owner;                 //声音资源中的播音员
    /**
     * Set in initData. It is compared, ignoring case, with download records and callbacks, and it
     * is the preference key for the epub breakpoint.
     */
    private String issueId;
    private String issueName;
    /**
     * True when ImageUrls.hasHtml reports an HTML form. It selects the epub download-and-parse
     * path in initData and limits pauseDownload and cleanDialog in onPause, onStop and
     * onNetworkLost to that mode.
     */
    private boolean onlyEpub = false;

    private IssueInfo issueInfo;
    private File epubFile;
    private boolean subscribed = false;
    private DownloadPresenter downloader;
    /**
     * Stays 0 until handleDownloadMessage sees a stored download record, then becomes 1;
     * checkNetworkTip only warns while it is 0.
     */
    private int loadState = 0;
    private LoadingDialog loadingDialog;
    /**
     * Epub byte counters: breakPoint is the offset the transfer resumes from, downloadedBytes and
     * totalBytes both include that offset, and pauseDownload copies downloadedBytes back into
     * breakPoint.
     */
    private long downloadedBytes;
    private long totalBytes;
    private long breakPoint;
    /**
     * Shared download state. Status 0 lets startImageDownload and startTextDownload enqueue, 1 and
     * 2 only repeat the queued tip, and 3 means complete, which also lets the read buttons open
     * offline.
     */
    private int downloadStatus = 0;
    /**
     * Last progress reported by onDownloadStatus; it is passed to downloadImages and downloadPaper
     * as the starting value.
     */
    private int downloadProgress = 0;
    /**
     * Raw catalog of top-level Category items, each with optional sublevels. flatCategories is its
     * one-level view for the list, and flatCategoriesCopy is a shallow clone taken after each
     * flatten and handed to CatalogActivity.
     */
    private ArrayList<Category> categories = new ArrayList<>();
    private ArrayList<FlatCategory> flatCategories = new ArrayList<>();
    private ArrayList<FlatCategory> flatCategoriesCopy = new ArrayList<>();
    private CatalogAdapter catalogAdapter = null;
    /**
     * Becomes "epub", "image", "paper" or "audio" once setupActionButtons runs and stays empty
     * before that. loadCatalog, openCatalog, shareIssue and the catalog row clicks all branch on
     * it.
     */
    private String readType = "";
    private RelatedIssueAdapter likeAdapter;
    private int columnCount = 3;
    /**
     * Pixel size of each related-issue cell, set by calculateItemWidth and read while
     * RelatedIssueAdapter binds; coverHeight is always 1.38 times itemWidth.
     */
    private float coverHeight;
    private float itemWidth;
    private List<IssueInfo> likeIssues = new ArrayList<>();
    /**
     * Completion flags for each format. The download-choice popup checks them so it does not start
     * a second download of a format that is already finished.
     */
    private boolean epubDownloaded = false, imageDownloaded = false;

    private PopupWindow popupWindow;
    /**
     * audioListSize is the number of audio items queued by downloadAudioIssues, and
     * audioDownloadIndex counts the "over" events received for them in onMessageEvent.
     */
    private int audioListSize = 0;
    private int audioDownloadIndex = 0;
    /**
     * 0 means text (epub) only, 1 images only, 2 both with a choice popup. It is set only for
     * resource types 1 and 3 and is read by dispatchDownload.
     */
    private int readMode;

    /**
     * True while no epub breakpoint is stored, and while it is true pauseDownload does not persist
     * one. It is cleared when bytes arrive or an error occurs, and set again after a completed
     * download.
     */
    private boolean isFirstDownload = true;
    /**
     * isScan comes from the intent and lets a user who is not logged in (displayMode 2) share and
     * download. isFromDownload skips resource validation in initView.
     */
    private boolean isScan = false;
    private boolean isFromDownload = false;
    /**
     * Receives the download-record message posted by the callback in checkDownloadStatus. Only
     * FLAG_SECONDARY is handled, and false is returned in every case.
     */
    private WeakHandler messageHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case FLAG_SECONDARY:
                    handleDownloadMessage(msg);
                    break;
            }
            return false;
        }
    });

    /**
     * 显示下载方式选择
     */
    private void showDownloadChoicePopup() {
        View openAllView = View.inflate(this, R.layout.popupwindow_download_choice, null);
        final CheckBox downloadTextCheckbox = (CheckBox) openAllView.findViewById(R.id.downTxtCb);
        final CheckBox downloadImageCheckbox = (CheckBox) openAllView.findViewById(R.id.downImgCb);
        final LinearLayout cancel = (LinearLayout) openAllView.findViewById(R.id.cancleLy);

        // Focusable popup across the full width at the bottom. With a background drawable set and
        // outside touches enabled, a tap outside closes it.
        popupWindow = new PopupWindow(openAllView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.setAnimationStyle(R.style.WindowSheetAnimation);
        int[] location = new int[2];
        openAllView.getLocationOnScreen(location);
        popupWindow.showAtLocation(openAllView, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);

        // Dims the activity window to half alpha while the sheet is open. onDismiss at the end
        // restores alpha 1 and clears FLAG_DIM_BEHIND for every way of closing: cancel, either
        // checkbox, or an outside tap.
        final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = 0.5f;
        getWindow().setAttributes(layoutParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });

        // Any change of checked state, on or off, counts as a choice. downloadStatus is forced to
        // 0 first so that startTextDownload takes its enqueue branch even when the other format
        // left the status at 1, 2 or 3.
        downloadTextCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!epubDownloaded) {
                    downloadStatus = 0;
                    startTextDownload();
                } else {
                    DzApplication.getSingleToast().show("该资源已下载，您可以\n在“书架-我的下载”中查看");
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }

            }
        });
        // Same handling for the image format: reset the status, enqueue through startImageDownload
        // unless images are already finished, then close the sheet.
        downloadImageCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!imageDownloaded) {
                    downloadStatus = 0;
                    startImageDownload();
                } else {
                    DzApplication.getSingleToast().show("该资源已下载，您可以\n在“书架-我的下载”中查看");
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }

            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.alpha = 1f;
                getWindow().setAttributes(attributes);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        });

    }

    /**
     * 获取同类别推荐
     */
    private void loadRecommendIssues() {

        // Type 5 is mapped to 6 for the library and category lookups. The field itself is
        // overwritten, so any later read of resourceType in this activity sees 6.
        if (resourceType == 5) {
            resourceType = 6;
        }
        // orgId ends as the id of the last library whose type matches, or 0 when none matches; it
        // is sent as a string.
        int orgId = 0;
        List<InstanceInfo.InstanceInfoBean.BaseBean.LibraryModel> list = AppSettings.getLibraryList();
        for (InstanceInfo.InstanceInfoBean.BaseBean.LibraryModel libraryModel : list) {
            if (resourceType == libraryModel.getType()) {
                orgId = libraryModel.getId();
            }
        }
        RetrofitClient.getAltApiService()
                .getCategoryListV3("resource/categoryList", resourceType, orgId + "", "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<List<Category>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(final BaseResponse<List<Category>> response) {
                        // Only the first category of the response is used. An empty or missing
                        // list leaves the grid as it was; otherwise page 1 with 40 issues is
                        // requested for that category.
                        if (response != null
                                && response.data != null
                                && response.data.size() > 0) {

                            String typeId = response.data.get(0).getId();
                            RetrofitClient.getAltApiService()
                                    .getCategoryIssueList("resource/categoryIssues", resourceType + "", typeId,
                                            String.valueOf(AppSettings.loadInstanceInfo().getId()), 1, 40)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new ApiObserver<BaseResponse<List<IssueInfo>>>() {
                                        @Override
                                        protected void handleData(BaseResponse<List<IssueInfo>> response) {

                                            // At most six issues are shown. With six or fewer, the
                                            // response list itself becomes likeIssues; with more,
                                            // the items at the random positions from
                                            // pickRandomIndexes are copied in.
                                            likeIssues.clear();
                                            if (response.data.size() <= 6) {
                                                likeIssues = response.data;
                                            } else {
                                                Set<Integer> indexSet = pickRandomIndexes(response.data.size());
                                                for (Integer i : indexSet) {
                                                    likeIssues.add(response.data.get(i));
                                                }
                                            }
                                            // The width is computed first because
                                            // setupRecyclerView builds a new adapter whose binding
                                            // reads itemWidth and coverHeight.
                                            calculateItemWidth();
                                            setupRecyclerView();
                                            if (likeAdapter != null) {
                                                likeAdapter.notifyDataSetChanged();
                                            }
                                        }

                                        @Override
                                        protected void showError(String errorMessage) {
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Shows the connection warning only while no download record has been seen (loadState 0). It
     * returns false on every path, and its caller ignores the value.
     */
    private boolean checkNetworkTip() {
        if (loadState == 0) {
            if (!NetworkUtils.isConnected(this)) {
                DzApplication.getSingleToast().show(getResources().getString(R.string.reader_net_tip));
            }
        }
        return false;
    }

    private void checkDownloadStatus() {
        // Requests permission to write storage with request code 1 but does not wait for the
        // answer; the record lookup below runs either way.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
        // Reads all download records for the current instance off the main thread. The first
        // record whose issue id matches is posted to messageHandler with its progress in arg1,
        // FLAG_PRIMARY in arg2 and its format in obj. A null list or no match posts nothing and
        // leaves downloadStatus as it was.
        AsyncRunner.execute(this, new AsyncWork<List<DownloadItemModel>>() {
            @Override
            public List<DownloadItemModel> call() throws Exception {
                return DBDownload.getInstance().getAll(AppSettings.getInstanceId());
            }
        }, new TaskCallback<List<DownloadItemModel>>() {
            @Override
            public void onSuccess(Context context, List<DownloadItemModel> downloadItemModels) {
                if (downloadItemModels == null) {
                    return;
                }
                for (DownloadItemModel d : downloadItemModels) {
                    if (issueId.equalsIgnoreCase(d.getItem().getIssueId())) {
                        Message msg = new Message();
                        msg.arg1 = d.getProgress();
                        msg.arg2 = FLAG_PRIMARY;
                        msg.obj = d.getReadType();
                        msg.what = FLAG_SECONDARY;
                        messageHandler.sendMessage(msg);
                        break;
                    }
                }
            }

            @Override
            public void onFailure(Context context, Exception e) {
            }
        });

        checkNetworkTip();
    }

    /**
     * Set only by onDownloadFailed, which runs when the epub loading dialog is cancelled.
     */
    private boolean downloadFailed = false;

    /**
     * Cancelling the epub loading dialog ends here: the dialog is dismissed, pauseDownload stores
     * the breakpoint so the transfer can resume, and the failure toast is shown.
     */
    private void onDownloadFailed() {
        downloadFailed = true;
        cleanDialog();
        pauseDownload();
        DzApplication.getSingleToast().show(getResources().getString(R.string.catalog_loading_fail));
    }


    /**
     * 读取订阅状态
     */
    private void loadSubscribeState() {
        // Logged-in users (displayMode 1) are checked by type key and all other modes by id,
        // matching what toggleSubscribe writes. Running from onResume picks up changes made on
        // other screens.
        if (AppSettings.displayMode == 1) {
            subscribed = AppSettings.isCollectedByTypeKey(issueInfo);
        } else {
            subscribed = AppSettings.isCollectedById(issueInfo);
        }
        refreshSubscribeButton();
    }

    private void toggleSubscribe() {
        // Set on every call, including the displayMode 2 path that only opens login.
        AppConstants.IS_REGISTER_FLAG = true;

        // Mode 1 updates the per-user database row and the server, mode 0 only the local store,
        // and mode 2 opens login and returns without changing subscribed. Any other mode flips
        // subscribed without touching a store.
        if (subscribed) {
            if (AppSettings.displayMode == 1) {
                DBColletion.getInstance().deleteSinglePerson(issueInfo);
                AppSettings.setCollectedByTypeKey(issueInfo, false);
                IssueSelection.setSelected(issueInfo);
                String userName = PreferenceHelper.getSecureString("userkey", "");
                RetrofitClient.getAltUcService()
                        .removePersonDataV2("uc/infoRemove", "" + userName, AppSettings.getInstanceId(), 1,
                                IssueSelection.typeOneIds, IssueSelection.typeTwoIds,
                                IssueSelection.typeThreeIds, IssueSelection.typeFourIds, IssueSelection.resourceIds)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ApiObserver<BaseResponse<Result>>() {
                            @Override
                            protected void handleData(BaseResponse<Result> response) {

                                // Server code 4001 switches the app to displayMode 2 and opens
                                // login, and any other non-zero code shows the server's message.
                                // The local row and flag have already changed before this reply
                                // arrives.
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
                            protected void showError(String errorMessage) {
                            }
                        });
            } else if (AppSettings.displayMode == 0) {
                DBColletion.getInstance().delete(issueInfo);
                AppSettings.setCollected(issueInfo, false);
            } else if (AppSettings.displayMode == 2) {
                gotoClass(LoginActivity.class);
                return;
            }
            subscribed = false;
        } else {
            if (AppSettings.displayMode == 1) {
                // Deleting before inserting leaves a single row for this issue when it is
                // subscribed again.
                DBColletion.getInstance().deleteSinglePerson(issueInfo);
                DBColletion.getInstance().insertSinglePerson(JsonUtils.toJson2(issueInfo), issueInfo);
                AppSettings.setCollectedByTypeKey(issueInfo, true);
                IssueSelection.setSelected(issueInfo);
                String userName = PreferenceHelper.getSecureString("userkey", "");
                RetrofitClient.getAltUcService()
                        .addPersonDataV2("uc/infoAdd", "" + userName, AppSettings.getInstanceId(), 1,
                                IssueSelection.typeOneIds, IssueSelection.typeTwoIds,
                                IssueSelection.typeThreeIds, IssueSelection.typeFourIds, IssueSelection.resourceIds)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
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
                            protected void showError(String errorMessage) {
                            }
                        });

            } else if (AppSettings.displayMode == 0) {
                // Same delete-then-insert for the local store, so each issue has at most one row.
                DBColletion.getInstance().delete(issueInfo);
                DBColletion.getInstance().insert(JsonUtils.toJson2(issueInfo), issueInfo);
                AppSettings.setCollected(issueInfo, true);
            } else if (AppSettings.displayMode == 2) {
                gotoClass(LoginActivity.class);
                return;
            }
            subscribed = true;
        }
        // Reached only by modes that fall through the branches above. The log call records the new
        // state with the issue's type and ids.
        refreshSubscribeButton();
        if (issueInfo != null) {
            AliLogHelper.getInstance().logSubscribe(subscribed, issueInfo.getResourceType(), issueInfo.getResourceId(), issueInfo.getIssueId());
        }
    }

    void onSubscribeClick() {
        toggleSubscribe();
    }

    /**
     * 资源校验，以及资源校验通过之后初始化数据
     */

    @Override
    protected void initView() {
        // All views are bound before the issueInfo check. With no issue the page stays unfilled,
        // and nothing is validated or loaded.
        titleView = (TextView) findViewById(R.id.toolbarTitleTv);
        returnLayout = (LinearLayout) findViewById(R.id.returnLy);
        shareLayout = (RelativeLayout) findViewById(R.id.shareLy);
        resourceNameView = (TextView) findViewById(R.id.resourceNameTv);
        coverView = (ImageView) findViewById(R.id.coverIv);
        issueNameView = (TextView) findViewById(R.id.issueNameTv);
        subscribeLayout = (LinearLayout) findViewById(R.id.subscribeLy);
        subscribeIcon = (ImageView) findViewById(R.id.subscribeImg);
        subscribeTextView = (TextView) findViewById(R.id.subscribeTv);
        audioPlayCountView = (TextView) findViewById(R.id.audioPlayCountTv);
        audioIntroView = (TextView) findViewById(R.id.tv_audio_intro);
        lookAllView = (TextView) findViewById(R.id.lookallTv);
        findViewById(R.id.downloadLy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadClick();
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareIssue();
            }
        });

        lookAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCatalog();
            }
        });

        subscribeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSubscribe();
            }
        });

        returnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        catalogListView = (ListView) findViewById(R.id.catalogLv);
        shareLayout = (RelativeLayout) findViewById(R.id.shareLy);
        downloadIcon = (ImageView) findViewById(R.id.downloadIv);
        downloadTextView = (TextView) findViewById(R.id.downloadTv);
        originalAppearanceView = (ImageView) findViewById(R.id.originalAppearanceIv);
        textIconView = (ImageView) findViewById(R.id.textIv);
        startReadView = (TextView) findViewById(R.id.startReadTv);
        shelfRecyclerView = (RecyclerView) findViewById(R.id.base_shelf_recyclerview);
        shelfErrorContainer = (LinearLayout) findViewById(R.id.base_shelf_error_container);
        shelfTakeView = (RelativeLayout) findViewById(R.id.base_shelf_takeview);

        if (issueInfo == null) {
            return;
        }

        // 从下载进入时跳过资源校验
        if (isFromDownload) {
            initData();
        } else {
            // Unless the page was opened from the downloads list, the resource is validated first,
            // and initData runs only on a valid answer. An invalid answer or an error shows a
            // toast and closes the page. An instance id of 0 is replaced by a fixed id for this
            // call.
            ResValidateApi.validateResource(String
                            .valueOf(
                                    (AppSettings.getInstanceId() == 0 ? 25957 : AppSettings
                                            .getInstanceId())), String.valueOf(issueInfo.getResourceType()),
                    issueInfo.getResourceId(), issueInfo.getIssueId(), "", new IDataBack<ValidModel>() {
                        @Override
                        public void onBack(ValidModel data) {
                            LogUtils.logInfo("resValidate onBack=>");
                            if (data != null && data.isValid()) {
                                initData();
                            } else {
                                Toast.makeText(DetailActivity.this, "资源校验不通过!", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }

                        @Override
                        public void error(String msg) {
                            LogUtils.logInfo("resValidate error=>" + msg);
                            Toast.makeText(DetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
        }
    }

    /**
     * 分享
     */
    void shareIssue() {
        // Users who are not logged in (displayMode 2) are sent to login unless the page was opened
        // from a scan; the share text uses the current readType.
        if (AppSettings.displayMode == 2 && !isScan) {
            gotoClass(LoginActivity.class);
            return;
        }
        ShareHelper shareHelper = new ShareHelper(this);
        shareHelper.shareIssue("", issueInfo, readType, 0);
    }


    /**
     * 资源校验通过之后初始化数据
     */
    private void initData() {
        // Copies the issue fields used across the page; issueId set here is the key later matched
        // against download records and callbacks.
        resourceType = issueInfo.getResourceType();
        resourceName = issueInfo.getResourceName();
        owner = issueInfo.getOwner();
        issueId = issueInfo.getIssueId();
        issueName = issueInfo.getIssueName();
        onlyEpub = ImageUrls.hasHtml(issueInfo);

        if (!StringUtils.isBlank(resourceName)) {
            titleView.setText(resourceName);
            titleView.setVisibility(View.VISIBLE);

            resourceNameView.setText(resourceName);
        }

        coverUrl = ImageUrls.getCoverUrl(issueInfo);
        Log.i("cover", "" + coverUrl);
        // Audio issues use the audio cover as the error image and the shared placeholder while
        // loading.
        if (resourceType == 5) {
            ImageLoader.getInstance().displayImage(this, coverView,
                    coverUrl, R.drawable.temp, R.drawable.audio_cover, 0);
        } else {
            ImageLoader.getInstance().displayImage(this, coverView,
                    coverUrl, R.drawable.temp, R.drawable.temp, 0);
        }

        if (AppSettings.displayMode == 1) {
            subscribed = AppSettings.isCollectedByTypeKey(issueInfo);
        } else {
            subscribed = AppSettings.isCollectedById(issueInfo);
        }
        // Registers this activity with the shared BookanDownloadManager so onDownloadStatus
        // receives progress; that handler skips other issues itself.
        BookanDownloadManager.getInstance().setListener(this);
        refreshSubscribeButton();

        // Must run before loadCatalog, whether loadCatalog is called directly here or after epub
        // parsing, because loadCatalog branches on the readType set here.
        setupActionButtons();

        // HTML issues download and parse the epub first, and that path calls loadCatalog and
        // loadRecommendIssues once parsing finishes; other issues load both right away.
        if (onlyEpub) {  // epub模式
            LogUtils.logError("tymy  onlyEpub");
            prepareEpubDownload();
        } else {     //  images模式
            LogUtils.logError("tymy  no  onlyEpub");
            loadCatalog();
            loadRecommendIssues();
        }

        checkDownloadStatus();
    }

    /**
     * For types 1 and 3, isHtmlPaperIssue gives text-only mode 0. Otherwise the image button is
     * shown, and hasHtml picks mode 2 with readType "epub" or image-only mode 1. Type 2 sets
     * "paper", type 5 sets "audio", and other types leave readType and readMode unchanged.
     */
    private void setupActionButtons() {
        switch (resourceType) {
            case 1:
            case 3:
                if (ImageUrls.isHtmlPaperIssue(issueInfo)) {
                    readMode = 0;
                    readType = "epub";
                    originalAppearanceView.setVisibility(View.GONE);
                    textIconView.setVisibility(View.VISIBLE);
                    audioPlayCountView.setVisibility(View.GONE);
                    audioIntroView.setVisibility(View.GONE);

                    textIconView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opening is blocked offline unless downloadStatus is 3, meaning a
                            // completed download exists.
                            if (!NetworkUtils.isConnected(DetailActivity.this) && downloadStatus != 3) {
                                DzApplication.getSingleToast().show(getResources().getString(R.string.networking_unconnected));
                                return;
                            }
                            gotoClass(EpubReadActivity.class,
                                    EpubReadActivity.buildBundle(issueInfo, false));
                        }
                    });

                } else {
                    originalAppearanceView.setVisibility(View.VISIBLE);
                    originalAppearanceView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!NetworkUtils.isConnected(DetailActivity.this) && downloadStatus != 3) {
                                DzApplication.getSingleToast().show(getResources().getString(R.string.networking_unconnected));
                                return;
                            }
                            // The landscape reader opens only when the device is in landscape and
                            // the reader setting allows it; otherwise the portrait reader opens.
                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                                    && AppSettings.isReaderLandscape()) {
                                gotoClass(MagazineReadLActivity.class,
                                        MagazineReadLActivity.buildBundle(issueInfo, true));
                            } else {
                                gotoClass(MagazineReadActivity.class,
                                        MagazineReadActivity.buildBundle(issueInfo, false));
                            }
                        }
                    });

                    if (ImageUrls.hasHtml(issueInfo)) {
                        readType = "epub";
                        readMode = 2;
                        textIconView.setVisibility(View.VISIBLE);
                        textIconView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!NetworkUtils.isConnected(DetailActivity.this) && downloadStatus != 3) {
                                    DzApplication.getSingleToast().show(getResources().getString(R.string.networking_unconnected));
                                    return;
                                }
                                gotoClass(EpubReadActivity.class,
                                        EpubReadActivity.buildBundle(issueInfo, false));
                            }
                        });
                    } else {
                        readType = "image";
                        readMode = 1;
                        textIconView.setVisibility(View.GONE);
                    }

                }


                issueNameView.setVisibility(View.VISIBLE);
                issueNameView.setText(issueName);
                startReadView.setText("开始阅读");

                startReadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (!NetworkUtils.isConnected(DetailActivity.this) && downloadStatus != 3) {
                            DzApplication.getSingleToast().show(getResources().getString(R.string.networking_unconnected));
                            return;
                        }
                        if (issueInfo != null) {
                            AliLogHelper.getInstance().logClickResStart(issueInfo.getResourceType(), issueInfo.getResourceId(), issueInfo.getIssueId());
                        }
                        // hasHtml is checked again on each tap, so an issue with both formats
                        // starts in the epub reader, and readType is updated to match the reader
                        // opened.
                        if (ImageUrls.hasHtml(issueInfo)) {
                            readType = "epub";
                            gotoClass(EpubReadActivity.class,
                                    EpubReadActivity.buildBundle(issueInfo, false));

                        } else {
                            readType = "image";
                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                                    && AppSettings.isReaderLandscape()) {
                                gotoClass(MagazineReadLActivity.class,
                                        MagazineReadLActivity.buildBundle(issueInfo, true));
                            } else {
                                gotoClass(MagazineReadActivity.class,
                                        MagazineReadActivity.buildBundle(issueInfo, false));
                            }
                        }

                    }
                });
                break;

            // Newspaper: one start button opens PaperReadActivity, under the same offline rule as
            // the other readers.
            case 2:   //报纸
                readType = "paper";
                originalAppearanceView.setVisibility(View.GONE);
                textIconView.setVisibility(View.GONE);
                audioPlayCountView.setVisibility(View.GONE);
                audioIntroView.setVisibility(View.GONE);


                issueNameView.setVisibility(View.VISIBLE);
                issueNameView.setText(issueName);

                startReadView.setText("开始阅读");

                startReadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!NetworkUtils.isConnected(DetailActivity.this) && downloadStatus != 3) {
                            DzApplication.getSingleToast().show(getResources().getString(R.string.networking_unconnected));
                            return;
                        }
                        if (issueInfo != null) {
                            AliLogHelper.getInstance().logClickResStart(issueInfo.getResourceType(), issueInfo.getResourceId(), issueInfo.getIssueId());
                        }
                        gotoClass(PaperReadActivity.class, PaperReadActivity.buildBundle(issueInfo, false));

                    }
                });
                break;

            case 5:   //声音

                readType = "audio";
                originalAppearanceView.setVisibility(View.GONE);
                textIconView.setVisibility(View.GONE);
                audioPlayCountView.setVisibility(View.VISIBLE);
                audioIntroView.setVisibility(View.VISIBLE);

                // Shows the resource name followed by "/owner", or the name alone when owner is
                // empty; for example resourceName "Morning" with owner "Host" gives
                // "Morning/Host".
                String anchor = TextUtils.isEmpty(owner) ? "" : "/" + owner;
                audioIntroView.setText(String.format(("%s%s"), resourceName, anchor));
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.audio_play_count);
                // The icon is given explicit 19 dp bounds because setCompoundDrawables draws a
                // drawable with the bounds it already has.
                drawable.setBounds(0, 0, (int) getResources().getDimension(R.dimen.dp_19), (int) getResources().getDimension(R.dimen.dp_19));
                audioPlayCountView.setCompoundDrawables(drawable, null, null, null);
                String playCount = formatPlayCount(issueInfo.getPlay());
                audioPlayCountView.setText(playCount);


                issueNameView.setVisibility(View.GONE);
                startReadView.setText("开始悦听");

                startReadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Audio is blocked offline only when no catalog items are loaded; cached
                        // categories are enough to continue.
                        if (!NetworkUtils.isConnected(DetailActivity.this) && categories.size() == 0) {
                            DzApplication.getSingleToast().show(getResources().getString(R.string.networking_unconnected));
                            return;
                        }
                        if (issueInfo != null) {
                            AliLogHelper.getInstance().logClickResStart(issueInfo.getResourceType(), issueInfo.getResourceId(), issueInfo.getIssueId());
                        }
                        // Any current playback is paused and stopped, and LockService is stopped,
                        // before VoiceReadActivity opens.
                        if (AudioServiceHolder.getAudioService() != null) {
                            if (AudioServiceHolder.getAudioService().isPlaying()) {
                                AudioServiceHolder.getAudioService().togglePlayPause();
                            }
                            context.stopService(new Intent(context, LockService.class));
                            AudioServiceHolder.getAudioService().stopPlayback();
                        }
                        gotoClass(VoiceReadActivity.class, VoiceReadActivity.buildBundle(issueInfo));
                    }
                });

                break;
        }
    }

    /**
     * 将目录树转化为平铺的目录映射
     */
    private void flattenTree(TOCTree tree, ArrayList<FlatCategory> flatTree) {

        // Depth-first: each node is added before its children, and every node at any depth gets
        // level 1, so a chapter's sections and subsections appear as one indented run. The page is
        // the TOC reference's paragraph index stored as text.
        Category category = new Category();
        category.setName(tree.getText().trim());
        category.setPage(String.valueOf(tree.getReference().ParagraphIndex));
        flatTree.add(new FlatCategory(1, category));

        List<TOCTree> children = tree.subtrees();
        if (children != null && children.size() > 0) {

            for (TOCTree child : children) {
                flattenTree(child, flatTree);
            }
        }
    }

    private void refreshCatalogPreview() {
        // Shows at most five rows: more than five entries give indices 0 to 4, otherwise all of
        // them (size 3 gives 0 to 2, size 5 gives 0 to 4). An empty list leaves the adapter
        // unchanged. Every caller is inside loadCatalog, after catalogAdapter is created.
        if (flatCategories.size() > 0) {
            ArrayList<FlatCategory> show = new ArrayList<>();
            int maxIndex = flatCategories.size();
            if (maxIndex > 5) {
                maxIndex = 4;
            } else {
                maxIndex -= 1;
            }

            for (int i = 0; i <= maxIndex; i++) {
                show.add(flatCategories.get(i));
            }
            catalogAdapter.setData(show);
        }
    }

    private void handleDownloadMessage(Message msg) {
        // arg2 of 1 means a record exists. Progress of 100 or more marks the issue done and sets
        // the flag for that format. Below 100, an image, epub or newspaper task that exists but is
        // not running gives 1, any other combination gives 2, and audio always gives 1. Other arg2
        // values reset the status to 0. The local readType is the record's format and hides the
        // field with the same name.
        int status = msg.arg2;
        int progress = msg.arg1;
        String readType = (String) msg.obj;
        if (status == 1) {
            loadState = 1;
            if (progress >= 100) {
                downloadStatus = 3;

                if ("epub".equalsIgnoreCase(readType)) {
                    epubDownloaded = true;
                }

                if ("image".equalsIgnoreCase(readType)) {
                    imageDownloaded = true;
                }
            } else {

                if (("image").equalsIgnoreCase(readType)) {

                    if (!BookanDownloadManager.getInstance().isImageRunning(StringUtils.toInt(issueId))
                            && BookanDownloadManager.getInstance().isImageTaskExist(StringUtils.toInt(issueId))) {
                        downloadStatus = 1;
                    } else {
                        downloadStatus = 2;
                    }
                } else if (("epub").equalsIgnoreCase(readType)) {
                    if (!BookanDownloadManager.getInstance().isEpubRunning(StringUtils.toInt(issueId))
                            && BookanDownloadManager.getInstance().isEpubTaskExist(StringUtils.toInt(issueId))) {
                        downloadStatus = 1;
                    } else {
                        downloadStatus = 2;
                    }
                } else if (("paper").equalsIgnoreCase(readType)) {
                    if (!BookanDownloadManager.getInstance().isPaperRunning(StringUtils.toInt(issueId))
                            && BookanDownloadManager.getInstance().isPaperTaskExist(StringUtils.toInt(issueId))) {
                        downloadStatus = 1;
                    } else {
                        downloadStatus = 2;
                    }
                } else if (("audio").equalsIgnoreCase(readType)) {
                    downloadStatus = 1;
                }
            }
        } else {
            downloadStatus = 0;
        }
    }

    private void prepareEpubDownload() {
        // Makes sure the download directory exists before the epub file under it is used.
        File filefile = new File(AppEnvironment.getStorageDir() + "/.bookandz/file");
        if (!filefile.exists()) {
            filefile.mkdirs();
        }

        epubFile = AppSettings.getLocalEpubFile(issueInfo);

        String epubUrl = AppSettings.getEpubFilePath(issueInfo);

        Log.i("kkkfff", "processEpub epubUrl=" + epubUrl + ", epubFile:" + (epubFile == null) + ", mIssueInfo:" + (issueInfo == null));
        // A non-zero stored breakpoint means an earlier partial download; isFirstDownload follows
        // from it.
        breakPoint = PreferenceHelper.getSecureLong(issueInfo.getIssueId(), 0L);
        Log.e(className, issueInfo.getResourceName() + "_breakPoints : " + breakPoint);
        if (breakPoint == 0)
            isFirstDownload = true;
        else isFirstDownload = false;
        downloadedBytes = 0;

        // A file under 1024 bytes is deleted and treated as not downloaded.
        if (epubFile.exists() && epubFile.length() < 1024) {
            epubFile.delete();
        }

        // A file that exists with no breakpoint is complete and is parsed directly. A breakpoint
        // without a file is stale, so it is removed and the download restarts from 0; for example,
        // a stored 300000 with no file is removed and the transfer starts at offset 0.
        if (epubFile.exists() && isFirstDownload) {
            loadEpubCatalog();
        } else {
            if (!isFirstDownload && !epubFile.exists()) {
                PreferenceHelper.removeSecure(issueInfo.getIssueId());
                isFirstDownload = true;
                breakPoint = 0;
                downloadedBytes = 0;
            }

            // The dialog shows progress in units of 1024 bytes, and cancelling it goes through
            // onDownloadFailed.
            loadingDialog = LoadingDialog.create(this, LoadingDialog.LoadingStyle.CIRCLE);
            loadingDialog.setMessage(getString(R.string.loading));
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    onDownloadFailed();
                }
            });

            loadingDialog.show();

            if (StringUtils.isBlank(ImageUrls.getEpubUrl(issueInfo))) {
                return;
            }

            downloader = new DownloadPresenter(ImageUrls.getEpubUrl(issueInfo), epubFile,
                    new ProgressResponseBody.ProgressListener() {
                        // isFirstDownload is cleared before pauseDownload, so the breakpoint
                        // reached so far is actually written to preferences.
                        @Override
                        public void onError(Exception exception) {
                            isFirstDownload = false;
                            cleanDialog();
                            pauseDownload();
                            if (!downloadFailed) {
                                downloadFailed = false;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DzApplication.getSingleToast().show(getResources().getString(R.string.catalog_loading_fail));
                                    }
                                });
                            }
                        }

                        // The reported length is offset by breakPoint, just as onProgress offsets
                        // progress, so the maximum and the current value share one scale. Example:
                        // breakPoint 204800 and length 819200 give 1024000 bytes and a maximum of
                        // 1000.
                        @Override
                        public void onContentLength(long contentLength) {
                            totalBytes = contentLength + breakPoint;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.setMaxProgress((int) totalBytes / 1024);
                                }
                            });
                        }

                        @Override
                        public void onProgress(long progress, boolean done) {
                            // Once any bytes arrive, pauseDownload will persist the offset.
                            isFirstDownload = false;
                            downloadedBytes = progress + breakPoint;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.setProgress((int) (downloadedBytes / 1024));
                                }
                            });

                            // On completion the stored breakpoint is removed, isFirstDownload is
                            // set again, the dialog closes, and parsing starts through
                            // runOnUiThread.
                            if (done) {
                                PreferenceHelper.removeSecure(issueInfo.getIssueId());
                                isFirstDownload = true;
                                cleanDialog();

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadEpubCatalog();
                                    }
                                });

                            }

                        }
                    });

            // Starts at breakPoint, which is 0 for a fresh download.
            downloader.start(breakPoint);

        }
    }

    public void cleanDialog() {
        // Does nothing when no dialog exists. It is called on error, cancel, completion, network
        // loss and onStop.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void pauseDownload() {
        // Records downloadedBytes as the breakpoint and stores it under the issue id unless
        // isFirstDownload is still true; prepareEpubDownload reads that value on the next visit.
        if (downloader != null) {
            downloader.pause();
        }
        breakPoint = downloadedBytes;
        if (!isFirstDownload) {
            PreferenceHelper.putSecureLong(issueInfo.getIssueId(), breakPoint);
        }
    }

    private void setupRecyclerView() {
        // Three columns in portrait and four in landscape; any other orientation keeps the last
        // count. Each call builds a new adapter over likeIssues.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            columnCount = 3;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columnCount = 4;
        }

        LinearLayoutManager gridLayoutManager = new GridLayoutManager(this, columnCount);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        likeAdapter = new RelatedIssueAdapter(this, likeIssues);

        // Clearing first keeps repeated calls, such as those from onConfigurationChanged, from
        // stacking listeners. Glide requests pause while the grid is dragged or settling and
        // resume when it is idle.
        shelfRecyclerView.clearOnScrollListeners();
        shelfRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Glide.with(DetailActivity.this).resumeRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Glide.with(DetailActivity.this).pauseRequests();
                        break;
                }
            }
        });
        shelfRecyclerView.setAdapter(likeAdapter);
        shelfRecyclerView.setLayoutManager(gridLayoutManager);
    }

    private void calculateItemWidth() {
        // weight + 1 columns share the screen after weight + 3 gaps of dp_15. Example: width 1080,
        // weight 2 and gap 45 give (1080 - 225) / 3 = 285 wide and 285 * 1.38 ≈ 393 high.
        int weight = getResources().getInteger(R.integer.main_fragment_type_weight);
        float mShelfHorizontalSpace = getResources().getDimension(R.dimen.dp_15);
        itemWidth = (AppEnvironment.getScreenWidth(this) - ((weight + 3) * mShelfHorizontalSpace)) / ((float) (1 + weight));
        float mCoverHeight = itemWidth * 1.38F;
        coverHeight = mCoverHeight;
    }

    private Set<Integer> pickRandomIndexes(int indexNum) {

        // Makes at most indexNum random draws in [0, indexNum) and stops once six distinct values
        // are collected. The set drops repeated draws, so fewer than six can come back, and
        // iteration follows the HashSet order, not the order of the draws.
        Set<Integer> indexSets = new HashSet<>();
        Random random = new Random();
        for (int i = 0; i < indexNum; i++) {
            indexSets.add(random.nextInt(indexNum));
            if (indexSets.size() == 6) {
                break;
            }
        }
        return indexSets;
    }


    private void loadCatalog() {

        // A new adapter is bound on each call. When flatCategories is already filled, as
        // loadEpubCatalog does before calling here, the full list is shown and nothing is fetched.
        catalogAdapter = new CatalogAdapter(this, flatCategories);
        catalogListView.setAdapter(catalogAdapter);

        if (flatCategories != null && flatCategories.size() != 0) {
            return;
        }

        // Audio: a cached list is shown at once, then the network list always replaces it.
        if ("audio".equals(readType)) { //声音类资源一级目录

            // The key is built from restype 5 and the resource id, the same way
            // downloadAudioIssues builds the key it writes.
            String username = (AppSettings.displayMode == 2 ? "" : AppSettings.getUserIdString()) + "_" + AppSettings.getUserId();
            String key = "{restype}_{resourceId}_audioIssueList"
                    .replace("{username}", username)
                    .replace("{restype}", "5")
                    .replace("{resourceId}", issueInfo.getResourceId());
            String value = CacheManager.get(this).getAsString(key);

            // Cached JSON is parsed back into a Category list; a null result leaves categories and
            // the preview unchanged.
            if (!StringUtils.isBlank(value)) {
                ArrayList<Category> tempList = (ArrayList<Category>)
                        JsonUtils.fromStringType(value, new TypeToken<List<Category>>() {
                        }.getType());
                if (tempList != null) {
                    categories = tempList;
                    flattenCategories();
                    refreshCatalogPreview();
                }
            }

            RetrofitClient.getAltApiService()
                    .getAudioIssueList("resource/issuesByResourceId", issueInfo.getResourceId(), issueInfo.getResourceType())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiObserver<BaseResponse<List<IssueInfo>>>() {
                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }

                        @Override
                        protected void handleData(BaseResponse<List<IssueInfo>> response) {

                            if (response == null || response.data == null || response.data.size() <= 0) {
                                return;
                            }
                            // Each returned issue takes the current cover, resource name and text,
                            // and becomes one top-level Category whose page is its position in the
                            // list; for example, the third issue gets page "2".
                            List<Category> tocCategories = new ArrayList<>();
                            for (int i = 0; i < response.data.size(); i++) {
                                IssueInfo categorys = response.data.get(i);
                                categorys.setJpg(issueInfo.getJpg());
                                categorys.setResourceName(issueInfo.getResourceName());
                                categorys.setText(issueInfo.getText());

                                Category cateOne = new Category();
                                cateOne.setId(categorys.getResourceId());
                                cateOne.setName(categorys.getIssueName());
                                cateOne.setStatus("1");
                                cateOne.setIssueInfo(categorys);
                                cateOne.setPage("" + i);
                                cateOne.setCategory(categorys.getCategoryName());
                                tocCategories.add(cateOne);
                            }
                            // clear and addAll keep the same categories list object instead of
                            // replacing it.
                            categories.clear();
                            categories.addAll(tocCategories);
                            flattenCategories();
                            refreshCatalogPreview();
                        }

                        @Override
                        protected void showError(String errorMessage) {
                        }
                    });

        } else if ("image".equals(readType) || "paper".equals(readType)) { // 图书，报纸类别分级

            // Image and newspaper catalogs come from the cache alone when it holds an entry. The
            // API is called only when the cache is empty, and the result is not written back here.
            LogUtils.logError("tymy  image  paper");

            String username = AppSettings.getUserIdString() + "_" + AppSettings.getUserId();
            String key = "{issueid}_catalogInfo"
                    .replace("{username}", username)
                    .replace("{issueid}", String.valueOf(issueId));
            String value = CacheManager.get(this).getAsString(key);

            if (!StringUtils.isBlank(value)) {
                ArrayList<Category> tempList = (ArrayList<Category>)
                        JsonUtils.fromStringType(value, new TypeToken<List<Category>>() {
                        }.getType());
                if (tempList != null) {
                    categories = tempList;
                    flattenCategories();
                    refreshCatalogPreview();
                }
            } else {

                RetrofitClient.getAltApiService()
                        .getCatelogInfo("resource/catalogInfo", resourceType, issueId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ApiObserver<BaseResponse<List<Category>>>() {

                            @Override
                            protected void handleData(BaseResponse<List<Category>> response) {
                                if (response != null && response.data != null && response.data.size() > 0) {
                                    categories.clear();
                                    categories.addAll(response.data);
                                    flattenCategories();
                                    refreshCatalogPreview();
                                }
                            }

                            @Override
                            protected void showError(String errorMessage) {

                                // On error the preview is refreshed from whatever flatCategories
                                // already holds.
                                refreshCatalogPreview();

                            }
                        });
            }
        } else if ("epub".equals(readType)) {
            // Reached with an empty flatCategories; flattenCategories does nothing when categories
            // is empty too.
            flattenCategories();
            refreshCatalogPreview();
        }
    }

    private void refreshSubscribeButton() {
        if (subscribed) {
            subscribeIcon.setImageResource(R.drawable.detail_subscribe);
            subscribeTextView.setText("已订阅");
        } else {
            subscribeIcon.setImageResource(R.drawable.detail_unsubscribe);
            subscribeTextView.setText("订  阅");
        }
    }

    /**
     * 开始下载声音
     */
    private void downloadAudioIssues() {
        // Queues every catalog entry on a new BookanDownloadManager instance and records the count
        // that onMessageEvent compares finished items against.
        LogUtils.logError("tymy  audioDownloadIndex=" + audioDownloadIndex + "  audioListSize=" + audioListSize + "  mDownloadStatus=" + downloadStatus);
        String tipMsg = "已添加到下载中，您可以\n在“书架-我的下载”中查看";
        DzApplication.getSingleToast().show(tipMsg);
        BookanDownloadManager manager = new BookanDownloadManager();
        manager.downloadCategories(categories);
        audioListSize = categories.size();   //声音集合
        //保存一下数据
        final ArrayList<Category> categoriesSnapshot = new ArrayList<>(categories);

        new Thread(new Runnable() {
            @Override
            public void run() {
                String username = (AppSettings.displayMode == 2 ? "" : AppSettings.getUserIdString()) + "_" + AppSettings.getUserId();
                String key = "{restype}_{resourceId}_audioIssueList"
                        .replace("{username}", username)
                        .replace("{restype}", "5")
                        .replace("{resourceId}", issueInfo.getResourceId());
                CacheManager.get(DetailActivity.this).put(key, JsonUtils.toJson2(categoriesSnapshot), 86400);
            }
        }).start();
    }

    /**
     * 跳转到目录界面
     */
    void openCatalog() {
        // Newspaper catalogs open without the flat list; the other types pass flatCategoriesCopy.
        if (issueInfo != null) {
            AliLogHelper.getInstance().logClickCatalog(6003, issueInfo.getResourceType(), issueInfo.getResourceId(), issueInfo.getIssueId());
        }
        Bundle bundle = new Bundle();
        bundle.putString("readType", readType);
        bundle.putParcelable("classitem", issueInfo);
        if (!"paper".equals(readType)) {
            bundle.putParcelableArrayList("catelogs", flatCategoriesCopy);

        }
        gotoClass(CatalogActivity.class, bundle);
    }

    /**
     * 下载按钮的点击事件
     */
    void onDownloadClick() {

        //未登陆或者未通过扫码登陆无法下载
        if (AppSettings.displayMode == 2 && !isScan) {
            gotoClass(LoginActivity.class);
            return;
        } else {

            // Checks run in order: login unless scanned, then connection, then scan permission,
            // then download rights.
            if (issueInfo != null) {
                AliLogHelper.getInstance().logDownload(issueInfo.getResourceType(), issueInfo.getResourceId(), issueInfo.getIssueId());
            }
            // No connection stops here. AppEnvironment.isNetworkConnected returning false only
            // adds a tip and continues.
            if (!NetworkUtils.isConnected(this)) {
                DzApplication.getSingleToast().show(getString(R.string.net_error));
                return;
            }

            if (!AppEnvironment.isNetworkConnected()) {
                DzApplication.getSingleToast().show(getString(R.string.reader_wifi_tip));
            }

            // 已扫码获取下载权限资源直接下载
            if (AppSettings.isScanDownloaded(issueId)) {
                dispatchDownload();
                return;
            }

            // With no download rights left and no local scan record for the issue, a notice with
            // the remaining count and the organisation phone is shown instead of downloading.
            int rightDownload = AppSettings.getDownloadRight();
            // 下载次数大于0或者本地数据库扫码记录中有套刊信息可以直接下载
            if (rightDownload <= 0 && !DBScanRecord.getInstance().isScanREcordContext(issueInfo)) {
                NoticeDialog dialog = new NoticeDialog(this,
                        String.format(getString(R.string.right_download), AppSettings.getDownloadRight(), AppSettings.getOrgPhone()));
                dialog.show();
                return;
            }
            dispatchDownload();
        }
    }

    private void dispatchDownload() {
        // Types 1 and 3 branch on readMode, newspapers pass only their second-level sections, and
        // audio queues the whole catalog. Other types do nothing.
        if (issueInfo.getResourceType() == 1
                || issueInfo.getResourceType() == 3) {
            if (readMode == 0) {
                startTextDownload();
            } else if (readMode == 1) {
                startImageDownload();
            } else if (readMode == 2) {
                showDownloadChoicePopup();
            }
        } else if (issueInfo.getResourceType() == 2) {   //报纸
            downloadPaperIssues(collectSublevels());
        } else if (issueInfo.getResourceType() == 5) {             //音频
            downloadAudioIssues();
        }
    }

    private void startImageDownload() {

        LogUtils.logInfo("下载原貌版");
        // Only status 0 enqueues, using page URLs from buildPageUrls and the last known progress.
        // Statuses 1 and 2 only show the queued tip, and 3 shows the already-downloaded tip.
        switch (downloadStatus) {
            case 0:
                BookanDownloadManager manager = BookanDownloadManager.getInstance();
                manager.downloadImages(buildPageUrls(issueInfo), issueInfo, downloadProgress);
                String tipMsg = "已添加到下载中，您可以\n在“书架-我的下载”中查看";
                DzApplication.getSingleToast().show(tipMsg);
                break;

            case 1:
            case 2:
                tipMsg = "已添加到下载中，您可以\n在“书架-我的下载”中查看";
                DzApplication.getSingleToast().show(tipMsg);
                break;
            case 3:
                tipMsg = "该资源已下载，您可以\n在“书架-我的下载”中查看";
                DzApplication.getSingleToast().show(tipMsg);
                break;
        }
    }


    private void downloadPaperIssues(List<Category> issues) {

        String tipMsg;
        // Unlike the image and text paths, every status except 3 enqueues, including 1 and 2.
        switch (downloadStatus) {
            case 3:
                tipMsg = "该资源已下载，您可以\n在“书架-我的下载”中查看";
                DzApplication.getSingleToast().show(tipMsg);
                break;
            default:
                tipMsg = "已添加到下载中，您可以\n在“书架-我的下载”中查看";
                DzApplication.getSingleToast().show(tipMsg);
                BookanDownloadManager manager = BookanDownloadManager.getInstance();
                manager.downloadPaper(issues, issueInfo,
                        downloadProgress);
                break;
        }
    }

    private void startTextDownload() {
        LogUtils.logInfo("下载文本版");
        BookanDownloadManager manager;
        // Same status rules as startImageDownload, but the whole epub is queued with downloadEpub.
        switch (downloadStatus) {
            case 0:
                manager = BookanDownloadManager.getInstance();
                manager.downloadEpub(issueInfo);
                String tipMsg = "已添加到下载中，您可以\n在“书架-我的下载”中查看";
                DzApplication.getSingleToast().show(tipMsg);
                break;

            case 1:
            case 2:
                tipMsg = "已添加到下载中，您可以\n在“书架-我的下载”中查看";
                DzApplication.getSingleToast().show(tipMsg);
                break;
            case 3:
                tipMsg = "该资源已下载，您可以\n在“书架-我的下载”中查看";
                DzApplication.getSingleToast().show(tipMsg);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the grid for the new width and column count; likeAdapter is by now the new
        // adapter created in setupRecyclerView.
        calculateItemWidth();
        setupRecyclerView();
        RecyclerView.Adapter shelfRecyclerViewAdapter = likeAdapter;
        if (shelfRecyclerViewAdapter != null) {
            shelfRecyclerViewAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 计算原书章节目录树转化为平铺的目录列表
     */
    public ArrayList<FlatCategory> getCatelogsItems(TOCTree root) {
        // The root itself is skipped: each direct child becomes a level-0 entry and every deeper
        // node a level-1 entry through flattenTree. Example: chapters A (sections A1, A2) and B
        // give A/0, A1/1, A2/1, B/0.
        ArrayList<FlatCategory> catalogItems = new ArrayList<>();

        for (TOCTree level1 : root.subtrees()) {

            List<TOCTree> level2 = level1.subtrees();
            Category category = new Category();
            category.setName(level1.getText().trim());
            category.setPage(String.valueOf(level1.getReference().ParagraphIndex));
            catalogItems.add(new FlatCategory(0, category));
            if (level2 != null && level2.size() > 0) {
                for (TOCTree level2Item : level2) {
                    flattenTree(level2Item, catalogItems);
                }
            }
        }
        return catalogItems;
    }

    /**
     * 将分类展开为平铺目录：一级目录及其子目录
     */
    private void flattenCategories() {
        LogUtils.logError("tymy  flattenCategory");
        // An empty catalog leaves flatCategories and the copy untouched. Otherwise each top-level
        // item with a non-blank name becomes level 0 and each named sublevel level 1; a parent
        // with a blank name still adds its children.
        if (categories.size() <= 0) {
            LogUtils.logError("tymy  mListCatalog.size() <= 0");
            return;
        }
        flatCategories.clear();
        for (Category cate : categories) {
            LogUtils.logError("tymy  flattenCcategory.getName()=" + cate.getName());
            if (!StringUtils.isBlank(cate.getName())) {
                flatCategories.add(new FlatCategory(0, cate));
            }
            if (cate.getSublevels() == null || cate.getSublevels().size() <= 0) {
                continue;
            }
            for (Category sub : cate.getSublevels()) {
                if (!StringUtils.isBlank(sub.getName())) {
                    flatCategories.add(new FlatCategory(1, sub));
                }
            }
        }
        // Shallow clone: a new list holding the same FlatCategory objects.
        flatCategoriesCopy = (ArrayList<FlatCategory>) flatCategories.clone();
    }

    /**
     * 收集每个二级的下载信息
     */

    private List<Category> collectSublevels() {
        // Only second-level entries, in catalog order. Parents without sublevels add nothing, and
        // an empty or null catalog gives an empty list.
        List<Category> items = new ArrayList<>();
        if (categories != null && categories.size() > 0) {
            for (Category cate : categories) {
                if (cate.getSublevels() != null && cate.getSublevels().size() > 0) {
                    for (Category sub : cate.getSublevels()) {
                        items.add(sub);
                    }
                }
            }
        }
        return items;
    }

    /**
     * 本地解析目录
     */
    private void loadEpubCatalog() {
        // Creates an FBReaderApp when none exists; the lines below read it back through
        // ZLApplication.Instance().
        if ((FBReaderApp) ZLApplication.Instance() == null) {
            new FBReaderApp(Paths.systemInfo(DetailActivity.this), new BookCollectionShadow());
        }
        final BookCollectionShadow collection = (BookCollectionShadow) ((FBReaderApp) ZLApplication.Instance()).Collection;
        // Parsing runs in the callback once the collection binds to its service, and unbind runs
        // at the end after both success and BookReadingException.
        collection.bindToService(this, new Runnable() {
            @Override
            public void run() {
                Book book = ((FBReaderApp) ZLApplication.Instance()).Collection.getBookByFile(epubFile.getAbsolutePath());
                PluginCollection pluginCollection = PluginCollection.Instance(Paths.systemInfo(DetailActivity.this));
                BookModel model;
                try {
                    model = BookModel.createModel(book, BookUtil.getPlugin(pluginCollection, book));
                    // flatCategories is filled before loadCatalog, so loadCatalog shows this full
                    // list and skips fetching.
                    flatCategories = getCatelogsItems(model.TOCTree);
                    flatCategoriesCopy = (ArrayList<FlatCategory>) flatCategories.clone();
                    loadCatalog();
                    loadRecommendIssues();
                } catch (BookReadingException e) {
                    e.printStackTrace();
                    DzApplication.getSingleToast().show(getResources().getString(R.string.catalog_loading_fail));
                    loadRecommendIssues();
                }
                ((BookCollectionShadow) ((FBReaderApp) ZLApplication.Instance()).Collection).unbind();
            }
        });

    }

    private ArrayList<String> buildPageUrls(IssueInfo issueInfo) {
        // One URL per page from start to start + count - 1; for example, start 3 and count 4 give
        // pages 3, 4, 5 and 6. A null issue or a count of 0 gives an empty list.
        ArrayList<String> pageUrls = new ArrayList<>();
        if (issueInfo == null) {
            return pageUrls;
        }
        int itemNum = issueInfo.getCount();
        for (int i = issueInfo.getStart(); i < issueInfo.getStart() + itemNum; i++) {
            pageUrls.add(ImageUrls.getBigPageUrl(issueInfo, i));
        }
        return pageUrls;
    }

    private String formatPlayCount(int playCount) {
        // A count of zero or less gives empty text and below 10000 the exact count is shown. From
        // 10000 up the count is divided by 10000 and rounded half-up to one decimal: 12345 gives
        // 1.2, 15000 gives 1.5 and 10000 gives 1.0.
        if (playCount <= 0) {
            return "";
        }

        if (playCount < 10000) {
            return playCount + "次播放";
        } else {
            double temp1 = playCount;
            double temp2 = temp1 / 10000;
            BigDecimal bd = new BigDecimal(temp2);
            bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);// 保留一位小数
            return bd.doubleValue() + "万次播放";
        }
    }


    private int findNextCategoryWithChildren(List<Category> categories, int position) {
        // Walks forward from position to the first category that has sublevels; if none is left,
        // it returns the last index. Sublevel counts [0, 0, 3] from 0 give 2, and [2, 0, 0] from 1
        // give 2. position must be a valid index.
        if (categories.get(position).getSublevels() == null || categories.get(position).getSublevels().size() == 0) {
            position++;
            if (position >= categories.size()) {
                return position - 1;
            }
            return findNextCategoryWithChildren(categories, position);
        }
        return position;
    }

    /**
     * Sticky subscription, so the last posted event arrives as soon as onCreate registers. Any
     * such event sets the status to 1; its fields are not read.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BookanDownloadManager.DownloadProgressEvent event) {
        downloadStatus = 1;

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String msg) {
        // Only the "over" string is handled, and only while audioListSize is above 0, that is,
        // after downloadAudioIssues ran on this page.
        if ("over".equals(msg)) {
            if (audioListSize <= 0) {
                return;
            }
            audioDownloadIndex += 1;
            // audioDownloadIndex counts completed items, so the status becomes 3 when the index
            // equals the list size. For example, with 4 audio items the second "over" gives index
            // 2 and progress 2 * 100 / 4 = 50.
            if (audioDownloadIndex == audioListSize) {
                downloadStatus = 3;
            }
            // Logged-in mode writes the per-user record and the other modes the shared one. Each
            // write deletes before inserting, so one audio record per issue remains.
            if (AppSettings.displayMode == 1) {
                DBDownload.getInstance().deleteSinglePerson(issueInfo, "audio");
                DBDownload.getInstance().insertSinglePerson(JsonUtils.toJson2(issueInfo), audioDownloadIndex * 100 / audioListSize, issueInfo, "audio");

            } else {
                DBDownload.getInstance().delete(issueInfo, "audio");
                DBDownload.getInstance().insert(JsonUtils.toJson2(issueInfo), audioDownloadIndex * 100 / audioListSize, issueInfo, "audio");
            }


        }
    }

    /**
     * Binds one catalog row per FlatCategory and opens the matching reader at the tapped entry,
     * chosen by the activity's readType.
     */
    private class CatalogAdapter extends SuperAdapter<FlatCategory> {

        CatalogAdapter(Context context, List<FlatCategory> items) {
            super(context, items, R.layout.item_catalog);
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, final int position, final FlatCategory item) {
            holder.setBackgroundResource2(R.id.item_menu_root, R.color.white); // item背景色
            TextView txt_name = (TextView) holder.findView(R.id.item_menu_content);
            holder.setTextColor2(R.id.item_menu_content, getContext().getResources().getColor(R.color.txt_gray1)); // item字体颜色
            // Level-0 rows get 30 px side padding, and level-1 rows get four leading spaces and 64
            // px left padding. Names are parsed as HTML.
            if (item.level == 0) {
                holder.setText2(R.id.item_menu_content, Html.fromHtml(item.category.getName()));
                txt_name.setPadding(30, 0, 30, 0);

            } else {
                holder.setText2(R.id.item_menu_content, Html.fromHtml(String.format("    %s", item.category.getName())));
                txt_name.setPadding(64, 0, 30, 0);
            }


            holder.setOnClickListener2(R.id.item_menu_root, new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int j = 0, i = 0;
                    // Image issues store the target page as a read-position record, replacing any
                    // earlier one, before the reader opens. Page = catalog page + issue start;
                    // page "5" with start 2 gives 7.
                    if (readType.equals("image")) {
                        ReadPositionRecord record = new ReadPositionRecord();
                        record.issueid = issueInfo.getIssueId();
                        record.page = StringUtils.toInt(item.category.getPage()) + issueInfo.getStart();
                        ReadPositionRecordUtil.getInstance().delete(record.issueid);
                        ReadPositionRecordUtil.getInstance().insert(record);
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                                && AppSettings.isReaderLandscape()) {
                            gotoClass(MagazineReadLActivity.class, MagazineReadLActivity.buildBundle(issueInfo, true));
                        } else {
                            gotoClass(MagazineReadActivity.class, MagazineReadActivity.buildBundle(issueInfo, false));
                        }
                    } else if (readType.equals("epub")) {

                        // Epub entries carry a TOC paragraph index as their page, which is passed
                        // to the reader as an int.
                        gotoClass(EpubReadActivity.class,
                                EpubReadActivity.buildBundle(issueInfo, StringUtils.toInt(item.category.getPage())));
                    } else if (readType.equals("paper")) {

                        // Newspaper: j becomes the index of the tapped top-level category and i
                        // the index of the tapped section within it. A level-1 entry finds its
                        // parent by matching getCategory to the parent's id, and both stay 0 when
                        // nothing matches.
                        if (item.level == 0) {
                            for (int j2 = 0; j2 < categories.size(); j2++) {
                                if (item.category.getId().equals(categories.get(j2).getId())) {
                                    j = j2;
                                    break;
                                }
                            }
                        } else if (item.level == 1) {
                            for (int j2 = 0; j2 < categories.size(); j2++) {
                                if (item.category.getCategory().equals(categories.get(j2).getId())) {
                                    for (int k = 0; k < (categories.get(j2)).getSublevels().size(); k++) {
                                        if (item.category.getId().equals((categories
                                                .get(j2)).getSublevels().get(k).getId())) {
                                            i = k;
                                            break;
                                        }
                                    }
                                    j = j2;
                                    break;
                                }
                            }
                        }

                        // If the chosen category has no sections, the next category that has
                        // sections is used instead.
                        j = findNextCategoryWithChildren(categories, j);

                        Bundle bundle = new Bundle();
                        bundle.putString(EXTRA_OPEN_FROM, "DetailActivity");
                        bundle.putParcelable(EXTRA_ISSUE_INFO, issueInfo);
                        bundle.putParcelableArrayList(EXTRA_CATALOG_INFO, categories);
                        bundle.putInt(EXTRA_READ_LAYOUT, j);
                        bundle.putInt(EXTRA_READ_POSITION, i);
                        gotoClass(PaperReadActivity.class, bundle);
                    } else if (readType.equals("audio")) {

                        if (AudioServiceHolder.getAudioService() != null) {
                            if (AudioServiceHolder.getAudioService().isPlaying()) {
                                AudioServiceHolder.getAudioService().togglePlayPause();
                            }
                            CatalogAdapter.this.getContext().stopService(new Intent(CatalogAdapter.this.getContext(), LockService.class));
                            AudioServiceHolder.getAudioService().stopPlayback();
                        }
                        // Audio opens at the tapped row's position in the adapter.
                        gotoClass(VoiceReadActivity.class, VoiceReadActivity.buildBundle(issueInfo, position));
                    }

                }
            });

        }
    }

    /**
     * Binds one recommended-issue cell sized from itemWidth and coverHeight, with badge overlays;
     * tapping opens that issue in a new detail page.
     */
    private class RelatedIssueAdapter extends SuperAdapter<IssueInfo> {

        RelatedIssueAdapter(Context context, List<IssueInfo> items) {
            super(context, items, R.layout.item_detail_like);
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, int layoutPosition, final IssueInfo item) {
            ImageView coverView = (ImageView) holder.findView(R.id.item_shelf_cover);
            TextView nameView = (TextView) holder.findView(R.id.item_shelf_name);
            TextView issueView = (TextView) holder.findView(R.id.item_shelf_issue);

            nameView.setMaxWidth((int) itemWidth);
            issueView.setMaxWidth((int) itemWidth);
            nameView.setText(item.getResourceName());
            issueView.setText(item.getIssueName());
            coverView.setLayoutParams(new FrameLayout.LayoutParams((int) itemWidth, (int) coverHeight));

            String url = ImageUrls.getCoverUrl(item);
            if (item.getResourceType() == 5) {
                ImageLoader.getInstance().displayImage(DetailActivity.this, coverView,
                        url, R.drawable.temp, R.drawable.audio_cover, 0);
            } else {
                ImageLoader.getInstance().displayImage(DetailActivity.this, coverView,
                        url, R.drawable.temp, R.drawable.temp, 0);
            }

            ResourceTagUtils.applyResourceTags(item);

            ImageView newTagView = (ImageView) holder.findView(R.id.iv_bookan_newtag);
            ImageView sellWellView = (ImageView) holder.findView(R.id.iv_bookan_sellwell);
            ImageView ttsView = (ImageView) holder.findView(R.id.iv_bookan_tts);
            ImageView publishingView = (ImageView) holder.findView(R.id.iv_bookan_publishing);

            if (item.getIsNew() == 1) {
                newTagView.setVisibility(View.VISIBLE);
            } else {
                newTagView.setVisibility((View.GONE));
            }

            // Tag "3" in the comma-separated list shows the publishing badge and hides the new
            // badge; otherwise the new badge follows getIsNew. With no tags only the publishing
            // badge is hidden, and the isNew result above stands.
            if (!TextUtils.isEmpty(item.getTag())) {
                List<String> tagArray = Arrays.asList(item.getTag().split(","));
                if (tagArray.contains("3")) {
                    publishingView.setVisibility(View.VISIBLE);
                    newTagView.setVisibility(View.GONE);
                } else if (item.getIsNew() == 1) {
                    publishingView.setVisibility(View.GONE);
                    newTagView.setVisibility(View.VISIBLE);
                } else {
                    publishingView.setVisibility(View.GONE);
                    newTagView.setVisibility(View.GONE);
                }
            } else {
                publishingView.setVisibility(View.GONE);
            }
            if (item.getResourceType() == 5) {

                ttsView.setVisibility(View.VISIBLE);
            } else {
                ttsView.setVisibility(View.GONE);
            }
            if (item.getIsSellWell() == 1) {
                sellWellView.setVisibility(View.VISIBLE);
            } else {
                sellWellView.setVisibility(View.GONE);
            }

            // Badges are sized from itemWidth: half for the publishing, new and sell-well badges
            // and a third for the audio badge, each pinned to its own corner.
            FrameLayout.LayoutParams ttsparams = new FrameLayout.LayoutParams((int) itemWidth / 2, (int) itemWidth / 2);
            ttsparams.gravity = Gravity.TOP | Gravity.LEFT;
            ttsparams.topMargin = 0;
            publishingView.setLayoutParams(ttsparams);

            FrameLayout.LayoutParams ttsparams2 = new FrameLayout.LayoutParams((int) itemWidth / 3, (int) itemWidth / 3);
            ttsparams2.gravity = Gravity.BOTTOM | Gravity.LEFT;
            ttsView.setLayoutParams(ttsparams2);

            FrameLayout.LayoutParams ttsparams3 = new FrameLayout.LayoutParams((int) itemWidth / 2, (int) itemWidth / 2);
            ttsparams3.gravity = Gravity.TOP | Gravity.LEFT;
            newTagView.setLayoutParams(ttsparams3);

            FrameLayout.LayoutParams ttsparams4 = new FrameLayout.LayoutParams((int) itemWidth / 2, (int) itemWidth / 2);
            ttsparams4.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            sellWellView.setLayoutParams(ttsparams4);

            // Only types 1 and 2 show the issue name.
            if (item.getResourceType() == 1 || item.getResourceType() == 2) {
                holder.setVisibility2(R.id.item_shelf_issue, View.VISIBLE);
                issueView.setText(item.getIssueName());
            } else {
                holder.setVisibility2(R.id.item_shelf_issue, View.INVISIBLE);  //隐藏期刊号，但保持布局不变
            }
            holder.setOnClickListener2(R.id.item_issue_cardview, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A connection is required. The current page finishes, and a new
                    // DetailActivity receives the issue under the "IssueInfo" key that
                    // handleIntentExtras reads.
                    if (!NetworkUtils.isConnected(DetailActivity.this)) {
                        DzApplication.getSingleToast().show("请打开网络！");
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("IssueInfo", item);
                    finish();
                    gotoClass(DetailActivity.class, bundle);
                }
            });

        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_detail;
    }

    @Override
    protected View getTargetView() {
        return null;
    }

    @Override
    protected boolean isLoginRequired() {
        // The page opens without login; shareIssue, onDownloadClick and toggleSubscribe each ask
        // for it when they need it.
        return false;
    }

    @Override
    protected void handleIntentExtras(Bundle extras) {
        // A missing "IssueInfo" leaves issueInfo null and the page unfilled; isScan and
        // isFromDownload default to false.
        issueInfo = (IssueInfo) extras.getParcelable("IssueInfo");
        isScan = extras.getBoolean("isScan");
        isFromDownload = extras.getBoolean("isFromDownload", false);
        LogUtils.logInfo("tymy 详情界面接收到的IssueInfo= " + issueInfo);
    }

    @Override
    protected BaseActivity.TransitionType getTransitionType() {
        return null;
    }

    @Override
    protected void onNetworkLost() {
        // 若图片下载任务存在，标记为下载暂停
        if (BookanDownloadManager.getInstance().isImageTaskExist(StringUtils.toInt(issueId))) {
            BookanDownloadManager.getInstance().resumeImage(StringUtils.toInt(issueId));
            downloadStatus = 2;
        }
        // An epub download in progress is paused with its breakpoint saved, the page closes after
        // one second, and a failure toast is posted to the UI thread.
        if (onlyEpub && downloader != null && downloader.isDownloading()) {
            cleanDialog();
            pauseDownload();
            helper.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000L);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DzApplication.getSingleToast().show(getResources().getString(R.string.catalog_loading_fail));
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers only once; onDestroy unregisters. Sticky events can be delivered during this
        // call.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDownloadStatus(int type, int progress, IssueInfo info, String format) {

        // The download manager reports for any issue; only callbacks for this issueId continue.
        if (!info.getIssueId().equalsIgnoreCase(issueId)) {
            return;
        }

        // A type of -1 cancels this issue's image task and leaves downloadStatus unchanged.
        if (type == -1) {  //下载失败，取消下载该图片
            BookanDownloadManager.getInstance().cancelImage(StringUtils.toInt(issueId));
        } else {
            // progress is an int, so this holds for 100 and above.
            if (100 - progress < 0.0001) {
                String tipMsg = "该资源已下载，您可以\n在“书架-我的下载”中查看";
                DzApplication.getSingleToast().show(tipMsg);
                downloadStatus = 3;
                if ("epub".equalsIgnoreCase(format)) {
                    epubDownloaded = true;
                }

                if ("image".equalsIgnoreCase(format)) {
                    imageDownloaded = true;
                }
            } else {
                // While the status is 2 these updates are ignored, so it stays 2 until completion
                // or another writer changes it.
                if (downloadStatus != 2) {
                    downloadStatus = 1;
                    downloadProgress = progress;

                    if ("epub".equalsIgnoreCase(format)) {
                        epubDownloaded = false;
                    }

                    if ("image".equalsIgnoreCase(format)) {
                        imageDownloaded = false;
                    }

                    LogUtils.logError("tymy  正在下载 progress = " + progress);
                }
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // In epub mode the current offset is saved so the next visit can resume from it.
        if (onlyEpub) {
            pauseDownload();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the subscription state on every return to the page.
        loadSubscribeState();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // In epub mode the loading dialog is dismissed when the page is no longer visible.
        if (onlyEpub) {
            cleanDialog();
        }
    }
}
