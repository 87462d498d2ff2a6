/*
 * Shows a full-width bottom popup listing six sleep-timer choices (off, then 10, 20, 30, 60 and 90
 * minutes), with the row whose type is stored under the "audioclock" preference highlighted. The
 * constructor fills the list through loadSettings before it builds the adapter, and the adapter
 * holds that same list. Tapping an unchecked row moves the check to it, stores its type, starts
 * SleepTimer with the matching length in milliseconds and closes the popup. Open it with
 * showAtBottom, because applyDimAmount reads the window's parent views, which exist only after the
 * popup is shown.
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
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.model.SettingModel;
import cn.com.teldadex.dz.presenter.service.audio.SleepTimer;
import cn.com.teldadex.app.utils.PreferenceHelper;
import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AudioClockPopup extends PopupWindow {

    Activity activity;
    private View contentView;
    RecyclerView recyclerView;
    /**
     * The adapter holds this same list, so getSettings hands out the live rows and refreshAdapter
     * redraws them after a caller changes their check marks.
     */
    private List<SettingModel> settings = new ArrayList<>();

    ClockSettingAdapter adapter;

    public AudioClockPopup(@NonNull Activity activity) {
        super(activity);
        this.activity = activity;
        // Runs before the size check below; loadSettings always adds six rows, so the adapter is
        // always created.
        loadSettings();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popupwindow_listenerbook_setting_sec, null);

        recyclerView = contentView.findViewById(R.id.lv_listenerbook_setting_sec);
        if (settings != null && settings.size() > 0) {
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            DividerItemDecoration dividerItemDecoration0 = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
            dividerItemDecoration0.setDrawable(activity.getResources().getDrawable(R.drawable.divider));
            recyclerView.addItemDecoration(dividerItemDecoration0);
            adapter = new ClockSettingAdapter(activity, settings);
            recyclerView.setAdapter(adapter);
        }

        View secondClose = contentView.findViewById(R.id.item_listenerbook_setting_sec_close_tv);
        // The close text only hides the popup; the stored choice is left as it is and no timer
        // call is made.
        secondClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(contentView);
        // The window takes the full screen width and only the height its content needs, so with
        // bottom gravity it rises as a sheet.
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

            // Touches that reach the content view itself are compared with the top position of the
            // item_listenerbook_setting_sv view, and a release above it closes the popup. For
            // example, with that top at 200 px a release at y=120 dismisses and one at y=250 does
            // not. Returning true consumes every such event, including those that do not dismiss.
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
    }

    /**
     * Turns on FLAG_DIM_BEHIND with the given amount by finding the view that carries the window's
     * layout params. That view is two parents above the content view on SDK levels above 22 and
     * one parent above it below that. If its params are not WindowManager.LayoutParams, nothing
     * changes. Those parents are null until the popup is shown, so call this only after
     * showAtLocation.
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

    /**
     * Binds each SettingModel to item_listenerbook_sec; the row text's selected state mirrors
     * isCheck, and a tap updates the shared rows and the sleep timer.
     */
    private class ClockSettingAdapter extends SuperAdapter<SettingModel> {

        private Context context;

        ClockSettingAdapter(Context context, List<SettingModel> items) {
            super(context, items, R.layout.item_listenerbook_sec);
            this.context = context;
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, int layoutPosition, final SettingModel item) {
            TextView nameTv = holder.findView(R.id.item_name);
            nameTv.setText(item.getName());
            if (item.isCheck())
                nameTv.setSelected(true);
            else nameTv.setSelected(false);

            holder.setOnClickListener2(R.id.item_setting_sec_ll, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the row that is already checked only closes the popup, so the timer
                    // is not started again.
                    if (item.isCheck()) {
                        dismiss();
                        return;
                    }
                    // All rows are unchecked first so exactly one row stays checked once the
                    // tapped one is set.
                    for (SettingModel model : getData()) {
                        model.setCheck(false);
                    }
                    item.setCheck(true);
                    adapter.notifyDataSetChanged();
                    int type = item.getType();
                    // The type, not the minutes, is stored; loadSettings turns it back into the
                    // checked row the next time the popup is built.
                    PreferenceHelper.putSecureInt("audioclock", type);
                    int minute = 0;
                    // Types 1 to 5 map to 10, 20, 30, 60 and 90 minutes; type 0 (the off row) and
                    // any other value leave 0. For type 3 the timer gets 30 * 60 * 1000 =
                    // 1,800,000 ms.
                    switch (type) {
                        case 1: {
                            minute = 10;
                            break;
                        }
                        case 2: {
                            minute = 20;
                            break;
                        }
                        case 3: {
                            minute = 30;
                            break;
                        }
                        case 4: {
                            minute = 60;
                            break;
                        }
                        case 5: {
                            minute = 90;
                            break;
                        }
                    }
                    SleepTimer.getInstance().start(minute * 60 * 1000);

                    dismiss();
                }
            });
        }
    }

    //加载播放器闹钟设置信息
    private void loadSettings() {
        // Defaults to 0 when nothing is stored, which checks the first (off) row.
        int audioclock = PreferenceHelper.getSecureInt("audioclock", 0);

        SettingModel settingModel = new SettingModel();
        settingModel.setName("定时关闭");
        settingModel.setType(0);
        settingModel.setCheck(audioclock == 0);

        SettingModel settingModel0 = new SettingModel();
        settingModel0.setName("10分钟");
        settingModel0.setType(1);
        settingModel0.setCheck(audioclock == 1);

        SettingModel settingModel1 = new SettingModel();
        settingModel1.setName("20分钟");
        settingModel1.setType(2);
        settingModel1.setCheck(audioclock == 2);

        SettingModel settingModel2 = new SettingModel();
        settingModel2.setName("30分钟");
        settingModel2.setType(3);
        settingModel2.setCheck(audioclock == 3);

        SettingModel settingModel3 = new SettingModel();
        settingModel3.setName("60分钟");
        settingModel3.setType(4);
        settingModel3.setCheck(audioclock == 4);

        SettingModel settingModel4 = new SettingModel();
        settingModel4.setName("90分钟");
        settingModel4.setType(5);
        settingModel4.setCheck(audioclock == 5);

        // Clearing first leaves exactly these six rows in type order 0 to 5, so a row's position
        // equals its type.
        settings.clear();
        settings.add(settingModel);
        settings.add(settingModel0);
        settings.add(settingModel1);
        settings.add(settingModel2);
        settings.add(settingModel3);
        settings.add(settingModel4);
    }

    /**
     * Returns the live list, not a copy; edits show on screen after refreshAdapter.
     */
    public List<SettingModel> getSettings() {
        return settings;
    }

    public void refreshAdapter() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Anchored at the bottom centre with no offset, and dimmed to half only after showing, since
     * applyDimAmount needs the window to exist.
     */
    public void showAtBottom(View view) {
        showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        applyDimAmount(0.5F);
    }

}
