/*
 * Shows a bottom sheet for picking a playback sleep timer of 10, 30, 60, 90 or 120 minutes. The
 * picked minute count is saved as a float under the "player_clock" preference. That value decides
 * which row is highlighted, and 0 means no timer. Tapping a row saves its value, starts the
 * SleepTimer singleton and dismisses the sheet. The title works as a cancel action, and the footer
 * only closes.
 */
package cn.com.teldadex.dz.view.fragment;

import android.content.Context;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.model.SettingModel;
import cn.com.teldadex.dz.presenter.service.audio.SleepTimer;
import cn.com.teldadex.app.utils.PreferenceHelper;
import cn.com.teldadex.dz.view.widget.BaseBottomDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

public class ClockBottomDialogFragment extends BaseBottomDialogFragment {
    private ClockAdapter adapter;

    @Override
    public void initViews() {
        // The title doubles as the cancel button rather than a plain heading.
        titleView.setText(getResources().getString(R.string.clock_close));
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writing 0 instead of removing the key makes onBind read back 0, which matches no
                // row, so nothing appears selected when the sheet is reopened.
                PreferenceHelper.putSecureFloat("player_clock", 0.0f);
                SleepTimer.getInstance().cancel();
                ClockBottomDialogFragment.this.dismiss();
            }
        });
        // The footer dismisses without touching the preference or the running timer.
        bottomView.setText(getResources().getString(R.string.app_close));
        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClockBottomDialogFragment.this.dismiss();
            }
        });
    }

    @Override
    public void initListeners() {
        // Each row's type is its duration in minutes and its name is the visible label, so the two
        // must agree for the label to describe the timer that is started.
        List<SettingModel> list = new ArrayList<>();
        SettingModel settingModel1 = new SettingModel();
        settingModel1.setName("10分钟");
        settingModel1.setType(10);
        SettingModel settingModel2 = new SettingModel();
        settingModel2.setName("30分钟");
        settingModel2.setType(30);
        SettingModel settingModel3 = new SettingModel();
        settingModel3.setName("60分钟");
        settingModel3.setType(60);
        SettingModel settingModel4 = new SettingModel();
        settingModel4.setName("90分钟");
        settingModel4.setType(90);
        SettingModel settingModel5 = new SettingModel();
        settingModel5.setName("120分钟");
        settingModel5.setType(120);
        list.add(settingModel1);
        list.add(settingModel2);
        list.add(settingModel3);
        list.add(settingModel4);
        list.add(settingModel5);
        contentRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        // The divider is drawn between rows of the vertical list.
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider));
        contentRecycler.addItemDecoration(itemDecoration);
        adapter = new ClockAdapter(getActivity(), list);
        contentRecycler.setAdapter(adapter);
    }


    /**
     * Binds one duration row per SettingModel and acts on taps, reading the shared preference to
     * mark the active choice.
     */
    private class ClockAdapter extends SuperAdapter<SettingModel> {

        public ClockAdapter(Context context, List<SettingModel> datas) {
            super(context, datas, R.layout.item_player_setting);
        }

        @Override
        public void onBind(SuperViewHolder holder, final int position, int viewType, final SettingModel item) {
            TextView name = (TextView) holder.findView(R.id.tv_player_setting_name);
            name.setText(item.getName());
            // The int type is widened to float for the comparison, e.g. a stored 30.0 equals type
            // 30. The else branch matters because recycled views may still carry an earlier
            // selected state.
            if (PreferenceHelper.getSecureFloat("player_clock", 0.0f) == item.getType()) {
                name.setSelected(true);
            } else {
                name.setSelected(false);
            }
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferenceHelper.putSecureFloat("player_clock", (float) item.getType());
                    // Rebinding every row moves the highlight to the tapped row before the sheet
                    // closes.
                    notifyDataSetChanged();
                    // type is in minutes, the timer takes milliseconds
                    SleepTimer.getInstance().start(item.getType() * 60 * 1000);
                    // For the 30-minute row the timer receives 30 * 60 * 1000 = 1,800,000 ms.
                    ClockBottomDialogFragment.this.dismiss();
                }
            });
        }

    }

}
