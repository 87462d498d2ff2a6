/*
 * Wraps another RecyclerView adapter and appends one footer row after its items, so the total
 * count is the wrapped count plus one, or just one when there is no wrapped adapter. For positions
 * inside the wrapped range, item ids, view types, holder creation and binding are handed to the
 * wrapped adapter. The last position gets the footer type and a holder built around the footer
 * view given to the constructor. On grid layouts a span lookup stretches the footer across the
 * row, and on staggered grids its layout params are set to full span when attached. Clicks and
 * long clicks on bound rows go to AdapterView-style listeners, using the position the recycler
 * view reports for the clicked view.
 */
package cn.com.teldadex.dz.view.widget.refresh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class LoadMoreWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_FOOTER = -1;

    private RecyclerView.Adapter wrappedAdapter;

    private MyRecyclerView recyclerView;

    private LoadingMoreFooter footer;

    public LoadMoreWrapperAdapter(MyRecyclerView recyclerView, LoadingMoreFooter loadingMoreFooter, RecyclerView.Adapter adapter) {
        this.recyclerView = recyclerView;
        this.wrappedAdapter = adapter;
        this.footer = loadingMoreFooter;

    }

    /**
     * 判断该位置是否是Adapter的最后一个
     */
    public boolean isFooter(int position) {
        // True only for index getItemCount() - 1: with 5 wrapped items the count is 6, so only
        // position 5 matches, and negative or larger positions give false.
        return position < getItemCount() && position >= (getItemCount() - 1);
    }

    /**
     * Set through the two setters below; while a listener is null, the matching event is not
     * forwarded.
     */
    AdapterView.OnItemClickListener itemClickListener;
    AdapterView.OnItemLongClickListener itemLongClickListener;


    /**
     * @see AdapterView#setOnItemClickListener(AdapterView.OnItemClickListener)
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * @see AdapterView#setOnItemLongClickListener(AdapterView.OnItemLongClickListener)
     */
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    /**
     * Holds the footer view only; onBindViewHolder never passes it to the wrapped adapter.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }

    }

    @Override
    public int getItemCount() {
        if (wrappedAdapter != null) {
            // 末尾多出一项作为Footer
            return wrappedAdapter.getItemCount() + 1;
        } else {
            return 1;
        }
    }

    @Override
    public long getItemId(int position) {
        // Only rows inside the wrapped range ask the wrapped adapter, so the footer and any
        // out-of-range position get -1.
        if (wrappedAdapter != null && position >= 0 && position < wrappedAdapter.getItemCount()) {
            return wrappedAdapter.getItemId(position);
        } else {
            return -1/*NO_ID*/;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer check runs before delegation, so the wrapped adapter must not use -1 for its
        // own rows, or onCreateViewHolder would give them a footer holder.
        if (isFooter(position)) {
            return TYPE_FOOTER;
        }
        if (wrappedAdapter != null && position < wrappedAdapter.getItemCount()) {
            return wrappedAdapter.getItemViewType(position);
        } else {
            return TYPE_NORMAL;
        }
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if(layoutManager instanceof GridLayoutManager){
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // Replaces any span lookup already on the grid manager: with a span count of 3, the
            // footer and type -2 rows take all 3 columns and every other row takes 1.
            gridLayoutManager.setSpanSizeLookup((new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    //如果当前是footer的位置，那么该item占据整行，正常情况下占据1个单元格
                    if(getItemViewType(position) == TYPE_FOOTER || getItemViewType(position) == -2){
                        return gridLayoutManager.getSpanCount();
                    }
                    return 1;
                }
            }));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every bind, the footer's included, sets this adapter as the listener, so clicks on the
        // footer are forwarded too.
        holder.itemView.setOnClickListener(this);
        holder.itemView.setOnLongClickListener(this);
        // The footer position is outside the wrapped range, so nothing is bound for it here.
        if (wrappedAdapter != null && position < wrappedAdapter.getItemCount()) {
            wrappedAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onClick(View v) {
        if(itemClickListener != null){
            // Passes a null parent and an id of 0, so listeners can rely only on the view and the
            // position.
            itemClickListener.onItemClick(null, v, recyclerView.getChildAdapterPosition(v), 0)   ;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // Every footer holder wraps the same footer instance that was passed to the
            // constructor.
            return new FooterViewHolder(footer);
        }
        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public boolean onLongClick(View v) {
        if(itemLongClickListener != null){
            itemLongClickListener.onItemLongClick(null, v, recyclerView.getChildAdapterPosition(v), 0);
        }
        // Returns true even when no listener is set, so the long press is always consumed.
        return true;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Uses the holder's layout position to find the footer; other rows in a staggered grid
        // keep their own span setting.
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams && isFooter(holder.getLayoutPosition())) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            // 将footView设置成占据整行
            p.setFullSpan(true);
        }
    }


}
