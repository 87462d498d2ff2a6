/*
 * Bottom sheet for choosing the audio player's playback speed. The title bar is hidden and the
 * bottom button closes the sheet. SpeedAdapter renders each SettingModel as a row whose selection
 * mirrors the speed stored under the secure preference key player_speed.
 */
package cn.com.teldadex.dz.view.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.model.SettingModel;
import cn.com.teldadex.app.utils.PreferenceHelper;

import java.util.List;

/**
 * 音频播放器 倍速设置 页面
 */

public class PlayerSpeedBottomDialogFragment extends BaseBottomDialogFragment {
    private SpeedAdapter adapter;

    @Override
    public void initViews() {
        topTitleLayout.setVisibility(View.GONE);
        // Reuses the base sheet's bottom button as the close control.
        bottomView.setText(getResources().getString(R.string.app_close));
        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void initListeners() {
    }

    private class SpeedAdapter extends org.byteam.superadapter.SuperAdapter<SettingModel> {
        public SpeedAdapter(Context context, List<SettingModel> datas) {
            super(context, datas, R.layout.item_player_setting);
        }

        @Override
        public void onBind(org.byteam.superadapter.SuperViewHolder holder, final int viewType, int position, final SettingModel model) {
            TextView tvSettingName = (TextView) holder.findView(R.id.tv_player_setting_name);
            tvSettingName.setText(model.getName());
            // A row is selected when its type equals the stored speed, and 1.0 is used when
            // nothing is stored yet. The comparison is a plain float equality.
            if (PreferenceHelper.getSecureFloat("player_speed", 1.0f) == model.getType()){
                tvSettingName.setSelected(true);
            }else {
                tvSettingName.setSelected(false);
            }
            //设置倍速
            tvSettingName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Persists the tapped type as the new speed, rebinds the rows so the highlight
                    // moves, then closes the sheet.
                    PreferenceHelper.putSecureFloat("player_speed",(float)model.getType());
                    notifyDataSetChanged();
                    PlayerSpeedBottomDialogFragment.this.dismiss();
                }
            });
        }
    }
}
