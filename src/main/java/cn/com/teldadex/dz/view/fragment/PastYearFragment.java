/*
 * Shows the issue list passed in through the fragment arguments as a vertical grid, three cells
 * per row, each with a sized cover image, a name, an issue label and corner badges. newInstance
 * stores the list in the argument bundle and initViews reads it back into issueList.
 * onFragmentResume, onReloadRequested (reached through lazyLoad) and onConfigurationChanged each
 * call updateItemSize before setupRecyclerView, so the new adapter binds with the current
 * itemWidth and itemHeight. Scrolling pauses cover loading and stopping resumes it. Tapping a cell
 * checks the network, the display mode and the remaining days before it opens the detail screen.
 */
package cn.com.teldadex.dz.view.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.presenter.api.ImageUrls;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.app.utils.ResourceTagUtils;
import cn.com.teldadex.dz.view.activity.BindPhoneActivity;
import cn.com.teldadex.dz.view.activity.DetailActivity;
import cn.com.teldadex.dz.view.activity.LoginActivity;
import cn.com.teldadex.dz.view.base.BaseFragment;

import com.aliyun.v5.AliLogHelper;
import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.teldadex.dz.view.image.ImageLoader;
import cn.com.teldadex.dz.utils.network.NetworkUtils;

public class PastYearFragment extends BaseFragment {

    /**
     * Returned by getLoadingTargetView, so the base class uses this layout as the place for its
     * loading state.
     */
    RelativeLayout takeView;
    RecyclerView recyclerView;

    private PastYearAdapter adapter;
    /**
     * Kept so that setupRecyclerView can remove the listener from its previous call before it adds
     * a new one; without this, each resume, reload or rotation would stack one more listener on
     * the same RecyclerView.
     */
    private RecyclerView.OnScrollListener scrollListener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pastyear;
    }

    /**
     * Starts as an empty list and is replaced in initViews by the argument list when arguments
     * exist; each new adapter wraps this same reference.
     */
    private List<IssueInfo> issueList = new ArrayList<>();
    /**
     * Number of grid columns; setupRecyclerView sets it before building the layout manager.
     */
    private int spanCount = 3;

    public static PastYearFragment newInstance(List<IssueInfo> issueInfoList) {
        PastYearFragment pastYearFragment = new PastYearFragment();
        Bundle bundle = new Bundle();
        // The caller's list has to be an ArrayList whose items are Parcelable, or this cast fails
        // at runtime.
        bundle.putParcelableArrayList("IssueInfoList", (ArrayList<? extends Parcelable>) issueInfoList);
        pastYearFragment.setArguments(bundle);
        return pastYearFragment;
    }

    /**
     * 设置RecyclerView的布局管理器
     *
     */
    private void setupRecyclerView() {
        // Both orientations give 3 columns, so rotating never changes the column count; any other
        // orientation value keeps the previous count.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            spanCount = 3;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            spanCount = 3;
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);// 设置为纵向
        // A fresh adapter is built on every setup call, so each cell is bound again using the item
        // size computed just before.
        adapter = new PastYearAdapter(getActivity(), issueList);
        // Removes the listener added by the previous setup call so that only one scroll listener
        // stays registered.
        recyclerView.removeOnScrollListener(scrollListener);
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 滑动时暂停图片加载，停止后恢复
                switch (newState) {
                    // Dragging and settling pause Glide requests tied to this fragment, and going
                    // idle resumes them, so covers load once the list stops moving.
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Glide.with(PastYearFragment.this).pauseRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Glide.with(PastYearFragment.this).resumeRequests();
                        break;
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    /**
     * Cover size in pixels, written by updateItemSize and read in onBind; it has to be computed
     * before the adapter binds, or every cover and label width comes out as 0.
     */
    private float itemWidth;
    private float itemHeight;

    /**
     * 计算图片的宽度和高度
     */
    private void updateItemSize() {
        float screenWidth = AppEnvironment.getScreenWidth(getActivity());
        float padding = 3 * getResources().getDimension(R.dimen.dp_15);
        // Half of the width left after three paddings, then three quarters of that; for example a
        // 1080 px screen with dp_15 resolving to 45 px gives (1080 - 135) / 2 = 472.5, times 3/4 =
        // 354.375 wide and 389.8125 high, truncated to 354 by 389 where onBind casts to int.
        itemWidth = ((screenWidth - padding) / 2f) * 3 / 4;
        itemHeight = itemWidth * 1.1f;
    }

    @Override
    protected View getLoadingTargetView() {
        return takeView;
    }

    @Override
    protected void initViews() {
        // requireView throws if the fragment has no view yet, so this only works once the layout
        // has been inflated.
        View parentView = requireView();
        takeView = parentView.findViewById(R.id.pastyear_takeview);
        recyclerView = parentView.findViewById(R.id.pastyear_recyclerview);
        Bundle bundle = getArguments();
        if (bundle != null) {
            issueList = bundle.getParcelableArrayList("IssueInfoList");
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.logError("tymy onConfigurationChanged mIssueInfoList.size= " + issueList.size());

        // After a rotation the screen width changes, so the size is worked out again and the grid
        // rebuilt before the new adapter is refreshed.
        updateItemSize();
        setupRecyclerView();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void lazyLoad() {
        // The first lazy load uses the same path as a manual reload: base reload handling, then
        // sizing, then grid setup.
        onReloadRequested();
    }

    @Override
    protected void onFragmentPause() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume, so the analytics page time covers the span in which
        // the fragment is resumed.
        MobclickAgent.onPageEnd(className);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(className);
    }

    @Override
    public void onFragmentResume() {
        updateItemSize();
        setupRecyclerView();
    }

    @Override
    public void onReloadRequested() {
        super.onReloadRequested();
        updateItemSize();
        setupRecyclerView();
    }

    /**
     * Binds each IssueInfo into an item_pastyear cell; the sizes come from the enclosing
     * fragment's itemWidth and itemHeight.
     */
    private class PastYearAdapter extends SuperAdapter<IssueInfo> {

        PastYearAdapter(Context context, List<IssueInfo> items) {
            super(context, items, R.layout.item_pastyear);
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, int layoutPosition, IssueInfo item) {

            ImageView mCover = (ImageView) holder.findView(R.id.item_shelf_cover);
            TextView mName = (TextView) holder.findView(R.id.item_shelf_name);
            TextView mIssue = (TextView) holder.findView(R.id.item_shelf_issue);

            // Caps both labels at the cover width so their text does not spread wider than the
            // image above them.
            mName.setMaxWidth((int) itemWidth);
            mIssue.setMaxWidth((int) itemWidth);
            mName.setText(item.getResourceName());
            mIssue.setText(item.getIssueName());
            mCover.setLayoutParams(new FrameLayout.LayoutParams((int) itemWidth, (int) itemHeight));

            final String url = ImageUrls.getCoverUrl(item);

            ImageLoader.getInstance().displayImage(getActivity(), mCover,
                    url, R.drawable.temp, R.drawable.audio_cover,
                    0);

            ResourceTagUtils.applyResourceTags(item);
            ImageView NewTag = (ImageView) holder.findView(R.id.iv_bookan_newtag);//new标签
            ImageView SellWell = (ImageView) holder.findView(R.id.iv_bookan_sellwell);//畅销标签
            ImageView Tts = (ImageView) holder.findView(R.id.iv_bookan_tts);//语音
            ImageView Publishing = (ImageView) holder.findView(R.id.iv_bookan_publishing);//杂志标签

            // The new badge first follows isNew; the tag check below can then hide it again, so
            // the final state depends on both fields.
            if (item.getIsNew() == 1) {
                NewTag.setVisibility(View.VISIBLE);
            } else {
                NewTag.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.getTag())) {
                // Tags are split on commas and compared as whole strings, so "1,3" counts as
                // containing "3" while "13" does not; with tags "1,3" and isNew 1 the publishing
                // badge shows and the new badge is hidden.
                List<String> tagList = Arrays.asList(item.getTag().split(","));
                if (tagList.contains("3")) {
                    Publishing.setVisibility(View.VISIBLE);
                    NewTag.setVisibility(View.GONE);
                } else if (item.getIsNew() == 1) {
                    Publishing.setVisibility(View.GONE);
                    NewTag.setVisibility(View.VISIBLE);
                } else {
                    Publishing.setVisibility(View.GONE);
                    NewTag.setVisibility(View.GONE);
                }
            } else {
                Publishing.setVisibility(View.GONE);
            }
            // The best-seller badge depends only on isSellWell and sits in a different corner, so
            // it can show together with the other badges.
            if (item.getIsSellWell() == 1) {
                SellWell.setVisibility(View.VISIBLE);
            } else {
                SellWell.setVisibility(View.GONE);
            }


            //杂志标签大小和位置
            FrameLayout.LayoutParams PublishingLayoutParams = new FrameLayout.LayoutParams((int) itemWidth / 2, (int) itemWidth / 2);
            // The publishing and new badges share the same half-width square in the top-left
            // corner; by the rules above, at most one of the two is left visible.
            PublishingLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            PublishingLayoutParams.topMargin = 0;
            Publishing.setLayoutParams(PublishingLayoutParams);
            //声音标签的大小和位置
            FrameLayout.LayoutParams TtsLayoutParams = new FrameLayout.LayoutParams((int) itemWidth / 3, (int) itemWidth / 3);
            // The voice badge is a third of the cover width, anchored bottom-left.
            TtsLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            Tts.setLayoutParams(TtsLayoutParams);
            //New标签大小和位置
            FrameLayout.LayoutParams NewTagLayoutParams = new FrameLayout.LayoutParams((int) itemWidth / 2, (int) itemWidth / 2);
            NewTagLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            NewTag.setLayoutParams(NewTagLayoutParams);
            //畅销标签的位置和大小
            FrameLayout.LayoutParams SellWellLayoutParams = new FrameLayout.LayoutParams((int) itemWidth / 2, (int) itemWidth / 2);
            // The best-seller badge is half the cover width, anchored bottom-right.
            SellWellLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            SellWell.setLayoutParams(SellWellLayoutParams);

            // The issue label is shown only for resource types 1 and 2; INVISIBLE still reserves
            // its space in the layout, unlike GONE.
            if (item.getResourceType() == 1 || item.getResourceType() == 2) {
                holder.setVisibility2(R.id.item_shelf_issue, View.VISIBLE);
                mIssue.setText(item.getIssueName());
            } else {
                holder.setVisibility2(R.id.item_shelf_issue, View.INVISIBLE);
            }
            holder.setOnClickListener2(R.id.item_issue_cardview, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Without a network the tap only shows a toast and stops, before any mode or
                    // expiry checks run.
                    if (!NetworkUtils.isNetworkConnected(getActivity())){
                        DzApplication.getSingleToast().show("请打开网络！");
                        return;
                    }

                    // Display mode 0 with an activated-user count of 1 goes to phone binding, and
                    // mode 2 goes to login and closes the host; any other case opens the detail
                    // screen only while remaining days are above 0, logs the cover click and
                    // closes the host, and otherwise shows the expiry notice.
                    if (AppSettings.displayMode == 0&&AppSettings.getActivateUserCount()==1){
                        startActivityCheckLogin(BindPhoneActivity.class);
                    }else if (AppSettings.displayMode==2){
                        startActivityCheckLogin(LoginActivity.class);
                        getActivity().finish();
                    }else {
                        if (AppSettings.getRemainingDays() > 0) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("IssueInfo", item);
                            openActivityWithBundle(DetailActivity.class, bundle);
                            AliLogHelper.getInstance().logClickCover(item.getResourceType(),item.getResourceId(),item.getIssueId());
                            getActivity().finish();
                        } else {
                            AppSettings.showExpiresNotice(getActivity());
                        }
                    }
                }
            });
        }
    }
}
