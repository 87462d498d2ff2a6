/*
 * Shows the back issues of one magazine, with a list of years beside a grid of issue covers for
 * the selected year. The magazine arrives in the launch bundle. Its years come from memory, then
 * the disk cache, then the server. Each year's issues come from the cache or the server and go
 * into a SparseArray keyed by year, and the single grid adapter is then pointed at that year's
 * list. Tapping a cover opens a reader and closes this screen. Tapping the collect button stores
 * the issue locally and, when displayMode is not 0, also reports the selection to the server. Item
 * sizes are recomputed on resume and on configuration changes, so covers and badges follow the
 * screen width.
 */
package cn.com.teldadex.dz.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.config.AppConstants;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.model.Year;
import cn.com.teldadex.dz.model.db.DBColletion;
import cn.com.teldadex.dz.presenter.api.ApiObserver;
import cn.com.teldadex.dz.presenter.api.ImageUrls;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;
import cn.com.teldadex.app.utils.CacheManager;
import cn.com.teldadex.app.utils.DensityUtils;
import cn.com.teldadex.app.utils.IssueSelection;
import cn.com.teldadex.app.utils.JsonUtils;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.app.utils.PreferenceHelper;
import cn.com.teldadex.app.utils.ResourceTagUtils;
import cn.com.teldadex.app.utils.StringUtils;
import cn.com.teldadex.dz.view.widget.LoadingDialog;
import cn.com.teldadex.dz.view.widget.PullToRefreshBase;
import cn.com.teldadex.dz.view.widget.PullToRefreshGridView;

import com.aliyun.v5.AliLogHelper;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.teldadex.dz.view.image.ImageLoader;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import cn.com.teldadex.dz.utils.network.NetworkUtils;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;
import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 历刊
 */
public final class MagazineHistoryActivity extends BaseActivity {
    /**
     * Used as the log tag and as the page name reported to MobclickAgent in onResume and onPause.
     */
    private static final String CLASS_NAME = "cn.com.teldadex.dz.view.activity.MagazineHistoryActivity";
    ListView yearListView;
    LinearLayout listContainer;
    PullToRefreshGridView refreshGrid;
    private GridView issueGridView;
    TextView magazineTickView;
    TextView titleView;

    /**
     * Cache key for this magazine's year list, set in handleIntentExtras; it stays null when no
     * magazine was passed in.
     */
    private String yearListCacheKey;
    /**过刊主界面适配器**/
    private IssueAdapter issueAdapter;

    /**
     * Cover width and height in pixels. They are written only by updateItemSizes and read by
     * IssueAdapter.onBind to size covers and badges, so sizes must be computed before the grid
     * binds.
     */
    private float itemWidth;
    private float itemHeight;
    private IssueInfo magazineInfo;
    private LoadingDialog loadingDialog;
    /**
     * Years shown in the left list. fetchYearList fills it and selectedYearIndex indexes it, so
     * index 0 is the first year the server or cache returned.
     */
    private List<Year> years = new ArrayList<>();
    /**
     * 当前选中的年份下标
     */
    private int selectedYearIndex = 0;
    /**
     * 刊的集合 key年份 value一年的刊
     */

    private SparseArray<List<IssueInfo>> issuesByYear = new SparseArray<>();


    /**
     * Binds each year row and switches the selected year on tap; the highlight follows
     * selectedYearIndex rather than the ListView's checked state.
     */
    private class YearAdapter extends SuperAdapter<Year> {

        YearAdapter(Context context, List<Year> years) {
            super(context, years, R.layout.item_year);
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, final int position, final Year item) {
            if (selectedYearIndex == position) {
                setYearItemSelected(holder, true);

            } else {
                setYearItemSelected(holder, false);
            }
            holder.setText2(R.id.item_year_context, String.valueOf(item.getYear()));
            holder.setOnClickListener2(R.id.item_year_container, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    /** 重复点击到同一年返回**/
                    if (selectedYearIndex == position) {
                        return;
                    }
                    // The new index is stored before loadIssues, so a later pull-to-refresh
                    // reloads this same year.
                    selectedYearIndex = position;
                    yearListView.setItemChecked(position, true);
                    // StringUtils.toInt turns the year text into the SparseArray key that
                    // loadIssues uses, e.g. "2019" becomes 2019.
                    int year = StringUtils.toInt(years.get(position).getYear());
                    /**加载该年份下面的杂志数据**/
                    loadIssues(year, true);
                    // Rebinding all rows moves the highlight: the old row now fails the
                    // selectedYearIndex check and loses its underline.
                    notifyDataSetChanged();

                    if (selectedYearIndex == position) {
                        setYearItemSelected(holder, true);

                    } else {
                        setYearItemSelected(holder, false);
                    }
                }
            });
        }

    }


    /**
     * Binds one issue cell: its name, the collect button, badges scaled from itemWidth, the cover
     * image, and two click handlers, one for collecting and one for reading.
     */
    private class IssueAdapter extends SuperAdapter<IssueInfo> {
        IssueAdapter(Context context, List<IssueInfo> issues) {
            super(context, issues,R.layout.item_issue_bookan_subscribe);

        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, int layoutPosition, final IssueInfo item) {

            holder.setText2(R.id.item_year_context, item.getIssueName());

            holder.findView(R.id.item_year_issuename).setVisibility(View.GONE);

            final TextView subscribeView = (TextView) holder.findView(R.id.item_subscribe);
            // Keeps the collect label no wider than the cover.
            subscribeView.setMaxWidth((int) itemWidth);

            // Here isSubscribe has just been set to 0 or 1 by markSubscribedIssues in showIssues;
            // 0 shows the add label, and anything else shows the collected label in the selected
            // state.
            if (item.getIsSubscribe() == 0) {
                subscribeView.setText("+ " + getString(R.string.collect));
                subscribeView.setSelected(false);

            } else {
                subscribeView.setText(getString(R.string.collected));
                subscribeView.setSelected(true);

            }
            // 判断是否显示新刊 热销  博闻 阅读小助手标志 获取控件
            ResourceTagUtils.applyResourceTags(item);

            ImageView newTagView = (ImageView) holder.findView(R.id.iv_bookan_newtag);
            ImageView sellWellView = (ImageView) holder.findView(R.id.iv_bookan_sellwell);
            ImageView ttsView = (ImageView) holder.findView(R.id.iv_bookan_tts);
            ttsView.setVisibility(View.GONE);
            ImageView publishingView = (ImageView) holder.findView(R.id.iv_bookan_publishing);

            // 显示新刊标志
            if (item.getIsNew() == 1) {
                newTagView.setVisibility(View.VISIBLE);
            } else {
                newTagView.setVisibility(View.GONE);
            }

            // 发行中 写在 新刊上面 显示发行小助手二选一
            // 显示发行中标志 ,同时取消新刊标志
            if (!TextUtils.isEmpty(item.getTag())) {
                // Tag example: "1,3" splits into ["1","3"], and the "3" shows the publishing badge
                // and hides the new badge even for a new issue; "1,2" leaves the new badge to
                // isNew.
                List<String> list = Arrays.asList(item.getTag().split(","));
                if (list.contains("3")) {
                    publishingView.setVisibility(View.VISIBLE);
                    newTagView.setVisibility(View.GONE);

                } else {
                    if (item.getIsNew() == 1) {
                        publishingView.setVisibility(View.GONE);
                        newTagView.setVisibility(View.VISIBLE);

                    } else {
                        publishingView.setVisibility(View.GONE);
                        newTagView.setVisibility(View.GONE);
                    }

                }
            } else {
                // With no tag only the publishing badge is hidden; the new badge keeps the state
                // set just above from isNew.
                publishingView.setVisibility(View.GONE);
            }
            // 热卖
            if (item.getIsSellWell() == 1) {
                sellWellView.setVisibility(View.VISIBLE);
            } else {
                sellWellView.setVisibility(View.GONE);
            }

            // 是否阅读小助手适配.
            FrameLayout.LayoutParams ttsParams = new FrameLayout.LayoutParams(((int) itemWidth) / 3, ((int) itemWidth) / 3);
            ttsParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
            ttsView.setLayoutParams(ttsParams);

            // 发行中适配
            FrameLayout.LayoutParams publishingParams = new FrameLayout.LayoutParams(((int) itemWidth) / 2, ((int) itemWidth) / 2);
            publishingParams.gravity = Gravity.LEFT | Gravity.TOP;
            publishingParams.topMargin = 0;
            publishingView.setLayoutParams(publishingParams);

            // 新刊适配.
            FrameLayout.LayoutParams newTagParams = new FrameLayout.LayoutParams(((int) itemWidth) / 2, ((int) itemWidth) / 2);
            newTagParams.gravity = Gravity.LEFT | Gravity.TOP;
            newTagView.setLayoutParams(newTagParams);

            // 热卖适配
            FrameLayout.LayoutParams sellWellParams = new FrameLayout.LayoutParams(((int) itemWidth) / 2, ((int) itemWidth) / 2);
            sellWellParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            sellWellView.setLayoutParams(sellWellParams);

            /**设置封面**/
            ImageView cover = (ImageView) holder.findView(R.id.item_year_cover);
            // Reuses the cover's existing layout params cast to FrameLayout params, so the item
            // layout must give the cover a FrameLayout parent; width and height follow
            // updateItemSizes.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cover.getLayoutParams();
            params.height = (int) itemHeight;
            params.width = (int) itemWidth;
            cover.setLayoutParams(params);
            String coverUri = ImageUrls.getCoverUrl(item);
            // R.drawable.temp is shown while the cover loads and when loading fails.
            ImageLoader.getInstance()
                    .displayImage(MagazineHistoryActivity.this, cover,
                            coverUri, R.drawable.temp, R.drawable.temp, 0);

            holder.setOnClickListener2(R.id.item_subscribe, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // displayMode 2 is handled as not logged in. The dialog's close icon is hidden
                    // and the dialog is not cancelable, so confirm is the way out; it opens
                    // LoginActivity and closes this screen.
                    int displayMode = AppSettings.displayMode;
                    if (displayMode == 2) {
                        //游客模式 预登陆 需要登陆
                        AlertDialog.Builder builder = new AlertDialog.Builder(MagazineHistoryActivity.this);
                        View dialogView = View.inflate(MagazineHistoryActivity.this, R.layout
                                .dialog_no_login_has_closeimg, null);
                        View shutDialog = dialogView.findViewById(R.id.iv_dialog_close);
                        shutDialog.setVisibility(View.GONE);

                        TextView textView = (TextView) dialogView.findViewById(R.id
                                .tv_dialog_content);
                        textView.setText("您还未登录，无法订阅！");
                        dialogView.findViewById(R.id.btn_dialog_confirm).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                gotoClass(LoginActivity.class);
                                finish();
                            }
                        });

                        builder.setView(dialogView);
                        builder.setCancelable(false);

                        Dialog loginDialog = builder.create();
                        loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        loginDialog.show();

                        AliLogHelper.getInstance().logSubscribe(false, item.getResourceType(), item.getResourceId(), item.getIssueId());
                        return;
                    } else if (displayMode == 0 && AppSettings.getActivateUserCount() == 1) {
                        // 注册激活个数==1,进行绑定页面
                        gotoClass(BindPhoneActivity.class);
                        return;
                    }

                    // An issue that is already collected stops here, so a second tap neither
                    // writes the database nor calls the server.
                    if (item.getIsSubscribe() == 1) {
                        AliLogHelper.getInstance().logSubscribe(false, item.getResourceType(), item.getResourceId(), item.getIssueId());

                        return;
                    } else {
                        AliLogHelper.getInstance().logSubscribe(false, item.getResourceType(), item.getResourceId(), item.getIssueId());
                    }
                    AppConstants.IS_REGISTER_FLAG = true;
                    // displayMode is never 2 at this point, since that case returned above.
                    if (AppSettings.displayMode == 0) {
                        /*过刊收藏单刊游客*/
                        // 游客模式收藏处理
                        subscribeView.setText(getString(R.string.collected));
                        subscribeView.setSelected(true);

                        // The item is marked collected in memory first; deleting before inserting
                        // replaces any stored copy of it with the updated JSON.
                        item.setIsSubscribe(1);
                        DBColletion.getInstance().delete(item);
                        DBColletion.getInstance().insert(JsonUtils.toJson2(item), item);
                        // The collection is also recorded in AppSettings alongside the database
                        // row.
                        AppSettings.setCollected(item, true);


                    } else {
                        /*过刊收藏单刊二维码*/
                        subscribeView.setText(getString(R.string.collected));
                        subscribeView.setSelected(true);

                        // Same local update as the branch above, but in the per-person tables. The
                        // issue then joins IssueSelection, whose id lists are all sent together in
                        // one infoAdd request.
                        item.setIsSubscribe(1);
                        DBColletion.getInstance().deleteSinglePerson(item);
                        DBColletion.getInstance().insertSinglePerson(JsonUtils.toJson2(item), item);

                        AppSettings.setCollectedByTypeKey(item, true);
                        IssueSelection.setSelected(item);
                        // The stored user key, or an empty string when none is saved, is passed as
                        // the request's first argument.
                        String userKey = PreferenceHelper.getSecureString(
                                "userkey", "");
                        // The request runs on the io scheduler and is observed on the main thread,
                        // so the toast and navigation in handleData run on the UI thread. The
                        // button already shows collected before the reply arrives.
                        RetrofitClient.getAltUcService().addPersonDataV2("uc/infoAdd",
                                "" + userKey, AppSettings.getInstanceId(), 1,
                                IssueSelection.typeOneIds, IssueSelection.typeTwoIds,
                                IssueSelection.typeThreeIds, IssueSelection.typeFourIds,
                                IssueSelection.resourceIds).subscribeOn(Schedulers
                                .io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new ApiObserver<BaseResponse<cn.com.teldadex.dz.model.Result>>() {
                                    @Override
                                    protected void handleData(BaseResponse<cn.com.teldadex.dz.model.Result> data) {
                                        // Code 0 needs no action. 4001 is the expired-login case:
                                        // it switches displayMode to 2, so later taps show the
                                        // login dialog, and then opens LoginActivity. Any other
                                        // code shows the server's msg.
                                        switch (data.code) {
                                            case 0:
                                                break;
                                            case 4001:// 过期
                                                AppSettings.displayMode = 2;
                                                DzApplication.getSingleToast().show("登入过期，请重新登入");
                                                gotoClass(LoginActivity.class);
                                                break;
                                            default:
                                                DzApplication.getSingleToast().show(data.msg);
                                                break;
                                        }
                                    }

                                    @Override
                                    protected void showError(String error) {

                                    }
                                });
                    }
                }
            });

            holder.setOnClickListener2(R.id.item_issue_cardview, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // OpenIssueEvent is posted before either reader opens, so subscribers receive
                    // it whichever branch follows.
                    EventBus.getDefault().post(new OpenIssueEvent());
                    // 判断是否是html阅读.
                    if (ImageUrls.hasHtml(item)) {
                        // 阅读有html的刊
                        Intent intent = new Intent(MagazineHistoryActivity.this, EpubReadActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        Bundle issueInfobBundle = new Bundle();
                        issueInfobBundle.putParcelable("Issueinfo", item);
                        intent.putExtras(issueInfobBundle);
                        startActivity(intent);

                    } else {
                        //没有html
                        //判断当前设备的屏幕状态
                        if(getResources().getConfiguration().orientation == Configuration
                                                    .ORIENTATION_LANDSCAPE
                                    &&AppSettings.isReaderLandscape()) {
                            // 横屏
                            Intent i = new Intent(MagazineHistoryActivity.this, MagazineReadLActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("issueInfo", item);
                            i.putExtras(bundle);
                            startActivity(i);
                            // Finishes and returns here, skipping the shared finish below.
                            finish();
                            return;
                        }
                        // 竖屏 阅读没有html的刊
                        Intent i = new Intent(MagazineHistoryActivity.this, MagazineReadActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("issueInfo", item);
                        i.putExtras(bundle);
                        startActivity(i);

                    }
                    // Every branch closes this screen after starting a reader.
                    finish();
                }
            });
        }

    }


    /**
     * yearitem 选中
     *
     * @param holder
     * @param isSelect
     */
    private void setYearItemSelected(SuperViewHolder holder, boolean isSelect) {
        if (isSelect) {
            TextView yearTextView = (TextView) holder.findView(R.id.item_year_context);
            yearTextView.setSelected(true);
            holder.setVisibility2(R.id.item_year_line, View.VISIBLE);
        } else {
            TextView yearTextView = (TextView) holder.findView(R.id.item_year_context);
            yearTextView.setSelected(false);
            holder.setVisibility2(R.id.item_year_line, View.GONE);
        }
    }

    /**
     * Packs an issue under "classitem", the key handleIntentExtras reads, for starting this
     * screen.
     */
    public static Bundle buildBundle(IssueInfo info) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("classitem", info);
        return bundle;
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_magook;
    }

    @Override
    protected BaseActivity.TransitionType getTransitionType() {
        return BaseActivity.TransitionType.LEFT;
    }

    @Override
    protected View getTargetView() {
        return null;
    }

    @Override
    protected void handleIntentExtras(Bundle b) {
        // magazineInfo stays null when the key is missing; then no cache key is built, and
        // initView skips the title and year loading.
        magazineInfo = b.getParcelable("classitem");
        if (magazineInfo != null) {
            // Only {magazineid} appears in the template, so the key depends on the resource id
            // alone; resource id 42 gives history_YearModelList_42.
            yearListCacheKey = "history_YearModelList_{magazineid}".replace("{username}",
                    AppSettings.getUserIdString()+"_"+AppSettings
                    .getUserId()).replace("{magazineid}", String.valueOf
                    (magazineInfo.getResourceId()));
        } else {
            showToast("数据错误， 请稍候重试！");
            // The screen stays open for 1000 ms so the toast can be seen before finish.
            helper.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000L);
        }
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }

    @Override
    protected void initView() {
        // The close button posts CloseMagazineEvent before finishing, as onBackPressed does.
        findViewById(R.id.catalog_cancel_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post
                        (new CloseMagazineEvent());
                finish();
            }
        });

        yearListView = (ListView) findViewById(R.id.magook_listview);
        listContainer = (LinearLayout) findViewById(R.id.main_fragment_pulllist_container);
        refreshGrid = (PullToRefreshGridView) findViewById(R.id.magook_refresh_grid);
        magazineTickView = (TextView) findViewById(R.id.magook_magazine_tick);
        titleView = (TextView) findViewById(R.id.catalog_title);
        if (magazineInfo != null) {
            titleView.setText(magazineInfo.getResourceName());
        }
        magazineTickView.setText(String.valueOf(AppSettings.getSingleCount()));
        // initRefresh must run before loadYears because it assigns issueGridView, which showIssues
        // may use at once when the data is cached.
        initRefresh();
        if (magazineInfo != null) {
            loadYears();
        }
    }


    /**
     * Wires up pull-to-refresh and takes the grid out of the refresh wrapper; the transparent
     * selector removes the pressed highlight on cells.
     */
    private void initRefresh() {
        refreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, the refresh ends at once with a toast. With no years yet it retries the
                // year list; otherwise it reloads the selected year with isCache false, so the
                // cached entry is skipped.
                if (refreshGrid.isRefreshing()) {
                    // 网络良好进行刷新
                    if (!NetworkUtils.isConnected(MagazineHistoryActivity.this)) {
                        DzApplication.getSingleToast().show(getResources().getString(R.string.net_error));
                        refreshGrid.onRefreshComplete();
                        return;
                    } else if (years.isEmpty()) {
                        fetchYearList();
                    } else {
                        int year = StringUtils.toInt(years.get(selectedYearIndex).getYear());
                        loadIssues(year, false);
                    }
                }

            }
        });
        issueGridView = refreshGrid.getRefreshableView();
        issueGridView.setSelector(new ColorDrawable(0));
        updateItemSizes();
    }


    /**
     * Forwards to fetchYearList, which picks the source.
     */
    private void loadYears() {
        fetchYearList();
    }


    /**
     * Loads one year's issues under the key history_YearModelList_{magazineid}_{year}, so resource
     * 42 and year 2019 give history_YearModelList_42_2019. With isCache true and a non-blank
     * cached entry the list comes from disk; otherwise it is requested from the server.
     */
    private void loadIssues(final int year, boolean isCache) {
        String cacheUri = "history_YearModelList_{magazineid}_{year}"
                .replace("{username}", AppSettings.getUserIdString()+"_"+AppSettings
                        .getUserId())
                .replace("{magazineid}", String.valueOf(magazineInfo
                        .getResourceId()))
                .replace("{year}", String.valueOf(year));
        String issueCache = CacheManager.get(this).getAsString(cacheUri);
        if (isCache && !StringUtils.isBlank(issueCache)) {
            List<IssueInfo> issueInfos = (List<IssueInfo>) JsonUtils.fromStringType(issueCache, new
                    TypeToken<List<IssueInfo>>() {
                    }.getType());
            // The year's entry is replaced, so the grid shows only the list from this load.
            issuesByYear.remove(year);
            issuesByYear.put(year, issueInfos);
            showIssues(year);
        } else {
            RetrofitClient.getAltApiService().getYearIssueList("resource/yearList", 1,
                    magazineInfo.getResourceId(), String.valueOf(year),"")
                    .enqueue(new Callback<BaseResponse<List<IssueInfo>>>() {
                        // Retrofit on Android delivers enqueue callbacks on the main thread, so
                        // showIssues can touch views here. On failure the year keeps whatever list
                        // it had, possibly none, and showIssues still runs to dismiss loading and
                        // end the refresh.
                        @Override
                        public void onFailure(Call<BaseResponse<List<IssueInfo>>> call, Throwable t) {
                            LogUtils.logWarning(CLASS_NAME, t.getMessage());
                            showIssues(year);
                        }

                        @Override
                        public void onResponse(Call<BaseResponse<List<IssueInfo>>> call, Response<BaseResponse<List<IssueInfo>>> response) {
                            // Only a successful reply with a body and data replaces the year's
                            // list; otherwise the previous entry stays.
                            if (response != null && response.isSuccessful() && response.body() != null && response.body().data != null) {
                                issuesByYear.remove(year);
                                issuesByYear.put(year, response.body().data);
                            }
                            showIssues(year);
                        }
                    });
        }
    }

    /**
     * Tries three sources in turn: the in-memory list, the disk cache under yearListCacheKey, then
     * the server. Every path ends in showYearList, which hides the loading dialog shown here.
     */
    private void fetchYearList() {
        showLoading(true);
        if (years.size() > 0) {
            showYearList();
        } else {
            String istCache = CacheManager.get(this).getAsString(yearListCacheKey);
            if (!StringUtils.isBlank(istCache)) {
                List<Year> yearList = (List<Year>) JsonUtils.fromStringType
                        (istCache, new TypeToken<List<Year>>() {
                        }.getType());
                // A cached string that parses to null leaves years as they were.
                if (yearList != null) {
                    years.clear();
                    years.addAll(yearList);
                }
                showYearList();
            } else {
                RetrofitClient.getAltApiService().getPastYearList("resource/pastYearList", 1,
                        magazineInfo.getResourceId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiObserver<BaseResponse<List<Year>>>() {
                            @Override
                            protected void showError(String error) {
                                LogUtils.logWarning(CLASS_NAME, error);
                                showYearList();
                            }

                            @Override
                            protected void handleData(BaseResponse<List<Year>> response) {
                                // A null or empty reply keeps the current years. A non-empty one
                                // replaces them and is written to the cache on a background thread
                                // with 86400 as its lifetime argument, keeping the disk write off
                                // the main thread.
                                if (response != null && response.data != null && response.data.size() > 0) {
                                    years.clear();
                                    years.addAll(response.data);
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CacheManager.get
                                                    (MagazineHistoryActivity.this).put
                                                    (yearListCacheKey, JsonUtils
                                                            .toJson2(years), 86400);
                                        }
                                    }).start();
                                }

                                showYearList();
                            }
                        });
            }
        }

    }


    /**
     * 填充一年列表
     */
    private void showYearList() {
        // A new YearAdapter is set on every call, so the list reflects the current years; with no
        // years the grid is left untouched.
        showLoading(false);
        YearAdapter yAdapter;
        yAdapter = new YearAdapter(this, years);
        yearListView.setAdapter(yAdapter);
        if (years.isEmpty()) {
            return;
        }
        //加载该年下的期刊
        loadIssues(StringUtils.toInt(years.get(selectedYearIndex).getYear()), true);
    }

    private void showIssues(int year) {
        // markSubscribedIssues runs before binding so isSubscribe on every loaded year matches
        // AppSettings.issueBackupCache. The adapter is built only on the first call; after that
        // setData swaps in the chosen year's list and the grid scrolls back to the top.
        showLoading(false);
        markSubscribedIssues();
        if (issueAdapter == null) {
            issueAdapter = new IssueAdapter(this, issuesByYear.get(year));
        }
        if (issueGridView.getAdapter() == null) {
            issueGridView.setAdapter(issueAdapter);
        }
        issueAdapter.setData(issuesByYear.get(year));
        issueGridView.smoothScrollToPosition(0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rotation recomputes cover sizes and rebinds the cells, since onBind reads itemWidth and
        // itemHeight.
        super.onConfigurationChanged(newConfig);
        updateItemSizes();
        if (issueAdapter != null) {
            issueAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 根据屏幕计算封面宽度
     */
    private void updateItemSizes() {
        // Example: a 1080 px screen gives 810, and minus a 40 px spacing term from
        // DensityUtils.dp2px and 12 leaves 758; with 2 columns each cover is 379 px wide. The same
        // column count sets the grid below.
        int columns = getResources().getInteger(R.integer.main_fragment_type_weight);
        //计算出图片的宽度和高度.
        float width = (AppEnvironment.getScreenWidth(this) * 3 / 4 -
                DensityUtils.dp2px(this, getResources().
                        getDimension
                                (R.dimen.space_4) * 2.0f) - 12) / columns;
        // Covers keep a 1 : 1.38 width-to-height ratio, so 379 px wide gives 523.02, which onBind
        // casts to 523 px tall.
        float height = width * 1.38f;
        itemWidth = width;
        itemHeight = height;
        issueGridView.setNumColumns(getResources().getInteger(R.integer
                .main_fragment_type_weight));
    }


    @Override
    public void onPause() {
        super.onPause();
        //友盟页面统计
        MobclickAgent.onPageEnd(CLASS_NAME);
        MobclickAgent.onPause(this);
        // The dialog is dismissed and dropped on pause so it does not stay on screen; showLoading
        // creates a new one when next needed.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(CLASS_NAME);
        MobclickAgent.onResume(this);
        updateItemSizes();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dropping the reference on stop makes showLoading create a new dialog next time.
        loadingDialog = null;
    }

    private void showLoading(boolean show) {
        // The dialog is created lazily. Hiding it also ends any pull-to-refresh in progress, so
        // each load path that calls showLoading(false) stops the refresh spinner.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this, LoadingDialog.LoadingStyle.CIRCLE);
        }
        loadingDialog.setMessage(getString(R.string.loading));
        if (show) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
            if (refreshGrid != null) {
                refreshGrid.onRefreshComplete();
            }
        }
    }

    /**
     * Posted by the close button and by onBackPressed just before the screen finishes.
     */
    public static class CloseMagazineEvent {

    }


    /**
     * 打开刊物事件
     */
    public static class OpenIssueEvent {
    }

    @Override
    public void onBackPressed() {
        EventBus.getDefault().post
                (new CloseMagazineEvent());
        super.onBackPressed();
    }

    /**
     * 遍历过刊列表刊物，标识已订阅刊物
     */
    private void markSubscribedIssues() {
        // For each loaded year, each issue is looked up in AppSettings.issueBackupCache, using the
        // resource id for resource type 5 and the issue id otherwise. A found key sets isSubscribe
        // to 1 and a missing one sets 0.
        for (int i = 0; i < issuesByYear.size(); i++) {
            int key = issuesByYear.keyAt(i);
            List<IssueInfo> issues = issuesByYear.get(key);
            if (null != issues && issues.size() > 0) {
                for (IssueInfo issue : issues) {
                    int index = AppSettings.issueBackupCache.indexOfKey(StringUtils
                            .toInt(issue.getResourceType() == 5 ? issue.getResourceId() : issue.getIssueId()));
                    if (index < 0) {
                        issue.setIsSubscribe(0);
                    } else {
                        issue.setIsSubscribe(1);
                    }
                }
            }
        }
    }

    /** Posted to pause the read-aloud of an open e-book. */
    public static class PauseTtsEvent {
    }

    /** Posted to resume the read-aloud of an open e-book. */
    public static class ResumeTtsEvent {
    }
}
