/*
 * Shows the table of contents of one issue as a flat list, in a list view three quarters of the
 * screen wide. initViews reads the issue, the read type and an optional prebuilt catalog from the
 * arguments. initCatalog then uses that catalog, or a cached JSON copy, or a network request,
 * flattening the tree to two levels. Tapping an entry hands the chosen position back to the host
 * activity in a way that depends on the read type, and finishes that activity. The loading dialog
 * is created when needed and dropped whenever it is hidden.
 */
package cn.com.teldadex.dz.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewStub;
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
import cn.com.teldadex.app.utils.CacheManager;
import cn.com.teldadex.app.utils.JsonUtils;
import cn.com.teldadex.app.utils.StringUtils;
import cn.com.teldadex.dz.presenter.api.ApiObserver;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;
import cn.com.teldadex.dz.view.base.BaseLoadingFragment;
import cn.com.teldadex.dz.view.widget.LoadingDialog;

import com.google.gson.reflect.TypeToken;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

/**
 * 目录
 */
public class CatalogFragment extends BaseLoadingFragment {


    ListView listView;

    private LoadingDialog loadingDialog;

    /**
     * Wraps the flatCategories list given at creation; showCatalog later sets its data from
     * flatCategories.
     */
    private CatalogAdapter adapter = null;
    /*
     * 原始catalog数据
     */
    private List<Category> categories = new ArrayList<>();
    /*
     * 扁平化数据结构
     */
    private ArrayList<FlatCategory> flatCategories = new ArrayList<>();

    private IssueInfo issueInfo = null;

    /**
     * Chooses the image, epub or txt handling used when an entry is tapped.
     */
    private String readType = null;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_catalog;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    /**
     * Turns categories into flatCategories: each top category at level 0, followed by its direct
     * sublevels at level 1, with deeper levels left out. For example, A with a1 and a2, then B,
     * gives A, a1, a2, B. With no categories, the current flat list is left as it is.
     */
    private void flattenCategories() {
        if (categories.size() <= 0) {
            return;
        }
        flatCategories.clear();
        for (Category category : categories) {
            flatCategories.add(new FlatCategory(0, category));
            if (category.getSublevels() == null || category.getSublevels().size() <= 0) {
                continue;
            }
            for (Category subCategory : category.getSublevels()) {
                flatCategories.add(new FlatCategory(1, subCategory));
            }
        }
    }

    public static CatalogFragment newInstance() {
        return new CatalogFragment();
    }

    @Override
    protected void initViews() {
        listView = (ListView) getView().findViewById(R.id.activity_menu_listview);

        issueInfo = null;
        Bundle bundle = getArguments();
        // The fragment needs arguments holding issueInfo and readType, and optionally catalogs.
        issueInfo = bundle.getParcelable("issueInfo");
        readType = bundle.getString("readType");
        ArrayList<FlatCategory> flatCategories = bundle.getParcelableArrayList("catalogs");
        // A non-empty prebuilt catalog replaces the field's list, which lets initCatalog skip the
        // cache and the network.
        if (flatCategories != null && !flatCategories.isEmpty()) {
            this.flatCategories = flatCategories;
        }
        initCatalog();
    }


    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onFragmentResume() {

    }

    private void showCatalog() {
        // Hides the loading dialog first; with an empty list a toast is shown and the adapter
        // keeps its data.
        toggleLoading(false);
        if (flatCategories.size() > 0) {
            adapter.setData(flatCategories);
        } else {
            DzApplication.getSingleToast().show(getString(R.string.catalog_empty_tip));
        }
    }

    private void toggleLoading(boolean show) {
        // The dialog is created on first use. Hiding it dismisses it and drops the reference, so
        // the next show builds a new one; hiding with no dialog creates one only to dismiss it.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(getActivity(), LoadingDialog.LoadingStyle.CIRCLE);
            loadingDialog.setMessage(getString(R.string.catalog_loading_tip));
        }

        if (show) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onFragmentPause() {
        // Any open loading dialog is dismissed when the fragment pauses.
        toggleLoading(false);
        loadingDialog = null;
    }

    public void initCatalog() {

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        // The list is three quarters of the screen wide, e.g. 810px on a 1080px screen; the cast
        // needs a RelativeLayout parent.
        layoutParams.width = AppEnvironment.getScreenWidth(getActivity()) * 3 / 4;
        listView.setLayoutParams(layoutParams);
        // A missing issue or read type only shows a toast, and setup continues.
        if (issueInfo == null || StringUtils.isBlank(readType)) {
            DzApplication.getSingleToast().show("数据异常");
        }
        adapter = new CatalogAdapter(getActivity(), flatCategories);
        listView.setAdapter(adapter);
        // An empty ViewStub header is added above the entries.
        listView.addHeaderView(new ViewStub(getActivity()));
        // A fetch happens only when no catalog came from the arguments and an issue is known.
        if ((flatCategories == null || flatCategories.size() == 0) && issueInfo != null) {
            // The key template holds only {issueid}, so for issue 123 the key is
            // "123_catalogInfo"; the user replacement leaves it unchanged.
            String url = "{issueid}_catalogInfo".replace("{username}", AppSettings.getUserIdString() + "_" + AppSettings.getUserId())
                    .replace("{issueid}", String.valueOf(issueInfo.getIssueId()));
            String json = CacheManager.get(getActivity()).getAsString(url);
            if (!StringUtils.isBlank(json)) {
                // A cached copy is parsed into the category tree and shown without a request.
                categories = (List<Category>) JsonUtils.fromStringType(json, new TypeToken<List<Category>>() {
                }.getType());
                flattenCategories();
                showCatalog();
            } else {
                // Error, empty and null responses all reach showCatalog, which hides the dialog
                // and shows the empty tip when there are no entries.
                toggleLoading(true);
                RetrofitClient.getAltApiService().getCatelogInfo("resource/catalogInfo",
                        issueInfo.getResourceType(), issueInfo.getIssueId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ApiObserver<BaseResponse<List<Category>>>() {
                            @Override
                            protected void showError(String message) {
                                showCatalog();
                            }

                            @Override
                            protected void handleData(BaseResponse<List<Category>> response) {
                                if (response != null && response.data != null && response.data.size() > 0) {
                                    // categories is refilled in place before flattening.
                                    categories.clear();
                                    categories.addAll(response.data);
                                    flattenCategories();
                                    showCatalog();
                                } else {
                                    showCatalog();
                                }
                            }


                        });
            }
        }
    }

    private class CatalogAdapter extends SuperAdapter<FlatCategory> {

        CatalogAdapter(Context context, List<FlatCategory> items) {
            super(context, items, R.layout.item_catalog);
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, int layoutPosition, final FlatCategory flatCategory) {

            TextView contentView = (TextView) holder.findView(R.id.item_menu_content);
            holder.setTextColor2(R.id.item_menu_content, getContext().getResources().getColor(R.color.txt_gray1));
            // Top-level entries get 30px left padding; sublevels get a four-space prefix and 64px
            // padding. Names are rendered through Html.fromHtml.
            if (flatCategory.level == 0) {
                holder.setText2(R.id.item_menu_content, Html.fromHtml(flatCategory.category.getName()));
                contentView.setPadding(30, 0, 30, 0);
            } else {
                holder.setText2(R.id.item_menu_content, Html.fromHtml(String.format("    %s", flatCategory.category.getName())));
                contentView.setPadding(64, 0, 30, 0);
            }

            holder.setOnClickListener2(R.id.item_menu_root,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // For image issues the target page is the catalog page plus the
                            // issue's start offset: page "5" with start 2 gives 7. The issue's old
                            // record is deleted before the insert so that one position is stored,
                            // and the result intent carries no extras.
                            if ("image".equals(readType)) {
                                Intent intent = new Intent();
                                ReadPositionRecord record = new ReadPositionRecord();
                                record.issueid = issueInfo.getIssueId();
                                record.page = StringUtils.toInt(flatCategory.category.getPage()) + issueInfo.getStart();
                                ReadPositionRecordUtil.getInstance().delete(record.issueid);
                                ReadPositionRecordUtil.getInstance().insert(record);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                            } else if ("epub".equals(readType)) {
                                Intent intent = new Intent();
                                intent.putExtra("issue_catalog", flatCategory);
                                intent.putExtra("page", StringUtils.toInt(flatCategory.category.getPage()));
                                getActivity().setResult(2, intent);
                                getActivity().finish();
                            } else if ("txt".equals(readType)) {
                                Intent intent = new Intent();
                                intent.putExtra("flatCategory", flatCategory);
                                getActivity().setResult(2, intent);
                                getActivity().finish();
                            }

                        }
                    }
            );
        }
    }


}
