/*
 * Shows a table of contents, passed in at creation, as a vertical list. newInstance puts the items
 * in the arguments under "content". initViews, run from BaseFragment.onViewCreated, reads them
 * back and binds them through CatalogAdapter, which styles entries by level. It loads no data and
 * has no loading target, so its lifecycle hooks are empty.
 */
package cn.com.teldadex.dz.view.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.model.CatalogItemModel;

import java.util.ArrayList;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

public class CatalogFragment extends BaseFragment {

    RecyclerView recyclerView;

    public static CatalogFragment newInstance(@NonNull ArrayList<CatalogItemModel> list) {
        Bundle bundle = new Bundle();
        CatalogFragment catalogFragment = new CatalogFragment();
        // This key must match the one read in initViews.
        bundle.putParcelableArrayList("content", list);
        catalogFragment.setArguments(bundle);
        return catalogFragment;
    }

    @Override
    protected void lazyLoad() {
    }

    @Override
    protected void initViews() {
        // requireView works here because initViews runs from onViewCreated, when the fragment's
        // view is already set.
        recyclerView = requireView().findViewById(R.id.base_catalog_recyclerview);
        // Requires creation through newInstance; otherwise getArguments is null.
        ArrayList<CatalogItemModel> catalogItems = getArguments().getParcelableArrayList("content");
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new CatalogAdapter(getActivity(), catalogItems, R.layout.base_item_catalog));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_catalog_fragment;
    }

    @Override
    protected View getLoadingTargetView() {
        // No loading overlay, so BaseFragment's updateLoading calls only log for this fragment.
        return null;
    }

    @Override
    protected void onFragmentPause() {
    }

    @Override
    public void onFragmentResume() {
    }

    private class CatalogAdapter extends SuperAdapter<CatalogItemModel> {

        CatalogAdapter(
                Context context,
                List<CatalogItemModel> items,
                int layoutResId) {
            super(context, items, layoutResId);
        }

        @Override
        public void onBind(SuperViewHolder viewHolder, int viewType, int layoutPosition, CatalogItemModel item) {
            // Level 0 entries get the context colour and no indent; any other level is indented by
            // two spaces and uses the tip colour. The page view is hidden in both cases.
            if (item.level == 0) {
                viewHolder.setText2(R.id.base_item_catalog_title, item.title);
                viewHolder.setTextColor2(R.id.base_item_catalog_title, CatalogFragment.this.getActivity().getResources().getColor(R.color.front_context));
                viewHolder.setVisibility2(R.id.base_item_catalog_page, View.GONE);
            } else {
                viewHolder.setText2(R.id.base_item_catalog_title, "  " + item.title);
                viewHolder.setTextColor2(R.id.base_item_catalog_title, CatalogFragment.this.getActivity().getResources().getColor(R.color.front_tip));
                viewHolder.setVisibility2(R.id.base_item_catalog_page, View.GONE);
            }
        }
    }
}
