/*
 * Shows a popup menu with two actions, share and complaint, for one voice item. The base
 * constructor inflates the layout and runs initViews, which finds the list and wires the close
 * text, and then initData, which fills the list with the two labels. The voice model is stored
 * only after that. A row click first checks for a network, then either shares the model's issue
 * info or opens the complaint screen with the model, and closes the popup. updateModel swaps the
 * model that later clicks use.
 */
package cn.com.teldadex.dz.view.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.model.BookanVoiceModel;
import cn.com.teldadex.app.utils.ShareHelper;
import cn.com.teldadex.dz.view.activity.ComplaintActivity;
import cn.com.teldadex.dz.utils.network.NetworkUtils;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BookanVoiceOperPopup extends BasePopupWindow {
    RecyclerView recyclerView;
    OperAdapter adapter;
    /**
     * Holds the same Activity as the base activity field, but it is set only after the base
     * constructor has returned.
     */
    private Activity activity2;
    private BookanVoiceModel voiceModel;

    public BookanVoiceOperPopup(@NonNull Activity activity, BookanVoiceModel voiceModel) {
        super(activity);
        this.activity2 = activity;
        this.voiceModel = voiceModel;
    }

    /**
     * Runs inside the base constructor, so it uses the base activity field while activity2 and
     * voiceModel are still null. The order of the rows matters, because the click handler maps
     * position 0 to share and position 1 to complaint.
     */
    @Override
    public void initData() {
        List<String> list = new ArrayList<>();
        list.add(activity.getResources().getString(R.string.reader_bottom_tab_share));
        list.add(activity.getResources().getString(R.string.reader_bottom_tab_complaint));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(activity.getResources().getDrawable(R.drawable.divider));
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new OperAdapter(activity,list);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initViews() {
        recyclerView = contentView.findViewById(R.id.rv_bookan_voice_oper);
        TextView closeTv = contentView.findViewById(R.id.item_bookan_voice_oper_close_tv);
        closeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.popupwindow_bookan_voice_oper;
    }

    /**
     * Click handlers read voiceModel at click time, so the new model applies to later clicks. The
     * adapter refresh rebinds the rows.
     */
    public void updateModel(BookanVoiceModel voiceModel){
        this.voiceModel = voiceModel;
        if (adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    private class OperAdapter extends SuperAdapter<String> {

        public OperAdapter(Context context, List<String> items) {
            super(context, items, R.layout.item_bookan_voice_oper);
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, final int layoutPosition, String item) {
            LinearLayout ll = (LinearLayout) holder.findView(R.id.ll_bookan_voice_item);
            TextView tvName = (TextView) holder.findView(R.id.tv_bookan_voice_oper_name);
            tvName.setText(item);
            // layoutPosition is captured at bind time and decides which of the two actions this
            // row performs.
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no network, neither action runs and the popup stays open behind the
                    // toast.
                    if (!NetworkUtils.isNetworkAvailable(getContext())){
                        DzApplication.getSingleToast().show(getContext().getResources().getString(R.string.net_error));
                        return;
                    }
                    // 第 0 项为分享，第 1 项为投诉
                    if (layoutPosition == 0) {
                        new ShareHelper(activity2).shareIssue("", voiceModel.getIssueInfo(), "5", 1);
                        dismiss();
                    } else if (layoutPosition == 1) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // The model is sent as a Parcelable under the key BookanVoiceModel, and
                        // the complaint screen has to read it with that same key.
                        bundle.putParcelable("BookanVoiceModel", voiceModel);
                        intent.putExtras(bundle);
                        intent.setClass(activity, ComplaintActivity.class);
                        activity.startActivity(intent);
                        dismiss();
                    }
                }
            });
        }
    }




}
