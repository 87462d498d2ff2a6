/*
 * Offers six ways to stop voice playback in a popup built on BasePopupWindow: only the current
 * item, only today, today and yesterday, or after 15, 30 or 60 minutes. initData builds the rows,
 * checks the one whose type matches the "voiceclock" preference, and wires them to the recycler
 * that initViews found, so initViews must run first. Choosing a row stores its type and passes
 * CountdownTimer either a positive length in milliseconds or a negative code. The close button
 * cancels a stored choice by passing 0.
 */
package cn.com.teldadex.dz.view.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.model.SettingModel;
import cn.com.teldadex.dz.presenter.service.voice.CountdownTimer;
import cn.com.teldadex.app.utils.PreferenceHelper;
import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

import java.util.ArrayList;
import java.util.List;

public class VoiceClockPopup extends BasePopupWindow {


    /**
     * Created in initData, so getSettings returns null before then.
     */
    private List<SettingModel> settings;
    RecyclerView recyclerView;
    VoiceClockAdapter adapter;

    public VoiceClockPopup(@NonNull Activity activity) {
        super(activity);
    }

    @Override
    public void initData() {

        settings= new ArrayList<>();

        // The default 0 matches no row type (1 to 6), so nothing is checked when no choice is
        // stored.
        int voiceclock = PreferenceHelper.getSecureInt("voiceclock", 0);

        // Rows are listed with type 6 first and then types 1 to 5, so a row's position does not
        // equal its type.
        SettingModel settingModel5 = new SettingModel();
        settingModel5.setName("只听当前");
        settingModel5.setType(6);
        settingModel5.setCheck(voiceclock == 6);

        SettingModel settingModel = new SettingModel();
        settingModel.setName("只听今天");
        settingModel.setType(1);
        settingModel.setCheck(voiceclock == 1);

        SettingModel settingModel0 = new SettingModel();
        settingModel0.setName("只听今天和昨天");
        settingModel0.setType(2);
        settingModel0.setCheck(voiceclock == 2);

        SettingModel settingModel1 = new SettingModel();
        settingModel1.setName("15分钟");
        settingModel1.setType(3);
        settingModel1.setCheck(voiceclock == 3);

        SettingModel settingModel2 = new SettingModel();
        settingModel2.setName("30分钟");
        settingModel2.setType(4);
        settingModel2.setCheck(voiceclock == 4);

        SettingModel settingModel3 = new SettingModel();
        settingModel3.setName("60分钟");
        settingModel3.setType(5);
        settingModel3.setCheck(voiceclock == 5);

        settings.clear();
        settings.add(settingModel5);
        settings.add(settingModel);
        settings.add(settingModel0);
        settings.add(settingModel1);
        settings.add(settingModel2);
        settings.add(settingModel3);

        // Uses the recyclerView found in initViews.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        DividerItemDecoration dividerItemDecoration0 = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        dividerItemDecoration0.setDrawable(activity.getResources().getDrawable(R.drawable.divider));
        recyclerView.addItemDecoration(dividerItemDecoration0);
        adapter = new VoiceClockAdapter(activity, settings);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initViews() {

        recyclerView = contentView.findViewById(R.id.rv_bookan_voice_clock);

        bindCloseButton();

    }

    public List<SettingModel> getSettings() {
        return settings;
    }

    public void refreshAdapter() {
        if(null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the preference once, at bind time. Any stored non-zero type shows the cancel label and
     * makes a tap call startCountdown(0) before closing; 0 just closes.
     */
    public void bindCloseButton() {
        TextView close = contentView.findViewById(R.id.item_bookan_voice_clock_close_tv);
        final int voiceclock = PreferenceHelper.getSecureInt("voiceclock", 0);
        if(voiceclock != 0){
            close.setText("取消定时");
        }else {
            close.setText("关闭");
        }
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(voiceclock != 0){
                    CountdownTimer.getInstance().startCountdown(0);
                }
                dismiss();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.popupwindow_bookan_voice_clock;
    }

    /**
     * Binds each row to item_bookan_voice_clock; the text's selected state mirrors isCheck.
     */
    private class VoiceClockAdapter extends SuperAdapter<SettingModel> {

        public VoiceClockAdapter(Context context,  List<SettingModel> items) {
            super(context, items, R.layout.item_bookan_voice_clock);
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, int layoutPosition, final SettingModel item) {
            final   TextView name = holder.findView(R.id.item_name);
            name.setText(item.getName());
            if (item.isCheck())
                name.setSelected(true);
            else name.setSelected(false);

            holder.findView(R.id.item_setting_sec_ll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the text view's selected state, which onBind set from isCheck; tapping
                    // the current choice only closes the popup.
                    if (name.isSelected()) {
                        dismiss();
                        return;
                    }
                    // Every row is unchecked first so exactly one stays checked.
                    for (SettingModel model : getData()) {
                        model.setCheck(false);
                    }
                    item.setCheck(true);
                    notifyDataSetChanged();
                    // The type is stored so that initData and bindCloseButton can read it back
                    // later.
                    PreferenceHelper.putSecureInt("voiceclock", item.getType());
                    int minute = 0;
                    // Types map as 1→-2, 2→-3, 3→15, 4→30, 5→60 and 6→-1; the negatives are codes
                    // for the untimed choices, and any other type leaves 0.
                    switch (item.getType()){
                        case 1:{
                            //今天 >0 倒计时关闭  传负数
                            minute = -2;
                            break;
                        }
                        case 2:{
                            //今天和昨天
                            minute = -3;
                            break;
                        }
                        case 3:{
                            //15分钟
                            minute = 15;
                            break;
                        }
                        case 4:{
                            minute = 30;
                            break;
                        }
                        case 5:{
                            minute = 60;
                            break;
                        }
                        case 6:{
                            //只听当前
                            minute = -1;
                            break;
                        }
                    }
                    // Positive values are minutes turned into milliseconds, for example 30 * 60 *
                    // 1000 = 1,800,000; zero and negative codes pass through unchanged.
                    if(minute > 0 )
                        CountdownTimer.getInstance().startCountdown(minute * 60 * 1000);
                    else {
                        CountdownTimer.getInstance().startCountdown( minute);
                    }

                    dismiss();
                }
            });

        }
    }
}
