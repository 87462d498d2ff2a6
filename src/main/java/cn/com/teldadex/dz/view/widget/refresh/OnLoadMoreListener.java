/*
 * Single callback for asking its listener to load more items.
 */
package cn.com.teldadex.dz.view.widget.refresh;

public interface OnLoadMoreListener {

    void onLoadMore();

}
