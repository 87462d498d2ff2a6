/*
 * Shows an issue's table of contents as a two-level list and hands the chosen entry back to the
 * screen that opened it. The catalog comes from the intent extras; if none is passed, it is read
 * from the cache by issue id, and if the cache is empty it is fetched from the server. The nested
 * categories are then flattened into rows before the adapter shows them. Choosing a row returns
 * result code 2 with the entry and its page. A back press or a touch that no view handles posts a
 * close event and finishes instead, and an empty catalog shows a toast and closes after two
 * seconds.
 */
package cn.com.teldadex.dz.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.Category;
import cn.com.teldadex.dz.model.FlatCategory;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.presenter.api.ApiObserver;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;
import cn.com.teldadex.app.utils.CacheManager;
import cn.com.teldadex.app.utils.JsonUtils;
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
import org.greenrobot.eventbus.EventBus;

public class EpubCatalogActivity extends BaseActivity {

    /**
     * Page name reported to the analytics agent in onResume and onPause.
     */
    private static final String pageName = "CatalogActivity";
    ListView catalogList;
    TextView titleView;
    private CatalogAdapter adapter = null;
    /**
     * Nested catalog as parsed from the cache or the server; buildFlatCategories turns it into the
     * rows the list shows.
     */
    private List<Category> categories = new ArrayList<>();
    /**
     * Rows shown by the adapter; the adapter is built on this same list instance, so refilling it
     * and calling setData updates the list.
     */
    private ArrayList<FlatCategory> flatCategories = new ArrayList<>();
    private IssueInfo issueInfo = null;
    private String readType = null;
    /**
     * Set from the intent extras; it only picks which exit animation finish plays.
     */
    private boolean fromDetailActivity = false;

    private LoadingDialog progressDialog;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_catalog;
    }

    @Override
    protected TransitionType getTransitionType() {
        return TransitionType.LEFT;
    }

    @Override
    protected void initView() {
        this.titleView = (TextView) this.findViewById(R.id.catalog_title);
        catalogList = (ListView) this.findViewById(R.id.catelogList);
        initViews();
    }

    @Override
    public void finish() {
        // The transition is overridden after super.finish so that it applies to this exit:
        // push_right when opened from the detail screen, push_left otherwise.
        super.finish();
        if (fromDetailActivity) {
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else {
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }

    }

    @Override
    protected void handleIntentExtras(Bundle intent) {
        // The extras read are "classitem", "readType", "catalogs" and "ext_from_detailactivity".
        issueInfo = intent.getParcelable("classitem");
        readType = intent.getString("readType");
        // 章节列表
        flatCategories = intent.getParcelableArrayList("catalogs");
        // Replacing a null list lets the size checks and the adapter below work on an empty list.
        if (flatCategories == null) {
            flatCategories = new ArrayList<>();
        }
        fromDetailActivity = intent.getBoolean("ext_from_detailactivity", false);
    }

    @Override
    protected View getTargetView() {
        return null;
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }

    public void initViews() {
        // Without an issue or a read type the screen toasts and closes after 1000 ms; the early
        // return leaves the adapter unset.
        if (issueInfo == null || StringUtils.isBlank(readType)) {
            DzApplication.getSingleToast().show("数据异常");
            helper.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
            return;
        }
        // For "image", resource type 1 joins the resource and issue names, e.g. "Name_Issue", and
        // type 3 uses the resource name alone; other image types keep the layout's title. For
        // "epub" the title is the resource name.
        if (readType.equalsIgnoreCase("image")) {
            if (issueInfo.getResourceType() == 1) {
                titleView.setText(String.format("%s_%s", issueInfo.getResourceName(),
                        issueInfo.getIssueName()));
            } else if (issueInfo.getResourceType() == 3) {
                titleView.setText(issueInfo.getResourceName());
            }
        } else if (readType.equalsIgnoreCase("epub")) {
            titleView.setText(issueInfo.getResourceName());
        }
        adapter = new CatalogAdapter(this, flatCategories);
        catalogList.setAdapter(adapter);
        // No catalog was passed in: read it from the cache, else load it from the server
        if (flatCategories == null || flatCategories.size() == 0) {
            // The template has no {username} placeholder, so the key depends only on the issue id,
            // e.g. issue 42 gives "42_catalogInfo".
            String jsonString = "{issueid}_catalogInfo"
                    .replace("{username}",
                            AppSettings.getUserIdString() + "_" + AppSettings.getUserId())
                    .replace("{issueid}", String.valueOf(issueInfo.getIssueId()));
            Log.i("Api:jsonString", "" + jsonString);
            String json = CacheManager.getInstance(this).getString(jsonString);
            if (!StringUtils.isBlank(json)) {
                // Parses the cached JSON as a list of Category, then flattens it and shows it or
                // the empty notice.
                categories = JsonUtils.fromStringType(json, new TypeToken<List<Category>>() {
                }.getType());
                buildFlatCategories();
                showCatalogOrEmpty();
                Log.i("Api:jsonString", "" + json);
            } else {
                // The dialog stays up until showCatalogOrEmpty dismisses it in either callback.
                showProgressDialog(true);
                // Requested with the issue's resource type and id; the work runs on an IO thread
                // and the callbacks run on the main thread, so they can update the views.
                RetrofitClient.getAltApiService()
                        .getCatelogInfo("resource/catalogInfo", issueInfo.getResourceType(), issueInfo.getIssueId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ApiObserver<BaseResponse<List<Category>>>() {
                            @Override
                            protected void showError(String msg) {
                                // On failure flatCategories is still empty, so this shows the
                                // empty notice and closes the screen.
                                showCatalogOrEmpty();
                            }

                            @Override
                            protected void handleData(BaseResponse<List<Category>> data) {
                                // An empty or missing list shows the empty notice.
                                if (data != null && data.data != null && data.data.size() > 0) {
                                    // Only a non-empty response replaces the categories, so
                                    // flatCategories is never cleared to nothing here.
                                    categories.clear();
                                    categories.addAll(data.data);
                                    buildFlatCategories();
                                }
                                showCatalogOrEmpty();
                            }
                        });

            }
        }

        // In both branches the title and list get three quarters of the screen width with
        // wrap-content height, e.g. 810 px on a 1080 px screen.
        if (fromDetailActivity) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppEnvironment.getScreenWidth(this) * 3 / 4, LinearLayout.LayoutParams.WRAP_CONTENT);
            titleView.setLayoutParams(params);
            catalogList.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppEnvironment.getScreenWidth(this) * 3 / 4, LinearLayout.LayoutParams.WRAP_CONTENT);
            titleView.setLayoutParams(params);
            catalogList.setLayoutParams(params);
        }
    }

    /**
     * Each top-level category becomes a level 0 row followed by its direct sublevels as level 1
     * rows, e.g. [A{A1, A2}, B] gives A, A1, A2, B. Deeper levels are not added. An empty input
     * returns early without clearing the existing rows.
     */
    private void buildFlatCategories() {
        if (categories.size() <= 0) {
            return;
        }
        flatCategories.clear();
        for (Category category : categories) {
            flatCategories.add(new FlatCategory(0, category));
            if (category.getSublevels() != null && category.getSublevels().size() > 0) {
                for (Category subcategory : category.getSublevels()) {
                    flatCategories.add(new FlatCategory(1, subcategory));
                }
            }
        }
    }

    /**
     * Creates the dialog lazily. Hiding dismisses it and drops the reference, so the next show
     * builds a new one. A call with false when no dialog exists creates one only to dismiss it.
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
     * Dismisses the loading dialog first. Then it either refreshes the list or, when there are no
     * rows, toasts and schedules the close.
     */
    private void showCatalogOrEmpty() {
        showProgressDialog(false);
        if (flatCategories.size() > 0) {
            adapter.setData(flatCategories);
        } else {
            DzApplication.getSingleToast().show(getString(R.string.catalog_empty_tip));
            finishLater();
        }
    }

    private void finishLater() {
        // The 2000 ms delay keeps the empty-catalog toast visible before the screen closes.
        helper.postDelayed(new Runnable() {
            @Override
            public void run() {
                EpubCatalogActivity.this.finish();
            }
        }, 2000);
    }

    @Override
    public void onBackPressed() {
        // The "close_EpubReadActivity" event is posted to the EventBus before this screen closes.
        super.onBackPressed();
        EventBus.getDefault().post("close_EpubReadActivity");
        finish();
    }

    /**
     * Binds each flattened row to the item_menu layout and returns the tapped entry to the caller.
     */
    private class CatalogAdapter extends SuperAdapter<FlatCategory> {
        CatalogAdapter(Context context, List<FlatCategory> items) {
            super(context, items, R.layout.item_menu);
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, int layoutPosition, final FlatCategory item) {
            TextView tv = (TextView) holder.findView(R.id.item_menu_content);
            holder.setTextColor2(R.id.item_menu_content, getContext().getResources().getColor(R.color.front_context));
            // Names are parsed as HTML. Top-level rows get 30 px left padding. Sublevel rows get a
            // four-space prefix and 64 px left padding so they appear indented.
            if (item.level == 0) {
                holder.setText2(R.id.item_menu_content, Html.fromHtml(item.category.getName()));
                tv.setPadding(30, 0, 30, 0);
            } else {
                holder.setText2(R.id.item_menu_content, Html.fromHtml(String.format("    %s", item.category.getName())));
                tv.setPadding(64, 0, 30, 0);
            }
            holder.setOnClickListener2(R.id.item_menu_root, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Returns result code 2 with the entry under "issue_catalog" and its page
                    // converted to an int under "page", then posts "show_Layout" and closes.
                    Intent intent = new Intent();
                    intent.putExtra("issue_catalog", item);
                    intent.putExtra("page", StringUtils.toInt(item.category.getPage()));
                    setResult(2, intent);
                    EventBus.getDefault().post("show_Layout");
                    finish();
                }
            });

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
        // Hiding here dismisses any loading dialog so it does not outlive the paused screen, and
        // drops its reference.
        showProgressDialog(false);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Only drops the reference; the dialog was already dismissed in onPause.
        progressDialog = null;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached only for touches no child view consumes; returning true marks the event handled
        // after closing.
        EventBus.getDefault().post("close_EpubReadActivity");
        finish();
        return true;
    }
}
