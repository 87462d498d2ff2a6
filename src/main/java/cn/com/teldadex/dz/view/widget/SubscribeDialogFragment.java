/*
 * Shows a one-tap subscription dialog: a scrollable grid of issue covers, each with a checkbox,
 * plus a confirm button labelled with a count. onCreate reads the arguments from newInstance.
 * onCreateDialog builds the view, computes item sizes and the grid, and wires the paging, close
 * and confirm clicks. Close and confirm are forwarded to the parent fragment. On rotation the
 * window width, column count, item size and layout manager are rebuilt and the adapter rebinds.
 * The adapter writes each item's checked flag back into the shared issues list.
 */
package cn.com.teldadex.dz.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.presenter.api.ImageUrls;
import cn.com.teldadex.app.utils.DensityUtils;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.dz.view.image.ImageLoader;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 一键订阅弹窗 fragment
 */

public class SubscribeDialogFragment extends DialogFragment {
    /**
     * Cover size in pixels, recomputed by updateLayoutSize and read on every bind.
     */
    float itemWidth;
    float itemHeight;
    public Button confirmButton;
    /**
     * 距离列表左边的间隔 + 右边的间隔
     * itemWidth = (layout宽度 - 固定距离 - 间隔距离)／orientationWidth
     */
    private static final int INTERVAL_RIGHT_LEFT = 78;
    /**
     * 横屏,竖屏间隔
     */
    private static final int INTERVAL_RECT = 20;
    /**
     * 横屏,竖屏个数(PORTRAIT)
     */
    private static final int ROW = 4;
    /**
     * 横屏,竖屏个数(LANDSCAPE)
     */
    private static final int ROW_LANDSCAPE = 5;

    private static final int INTERVAL_TOP_BOTTOM = 140;

    /**
     * Grid column count: ROW in portrait, ROW_LANDSCAPE in landscape.
     */
    int spanCount;

    RecyclerView recyclerView;

    SubscribeAdapter adapter;
    GridLayoutManager layoutManager;
    private String key;

    private ArrayList<IssueInfo> issues = new ArrayList<>();
    /**
     * Packs the issue list, and the key later passed back through onSubscribeClick, into the
     * fragment arguments.
     */
    public static SubscribeDialogFragment newInstance(ArrayList<IssueInfo> issues,String key) {

        SubscribeDialogFragment fragment = new SubscribeDialogFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("issueslist", issues);
        args.putString("key",key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Without arguments, issues stays the empty list and key stays null.
        if (bundle != null) {
            issues = bundle.getParcelableArrayList("issueslist");
            key = bundle.getString("key");
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        updateWindowSize();
    }

    /**
     * Stretches the dialog window to the full display width while keeping its height wrapped;
     * called from onStart and again after rotation.
     */
    private void updateWindowSize() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        getDialog().getWindow().setLayout(displayMetrics.widthPixels,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
       updateWindowSize();
        // Sizes must be recomputed before the new layout manager is built, because the manager
        // takes spanCount. Notifying the adapter then rebinds the covers at the new itemWidth and
        // itemHeight.
        updateLayoutSize();
        updateLayoutManager();
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A transparent window background lets only the inflated layout's own shapes show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View view = View.inflate(getActivity(), R.layout.popupwindow_subscribe, null);
        LinearLayout container = (LinearLayout) view.findViewById(R.id.ll_pupupwindow_content_container);
        // The content container is the screen width minus 50dp wide, and the screen height minus
        // 230dp (INTERVAL_TOP_BOTTOM 140 + 50 + 40) tall.
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(AppEnvironment.getScreenWidth(getActivity()) - DensityUtils.dp2px(getActivity(), 50),
                AppEnvironment.getScreenHeight(getActivity()) - DensityUtils.dp2px(getActivity(), INTERVAL_TOP_BOTTOM + 50 + 40));
        containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.setLayoutParams(containerParams);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_subscribe);

        final TextView lastPageTextView = (TextView) view.findViewById(R.id.tv_subscribe_last);
        final TextView nextPageTextView = (TextView) view.findViewById(R.id.tv_subscribe_next);

        confirmButton = (Button) view.findViewById(R.id.btn_subscribe_confirm);
        // The initial label counts every issue in the list; taps on cards relabel it with the
        // number of checked issues.
        confirmButton.setText("一键订阅(" + issues.size() + ")");

        // updateLayoutSize must run first. It sets spanCount, which updateLayoutManager reads, and
        // it sets itemWidth and itemHeight, which the adapter reads when binding.
        updateLayoutSize();
        updateLayoutManager();
        recyclerView.setLayoutManager(layoutManager);

        // 固定布局大小
        recyclerView.setHasFixedSize(true);
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // No change animation plays when items are rebound, such as after notifyDataSetChanged on
        // rotation.
        itemAnimator.setSupportsChangeAnimations(false);

        adapter = new SubscribeAdapter(getActivity(), issues);
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(0);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LogUtils.logDebug("newState=" + newState);
                // Image loading is paused while the list is dragged or settling and resumed once
                // it comes to rest.
                if (RecyclerView.SCROLL_STATE_DRAGGING == newState ||
                        RecyclerView.SCROLL_STATE_SETTLING == newState) {
                    Glide.with(SubscribeDialogFragment.this).pauseRequests();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(SubscribeDialogFragment.this).resumeRequests();
                }
            }
        });

        final ImageView cancelImageView = (ImageView) view.findViewById(R.id.iv_subscribe_close);
        lastPageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
                int lastItemPosition = layoutManager.findLastVisibleItemPosition();
                recyclerView.getAdapter().getItemCount();
                // Previous page: at the top it snaps to item 0 and shows a no-more toast;
                // otherwise it scrolls up by one full list height.
                if (firstItemPosition == 0) {
                    recyclerView.smoothScrollToPosition(0);
                    Toast.makeText(getActivity(), "没有更多", Toast.LENGTH_SHORT).show();
                } else {
                    recyclerView.smoothScrollBy(0, -recyclerView.getHeight());
                }

            }
        });
        nextPageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int lastItemPosition = layoutManager.findLastVisibleItemPosition();

                // Next page mirrors the previous one. When the last adapter item is visible it
                // scrolls to that item and shows the toast; otherwise it scrolls down one list
                // height. With 12 issues the check is lastItemPosition == 11.
                if (lastItemPosition == recyclerView.getAdapter().getItemCount() - 1) {
                    recyclerView.smoothScrollToPosition(lastItemPosition);
                    Toast.makeText(getActivity(), "没有更多", Toast.LENGTH_SHORT).show();
                } else {
                    recyclerView.smoothScrollBy(0, recyclerView.getHeight());
                }

            }
        });
        // Close and confirm cast getParentFragment() to SubscribeListener. The dialog must
        // therefore be shown from the child fragment manager of a fragment that implements it;
        // otherwise the cast fails or the call hits null.
        cancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SubscribeListener) getParentFragment()).onCloseClick();
            }
        });
        // Reports the key given to newInstance. The checked state lives in the isChecked fields of
        // the IssueInfo objects.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SubscribeListener) getParentFragment()).onSubscribeClick(key);
            }
        });
        builder.setView(view);
        return builder.create();
    }

    private void updateLayoutSize() {
        spanCount = ROW;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            spanCount = ROW_LANDSCAPE;
        }

        // Portrait uses the screen width; landscape takes the screen height instead.
        int screenWidth = spanCount == ROW ? AppEnvironment.getScreenWidth(getActivity()) : AppEnvironment.getScreenHeight(getActivity());
        // The division is integer arithmetic, so the result is truncated before it becomes a
        // float. Example: a width of 1080, dp2px(78) = 234 at density 3 and 4 columns give (1080 -
        // 234 - 3*20) / 4 = 786 / 4 = 196, and itemHeight = 1.38 * 196 = 270.48.
        itemWidth = (screenWidth - DensityUtils.dp2px(getActivity(), INTERVAL_RIGHT_LEFT) - (spanCount - 1) * INTERVAL_RECT) / spanCount;
        itemHeight = 1.38f * itemWidth;
    }

    private void updateLayoutManager() {
        layoutManager = new GridLayoutManager(getActivity(), spanCount);
        // 1 is RecyclerView's vertical orientation.
        layoutManager.setOrientation(1);
        // Sets the manager on recyclerView directly, so recyclerView must already be assigned.
        recyclerView.setLayoutManager(layoutManager);
    }

    private class SubscribeAdapter extends org.byteam.superadapter.SuperAdapter<IssueInfo> {

        private Context context;

        SubscribeAdapter(Context context, List<IssueInfo> mDatas) {
            super(context, mDatas, R.layout.item_issue_subscribe_bookan);
            this.context = context;
        }

        @Override
        public void onBind(org.byteam.superadapter.SuperViewHolder holder, int viewType, int position, final IssueInfo issue) {

            TextView context = (TextView) holder.findView(R.id.item_year_context);
            context.setText(issue.getResourceName());
            context.setMaxWidth((int) itemWidth);
            final TextView resourceName = (TextView) holder.findView(R.id.item_year_issuename);

            // 设置名字的最大长度
            resourceName.setMaxWidth((int) itemWidth);
            final CheckBox checkBox = (CheckBox) holder.findView(R.id.item_subscribe_cb);
            // isChecked uses 0 for checked and any other value for unchecked.
            if (issue.getIsChecked() == 0) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            // Resource types 1 and 2 show the issue name. Other types hide it with INVISIBLE,
            // which keeps its space in the layout.
            if (issue.getResourceType() == 1 || issue.getResourceType() == 2) {
                holder.setVisibility2(R.id.item_year_issuename, View.VISIBLE);
                resourceName.setText(issue.getIssueName());
            } else {
                holder.setVisibility2(R.id.item_year_issuename, View.INVISIBLE);
            }

            ImageView imageView = (ImageView) holder.findView(R.id.item_year_cover);
            // The cover gets the computed itemWidth by itemHeight, replacing the layout params
            // from the item layout.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) itemWidth, (int) itemHeight);
            imageView.setLayoutParams(params);
            String url = ImageUrls.getCoverUrl(issue);
            ImageLoader.getInstance().displayImage(getActivity(), imageView, url, R.drawable.temp, R.drawable.temp, 0);

            holder.setOnClickListener2(R.id.item_issue_cardview, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the box and writes the new state back as 0 or 1. It then recounts
                    // the checked items across all data to relabel the button. For example, with 5
                    // issues all at 0, one tap leaves 4 and shows 一键订阅(4).
                    checkBox.setChecked(!checkBox.isChecked());
                    issue.setIsChecked(checkBox.isChecked() ? 0 : 1);

                    int num = 0;
                    for (IssueInfo issue : getData()) {
                        if (issue.getIsChecked() == 0) {
                            num++;
                        }
                    }

                    confirmButton.setText("一键订阅(" + num + ")");
                }
            });
        }
    }

    /**
     * Implemented by the parent fragment; onSubscribeClick receives the key from newInstance.
     */
    public interface SubscribeListener {
        void onCloseClick();
        void onSubscribeClick(String type);
    }
}
