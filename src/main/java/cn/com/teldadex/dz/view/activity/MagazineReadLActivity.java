/*
 * Landscape image reader for one issue, which arrives in the intent bundle. initView binds the
 * views, builds the spread pager, records the issue as recently read and loads its catalog.
 * onResume positions the pager from extPage or from the stored read position and registers for
 * download callbacks; onPause stores the position and clears that registration. Taps on page
 * images pass through DoubleClickListener: a single tap toggles the bars, while a double tap hands
 * over to the portrait reader, as rotating to portrait also does. downloadState is shared by the
 * download button, the download manager callbacks and messageHandler.
 */
package cn.com.teldadex.dz.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.viewpager.widget.PagerAdapter;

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
import cn.com.teldadex.dz.presenter.business.BookanDownloadManager;
import cn.com.teldadex.dz.presenter.business.ClickListener;
import cn.com.teldadex.app.utils.CacheManager;
import cn.com.teldadex.app.utils.DensityUtils;
import cn.com.teldadex.app.utils.IssueSelection;
import cn.com.teldadex.app.utils.JsonUtils;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.app.utils.PreferenceHelper;
import cn.com.teldadex.app.utils.ShareHelper;
import cn.com.teldadex.app.utils.StringUtils;
import cn.com.teldadex.dz.view.pictureview.DirectionalViewPager;
import cn.com.teldadex.dz.view.widget.NoticeDialog;

import com.asynctask.AsyncRunner;
import com.asynctask.AsyncWork;
import com.asynctask.TaskCallback;
import com.aliyun.v5.AliLogHelper;
import com.badoo.mobile.util.WeakHandler;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import cn.com.teldadex.dz.utils.network.NetworkUtils;
import cn.com.teldadex.dz.view.image.ImageLoader;

/**
 * Landscape reader that shows an image issue as two-page spreads. Spread 0 holds page 1 alone,
 * spread p holds pages 2p and 2p+1, and for an even count the last spread (count/2) holds page 2p
 * alone.
 */
public class MagazineReadLActivity extends BaseActivity implements View.OnClickListener, DirectionalViewPager.OnPageChangeListener, ClickListener,
                                                                     BookanDownloadManager.DownloadStatusListener {

  private static final String TAG = "MagazineReadLActivity";

  /**
   * Bundle key for a starting page. A positive value makes every onResume jump to that page
   * instead of loading the stored position.
   */
  public static final String EXT_PAGE = "ext_page";

  /**
   * Created once in setupPager and reused after that. refreshPageUrls calls notifyDataSetChanged
   * on it, so refreshPageUrls must only run after setupPager.
   */
  private PageAdapter pagerAdapter = null;

  DirectionalViewPager pager;

  /**
   * Set by onPageSelected and cleared at the end of every onPageScrollStateChanged, so the edge
   * tips can tell a settled scroll that changed spread from one that did not.
   */
  private boolean pageSelecting = false;

  /**
   * False only after arriving at spread 0, so the first-page tip shows at most once per arrival;
   * every other spread sets it true.
   */
  private boolean firstTipShown = false;

  /**
   * Download state read by handleDownloadAction. 0 starts a download, 1 resumes an existing task
   * and moves to 2, 2 pauses or restarts and moves to 1, and 3 only shows the already-downloaded
   * toast. onDownloadStatus and handleDownloadMessage also set it from manager events.
   */
  private int downloadState = 0;

  /**
   * Holds what the next toggleBars call does: true hides both bars, false shows them. It starts
   * true, so the toggleBars call in initView hides the bars and leaves it false.
   */
  private boolean barsHidden = true;

  /**
   * Large-image URLs for pages 1..count, rebuilt by refreshPageUrls before a download and handed
   * to the download manager.
   */
  private List<String> pageUrls = new ArrayList<String>();

  /**
   * Read from the intent extras. Most methods dereference it without a null check, so it must be
   * present from the first lifecycle call.
   */
  private IssueInfo issue = null;

  /**
   * One-based page number: 1 on spread 0, otherwise twice the spread index, which is the left page
   * of that spread.
   */
  private int currentPage = 1;

  private PopupWindow popupWindow = null;
  /**
   * Taken from the "from" extra, default 0. handleDownloadMessage sets it to 1 when a stored
   * download record exists, and checkNetwork only shows its tips while it is 0.
   */
  private int readFrom = 0;

  /**
   * Local copy of the stored collection flag. updateCollectIcon draws from it and toggleCollection
   * flips it.
   */
  private boolean collected = false;

  /**
   * 阅读资源类型
   */
  private String resourceType = "";

  /**
   * Catalog tree, taken from the cache or from the catalog service. flatCategories holds its top
   * entries and their direct sublevels in order, for the page lookup done when sharing.
   */
  private ArrayList<Category> categories = new ArrayList<Category>();
  private ArrayList<FlatCategory> flatCategories = new ArrayList<FlatCategory>();

  LinearLayout bottomContainer;

  ImageView catalogButton, collectionButton, downloadButton, shareButton;

  LinearLayout topContainer;
    ImageView listenButton;
    ImageView settingButton;
    ImageView modeButton;

    LinearLayout backLayout;

  /**
   * Static, so a value set by one instance is still there in the next one. OnDoubleClick records
   * which image was tapped, and onPause uses it to pick the page it saves.
   */
  private static int landscapeSide = 0; //0 为左边 1 为右边

  /**
   * Request code checked in onActivityResult; a RESULT_OK reply under this code reloads the stored
   * read position.
   */
  private final static int ACTIVITY_RESULT_CODE = 1;

  private static final String ISSUE_INFO_KEY = "issueInfo";

  LinearLayout processContainer;

  ProgressBar progressBar;

  RelativeLayout countContainer;

  TextView countText, indexText;

  /**
   * Last known download progress, passed to startDownload as the point to start from.
   */
  private int progressValue = 0;

  /**
   * Becomes true once the first pre-draw pass sets the progress bar weight, so later
   * updateProgress calls leave the weight alone.
   */
  private boolean measured = false;

  /**
   * Page read from EXT_PAGE. It is 0 when the extra is absent, which sends resumeAtPage to the
   * stored position.
   */
  private int extPage = 0;

  private boolean fromScan = false;

    //添加权限请求码

    private static final int PERMISSION_REQUEST_CODE = 1;

  /**
   * Same value as MSG_PROGRESS, so the message setupPager sends with this what reaches
   * handleDownloadMessage.
   */
  private final static int STATUS_DOWNLOADING = 0x02;

  private final static int STATUS_DOWNLOADED = 0x03;

  private final static int MSG_PROGRESS = 0x02;

  /**
   * Routes MSG_PROGRESS messages to handleDownloadMessage. Returning false lets the handler's own
   * handleMessage run as well.
   */
  private WeakHandler messageHandler = new WeakHandler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message message) {
      if (message.what == MSG_PROGRESS) {
        handleDownloadMessage(message);
      }
      return false;
    }
  });

  /**
   * Each builder puts the issue under ISSUE_INFO_KEY, where handleIntentExtras reads it. The
   * overloads also add a start page under EXT_PAGE or the is_from_scan flag.
   */
  public static Bundle buildBundle(IssueInfo issueInfo) {
    Bundle bundle = new Bundle();
    bundle.putParcelable(ISSUE_INFO_KEY, issueInfo);
    return bundle;
  }

  public static Bundle buildBundle(final IssueInfo issueInfo, int page) {
    Bundle bundle = new Bundle();
    bundle.putParcelable(ISSUE_INFO_KEY, issueInfo);
    bundle.putInt(EXT_PAGE, page);
    return bundle;
  }

  public static Bundle buildBundle(final IssueInfo issueInfo, boolean isFromScan) {
    Bundle bundle = new Bundle();
    bundle.putParcelable(ISSUE_INFO_KEY, issueInfo);
    bundle.putBoolean("is_from_scan", isFromScan);
    return bundle;
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_magazineread_l;
  }

  @Override
  protected View getTargetView() {
    return null;
  }

  @Override
  protected void handleIntentExtras(Bundle extras) {
    // Missing keys read as 0 or false. resourceType can be null here; initViews turns a blank
    // value into an empty string before comparing it.
    readFrom = extras.getInt("from", 0);
    issue = extras.getParcelable(ISSUE_INFO_KEY);
    extPage = extras.getInt(EXT_PAGE);
    resourceType = extras.getString("resourcetype");
    fromScan = extras.getBoolean("is_from_scan", false);
  }

  @Override
  protected void initView() {
      // Storage permission is requested without waiting for the answer, and the rest of the setup
      // runs either way.
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
              != PackageManager.PERMISSION_GRANTED){
          ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
      }
    shareButton = (ImageView) findViewById(R.id.shareTopBarIv);
    catalogButton = (ImageView) findViewById(R.id.item_reader_bottom_catalog_container);
    pager = (DirectionalViewPager) findViewById(R.id.reader_pager_landscape);
    listenButton = (ImageView) findViewById(R.id.item_reader_bottom_listen_container);
    modeButton = (ImageView) findViewById(R.id.item_reader_bottom_mode_container);
    modeButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        switchToEpubMode(v);
      }
    });
      settingButton = (ImageView) findViewById(R.id.item_reader_bottom_setting_container);
    bottomContainer = (LinearLayout) findViewById(R.id.reader_bottom_container_landscape);
    collectionButton = (ImageView) findViewById(R.id.item_reader_bottom_collection_container);
    downloadButton = (ImageView) findViewById(R.id.downloadTopBarIv);
    topContainer = (LinearLayout) findViewById(R.id.reader_top_container_ladnscape);
    processContainer = (LinearLayout) findViewById(R.id.reader_item_process_land_container);
    progressBar = (ProgressBar) findViewById(R.id.reader_pager_index);
    countContainer = (RelativeLayout) findViewById(R.id.reader_count_container);
    countText = (TextView) findViewById(R.id.reader_count);
    indexText = (TextView) findViewById(R.id.reader_index);
    backLayout= (LinearLayout) findViewById(R.id.backLy);
    // Order matters here. initViews sets bar visibility and installs the adapter, then toggleBars
    // hides both bars, and loadCatalog needs issue to build its cache key.
    initViews();
    toggleBars();
    recordRecentRead();
    loadCatalog();
  }

  /**
   * Intent extra read by restoreReadPosition. A blank value means use the stored position; any
   * other value means use the openpage extra.
   */
  private String type;

  /**
   * 恢复上次阅读的位置
   */
  private void restoreReadPosition() {
    type=getIntent().getStringExtra("type");
    // The stored position arrives in a callback, so the UI work is wrapped in runOnUiThread to run
    // on the main thread whichever thread delivers it.
    ReadPositionRecordUtil.getInstance().getReadPosition(issue.getIssueId(), new DBCallback<Integer>() {
      @Override public void onComplete(final Integer integer) {
        //type 为空时使用记录的位置，否则打开 intent 中指定的页
        currentPage = StringUtils.isBlank(type)?integer:getIntent().getIntExtra("openpage",1);
        // No stored position (0) opens page 1, as in MagazineReadActivity.
        if (currentPage == 0) currentPage = 1;
        // Maps a page to its spread: page 1 goes to spread 0 and any other page p to p/2, so pages
        // 6 and 7 both open spread 3.
        final int index = currentPage == 1 ? 0 : currentPage / 2;
        runOnUiThread(new Runnable() {
          @Override public void run() {
            updateProgress(currentPage);
            pager.setCurrentItem(index, true);
          }
        });
      }
    });
  }

  /**
   * 恢复阅读位置
   */
  private void resumeAtPage(int page) {
    // A positive page jumps straight to its spread, using the same mapping as restoreReadPosition;
    // 0 or less falls back to the stored position. currentPage itself is left to onPageSelected
    // when the pager moves.
    if (page > 0) {
      updateProgress(page);
      pager.setCurrentItem(page == 1 ? 0 : page / 2, true);
    } else {
      restoreReadPosition();
    }
  }

  /**
   * 更新页码
   */
  private void updateProgress(int page) {
    // Shows the page against the issue's page count and sets the bar maximum to that count. It
    // then asks for the weight pass that fits the bar beside the count text.
    progressBar.setProgress(page);
    indexText.setText(String.valueOf(page));
    countText.setText(String.valueOf(issue.getCount()));
    progressBar.setMax(issue.getCount());
    updateProgressWeight();
    LogUtils.logInfo("log_lImage " +currentPage);
  }

  /**
   * refresh collection resource
   */
  private void refreshCollectedState() {
    // Does nothing without an issue. In display mode 1 the flag is looked up by type key,
    // otherwise by issue id, and the icon is then redrawn from the result.
    if (issue == null) {
      return;
    }
    if(AppSettings.displayMode==1){
       collected = AppSettings.isCollectedByTypeKey(issue);
    }else {
       collected = AppSettings.isCollectedById(issue);
    }

    updateCollectIcon();
  }

  private void handleDownloadAction() {
    // pageUrls is rebuilt first so that any download started below gets the full page list. From
    // state 2 the state always ends at 1, whether the task was paused or restarted. From state 0
    // it stays 0 here until the download callbacks change it.
    refreshPageUrls();
    if (downloadState == 0) {
      startDownload(progressValue);
    } else if (downloadState == 1) {
      if (BookanDownloadManager.getInstance().isImageTaskExist(StringUtils.toInt(issue.getIssueId()))) {
        BookanDownloadManager.getInstance().resumeImage(StringUtils.toInt(issue.getIssueId()));
        downloadState = 2;
      }
    } else if (downloadState == 2) {
      if (BookanDownloadManager.getInstance().isImageRunning(StringUtils.toInt(issue.getIssueId()))) {
        BookanDownloadManager.getInstance().pauseImage(StringUtils.toInt(issue.getIssueId()));
      } else {
        startDownload(progressValue);
      }
      downloadState = 1;
    } else if (downloadState == 3) {
      DzApplication.getSingleToast().show("该资源已下载，您可以\n在“书架-我的下载”中查看");
    }
  }

  private void toggleBars() {
    if (!barsHidden) {
      bottomContainer.setVisibility(View.VISIBLE);
      topContainer.setVisibility(View.VISIBLE);
    } else {
      bottomContainer.setVisibility(View.GONE);
      topContainer.setVisibility(View.GONE);
    }
    barsHidden = !barsHidden;
  }

  @Override
  public void onClick(final View view) {
    // In display mode 2, taps on collection, download and share open the login screen instead and
    // return before any other work.
    switch (view.getId()) {
      case R.id.backLy:
        finish();
        break;
      case R.id.item_reader_bottom_catalog_container:
          if (issue != null) {
              AliLogHelper.getInstance().logClickCatalog(6005, issue.getResourceType(), issue.getResourceId(), issue.getIssueId());
          }
        openCatalog();
        break;
      case R.id.item_reader_bottom_collection_container: {
        //收藏逻辑
          if (AppSettings.displayMode == 2) {
              gotoClass(LoginActivity.class);
              return;
          }
        toggleCollection();
        break;
      }
      case R.id.downloadTopBarIv: {
          if (AppSettings.displayMode == 2) {
              gotoClass(LoginActivity.class);
              return;
          }
          if (issue != null) {
              AliLogHelper.getInstance().logDownload(issue.getResourceType(), issue.getResourceId(), issue.getIssueId());
          }
        //下载逻辑
        if (!NetworkUtils.isNetworkAvailable(MagazineReadLActivity.this)) {
          DzApplication.getSingleToast().show(getString(R.string.net_error));
          return;
        }
        // After the network check, a download needs one of three things: an issue already
        // downloaded through scanning, a positive download allowance, or a scan record for the
        // issue. Without any of them, a notice shows the allowance and the organisation phone
        // number.
        if (AppSettings.isScanDownloaded(issue.getIssueId())) {
          refreshPageUrls();
          handleDownloadAction();
          return;
        }
        if (AppSettings.getDownloadRight() > 0 || DBScanRecord.getInstance().isScanREcordContext(issue)) {
          refreshPageUrls();
          handleDownloadAction();
          return;
        }
          new NoticeDialog(MagazineReadLActivity.this, String.format(getString(R.string.right_download), AppSettings.getDownloadRight(), AppSettings.getOrgPhone())).show();
        break;
      }
      case R.id.shareTopBarIv: {
        if (AppSettings.displayMode == 2) {
          gotoClass(LoginActivity.class);
          return;
        }
        final ShareHelper shareHelper = new ShareHelper(this);
        FlatCategory category = null;
        if (flatCategories != null && flatCategories.size() > 0) {
          for (int i = 0; i < flatCategories.size(); i++) {
            FlatCategory c = flatCategories.get(i);
            // Catalog pages are relative to the issue start, so an entry matches when its page
            // plus getStart equals currentPage; page "4" with start 2 matches page 6.
            // Integer.valueOf throws on a page string that is not a number.
            if (Integer.valueOf(c.category.getPage()) + issue.getStart() == currentPage) {
              category = c;
              break;
            }
          }
          if (category != null) {
            // More than one sublevel opens a chooser and shares the picked name, and exactly one
            // shares that sublevel's name. With no sublevels, the entry's own category name is
            // shared. No match, or an empty list, shares with an empty name.
            if (category.category.getSublevels() != null && category.category.getSublevels().size() > 1) {
              ArrayList<String> names = new ArrayList<String>();
              for (Category cc : category.category.getSublevels()) {
                names.add(cc.getName());
              }
              final String[] items = names.toArray(new String[names.size()]);
              AlertDialog.Builder builder = new AlertDialog.Builder(this);
              builder.setTitle("分享").setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  String name = items[which];
                  dialog.dismiss();
                  shareHelper.shareIssue(name, issue, "3", 1);
                }
              }).show();
            } else if (category.category.getSublevels() != null && category.category.getSublevels().size() == 1) {
              shareHelper.shareIssue(category.category.getSublevels().get(0).getName(), issue, "3", 1);
            } else {
              shareHelper.shareIssue(category.category.getCategory(), issue, "3", 1);
            }
          } else {
            shareHelper.shareIssue("", issue, "3", 1);
          }
        } else {
          shareHelper.shareIssue("", issue, "3", 1);
        }
        break;
      }
      default:
        break;
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // Rotating to portrait opens the portrait reader for the same issue and finishes this activity
    // one second later.
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        gotoClass(MagazineReadActivity.class, MagazineReadActivity.buildBundle(issue));
      MainThreadHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
            finish();
        }
      }, 1000);
    }
  }

  //vertical/horizontal switch
  void switchToEpubMode(View view) {
    // Switching to the text reader needs a network; openEpubReader finishes this activity after
    // starting the reader.
    if (!NetworkUtils.isNetworkAvailable(this)) {
      DzApplication.getSingleToast().show(getResources().getString(R.string.net_error));
      return;
    }
    if (issue != null) {
        AliLogHelper.getInstance().logClickResShift(150003, issue.getResourceType(), issue.getResourceId(), issue.getIssueId());
    }
    openEpubReader(issue, false);
    this.finish();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (popupWindow != null) {
      popupWindow.dismiss();
      popupWindow = null;
    }
  }

  private void openEpubReader(IssueInfo issueInfo, boolean isFromScan) {
    Bundle bundle = EpubReadActivity.buildBundle(issueInfo, isFromScan);
    gotoClass(EpubReadActivity.class, bundle);
    finish();
  }

  private void startDownload(int progress) {
    // checkNetwork only shows a toast, so the download is queued whether or not a network is
    // present.
    checkNetwork(true);
    BookanDownloadManager.getInstance().downloadImages(this.pageUrls, issue, progress);
    DzApplication.getSingleToast().show("已添加到下载中，您可以\n在“书架-我的下载”中查看");
  }

  //(添加/取消)收藏
  private void toggleCollection() {
    // Both branches change the local store and collected at once, without waiting for any server
    // reply. In display mode 1 the per-person table is updated, and the IssueSelection lists are
    // sent to the add or remove endpoint with type 1. A 4001 reply drops to display mode 2 and
    // opens login, another non-zero code shows its message, and errors are ignored.
    AppConstants.IS_REGISTER_FLAG = true;
    if (collected) {//已收藏,取消收藏
        if(AppSettings.displayMode==1){
            DBColletion.getInstance().deleteSinglePerson(issue);
            AppSettings.setCollectedByTypeKey(issue, false);
            IssueSelection.setSelected(issue);
            String userkey = PreferenceHelper.getSecureString("userkey", "");
            RetrofitClient.getAltUcService()
                    .removePersonDataV2("uc/infoRemove", userkey + "", AppSettings.getInstanceId(), 1, IssueSelection.typeOneIds,
                            IssueSelection.typeTwoIds, IssueSelection.typeThreeIds, IssueSelection.typeFourIds, IssueSelection.resourceIds)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiObserver<BaseResponse<Result>>() {
                        @Override
                        protected void handleData(BaseResponse<Result> result) {
                            int code = result.code;
                            if (code == 4001) {
                                AppSettings.displayMode = 2;
                                DzApplication.getSingleToast().show("登入过期，请重新登入");
                                gotoClass(LoginActivity.class);
                            } else if (code != 0) {
                                DzApplication.getSingleToast().show(result.msg);
                            }
                        }

                        @Override
                        protected void showError(String text) {

                        }
                    });
        }else{
            DBColletion.getInstance().delete(issue);
            AppSettings.setCollected(issue, false);
        }
      collected = false;
    } else { //未收藏,添加收藏
        if(AppSettings.displayMode==1){
            // Deleting before inserting keeps a single row for the issue, even if one already
            // exists.
            DBColletion.getInstance().deleteSinglePerson(issue);
            DBColletion.getInstance().insertSinglePerson(JsonUtils.toJson2(issue), issue);
            AppSettings.setCollectedByTypeKey(issue, true);
            IssueSelection.setSelected(issue);
            String userkey = PreferenceHelper.getSecureString("userkey", "");
            RetrofitClient.getAltUcService()
                    .addPersonDataV2("uc/infoAdd", userkey + "", AppSettings.getInstanceId(), 1, IssueSelection.typeOneIds,
                            IssueSelection.typeTwoIds, IssueSelection.typeThreeIds, IssueSelection.typeFourIds,IssueSelection.resourceIds)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiObserver<BaseResponse<Result>>() {

                        @Override
                        protected void handleData(BaseResponse<Result> result) {
                            int code = result.code;
                            if (code == 4001) {
                                AppSettings.displayMode = 2;
                                DzApplication.getSingleToast().show("登入过期，请重新登入");
                                gotoClass(LoginActivity.class);
                            } else if (code != 0) {
                                DzApplication.getSingleToast().show(result.msg);
                            }
                        }

                        @Override
                        protected void showError(String text) {

                        }
                    });
        }else{
            DBColletion.getInstance().delete(issue);
            DBColletion.getInstance().insert(JsonUtils.toJson2(issue), issue);
            AppSettings.setCollected(issue, true);
        }

      collected = true;
    }
    updateCollectIcon();
    if (issue != null) {
        AliLogHelper.getInstance().logSubscribe(collected, issue.getResourceType(), issue.getResourceId(), issue.getIssueId());
    }
  }

  //把目录 categories 展开成一层列表，供分享时按页码查找
  private void flattenCategories() {
    // An empty catalog returns before clearing, so an earlier flat list stays. Otherwise each top
    // entry is followed by its direct sublevels, tagged 0 and 1; deeper levels are not included.
    if (categories.size() <= 0) {//判斷是否有數據
      return;
    }
    flatCategories.clear();
      for(Category c:categories){
          flatCategories.add(new FlatCategory(0,c));
          if(c.getSublevels()!=null&&c.getSublevels().size()>0){
              for(Category c1:c.getSublevels()){
                  flatCategories.add(new FlatCategory(1,c1));
              }
          }
      }
  }

  /**
   * 加载目录：优先读缓存，没有缓存时请求接口
   */
  private void loadCatalog() {
    ArrayList<Category> list = categories;
    // The cache key is the issue id followed by _catalogInfo. A cache hit replaces the categories
    // list object. A network reply instead fills the existing list and is not written to the cache
    // here. An empty or missing reply leaves the catalog empty.
    if (list == null || list.size() == 0) {
      String key = "{issueid}_catalogInfo"
          .replace("{username}", AppSettings.getUserName() + "_" + AppSettings.getUserId())
          .replace("{issueid}", String.valueOf(issue.getIssueId()));
      String cached = CacheManager.getInstance(this).getString(key);
      if (!StringUtils.isBlank(cached)) {
        categories = (ArrayList<Category>) JsonUtils.fromStringType(cached, new TypeToken<List<Category>>() {}.getType());
        flattenCategories();
      } else {
        RetrofitClient.getResourceService()
            .getCatelogInfo("resource/catalogInfo", issue.getResourceType(), issue.getIssueId())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new ApiObserver<BaseResponse<List<Category>>>() {
              @Override
              protected void handleData(BaseResponse<List<Category>> result) {
                LogUtils.logDebug("on", result);
                if (result != null && result.data != null && result.data.size() > 0) {
                  categories.clear();
                  categories.addAll(result.data);
                  flattenCategories();
                }
              }

              @Override
              protected void showError(String text) {

              }
            });
      }
    }
  }

  private void openCatalog() {
    Bundle bundle = new Bundle();
    // The catalog screen gets the read type "image" and the issue, under the same key this
    // activity reads.
    bundle.putString("readType", "image");
    bundle.putParcelable(ISSUE_INFO_KEY, issue);
      gotoClass(CatalogMoreActivity.class, bundle);
  }

  //更新儲存在菜單容器中收藏圖標的狀態，是否已收藏。
  private void updateCollectIcon() {
    if (collected) {
      collectionButton.setImageResource(R.drawable.reader_bottom_collected);
    } else {
      collectionButton.setImageResource(R.drawable.reader_bottom_uncollect);
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // setIntent comes first so that later getIntent calls, such as the type and openpage lookups
    // in restoreReadPosition, see the new intent.
    setIntent(intent);
    super.onNewIntent(intent);
  }

  @Override
  public void onDownloadStatus(int status, int progress, IssueInfo issue, String fileName) {
    LogUtils.logDebugMessage("MagazineReadLActivity , imageLoaded status=%d, progress=%d, name=%s", status, progress, issue.getResourceName());
    if (!issue.getIssueId().equalsIgnoreCase(this.issue.getIssueId())) {
      return;
    }
    if (status == -1) {
      downloadState = 0;
      BookanDownloadManager.getInstance().cancelImage(StringUtils.toInt(this.issue.getIssueId()));
    } else if (100 - progress < 0.0001) { // 100%
      downloadState = 3;
    } else {
      if (downloadState == 2) {
        return;
      }
      progressValue = progress;
      downloadState = 1;
    }
  }

  /**
   * Builds one URL per page, 1 through count inclusive; a count of 0 leaves the list empty.
   */
  private void refreshPageUrls() {
    pageUrls.clear();
    int count = issue.getCount();
    for (int i = 1; i < count + 1; i++) {
      pageUrls.add(ImageUrls.getBigPageUrl(issue, i));
    }
    pagerAdapter.notifyDataSetChanged();
  }

  /**
   * A null listener leaves the view without a click listener.
   */
  private static void bindDoubleClick(View v, ClickListener listener) {
    if (listener == null) {
      return;
    }
    v.setOnClickListener(new DoubleClickListener(listener));
  }

  /**
   * An arg2 of 1 marks a stored download record, with its progress in arg1. Progress 100 means
   * done. An existing task that is not running means paused (1), and anything else counts as
   * running (2). Any other arg2 resets the state to 0.
   */
  private void handleDownloadMessage(Message msg) {
    int status = msg.arg2;
    int progress = msg.arg1;
    if (status == 1) {
      readFrom = 1;
      if (progress == 100) {
        downloadState = 3;
      } else {
        if (!BookanDownloadManager.getInstance().isImageRunning(StringUtils.toInt(issue.getIssueId())) && BookanDownloadManager.getInstance()
            .isImageTaskExist(StringUtils.toInt(issue.getIssueId()))) {
          downloadState = 1;
        } else {
          downloadState = 2;
        }
      }
    } else {
      downloadState = 0;
    }
  }

  private void checkNetwork(boolean showWiFiTip) {
    // Tips only show while readFrom is 0. When not syncing, the network tip always shows. While
    // syncing, the Wi-Fi tip shows only if it was asked for and no network is connected.
    if (readFrom == 0) {
        if(!AppSettings.isSyncing){
            DzApplication.getSingleToast().show(getString(R.string.reader_net_tip));
        }else {
            if (showWiFiTip && !AppEnvironment.isNetworkConnected()) {
            DzApplication.getSingleToast().show(getString(R.string.reader_wifi_tip));
            }
        }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
    MobclickAgent.onPageStart("MagazineReadLActivity");

    // Runs on every resume, so a positive extPage brings the reader back to that page each time.
    // The download listener registered next is cleared again in onPause.
    resumeAtPage(extPage);

    BookanDownloadManager.getInstance().setListener(this);

    // The mode button only shows when ImageUrls.hasHtml is true for the issue.
    if    (!ImageUrls.hasHtml(issue)) {
      modeButton.setVisibility(View.GONE);
    } else {
      modeButton.setVisibility(View.VISIBLE);
      modeButton.setImageResource(R.drawable.reader_bottom_wen);
    }
  }

  @Override
  protected void onPause() {

    LogUtils.logDebugMessage("MagazineReadLActivity [onPause]");

    // The old record is deleted before the new one is inserted, so only one position per issue is
    // kept.
    ReadPositionRecordUtil.getInstance().delete(issue.getIssueId());

    ReadPositionRecord nrp = new ReadPositionRecord();

    // Page 1 and the left side store currentPage as it is. The right side of any later spread
    // stores the next page, so currentPage 6 is saved as 7.
    if(landscapeSide == 0) {
      nrp.issueid = issue.getIssueId();
      nrp.page = currentPage;
    } else if(currentPage == 1) {
      nrp.issueid = issue.getIssueId();
      nrp.page = currentPage;
    } else{
      nrp.issueid = issue.getIssueId();
      nrp.page = currentPage + 1;
    }

    ReadPositionRecordUtil.getInstance().insert(nrp);

    // The recent-read record is rewritten the same way as in recordRecentRead, but without the
    // server call.
    if(AppSettings.displayMode==1){
        DBRecentRead.getInstance().deleteSinglePerson(issue);
        DBRecentRead.getInstance().insertSinglePerson(JsonUtils.toJson2(issue), issue);
    }else{
        DBRecentRead.getInstance().delete(issue);
        DBRecentRead.getInstance().insert(JsonUtils.toJson2(issue), issue);
    }

    MobclickAgent.onPageEnd("MagazineReadLActivity");
    MobclickAgent.onPause(this);
    // Clearing the listener stops download events from reaching a paused activity; onResume sets
    // it again.
    BookanDownloadManager.getInstance().setListener(null);
    super.onPause();
  }

  /**
   * 记录最近阅读
   */
  private void recordRecentRead(){
      // Uses the same add endpoint as collecting, but with type 2, and only the 4001 expired-login
      // reply is acted on.
      if(AppSettings.displayMode==1){
          DBRecentRead.getInstance().deleteSinglePerson(issue);
          DBRecentRead.getInstance().insertSinglePerson(JsonUtils.toJson2(issue), issue);
          IssueSelection.setSelected(issue);
          String userkey = PreferenceHelper.getSecureString("userkey", "");
          RetrofitClient.getAltUcService()
                  .addPersonDataV2("uc/infoAdd", userkey + "", AppSettings.getInstanceId(), 2, IssueSelection.typeOneIds,
                          IssueSelection.typeTwoIds, IssueSelection.typeThreeIds, IssueSelection.typeFourIds,IssueSelection.resourceIds)
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new ApiObserver<BaseResponse<Result>>() {
                      @Override
                      protected void handleData(BaseResponse<Result> result) {
                          int code = result.code;
                          if (code == 4001) {
                              AppSettings.displayMode = 2;
                              DzApplication.getSingleToast().show("登入过期，请重新登入");
                              gotoClass(LoginActivity.class);
                          }
                      }

                      @Override
                      protected void showError(String text) {

                      }
                  });
      }else{
          DBRecentRead.getInstance().delete(issue);
          DBRecentRead.getInstance().insert(JsonUtils.toJson2(issue), issue);
      }
  }

  @Override
  public void finish() {
    // Every finish plays the bottom slide animation, including the delayed ones after switching
    // readers.
    super.finish();
    overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
  }

  @Override public void onNetworkLost() {
    LogUtils.logWarning("MagazineReadLActivity onNetworkDisConnected");
    // Only acts when the manager already has a task for this issue; it then calls resumeImage and
    // marks the state as running (2).
    if (BookanDownloadManager.getInstance().isImageTaskExist(StringUtils.toInt(issue.getIssueId()))) {
      BookanDownloadManager.getInstance().resumeImage(StringUtils.toInt(issue.getIssueId()));
      downloadState = 2;
    }
   }

  private class PageAdapter extends PagerAdapter {

    @Override public int getCount() {
      // Gives count/2 + 1 spreads. 9 pages give 5 spreads: [1], [2,3], [4,5], [6,7], [8,9]. 8
      // pages also give 5 spreads, with the last one holding page 8 alone.
      return issue.getCount() / 2 + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
      View view = inflater.inflate(R.layout.item_reader_landscape, null);
      final LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.item_reader_land_container1);
      // Taps on the spread container outside the images toggle the bars directly, with no
      // double-tap wait.
      layout1.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          toggleBars();
        }
      });
      // Spread 0 hides the left image and shows page 1 on the right.
      if (position == 0) {
        ImageView signleView = (ImageView) view.findViewById(R.id.item_reader_land_left);
        signleView.setVisibility(View.GONE);
        bindDoubleClick(signleView, MagazineReadLActivity.this);
        signleView = (ImageView) view.findViewById(R.id.item_reader_land_right);
        bindDoubleClick(signleView, MagazineReadLActivity.this);
        ImageLoader.getInstance()
            .displayImage(AppEnvironment.appContext, signleView, ImageUrls.getBigPageUrl(issue, position + 1), R.drawable.bg_read, R.drawable.bg_read, 2);
      } else if (position == issue.getCount() / 2 && issue.getCount() % 2 == 0) {
        ImageView signleView = (ImageView) view.findViewById(R.id.item_reader_land_left);
        signleView.setVisibility(View.VISIBLE);
        bindDoubleClick(signleView, MagazineReadLActivity.this);
        // index1 + 1 equals 2p, so on the last spread of an even count the left image shows the
        // final page and the right image is hidden.
        int index1 = (position * 2 - 1);
        ImageLoader.getInstance()
            .displayImage(AppEnvironment.appContext, signleView, ImageUrls.getBigPageUrl(issue, index1 + 1), R.drawable.bg_read, R.drawable.bg_read, 2);
        signleView = (ImageView) view.findViewById(R.id.item_reader_land_right);
        signleView.setVisibility(View.GONE);
      } else {
        ImageView signleView = (ImageView) view.findViewById(R.id.item_reader_land_left);
        signleView.setVisibility(View.VISIBLE);
        // The left image gets page 2p (index0 + 1) and the right image gets page 2p + 1, so spread
        // 2 shows pages 4 and 5.
        int index0 = (position * 2 - 1);
        bindDoubleClick(signleView, MagazineReadLActivity.this);
        ImageLoader.getInstance()
            .displayImage(AppEnvironment.appContext, signleView, ImageUrls.getBigPageUrl(issue, index0 + 1), R.drawable.bg_read, R.drawable.bg_read, 2);
        signleView = (ImageView) view.findViewById(R.id.item_reader_land_right);
        int index1 = (position * 2 + 1);
        bindDoubleClick(signleView, MagazineReadLActivity.this);
        ImageLoader.getInstance()
            .displayImage(AppEnvironment.appContext, signleView, ImageUrls.getBigPageUrl(issue, index1), R.drawable.bg_read, R.drawable.bg_read, 2);
      }
      // The inflated view is its own key, which matches the identity test in isViewFromObject.
      container.addView(view);
      return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }
  }

  public void initViews() {
    // Without an intent, nothing is bound and no adapter is installed.
    if (getIntent() == null) {
      LogUtils.logInfo("getIntent is null.");
      return;
    }

    if( this.fromScan ){
      bottomContainer.setVisibility(View.GONE);
      topContainer.setVisibility(View.GONE);
    } else {
      bottomContainer.setVisibility(View.VISIBLE);
      topContainer.setVisibility(View.VISIBLE);
    }
    settingButton.setVisibility(View.GONE);
    listenButton.setVisibility(View.GONE);
    backLayout.setOnClickListener(this);
    catalogButton.setOnClickListener(this);
    collectionButton.setOnClickListener(this);
    if (StringUtils.isBlank(resourceType)) {
      resourceType = "";
    }
    if (!resourceType.equalsIgnoreCase("book")) {
      AppSettings.getHomeLayoutType();
    }
    downloadButton.setOnClickListener(this);
    shareButton.setOnClickListener(this);
      // The mirror channel and book resources both hide the share button.
      if (AppEnvironment.getUmengChannel().equalsIgnoreCase("mirror")) { // Mirror
          shareButton.setVisibility(View.GONE);
      }
    if (resourceType.equalsIgnoreCase("book")) {
      shareButton.setVisibility(View.GONE);
    }
    pager.setOrientation(0);
    // The page listener is set before setupPager installs the adapter.
    pager.setOnPageChangeListener(this);
    setupPager();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    LogUtils.logDebugMessage("MagazineReadLActivity onActivityResult");
    if(requestCode == ACTIVITY_RESULT_CODE && resultCode == Activity.RESULT_OK) {
      restoreReadPosition();
    }
  }

    @Override
  public void onPageSelected(int position) {
    this.pageSelecting = true;
    // Spread 0 maps to page 1 and makes the first-page tip available again. Spread p maps to page
    // 2p, so position 3 gives page 6.
    if (position == 0) {
      currentPage = 1;
      updateProgress(this.currentPage);
      this.firstTipShown = false;
      return;
    }
    currentPage = position * 2;
    updateProgress(this.currentPage);
    this.firstTipShown = true;

  }

  @Override
  public void onPageScrolled(int position, float offset, int offsetPixels) {
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    // Tips fire only when a scroll settles (state 0) without a page change, such as a swipe
    // against the first or last spread. The first-page tip shows once per arrival at spread 0. The
    // end tip needs currentPage to be on the last spread.
    if (!pageSelecting && currentPage == 1 && state == 0 && !firstTipShown) {
      AppEnvironment.showToast(getResources().getString(R.string.reader_first_tip));
      firstTipShown = true;
    } else if (!pageSelecting && currentPage / 2 == issue.getCount() / 2 && state == 0) {
      AppEnvironment.showToast(getResources().getString(R.string.reader_end_tip));
    }
    pageSelecting = false;
  }

  private void setupPager() {
    refreshCollectedState();
    // Download records are read from the database off the main thread. A record for this issue
    // with read type image is passed to messageHandler, with arg2 1 and its progress in arg1. An
    // empty list or an error changes nothing.
    AsyncRunner.execute(this, new AsyncWork<List<DownloadItemModel>>() {

      @Override public List<DownloadItemModel> doInBackground() throws Exception {
          return  DBDownload.getInstance().getAll(AppSettings.getInstanceId());
      }
    }, new TaskCallback<List<DownloadItemModel>>() {
      @Override public void onSuccess(Context context, List<DownloadItemModel> downloadItemModels) {
        if (downloadItemModels.size() <= 0) {
          return;
        }
        for (DownloadItemModel item : downloadItemModels) {
          if (!item.getItem().getIssueId().equalsIgnoreCase(MagazineReadLActivity.this.issue.getIssueId())) {
            continue;
          }
          if (item.getReadType().equalsIgnoreCase("image")) {
            Message message = new Message();
            message.what = STATUS_DOWNLOADING;
            message.arg1 = item.getProgress();
            progressValue = item.getProgress();
            message.arg2 = 1;
            messageHandler.sendMessage(message);
            break;
          }
        }
      }

      @Override public void onError(Context context, Exception e) {

      }
    });
    checkNetwork(false);
    // The adapter is created on the first call and reused after that.
    if (pagerAdapter == null) {
      pagerAdapter = new PageAdapter();
    }
    pager.setAdapter(pagerAdapter);
  }

  /**
   * 根据页码区域的宽度调整 ProgressBar 的权重
   */
  private void updateProgressWeight() {
    if (countContainer == null) {
      return;
    }
    ViewTreeObserver vto = countContainer.getViewTreeObserver();
    // A pre-draw listener is added on every call and removes itself when it runs. measured limits the weight change to the first
    // draw in this activity. At density 1, weight = screenWidth / (count width + 3 dp) = 1920 /
    // (117 + 3) = 16. Returning true lets the draw proceed.
    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override public boolean onPreDraw() {
        countContainer.getViewTreeObserver().removeOnPreDrawListener(this);
        if (!measured) {
          float w = screenWidth / (countContainer.getMeasuredWidth() + DensityUtils.dip2px( MagazineReadLActivity.this, (float) 3));
          ((LinearLayout.LayoutParams) progressBar.getLayoutParams()).weight = w;
          measured = !measured;
        }
        return true;
      }
    });
  }

  /**
   * Called from DoubleClickListener once the 250 ms window passes without a second tap.
   */
  @Override public void OnSingleClick(View v) {
    toggleBars();
  }

  @Override public void OnDoubleClick(View v) {
    Bundle bundle = new Bundle();
    bundle.putInt("index", currentPage);
    bundle.putString("resourcetype", resourceType);
    bundle.putParcelable("classitem", issue);
    // The tapped side is saved before the portrait reader starts, so the onPause that follows
    // stores the page on that side.
    if (v.getId() == R.id.item_reader_land_left) {
      landscapeSide = 0;
    } else if (v.getId() == R.id.item_reader_land_right) {
      landscapeSide = 1;
    }
    // This activity is finished two seconds after the portrait reader is started.
    gotoClass(MagazineReadActivity.class, MagazineReadActivity.buildBundle(issue));
    new Handler().postDelayed(new Runnable() {
      public void run() {
        finish();
      }

    }, 2000);
  }

  @Override
  protected boolean isLoginRequired() {
    return true;
  }

  @Override
  protected TransitionType getTransitionType() {
    return TransitionType.LEFT;
  }

}
