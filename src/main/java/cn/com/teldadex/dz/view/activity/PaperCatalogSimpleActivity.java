/*
 * Shows an issue's table of contents as a tappable list and hands the chosen entry back to the
 * caller. The issue and its categories arrive in the intent, and each top-level category is
 * wrapped as a level-0 FlatCategory in flatCategories, which backs the adapter. When that list is
 * empty, the categories come from a per-issue cache entry or, failing that, from the catalogInfo
 * API. reloadCatalog then either fills the list or, with nothing to show, closes the screen after
 * a delay. Tapping a row returns it with result code 2.
 */
package cn.com.teldadex.dz.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.Category;
import cn.com.teldadex.dz.model.FlatCategory;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.presenter.api.ApiObserver;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;
import cn.com.teldadex.app.utils.CacheManager;
import cn.com.teldadex.app.utils.JsonUtils;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.app.utils.StringUtils;
import cn.com.teldadex.dz.view.widget.LoadingDialog;

import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

/**
 * 报纸查看目录的Activity
 */
public class PaperCatalogSimpleActivity extends BaseActivity {

    private static final String TAG = "PaperCatalogSimpleActivity";

    /**
     * Created lazily by showProgressDialog and set back to null on dismiss and in onStop, so a
     * later show builds a fresh dialog.
     */
    private LoadingDialog progressDialog;
    private CatalogAdapter catalogAdapter = null;
    /**
     * Top-level categories: taken from the intent, replaced by the cached list, or refilled in
     * place from the API.
     */
    private List<Category> categories = new ArrayList<>();
    /**
     * Backing list shared with the adapter; flattenCategories only appends to it, so each load
     * path flattens exactly once.
     */
    private ArrayList<FlatCategory> flatCategories = new ArrayList<>();
    private IssueInfo issueInfo = null;
    private String readType = null;

    TextView titleView;
    ListView menuListView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_catalog;
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }

    @Override
    protected View getTargetView() {
        return null;
    }

    @Override
    protected TransitionType getTransitionType() {
        return TransitionType.LEFT;
    }

    @Override
    protected void handleIntentExtras(Bundle extras) {
        // A missing "catalogs" extra leaves categories null, and initViews then closes the screen.
        issueInfo = extras.getParcelable("classitem");
        readType = extras.getString("readType");
        categories = extras.getParcelableArrayList("catalogs");
        // make flatCategories by categories
        flattenCategories();
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.catalog_title);
        menuListView = findViewById(R.id.activity_menu_listview);
        findViewById(R.id.catalog_cancel_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initViews();
    }

    public void initViews() {
        // A null issue or category list closes the screen. An empty list only shows the toast and
        // falls through to the cache or network load below.
        if (null == issueInfo || null == categories || categories.size() == 0) {
            if (null == issueInfo) {
                LogUtils.logError("tymy   mClassItemModel == null");
            }
            if (null == categories) {
                LogUtils.logError("tymy   mCategories==null");
            }
            if (null != categories && categories.size() == 0) {
                LogUtils.logError("tymy   mCategories.size()==0");
            }
            DzApplication.getSingleToast().show("数据异常");
            if (null == issueInfo || null == categories) {
                finish();
                return;
            }
        }

        titleView.setText(issueInfo.getResourceName());
        catalogAdapter = new CatalogAdapter(this, flatCategories);
        menuListView.setAdapter(catalogAdapter);

        // Empty whenever the intent carried no categories; in that case the catalog is loaded here
        // instead.
        if (flatCategories == null || flatCategories.size() == 0) {
            // 判断缓存
            String cacheKey = "{issueid}_catalogInfo"
                    .replace("{username}", AppSettings.getUserIdString() + "_" + AppSettings.getUserId())
                    .replace("{issueid}", String.valueOf(issueInfo.getIssueId()));
            // The lookup key is the issue id followed by "_catalogInfo"; for example, issue 123
            // reads "123_catalogInfo".
            String content = CacheManager.get(this)
                    .getString(cacheKey);
            // A cached JSON list of categories is parsed and shown with no network request.
            if (!StringUtils.isBlank(content)) {
                categories = (List<Category>) JsonUtils.fromStringType(content, new TypeToken<List<Category>>() {
                }.getType());

                // make flatCategories by categories
                flattenCategories();
                reloadCatalog();
            } else {
                // The request runs on an IO thread and its callbacks on the main thread, because
                // they touch the adapter and the dialog.
                showProgressDialog(true);
                RetrofitClient.getAltApiService().getCatelogInfo("resource/catalogInfo", issueInfo.getResourceType(), issueInfo.getIssueId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ApiObserver<BaseResponse<List<Category>>>() {
                            @Override
                            protected void showError(String errorMessage) {
                                // On failure flatCategories is still empty, so reloadCatalog shows
                                // the empty tip and closes the screen after the delay.
                                reloadCatalog();
                            }

                            @Override
                            protected void handleData(BaseResponse<List<Category>> response) {
                                // A missing or empty payload leaves both lists untouched.
                                // categories cannot be null here, because initViews finishes
                                // earlier when it is.
                                if (null != response && null != response.data && response.data.size() > 0) {
                                    categories.clear();
                                    categories.addAll(response.data);
                                    // make flatCategories by categories
                                    flattenCategories();
                                }
                                reloadCatalog();
                            }
                        });
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
        // Dismisses any loading dialog when the screen pauses; the next show creates a new one.
        showProgressDialog(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        progressDialog = null;
    }

    private void finishDelayed() {
        // helper comes from BaseActivity; the 2000 ms delay keeps the empty-catalog toast visible
        // before the screen closes.
        helper.postDelayed(new Runnable() {
            public void run() {
                PaperCatalogSimpleActivity.this.finish();
            }
        }, 2000);
    }

    private void flattenCategories() {
        // Each category in the list becomes one level-0 entry, in the same order. A null or empty
        // list adds nothing.
        if (categories == null || categories.size() <= 0) return;

        for (Category category :
                categories) {
            flatCategories.add(new FlatCategory(0, category));
        }
    }

    private void showProgressDialog(final boolean show) {
        // Built on first use with the catalog loading message.
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(this, LoadingDialog.LoadingStyle.CIRCLE);
            progressDialog.setMessage(getString(R.string.catalog_loading_tip));
        }

        if (show) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
            // Clearing the reference after dismiss means the next show builds a new dialog.
            progressDialog = null;
        }
    }

    /**
     * Always dismisses the loading dialog first. A non-empty list is pushed to the adapter; an
     * empty one shows a toast and finishes after the delay.
     */
    private void reloadCatalog() {
        showProgressDialog(false);
        if (flatCategories.size() > 0) {
            catalogAdapter.setData(flatCategories);
        } else {
            DzApplication.getSingleToast().show(getString(R.string.catalog_empty_tip));
            finishDelayed();
        }
    }

    /**
     * Binds FlatCategory rows to the item_menu layout. Level-0 rows use the main text colour;
     * other levels use the tip colour with a four-space indent. Both keep the page field hidden.
     */
    private class CatalogAdapter extends SuperAdapter<FlatCategory> {

        CatalogAdapter(Context context, List<FlatCategory> items) {
            super(context, items, R.layout.item_menu);
        }

        @Override
        public void onBind(final SuperViewHolder holder, int viewType, final int layoutPosition, final FlatCategory item) {
            if (item.level == 0) {
                // Names are passed through Html.fromHtml, so markup in a category name is
                // rendered, not shown literally.
                holder.setText2(R.id.item_menu_content, Html.fromHtml(item.category.getName()));
                holder.setTextColor2(R.id.item_menu_content, getContext().getResources().getColor(R.color.front_context));
                holder.setVisibility2(R.id.item_menu_page, View.GONE);
                holder.setBackgroundResource2(R.id.item_menu_root, R.drawable.listview_item_selector_menu);
            } else {
                holder.setVisibility2(R.id.item_menu_page, View.GONE);
                holder.setText2(R.id.item_menu_page, String.valueOf(item.category.getPage()));
                holder.setTextColor2(R.id.item_menu_content, getContext().getResources().getColor(R.color.front_tip));
                holder.setText2(R.id.item_menu_content, Html.fromHtml(String.format("    %s", item.category.getName())));

                holder.setBackgroundResource2(R.id.item_menu_root, R.drawable.listview_item_selector_menu);
            }
            holder.setOnClickListener2(R.id.item_menu_root, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The tapped entry goes back under the key "flatCategory", and this screen
                    // closes at once.
                    intent.putExtra("flatCategory", item);
                    PaperCatalogSimpleActivity.this.setResult(2, intent);
                    finish();
                }
            });
        }

    }

}
