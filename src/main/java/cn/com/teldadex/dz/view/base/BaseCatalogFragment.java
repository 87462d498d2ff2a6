/*
 * Shows a flat, scrollable catalog built from a list of CatalogItemModel entries passed in through
 * the fragment arguments. newInstance stores the list under the key "content". initViews reads it
 * back under that key and hands it to CatalogAdapter on a vertical LinearLayoutManager. A row's
 * look depends only on whether its level is zero. The lazy-load, resume and pause hooks are empty,
 * so the list is built once, when the views are set up.
 */
package cn.com.teldadex.dz.view.base;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.model.CatalogItemModel;

import java.util.ArrayList;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

/**
 * 目录，根据传入的目录数据列表进行展示，需要传入的Bundle中，包含一个CatalogItemModel的List
 * 分级依据CatalogItemModel中的level进行
 */

public class BaseCatalogFragment extends BaseFragment {
    @BindView(R.id.base_catalog_recyclerview)
    RecyclerView mBaseCatalogRecyclerview;

    /**
     * The key "content" must match the one read in initViews. A fragment created without this
     * factory has null arguments, and initViews then fails on getArguments().
     */
    public static BaseCatalogFragment newInstance(@NonNull ArrayList<CatalogItemModel> content) {
        Bundle args = new Bundle();
        BaseCatalogFragment fragment = new BaseCatalogFragment();
        args.putParcelableArrayList("content", content);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews() {
        ArrayList<CatalogItemModel> content = getArguments().getParcelableArrayList("content");
        mBaseCatalogRecyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        mBaseCatalogRecyclerview.setAdapter(new CatalogAdapter(getActivity(), content,R.layout.base_item_catalog));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_catalog_fragment;
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onFragmentResume() {

    }

    @Override
    protected void onFragmentPause() {

    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    private class CatalogAdapter extends SuperAdapter<CatalogItemModel> {
        CatalogAdapter(Context context, List<CatalogItemModel> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void onBind(final SuperViewHolder holder, int position, int type, CatalogItemModel model) {

            // Level 0 rows are top-level titles in the front_context color. Every other level,
            // including values above 1, gets the same two-space indent and the front_tip color, so
            // there is only one indented depth. The page view is hidden in both branches.
            if (model.level == 0) {
                holder.setText2(R.id.base_item_catalog_title, model.title);
                holder.setTextColor2(R.id.base_item_catalog_title,getActivity().getResources().getColor(R.color.front_context));
                holder.setVisibility2(R.id.base_item_catalog_page,View.GONE);
            } else {
                holder.setText2(R.id.base_item_catalog_title, "  " + model.title);
                holder.setTextColor2(R.id.base_item_catalog_title,getActivity().getResources().getColor(R.color.front_tip));
                holder.setVisibility2(R.id.base_item_catalog_page,View.GONE);

            }
        }
    }
}
