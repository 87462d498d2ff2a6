/*
 * Shows a full-screen secondary list of SettingModel choices opened from ListenerBookSettingPopup,
 * lets the user pick one, and hands that pick back to the parent. The mode number decides which
 * preference key is written and which parent setter is called: 0 for voice source, 1 for voice
 * type and 2 for the clock. Picking a row clears every other row's check, persists the row's type,
 * updates the parent and then dismisses. The dismiss listener slides the parent's view back up,
 * undoing the slide the parent performs before this popup opens.
 */
package cn.com.teldadex.dz.view.widget;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.model.SettingModel;
import cn.com.teldadex.app.utils.PreferenceHelper;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

import java.util.List;

public class ListenerBookSecPopup extends PopupWindow {
    private View popupView;

    private List<SettingModel> items;

    Activity activity;
    RecyclerView recyclerView;
    ListenerBookSecAdapter adapter;

    /**
     * Selects the branch in the row click handler; any other value still changes the checks but
     * persists nothing and tells the parent nothing.
     */
    private int mode;
    /**
     * Both the source of the view animated on dismiss and the receiver of the chosen value; the
     * dismiss listener dereferences it, so it must not be null.
     */
    private ListenerBookSettingPopup parentPopup;


    public ListenerBookSecPopup(@NonNull final Activity activity, ListenerBookSettingPopup parentPopup, List<SettingModel> items,int mode) {
        super(activity);

        this.activity = activity;
        this.parentPopup = parentPopup;
        this.items = items;
        this.mode = mode;

        popupView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popupwindow_listenerbook_setting_sec, null);

        recyclerView = (RecyclerView) popupView.findViewById(R.id.lv_listenerbook_setting_sec);

        // With a null or empty list no layout manager or adapter is set, so adapter stays null and
        // the list shows no rows.
        if(items!=null && items.size()>0) {
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
            dividerItemDecoration.setDrawable(activity.getResources().getDrawable(R.drawable.divider));
            recyclerView.addItemDecoration(dividerItemDecoration);

            adapter = new ListenerBookSecAdapter(activity, this.items);
            recyclerView.setAdapter(adapter);
        }

        popupView.findViewById(R.id.item_listenerbook_setting_sec_close_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


        setContentView(popupView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setAnimationStyle(R.style.ListenerBookPopupAnimation);
        // The colour's alpha byte is zero, so this background draws nothing visible behind the
        // content.
        setBackgroundDrawable(new ColorDrawable(0xffffff));
        // Every close, the back key's included, reverses the parent's slide, moving it from its
        // full height back to 0.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                ObjectAnimator animator = ObjectAnimator.ofFloat(parentPopup.getPopupView(), "translationY", parentPopup.getPopupView().getHeight(), 0);
                animator.setDuration(100);
                animator.start();
            }
        });

        // Dismiss and slide the parent popup back when the touch is released above the panel
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                int ll = popupView.findViewById(R.id.item_listenerbook_setting_sv).getTop();
                int currentY = (int) motionEvent.getY();
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (currentY < ll) {
                        dismiss();
                    }
                }
                // Returning true consumes every event that reaches the root view, not only the
                // release checked above.
                return true;
            }
        });
    }


    /**
     * Binds each SettingModel to a checkbox row and applies the pick when that row is tapped.
     */
    private class ListenerBookSecAdapter extends SuperAdapter<SettingModel>{

        private Context context;

        ListenerBookSecAdapter(final Context context, List<SettingModel> items) {
            super(context, items, R.layout.item_listenerbook_sec);

            this.context = context;
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, int layoutPosition, final SettingModel item) {

            final CheckBox checkBox = (CheckBox)  holder.findView(R.id.item_checkbox);
            checkBox.setChecked(item.isCheck());

            TextView nameText = (TextView) holder.findView(R.id.item_name);
            nameText.setText(item.getName());

            if(item.isCheck()){
                nameText.setSelected(true);
            }else {
                nameText.setSelected(false);
            }

            holder.setOnClickListener2(R.id.item_setting_sec_ll, new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Tapping the row that is already checked only closes the popup, so no
                    // preference is rewritten and the parent setter is not called.
                    if(checkBox.isChecked()){
                        dismiss();

                        return;
                    }

                    // Clearing every flag before setting one leaves exactly one checked item, and
                    // notifyDataSetChanged then rebinds all rows so the checkboxes match the
                    // models.
                    for(SettingModel model : getData()){
                        model.setCheck(false);
                    }

                    item.setCheck(true);
                    adapter.notifyDataSetChanged();

                    // Example: in mode 1, picking a model whose type is 2 stores 2 under voicetype
                    // and passes the model to setVoiceType, which ignores it if it is the very
                    // object already current.
                    if(mode == 0){
                        PreferenceHelper.putSecureInt("voicefrom",item.getType());
                        parentPopup.setVoiceFrom(item);
                    }else if(mode == 1){
                        PreferenceHelper.putSecureInt("voicetype",item.getType());
                        parentPopup.setVoiceType(item);
                    }else if(mode == 2){
                        PreferenceHelper.putSecureInt("voiceclock",item.getType());
                        parentPopup.setClock(item);
                    }

                    // Closing here runs the dismiss listener, which slides the parent panel back
                    // into place.
                    dismiss();

                }
            });

        }
    }
}
