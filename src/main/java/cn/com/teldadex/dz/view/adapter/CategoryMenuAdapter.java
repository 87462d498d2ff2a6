/*
 * Binds a flattened category tree into a menu list and tracks one selected entry. Level 0 entries
 * appear as disabled headers; deeper ones appear as enabled, indented items. A row click goes to
 * the listener with the item and its position. The highlight changes only through
 * setSelectedCategory, which rebinds every row.
 */
package cn.com.teldadex.dz.view.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.model.FlatCategory;

import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

public class CategoryMenuAdapter extends SuperAdapter<FlatCategory> {
    private FlatCategory selectedCategory;
    private OnCategoryCheckedListener listener;

    public CategoryMenuAdapter(Context context, List<FlatCategory> items,
                               OnCategoryCheckedListener listener) {
        super(context, items, R.layout.item_listenerbook);
        this.listener = listener;
    }

    public FlatCategory getSelectedCategory() {
        return selectedCategory;
    }

    @Override
    public void onBind(SuperViewHolder holder, int viewType, final int layoutPosition, final FlatCategory item) {
        // Any level other than 0 takes the else branch, so all deeper levels get the same
        // four-space indent.
        if (item.level == 0) {
            holder.findView(R.id.item_menu_content).setEnabled(false);
            holder.setText2(R.id.item_menu_content, Html.fromHtml(item.category.getName()));
            holder.setBackgroundResource2(R.id.item_menu_root, R.drawable.listview_item_selector_menu);
        } else {
            holder.findView(R.id.item_menu_content).setEnabled(true);
            holder.setText2(R.id.item_menu_content, Html.fromHtml(String.format("    %s", item.category.getName())));
            holder.setBackgroundResource2(R.id.item_menu_root, R.drawable.listview_item_selector_menu);
        }
        // Compares by reference, so only the exact object passed to setSelectedCategory is
        // highlighted, not an equal but separate instance.
        if (selectedCategory != null && selectedCategory == item) {
            holder.findView(R.id.item_menu_content).setSelected(true);
        } else {
            holder.findView(R.id.item_menu_content).setSelected(false);
        }

        holder.setOnClickListener2(R.id.item_menu_root, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the position captured at bind time; with a null listener the click does
                // nothing.
                if (listener != null) {
                    listener.onCategoryChecked(item, layoutPosition);
                }
            }
        });
    }

    public void setSelectedCategory(FlatCategory selectedCategory) {
        this.selectedCategory = selectedCategory;
        // Rebinds every row because the previous and new selected rows are not tracked by
        // position.
        notifyDataSetChanged();
    }

    public interface OnCategoryCheckedListener {
        void onCategoryChecked(FlatCategory category, int position);
    }

}
