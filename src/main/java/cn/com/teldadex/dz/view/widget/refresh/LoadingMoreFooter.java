/*
 * A centred LinearLayout footer that inflates a layout holding two containers, one for a loading
 * view and one for an end-of-list view, filled by default with a spinner and a text label.
 * showLoading and showEnd make the footer visible and switch which container shows, while hide
 * collapses the whole footer. setLoadingView and setEndView rely on the containers found in init,
 * which both constructors call first.
 */
package cn.com.teldadex.dz.view.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.teldadex.dz.R;

/**
 * 加载更多动画
 */

public class LoadingMoreFooter extends LinearLayout {

    private LinearLayout loadingViewLayout; //正在加载中视图
    private LinearLayout endLayout; //加载完毕视图


    public LoadingMoreFooter(Context context) {
        super(context);
        init(context);
    }



    public LoadingMoreFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }



    // 加载完毕视图
    public void setEndView(View view){
        // Clearing first keeps exactly one view in the container, so a custom view replaces the
        // default label instead of stacking with it.
        endLayout.removeAllViews();
        endLayout.addView(view);
    }

    // 正在加载视图
    public void setLoadingView(View view){
        loadingViewLayout.removeAllViews();
        loadingViewLayout.addView(view);
    }

    public void init(Context context) {
        setGravity(Gravity.CENTER);
        // Fills the width so the centred content sits in the middle of the list row.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent and added as this layout's child at the end of init, after
        // both containers are filled.
        View root = inflater.inflate(R.layout.my_recyclerview_footer_layout, null);
        loadingViewLayout = root.findViewById(R.id.loading_view_layout);
        endLayout = root.findViewById(R.id.end_layout);

        // 正在加载
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        setLoadingView(progressBar);
        // 已经到底
        TextView titleTv = new TextView(context);
        titleTv.setText("已经到底啦~");
        setEndView(titleTv);

        addView(root);
    }

    /**
     * 加载完成
     */
    public void showEnd() {
        setVisibility(VISIBLE);
        loadingViewLayout.setVisibility(GONE);
        endLayout.setVisibility(VISIBLE);
    }

    /**
     * 正在加载更多
     */
    public void showLoading() {
        setVisibility(VISIBLE);
        loadingViewLayout.setVisibility(VISIBLE);
        endLayout.setVisibility(GONE);
    }

    /**
     * 隐藏
     */
    public void hide() {
        // Only the outer visibility changes, so the inner containers keep their last state until
        // showLoading or showEnd sets them again.
        setVisibility(GONE);
    }

}
