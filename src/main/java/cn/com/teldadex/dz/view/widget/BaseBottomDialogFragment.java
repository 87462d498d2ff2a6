/*
 * Builds a full-width bottom dialog from dialog_fragment_base, with a title, a bottom text and a
 * RecyclerView for subclasses to fill. onCreateDialog reads the arguments, finds the views, then
 * calls the initViews and initListeners hooks. Those hooks can therefore use the view fields, but
 * they run before the fragment's dialog is set.
 */
package cn.com.teldadex.dz.view.widget;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.teldadex.dz.R;

public class BaseBottomDialogFragment extends DialogFragment {

    protected TextView titleView;
    protected TextView bottomView;
    protected RecyclerView contentRecycler;
    protected LinearLayout topTitleLayout;

    /**
     * Needs the dialog, so call it only after onCreateDialog has returned. horizontalMargin is a
     * fraction of the screen width: if space_16 resolves to 48 px on a 1080 px wide screen, the
     * margin is 48 / 1080 ≈ 0.044.
     */
    public void applyLayoutParams(int gravity) {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = gravity;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.horizontalMargin = getResources().getDimension(R.dimen.space_16)
                / getResources().getDisplayMetrics().widthPixels;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(windowParams);
    }

    /**
     * Empty hook, called with the arguments bundle only when one is set, before any view is found.
     */
    public void readArguments(Bundle bundle) {

    }

    public void initViews() {

    }

    public void initListeners() {

    }

    /**
     * titleView is set in onCreateDialog, so calling this earlier fails.
     */
    public void setTitle(String title) {

        titleView.setText(title);
    }

    public void launchActivity(Class<?> cls) {
        launchActivityWithExtras(cls, null);
    }

    /**
     * A null bundle starts the activity without extras; the fragment must be attached, since
     * getActivity supplies the context.
     */
    public void launchActivityWithExtras(Class<?> cls, Bundle extra) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), cls);
        if (extra != null)
            intent.putExtras(extra);
        startActivity(intent);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle args = this.getArguments();
        if (args != null) {
            readArguments(args);
        }
        // BaseTheme styles the dialog; the inflated view is attached only at the end, with
        // setView.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.BaseTheme);
        View view = android.view.View.inflate(getActivity(), R.layout.dialog_fragment_base, null);
        topTitleLayout = view.findViewById(R.id.ll_top_title);
        titleView = view.findViewById(R.id.tv_title);
        bottomView = view.findViewById(R.id.tv_bottom);
        contentRecycler = view.findViewById(R.id.rv_content);
        initViews();
        initListeners();
        //获取对话框控件
        AlertDialog alertDialog = builder.create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setCanceledOnTouchOutside(true);


        Window win = alertDialog.getWindow();

        //设置宽度铺满全屏
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);

        win.setBackgroundDrawable(null);
        params.dimAmount = 0.5f;
        win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        win.setWindowAnimations(R.style.WindowSheetAnimation);
        alertDialog.setView(view);
        return alertDialog;
    }

}
