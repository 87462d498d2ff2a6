/*
 * Shows a full-width bottom popup listing IssueInfo entries by name, highlighting the selected one
 * and reporting each tap through OnCatalogItemListener. The adapter works on a copy of the list
 * with one blank IssueInfo appended. getItemViewType spots that blank entry by its position and
 * binds it with the item_audio_list_null layout and no click handler. The selection lives in
 * selectedIssue, which the adapter reads and compares by identity, so callers must pass the same
 * instances they put in the list. setIssues and setSelectedIssue update the popup after
 * construction, and showAtBottom opens it with the background dimmed.
 */
package cn.com.teldadex.dz.view.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.app.utils.DensityUtils;
import org.byteam.superadapter.IMulItemViewType;
import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AudioListPopup extends PopupWindow{
    private View contentView;
    Activity activity;
    RecyclerView recyclerView;
    ImageView closeIv;
    RelativeLayout settingLayout;

    /**
     * Kept as the caller's list; its size marks where the appended blank row sits in the adapter's
     * data.
     */
    private List<IssueInfo> issues;
    /**
     * Matched with ==, so an equal but separate IssueInfo highlights no row, and null highlights
     * none.
     */
    private IssueInfo selectedIssue;
    AudioListAdapter adapter;

    /**
     * Finds the view carrying the window's layout params (two parents above the content view on
     * SDK levels above 22, one below that) and sets FLAG_DIM_BEHIND with the given amount. Any
     * other kind of params leaves the window unchanged. Valid only after the popup is shown, when
     * those parents exist.
     */
    public void applyDimAmount(float dimAmount) {
        View container;
        if (Build.VERSION.SDK_INT > 22) {
            container = (View) getContentView().getParent().getParent();
        } else {
            container = (View) getContentView().getParent();
        }
        final ViewManager windowManager = (WindowManager) getContentView().getContext().getSystemService(Context.WINDOW_SERVICE);
        if (container.getLayoutParams() != null && container.getLayoutParams() instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams windowLayoutParams = (WindowManager.LayoutParams) container.getLayoutParams();
            windowLayoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND; // define flags
            windowLayoutParams.dimAmount = dimAmount; // define the dim's amount
            windowManager.updateViewLayout(container, windowLayoutParams); // apply windows manager
        }
    }

    public AudioListPopup(@NonNull Activity activity, List<IssueInfo> issues) {
        super(activity);
        this.activity = activity;
        this.issues = issues;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popupwindow_audio_list, null);

        closeIv = contentView.findViewById(R.id.closeAudioListIv);

        settingLayout = contentView.findViewById(R.id.ll_audio_list_setting);
        recyclerView = contentView.findViewById(R.id.rv_audio_list);
        // With a null or empty list the recycler gets no layout manager or adapter, adapter stays
        // null, and setIssues and setSelectedIssue then change no rows.
        if (issues != null && issues.size() > 0) {
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(activity.getResources().getDrawable(R.drawable.divider));
            recyclerView.addItemDecoration(dividerItemDecoration);
            recyclerView.setNestedScrollingEnabled(true);

            // Copying keeps the blank footer out of the caller's list.
            final List<IssueInfo> newItems = new ArrayList<>();
            newItems.addAll(this.issues);
            IssueInfo issueInfo = new IssueInfo();
            newItems.add(issueInfo);
            adapter = new AudioListAdapter(activity, newItems, new IMulItemViewType<IssueInfo>() {
                @Override
                public int getItemViewType(int position, IssueInfo issueInfo) {
                    // The row right after the last issue is the footer: with 5 issues, positions 0
                    // to 4 are type 0 and position 5 is type 1. This reads the field, so it
                    // follows the latest setIssues.
                    if (position==AudioListPopup.this.issues.size()){
                        return 1;
                    }else {
                        return 0;
                    }
                }

                @Override
                public int getLayoutId(int viewType) {
                    if (viewType==0){
                        return R.layout.item_audio_list;
                    }else {
                        return R.layout.item_audio_list_null;
                    }
                }

                @Override
                public int getViewTypeCount() {
                    return 2;
                }
            });
            recyclerView.setAdapter(adapter);

            // More than 7 issues caps the list at 330 dp so it scrolls inside the popup; 7 or
            // fewer let it wrap. The cast expects the recycler's layout params to be FrameLayout
            // ones.
            if (this.issues.size()> 7) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
                layoutParams.height = DensityUtils.dpToPx(this.activity, 330);
                recyclerView.setLayoutParams(layoutParams);
            }
        }


        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获得焦点
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.ListenerBookPopupAnimation);
        // 实例化一个ColorDrawable颜色为全透明
        ColorDrawable dw = new ColorDrawable(0x00FFFFFF);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // contentView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        contentView.setOnTouchListener(new View.OnTouchListener() {

            // A release above the top of item_listenerbook_setting_sv, in content-view
            // coordinates, closes the popup; every touch reaching the content view is consumed.
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                View mScrollView = (View) contentView.findViewById(R.id.item_listenerbook_setting_sv);
                int height = mScrollView.getTop();

                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        // 设置弹出窗体消失监听
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    public void setOnCatalogItemListener(OnCatalogItemListener listener) {
        this.listener = listener;
    }

    /**
     * Null until set; taps still move the highlight without it.
     */
    public OnCatalogItemListener listener;

    public interface OnCatalogItemListener {
        public void onCatalogItem(IssueInfo issueInfo);
    }

    private class AudioListAdapter extends SuperAdapter<IssueInfo> {

        AudioListAdapter(Context context, List<IssueInfo> items, IMulItemViewType<IssueInfo> support) {
            super(context, items, support);
            mContext = context;
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, final int layoutPosition, final IssueInfo item) {
            // Only issue rows are filled and clickable; the footer row is left as inflated.
            if (viewType==0){
                TextView nameTv = holder.findView(R.id.itemNameTv);
                nameTv.setText(item.getIssueName());
                if (item == selectedIssue) {
                    nameTv.setSelected(true);
                } else {
                    nameTv.setSelected(false);
                }

                holder.setOnClickListener2(R.id.audioItemLy, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The whole list is redrawn so the previous row loses its highlight, and
                        // the listener is told even when the same row is tapped again.
                        selectedIssue = item;
                        notifyDataSetChanged();
                        if (listener != null)
                            listener.onCatalogItem(selectedIssue);
                    }
                });
            }

        }

    }

    /**
     * Pass an instance from the current list, since rows are compared by identity.
     */
    public void setSelectedIssue(IssueInfo item) {
        this.selectedIssue = item;
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * The field is updated before setData so getItemViewType finds the footer at the new size, and
     * the adapter again gets a copy with a blank entry at the end. No rows change when the
     * constructor made no adapter.
     */
    public void setIssues(List<IssueInfo> issues) {
        this.issues = issues;
        if (adapter != null) {
            List<IssueInfo> newItems = new ArrayList<>(issues);
            newItems.add(new IssueInfo());
            adapter.setData(newItems);
        }
    }

    /**
     * Dimming follows showAtLocation because the window's views exist only after showing.
     */
    public void showAtBottom(View v) {
        showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        applyDimAmount(0.5F);
    }

}
