/*
 * Shows the table of contents for one issue in a right-hand panel three quarters of the screen
 * wide, and opens the matching reader when a row is tapped. Rows come from a flat list passed in
 * the intent, or else from a catalog cached under the issue id, or else from a network request.
 * The request asks for an audio issue list or for catalog info, depending on the read type. Nested
 * categories are flattened into FlatCategory rows with a level of 0 or 1, which sets the indent.
 * Tapping a row hands the issue and position to the image, epub, paper or audio reader and closes
 * this screen; touching outside the list also closes it.
 */
package cn.com.teldadex.dz.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.Category;
import cn.com.teldadex.dz.model.FlatCategory;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.model.ReadPositionRecord;
import cn.com.teldadex.dz.model.db.ReadPositionRecordUtil;
import cn.com.teldadex.dz.presenter.api.ApiObserver;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;
import cn.com.teldadex.dz.presenter.service.AudioServiceHolder;
import cn.com.teldadex.dz.presenter.service.LockService;
import cn.com.teldadex.app.utils.CacheManager;
import cn.com.teldadex.app.utils.JsonUtils;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.app.utils.StringUtils;
import cn.com.teldadex.dz.view.widget.LoadingDialog;

import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

/**
 * 目录界面
 */
public class CatalogActivity extends BaseActivity {

    private static final String TAG = "CatalogActivity";
    /**
     * Created lazily by showProgressDialog and set back to null on every hide, so the next show
     * builds a new dialog.
     */
    private LoadingDialog progressDialog;

    RelativeLayout catalogLayout;
    TextView titleView;
    ListView catalogList;
    LinearLayout contentLayout;


    private CatalogAdapter adapter = null;
    /**
     * Nested catalog as loaded from cache or network; the paper reader receives this list, not the
     * flattened rows.
     */
    private ArrayList<Category> categories = new ArrayList<Category>();
    /**
     * Rows the adapter displays; may be replaced by the list passed in the intent.
     */
    private ArrayList<FlatCategory> flatCategories = new ArrayList<FlatCategory>();
    private IssueInfo issueInfo = null;
    private String readType = "";

    /**
     * Hiding when no dialog exists still creates one and dismisses it at once, so hiding can be
     * called at any time, as refreshCatalog and onPause do.
     */
    private void showProgressDialog(boolean show) {
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(this, LoadingDialog.LoadingStyle.CIRCLE);
            progressDialog.setMessage(getString(R.string.catalog_loading_tip));
        }

        if (show) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Waits 2000 ms before closing so the toast shown just before can be read.
     */
    private void finishAfterDelay() {
        helper.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);

    }

    /**
     * Bundle keys for the paper reader, filled in the row click handler.
     */
    final String catalogInfoKey = "extra_catalogInfo";
    final String issueInfoKey = "extra_issueInfo";
    final String readPositionKey = "extra_read_position";
    final String readLayoutKey = "extra_read_layout";
    final String openFromKey = "extra_open_from";

    /**
     * Builds one row per top-level category followed by one row per sublevel. For example, two
     * categories where the first has three sublevels give five rows with levels 0,1,1,1,0. When
     * the issue's resource type is 5, top-level rows also get level 1 and so share the indent of
     * sublevels. An empty categories list returns before clearing, so rows passed in the intent
     * are kept.
     */
    private void flattenCategories() {
        if (categories.size() <= 0) {
            return;
        }
        flatCategories.clear();
        for (Category category : categories) {
            if (issueInfo.getResourceType() == 5) {
                flatCategories.add(new FlatCategory(1, category));
            } else {
                flatCategories.add(new FlatCategory(0, category));
            }

            if (category.getSublevels() != null && category.getSublevels().size() > 0) {
                for (Category sanCategory : category.getSublevels()) {
                    flatCategories.add(new FlatCategory(1, sanCategory));
                }
            }
        }
    }

    // 向后查找第一个带子级的目录
    private int skipToNextLeaf(List<Category> categoryList, int layout) {
        // Returns the index of the first category at or after layout whose sublevels list is
        // non-empty. If none is found it returns the last index. For example, with [A(no subs),
        // B(no subs), C(2 subs)], starting at 0 gives 2. layout must be a valid index into
        // categoryList.
        Category category = categoryList.get(layout);
        if (category.getSublevels() != null && category.getSublevels().size() != 0) {
        } else {
            int newLayout = layout + 1;
            if (newLayout >= categoryList.size()) {
                return layout;
            }
            return skipToNextLeaf(categoryList, newLayout);
        }
        return layout;
    }

    /**
     * Ends every loading path: it hides the dialog, then either shows the rows or, when there are
     * none, shows the empty tip and closes after 2 s.
     */
    private void refreshCatalog() {
        showProgressDialog(false);
        if (flatCategories.size() > 0) {
            adapter.setData(flatCategories);
        } else {
            DzApplication.getSingleToast().show(getString(R.string.catalog_empty_tip));
            finishAfterDelay();
        }
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_catalog;
    }

    @Override
    protected TransitionType getTransitionType() {
        return TransitionType.RIGHT;
    }

    @Override
    protected void initView() {
        initViews();
    }

    @Override
    protected void handleIntentExtras(Bundle extras) {
        // If a flat list arrives here, initViews skips both the cache and the network. If
        // "classitem" is missing, the log line below prints null.
        issueInfo = extras.getParcelable("classitem");
        readType = extras.getString("readType");
        ArrayList<FlatCategory> categories = extras.getParcelableArrayList("catelogs");
        if (categories != null) {
            flatCategories = categories;
        }
        LogUtils.logError("tymy " + " " + TAG + " : " + issueInfo);
    }

    @Override
    protected View getTargetView() {
        return null;
    }

    /**
     * Looks up the views, checks the extras and sets the title. It then installs the adapter over
     * flatCategories and loads the catalog only when no rows were passed in. Finally it sizes the
     * panel.
     */
    public void initViews() {
        catalogLayout = (RelativeLayout) findViewById(R.id.catalogLy);
        titleView = (TextView) findViewById(R.id.catalog_title);
        catalogList = (ListView) findViewById(R.id.catelogList);
        contentLayout = (LinearLayout) findViewById(R.id.catelogLy);

        // Without an issue or a read type nothing can be loaded, so the screen closes after 1 s
        // and the adapter is never created.
        if (null == issueInfo || StringUtils.isBlank(readType)) {
            DzApplication.getSingleToast().show("数据异常");

            // 延迟finish
            helper.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
            return;
        }

        // For image reads, only resource types 1 and 3 set a title; other types keep the layout's
        // default text.
        if (readType.equalsIgnoreCase("image")) {
            if (issueInfo.getResourceType() == 1) {
                titleView.setText(String.format("%s_%s", issueInfo.getResourceName(), issueInfo.getIssueName()));
            } else if (issueInfo.getResourceType() == 3) {
                titleView.setText(issueInfo.getResourceName());
            }
        } else if (readType.equalsIgnoreCase("epub")) {
            titleView.setText(issueInfo.getResourceName());
        } else if (readType.equalsIgnoreCase("paper")) {
            titleView.setText(issueInfo.getResourceName());
        } else if (readType.equalsIgnoreCase("audio")) {
            titleView.setText(issueInfo.getResourceName());
        }

        // The adapter is built over the current flatCategories list, and later results reach it
        // through setData.
        adapter = new CatalogAdapter(CatalogActivity.this, flatCategories);
        catalogList.setAdapter(adapter);
        catalogList.addHeaderView(new ViewStub(this));


        // Loading order is cache first, then network, and both paths finish in refreshCatalog.
        if (flatCategories == null || flatCategories.size() == 0) {
            String readKey = AppSettings.getUserIdString() + "_" + AppSettings.getUserId();
            // Neither the template nor the replacements involve readKey, so the key is the issue
            // id plus "_catalogInfo", e.g. issue 123 gives "123_catalogInfo".
            String cacheKey = "{issueid}_catalogInfo"
                    .replace("{username}", readKey)
                    .replace("{issueid}", String.valueOf(issueInfo.getIssueId()));
            String cacheCatalogInfo = CacheManager.getInstance(CatalogActivity.this).getString(cacheKey);

            if (!StringUtils.isBlank(cacheCatalogInfo)) {
                Type type = new TypeToken<List<Category>>() {
                }.getType();
                // The cached JSON is parsed as a list of Category and used directly as the nested
                // catalog.
                categories = (ArrayList<Category>) JsonUtils.fromStringType(cacheCatalogInfo, type);
                flattenCategories();
                refreshCatalog();
            } else {
                // The dialog stays up until refreshCatalog or onPause hides it.
                showProgressDialog(true);
                if (readType.equalsIgnoreCase("audio")) {
                    RetrofitClient.getAltApiService()
                            .getAudioIssueList("resource/issuesByResourceId", issueInfo.getResourceId(), issueInfo.getResourceType())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ApiObserver<BaseResponse<List<IssueInfo>>>() {
                                @Override
                                protected void handleData(BaseResponse<List<IssueInfo>> response) {
                                    // Each issue becomes one top-level Category with empty
                                    // sublevels, so flattening gives one row per issue. page holds
                                    // the row index as text. A null or empty response calls
                                    // refreshCatalog, which shows the empty tip and closes.
                                    if (response != null && response.data != null && response.data.size() > 0) {
                                        List<Category> categories = new ArrayList<>();
                                        Category c = null;
                                        IssueInfo info = null;
                                        for (int i = 0; i < response.data.size(); i++) {
                                            info = response.data.get(i);
                                            c = new Category();
                                            c.setId(info.getResourceId());
                                            c.setName(info.getIssueName());
                                            c.setStatus("1");
                                            c.setIssueInfo(info);
                                            c.setPage(i + "");
                                            c.setCategory(info.getCategoryName());
                                            c.setSublevels(new ArrayList<Category>());
                                            categories.add(c);
                                        }
                                        CatalogActivity.this.categories.clear();
                                        CatalogActivity.this.categories.addAll(categories);
                                        flattenCategories();
                                        refreshCatalog();
                                    } else {
                                        refreshCatalog();
                                    }
                                }

                                @Override
                                protected void showError(String errorMsg) {
                                    refreshCatalog();
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                }
                            });

                } else if (readType.equalsIgnoreCase("image") || readType.equalsIgnoreCase("paper")) {
                    RetrofitClient.getAltApiService()
                            .getCatelogInfo("resource/catalogInfo", issueInfo.getResourceType(), issueInfo.getIssueId())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ApiObserver<BaseResponse<List<Category>>>() {
                                @Override
                                protected void handleData(BaseResponse<List<Category>> response) {
                                    // Empty data and errors both call refreshCatalog, which,
                                    // with nothing loaded, shows the empty tip and closes the
                                    // screen.
                                    if (response != null && response.data != null && response.data.size() > 0) {
                                        categories.clear();
                                        categories.addAll(response.data);
                                        flattenCategories();
                                        refreshCatalog();
                                    } else {
                                        refreshCatalog();
                                    }
                                }

                                @Override
                                protected void showError(String errorMsg) {
                                    refreshCatalog();
                                }
                            });
                } else if (readType.equalsIgnoreCase("epub")) {
                    flattenCategories();
                    refreshCatalog();
                }
            }
        }

        // Sets the panel to 3/4 of the screen width, aligned right, e.g. 810 px on a 1080 px wide
        // screen. This leaves the left quarter free for the outside tap that closes the screen.
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppEnvironment.getScreenWidth(this) * 3 / 4,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        contentLayout.setLayoutParams(layoutParams);
    }

    /**
     * Binds each row with an indent that depends on its level, and routes a tap to the reader that
     * matches readType.
     */
    private class CatalogAdapter extends SuperAdapter<FlatCategory> {

        CatalogAdapter(Context context, List<FlatCategory> items) {
            super(context, items, R.layout.item_catalog);
        }

        @Override
        public void onBind(SuperViewHolder holder, final int viewType, final int position, final FlatCategory item) {
            TextView textView = (TextView) holder.findView(R.id.item_menu_content);
            holder.setTextColor2(R.id.item_menu_content, getContext().getResources().getColor(R.color.txt_gray1));

            // Level 0 rows use a 30 px left padding; level 1 rows add four leading spaces and a 64
            // px left padding. Category names are parsed as HTML in both cases.
            if (item.level == 0) {
                holder.setText2(R.id.item_menu_content, Html.fromHtml(item.category.getName()));
                textView.setPadding(30, 0, 30, 0);
            } else {
                holder.setText2(R.id.item_menu_content, Html.fromHtml(String.format("    %s", item.category.getName())));
                textView.setPadding(64, 0, 30, 0);
            }

            holder.setOnClickListener2(R.id.item_menu_root, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // layout and page stay 0 when no match is found, so the paper reader then
                    // opens at the first chapter that has sublevels.
                    int layout = 0;
                    int page = 0;

                    if (readType.equals("image")) {
                        // Overwrites the saved read position for this issue: the old record is
                        // deleted, then one is inserted whose page is the row's page plus the
                        // issue's start. For example, page "4" with start 2 stores 6.
                        ReadPositionRecord positionRecord = new ReadPositionRecord();
                        positionRecord.issueid = issueInfo.getIssueId();
                        positionRecord.page = StringUtils.toInt(item.category.getPage()) + issueInfo.getStart();
                        ReadPositionRecordUtil.getInstance().delete(positionRecord.issueid);
                        ReadPositionRecordUtil.getInstance().insert(positionRecord);
                        // The landscape reader opens only when the device is currently landscape
                        // and the landscape setting is on; otherwise the portrait reader opens.
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE  // 横屏
                                && AppSettings.isReaderLandscape()) {                                               // 现在的设置是横屏阅读
                            gotoClass(MagazineReadLActivity.class, MagazineReadLActivity.buildBundle(issueInfo, true));
                        } else {
                            gotoClass(MagazineReadActivity.class, MagazineReadActivity.buildBundle(issueInfo, false));
                        }
                        finish();
                    } else if (readType.equals("epub")) {
                        gotoClass(EpubReadActivity.class, EpubReadActivity.buildBundle(issueInfo, StringUtils.toInt(item.category.getPage())));
                        finish();
                    } else if (readType.equals("paper")) {
                        // A top-level row is located by its id among the categories. A sublevel
                        // row is located through its parent, whose id equals the row's category
                        // field, and then by its index within that parent's sublevels.
                        if (item.level == 0) {
                            for (int i = 0; i < categories.size(); i++) {
                                if (item.category.getId().equals(categories.get(i).getId())) {
                                    layout = i;
                                    break;
                                }
                            }
                        } else if (item.level == 1) {
                            for (int i = 0; i < categories.size(); i++) {
                                if (item.category.getCategory().equals(categories.get(i).getId())) {
                                    layout = i;
                                    for (int j = 0; j < categories.get(i).getSublevels().size(); j++) {
                                        if (item.category.getId().equals(categories.get(i).getSublevels().get(j).getId())) {
                                            page = j;
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                        // Moves layout forward to a chapter that has sublevels; page is not
                        // recalculated, so a chapter found this way opens at the page index found
                        // earlier, or 0.
                        layout = skipToNextLeaf(categories, layout);
                        Bundle bundle = new Bundle();
                        bundle.putString(openFromKey, TAG);
                        bundle.putParcelable(issueInfoKey, issueInfo);
                        bundle.putParcelableArrayList(catalogInfoKey, categories);
                        bundle.putInt(readLayoutKey, layout);
                        bundle.putInt(readPositionKey, page);
                        gotoClass(PaperReadActivity.class, bundle);
                        finish();
                    } else if (readType.equals("audio")) {
                        // Stops the lock service and the current playback before the voice reader
                        // starts. position is passed as the issue index, which matches the page
                        // index set when the audio list was built.
                        if (AudioServiceHolder.getAudioService() != null) {
                            CatalogAdapter.this.getContext().stopService(new Intent(CatalogAdapter.this.getContext(), LockService.class));
                            AudioServiceHolder.getAudioService().stopPlayback();

                        }
                        gotoClass(VoiceReadActivity.class, VoiceReadActivity.buildBundle(issueInfo, position));
                        finish();
                    }
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CatalogActivity");
        MobclickAgent.onPause(this);

        // Closes any loading dialog so it does not outlive the visible screen.
        showProgressDialog(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CatalogActivity");
        MobclickAgent.onResume(this);

    }


    @Override
    protected void onStop() {
        super.onStop();
        // Drops the dialog reference so the next show creates a new dialog for this activity.
        progressDialog = null;
    }
}
