/*
 * Lays RecyclerView items out left to right in rows, wrapping when the next item would pass the
 * available width, and scrolls the result vertically. onLayoutChildren fetches and measures the
 * view for every position, records each item's content-space Rect in itemRects and in Row lists,
 * and calls finishRow to centre each closed row's items vertically. updateVisibleRows then
 * attaches the views of rows that overlap the scrolled viewport and removes the rest;
 * scrollVerticallyBy clamps scrollOffset and calls it again. An optional listener hears once when
 * content first passes one screen and once when layout ends.
 */
package cn.com.teldadex.dz.view.widget;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FlowLayoutManager extends RecyclerView.LayoutManager {
    final FlowLayoutManager self = this;

    private static final String TAG = "FlowLayoutManager";
    protected int viewWidth;
    protected int viewHeight;
    protected int contentHeight = 0;
    /**
     * Pixels scrolled from the top, kept between 0 and contentHeight minus the inner height by
     * scrollVerticallyBy.
     */
    private int scrollOffset = 0;
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    /**
     * Width left for items after horizontal padding; the wrap test compares row widths against it.
     */
    private int availableWidth;
    private Row currentRow = new Row();
    private List<Row> rows = new ArrayList<>();
    private FlowLayoutListener layoutListener;
    /**
     * Both flags are only ever set to true, so each listener callback fires at most once for the
     * life of the manager, not once per layout.
     */
    private boolean fillNotified;
    private boolean endNotified;
    /**
     * Maps adapter position to the item's Rect in unscrolled content coordinates; RowItem bounds
     * share these same Rect objects.
     */
    private SparseArray<Rect> itemRects = new SparseArray<>();

    public FlowLayoutManager() {
        setAutoMeasureEnabled(true);
    }

    /**
     * 更新可见区域的行
     * @param recycler 回收器
     * @param state 状态
     */
    private void updateVisibleRows(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // 预布局阶段直接返回
        if (state.isPreLayout()) {
            return;
        }
        // 计算可见区域的矩形
        Rect visibleRect = new Rect(
                getPaddingLeft(),
                getPaddingTop() + scrollOffset,
                getWidth() - getPaddingRight(),
                getHeight() + scrollOffset - getPaddingBottom()
        );

        // Rows are tested against the viewport in content coordinates, that is, the padded area
        // shifted down by scrollOffset.
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            // 计算当前行的高度范围
            float rowTop = row.top;
            // Overlap test below: a row at top 100 with height 50 against a window from 120 to 600
            // passes, because 100 < 600 and 120 < 150.
            float rowBottom = rowTop + row.height;
            // 如果该行在可见区域
            if (rowTop < visibleRect.bottom && visibleRect.top < rowBottom) {
                List<RowItem> items = row.items;
                // 遍历该行的Item
                for (int j = 0; j < items.size(); j++) {
                    View child = items.get(j).view;

                    // 测量并添加子项
                    measureChildWithMargins(child, 0, 0);
                    addView(child);

                    // Subtracting scrollOffset turns content coordinates into screen positions; a
                    // rect top of 300 with scrollOffset 120 is placed at 180.
                    Rect rect = items.get(j).bounds;
                    // 考虑滚动
                    layoutDecoratedWithMargins(child, rect.left, rect.top - scrollOffset, rect.right, rect.bottom - scrollOffset);
                }
            } else {
                // 不在区域直接从父布局中移除
                List<RowItem> items = row.items;
                for (int j = 0; j < items.size(); j++) {
                    View child = items.get(j).view;
                    // The row keeps the view and adds it again when it scrolls back, so it is not
                    // recycled; a pooled view could be handed out twice.
                    removeView(child);
                }
            }
        }
    }

    /**
     * 处理一行数据;目的：让一行内的view都处于垂直居中状态;
     */
    private void finishRow() {
        // 遍历当前行的所有项
        List<RowItem> items = currentRow.items;
        for (int i = 0; i < items.size(); i++) {
            RowItem rowItem = items.get(i);
            View child = rowItem.view;
            int position = getPosition(child);
            // 如果该项的顶部小于当前行的顶部位置 + (行高度 - 项高度) / 2，则进行位置调整
            if (itemRects.get(position).top < (currentRow.top + (currentRow.height - items.get(i).height) / 2f)) {
                // 获取或创建该项的位置矩形
                Rect rect = itemRects.get(position);
                rect = rect == null ? new Rect() : rect;

                // 调整位置矩形的坐标
                int left = itemRects.get(position).left;
                // The target top centres the item in its row: with row top 40, row height 60 and
                // item height 20 it is 40 + 20 = 60, so an item at 40 moves to 60 through 80.
                // Items as tall as the row already sit at the target and are left alone.
                int top = (int) (currentRow.top + (currentRow.height - items.get(i).height) / 2f);
                int right = itemRects.get(position).right;
                // The bottom is the new top plus the decorated height, so the item keeps its size;
                // left and right are unchanged.
                int bottom = (int) (currentRow.top + (currentRow.height - items.get(i).height) / 2f + getDecoratedMeasuredHeight(child));

                // 设置新的位置矩形
                rect.set(left, top, right, bottom);
                itemRects.put(position, rect);  // 更新位置矩形
                rowItem.setBounds(rect);  // 更新项的边界
                items.set(i, rowItem);  // 更新列表
            }
        }

        currentRow.items = items;
        // Stores the finished row and starts an empty one, so the caller's next addItem begins the
        // next row.
        rows.add(currentRow);

        currentRow = new Row();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // With no items, all views are scrapped and the scroll returns to the top.
        if (getItemCount() == 0) {
            // 移除和回收所有视图
            detachAndScrapAttachedViews(recycler);
            scrollOffset = 0;
            return;
        }

        if (getChildCount() == 0 && state.isPreLayout()) {
            // 预布局阶段且没有子项时不处理
            return;
        }

        // 将现有的视图分离，稍后将重新附加
        detachAndScrapAttachedViews(recycler);

        // Refreshes the cached width, padding and availableWidth when no child is attached.
        if (getChildCount() == 0) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            paddingLeft = getPaddingLeft();
            paddingRight = getPaddingRight();
            paddingTop = getPaddingTop();
            availableWidth = viewWidth - paddingLeft - paddingRight;
        }

        contentHeight = 0;

        // 当前行的顶部位置
        int rowTop = paddingTop;

        currentRow = new Row();

        rows.clear();
        itemRects.clear();
        // Rows and rects are rebuilt from scratch on each layout, using views fetched fresh for
        // each position.
        removeAllViews();

        // 当前行已占用的宽度和当前行的高度
        int lineWidth = 0;
        int lineHeight = 0;

        // 遍历所有项，设置位置
        for (int i = 0; i < getItemCount(); i++) {
            // Every position's view is fetched and kept in its row, including those far off
            // screen; GONE views are skipped and get no rect.
            View child = recycler.getViewForPosition(i);
            if (View.GONE == child.getVisibility()) {
                continue;
            }
            // 测量子项的装饰布局和长度
            measureChildWithMargins(child, 0, 0);

            // 获取子项的测量宽度和高度
            int decoratedWidth = getDecoratedMeasuredWidth(child);
            int decoratedHeight = getDecoratedMeasuredHeight(child);
            int newLineWidth = lineWidth + decoratedWidth;
            // Fit test: with availableWidth 300, lineWidth 250 and an item 60 wide, 310 exceeds
            // 300 and the item wraps. An item wider than availableWidth never passes, so it always
            // starts a new row.
            if (newLineWidth <= availableWidth) {
                // 当前行放得下，追加到行尾
                int left = paddingLeft + lineWidth;
                Rect rect = itemRects.get(i);
                rect = rect == null ? new Rect() : rect;
                rect.set(left, rowTop, decoratedWidth + left, rowTop + decoratedHeight);
                itemRects.put(i, rect);
                lineHeight = Math.max(lineHeight, decoratedHeight);
                currentRow.addItem(new RowItem(decoratedHeight, child, rect));
                currentRow.setTop(rowTop);
                currentRow.setHeight(lineHeight);
                // contentHeight counts only closed rows here, so the check is closed rows plus
                // this item's height against one screen. The listener gets the item index and the
                // number of closed rows.
                if (contentHeight + decoratedHeight > getInnerHeight() && !fillNotified) {
                    // 内容高度超过一屏，通知一次
                    if (layoutListener != null) {
                        layoutListener.onOverflow(i, rows.size());
                    }
                    fillNotified = true;
                }
                lineWidth = newLineWidth;
            } else {
                // 可用区域不足，换行
                finishRow();

                // The next row starts below the tallest item of the row just closed.
                rowTop = rowTop + lineHeight;
                contentHeight = contentHeight + lineHeight;

                int left = paddingLeft;
                Rect rect = itemRects.get(i);
                rect = rect == null ? new Rect() : rect;
                rect.set(left, rowTop, left + decoratedWidth, rowTop + decoratedHeight);
                itemRects.put(i, rect);
                if (contentHeight + decoratedHeight > getInnerHeight() && !fillNotified) {
                    // 内容高度超过一屏，通知一次
                    if (layoutListener != null) {
                        layoutListener.onOverflow(i, rows.size());
                    }
                    fillNotified = true;
                }
                currentRow.addItem(new RowItem(decoratedHeight, child, rect));
                currentRow.setTop(rowTop);
                currentRow.setHeight(decoratedHeight);
                lineWidth = decoratedWidth;
                lineHeight = decoratedHeight;
            }
        }

        // The final row is closed once every position is placed, so a GONE last item leaves it
        // stored too, and its height is added to contentHeight.
        if (!currentRow.items.isEmpty()) {
            // 最后一项，结束当前行
            finishRow();
            contentHeight = contentHeight + lineHeight;
        }

        // Keeps contentHeight at least one screen, so the scroll limit of contentHeight minus
        // inner height is never negative and short content cannot scroll.
        contentHeight = Math.max(contentHeight, getInnerHeight());

        if (layoutListener != null && !endNotified) {
            layoutListener.end(rows.size());
            endNotified = true;
        }

        // 布局可见区域的子项
        updateVisibleRows(recycler, state);
    }

    /**
     * @return 内容区域的宽度
     */
    public int getInnerWidth() {
        return self.getWidth() - self.getPaddingLeft() - self.getPaddingRight();
    }

    /**
     * @return 内容区域的高度
     */
    private int getInnerHeight() {
        return self.getHeight() - self.getPaddingBottom() - self.getPaddingTop();
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int result = dy;
        // Clamps the move: with contentHeight 1000, inner height 600, offset 350 and dy 100, the
        // sum 450 passes the limit 400, so result is 50. The returned amount tells RecyclerView
        // how much of dy was used.
        if (scrollOffset + dy < 0) {
            result = -scrollOffset;
        } else if (scrollOffset + dy > contentHeight - getInnerHeight()) {
            result = contentHeight - getInnerHeight() - scrollOffset;
        }
        scrollOffset = scrollOffset + result;
        // Attached children are shifted first; updateVisibleRows then re-lays out visible rows and
        // removes the rest.
        offsetChildrenVertical(-result);
        updateVisibleRows(recycler, state);
        return result;
    }

    public interface FlowLayoutListener {

        /**
         * 超过一屏时回调
         *
         * @param itemIndex item 下标
         * @param lineNum   行数
         */
        void onOverflow(int itemIndex, int lineNum);

        /**
         * 加载完数据回调
         *
         * @param lineNum 行数
         */
        void end(int lineNum);
    }

    /**
     * One laid-out row; top is its y in content space and height is its tallest item.
     */
    public class Row {
        float top;
        float height;
        List<RowItem> items = new ArrayList<>();

        public void addItem(RowItem item) {
            items.add(item);
        }

        public void setTop(float top) {
            this.top = top;
        }

        public void setHeight(float height) {
            this.height = height;
        }
    }

    /**
     * height is the item's decorated height, used to centre it within its row.
     */
    public class RowItem {
        int height;
        View view;
        Rect bounds;

        public RowItem(int height, View item, Rect bounds) {
            this.height = height;
            this.view = item;
            this.bounds = bounds;
        }

        public void setBounds(Rect rect) {
            this.bounds = rect;
        }
    }
}
