/*
 * Shows a dialog that rebinds the logged-in user to another organization account and, on success,
 * replaces the stored session and org data before going to the main screen. The host creates it
 * through newInstance with a tag naming itself, and onCreate reads that tag back so the success
 * path knows which activity type to cast. Confirm reads the account field and sends a rebinding
 * request with the cached token. The response handler then does one of three things: resets the
 * button, sends the user to login, or persists the new data, stops audio and voice services and
 * calls returnToMainAfterSwitch.
 */
package cn.com.teldadex.dz.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.ActivityStack;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.PersonLoginData;
import cn.com.teldadex.dz.presenter.api.ApiObserver;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;
import cn.com.teldadex.dz.presenter.service.AudioServiceHolder;
import cn.com.teldadex.dz.presenter.service.LockService;
import cn.com.teldadex.dz.presenter.service.voice.VoiceServiceHolder;
import cn.com.teldadex.app.utils.DensityUtils;
import cn.com.teldadex.app.utils.JsonUtils;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.app.utils.PreferenceHelper;
import cn.com.teldadex.dz.view.activity.BaseActivity;
import cn.com.teldadex.dz.view.activity.LoginActivity;
import cn.com.teldadex.dz.view.activity.MainActivity;
import cn.com.teldadex.dz.view.activity.MyDataActivity;
import cn.com.teldadex.dz.view.widget.MyEditText;

import com.aliyun.v5.AliLogHelper;
import com.badoo.mobile.util.WeakHandler;
import com.dd.processbutton.iml.ActionProcessButton;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.AbstractCollection;

public class OrgSwitchDialogFragment extends DialogFragment {

    /**
     * Host name from newInstance; only "MyDataActivity" and "MainActivity" lead to navigation in
     * returnToMainAfterSwitch.
     */
    private String sourceTag;
    private String orgAccount;
    String orgToken = "";
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });


    /**
     * Looks through ActivityStack for any activity whose local class name is exactly
     * "MainActivity". Only when none matches does it navigate through the host, show the success
     * toast and dismiss. When one matches, the method returns with the dialog still open.
     */
    private void returnToMainAfterSwitch() {
        boolean isMainactivity = false;
        AbstractCollection<Activity> collection = ActivityStack.getInstance().getActivities();
        if (collection != null) {
            for (Activity activity : collection) {
                if (activity.getLocalClassName().equals("MainActivity")) {
                    isMainactivity = true;
                }
            }
        }
        if (!isMainactivity) {
            // The cast follows sourceTag, so the tag given to newInstance must match the real host
            // class or the cast fails. Any other tag skips navigation but still toasts and
            // dismisses.
            if ("MyDataActivity".equals(this.sourceTag)) {
                ((MyDataActivity) getActivity()).gotoClass(MainActivity.class);

            } else if ("MainActivity".equals(this.sourceTag)) {
                ((MainActivity) getActivity()).gotoClass(MainActivity.class);
            }
            DzApplication.getSingleToast().show("切换机构成功");
            dismiss();
        }

    }

    /**
     * Trims the typed account into orgAccount, where reBindOrg reads it; an empty or
     * whitespace-only entry only shows a prompt and sends nothing.
     */
    private void onConfirmAccount(MyEditText met,final ActionProcessButton button) {
        orgAccount = met.getText().toString().trim();
        if (!TextUtils.isEmpty(orgAccount)) {
            orgToken = AppSettings.getUserIdString();
            reBindOrg(AppSettings.cachedToken,button);
        } else {
            DzApplication.getSingleToast().show("请输入机构帐号");
        }
    }

    int columnCount;
    float itemWidth;
    float itemHeight;

    /**
     * Splits the usable width into five columns in landscape, using getScreenHeight, or four in
     * portrait, using getScreenWidth. Example in portrait with a 1080 px width and density 3: 78
     * dp is 234 px, so 1080 - 234 = 846. Subtracting 20 * 3 gaps gives 786. Integer division 786 /
     * 4 gives 196, so itemWidth is 196.0 and itemHeight is 270.48.
     */
    private void computeItemSize() {
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        columnCount = isLandscape? 5 : 4;
        int itemRightMargin = 20;
        int containerScreenWidth = columnCount == 4? AppEnvironment.getScreenWidth(getActivity()) : AppEnvironment.getScreenHeight(getActivity());
        int allTaskContainerHMargin = DensityUtils.dp2px(getActivity(), 78.0F);
        int tmpWidth = containerScreenWidth - allTaskContainerHMargin;
        tmpWidth -= itemRightMargin * (columnCount - 1);
        itemWidth = tmpWidth / columnCount;
        itemHeight = itemWidth * 1.38F;
    }

    /**
     * Stretches the window to the full display width with content height; getDialog() must already
     * exist, which holds from onStart on.
     */
    private void setDialogWidth() {
        Window window = getDialog().getWindow();
        window.setLayout(getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    /**
     * The tag lives in the arguments Bundle under "key", so it survives the fragment being
     * recreated and is restored in onCreate.
     */
    public static OrgSwitchDialogFragment newInstance(String tag) {
        OrgSwitchDialogFragment f = new OrgSwitchDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key", tag);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Runs on the io scheduler and delivers results on the main thread, so every callback may
     * touch the button and host activity directly. The button is passed along so each outcome can
     * restore it.
     */
    private void reBindOrg(String userToken, final ActionProcessButton button) {
        RetrofitClient.getAltUcService().reBingOrgV2ForCode("uc/reBinding", userToken, orgAccount, 15)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<BaseResponse<PersonLoginData>>() {
                    @Override
                    protected void showError(String message) {
                        button.setProgress(0);
                        button.setEnabled(true);
                        button.setText(getString(R.string.confirm));

                        DzApplication.getSingleToast().show("切换机构失败");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        button.setEnabled(false);
                        button.setProgress(20);
                    }

                    @Override
                    protected void handleData(BaseResponse<PersonLoginData> data) {
                        // Code 4001 resets the button and sets displayMode to 2, which
                        // PartyNewsFragment.refreshHeader reads to show its fixed title. It then
                        // opens LoginActivity without storing anything.
                        if (data.code == 4001) {
                            button.setEnabled(true);
                            button.setText(getString(R.string.confirm));
                            button.setProgress(0);
                            AppSettings.displayMode = 2;
                            DzApplication.getSingleToast().show("登入过期，请重新登入");
                            ((BaseActivity) getActivity()).gotoClass(LoginActivity.class);
                            return;
                        }else if (data.code != 0) {
                            button.setEnabled(true);
                            button.setText(getString(R.string.confirm));
                            button.setProgress(0);
                            DzApplication.getSingleToast().show(data.msg);
                            return;
                        }
                        // Success writes the new data both to secure preferences and to the
                        // AppSettings caches. It also replaces cachedToken, so later requests use
                        // the token returned for the new organization. All of this happens before
                        // returnToMainAfterSwitch.
                        AppSettings.displayMode = 1;
                        PreferenceHelper.putSecureString("instanceInfo", JsonUtils.toJson2(data.data));
                        PreferenceHelper.putSecureString("userControlInfo", JsonUtils.toJson2(data.data.getUserInfo()));
                        PreferenceHelper.putSecureString("orgControlInfo", JsonUtils.toJson2(data.data.getOrgUserInfo()));
                        AppSettings.instanceInfoCache = data.data.getInstanceInfo();
                        AppSettings.userInfoCache = data.data.getUserInfo();
                        AppSettings.orgUserInfoCache = data.data.getOrgUserInfo();
                        AppSettings.cachedToken = data.data.getToken();
                        PreferenceHelper.putSecureString("userkey", data.data.getToken());
                        // getOrgInfo() is dereferenced without a check, so a successful response
                        // must carry org info; the code is stored as text through concatenation.
                        PreferenceHelper.putSecureString("orgid", data.data.getOrgInfo().getOrgCode()+"");
                        //保存阿里log
                        AliLogHelper.getInstance().logBind();
                        // Each running service holder triggers a stopService for LockService
                        // before its own shutdown. With both present, LockService is asked to stop
                        // twice; with neither, nothing is stopped.
                        if (AudioServiceHolder.getAudioService() != null) {
                            getActivity().stopService(new Intent(getActivity(), LockService.class));
                            AudioServiceHolder.getAudioService().shutdown();
                        }
                        if (VoiceServiceHolder.getService() != null) {
                            getActivity().stopService(new Intent(getActivity(), LockService.class));
                            VoiceServiceHolder.getService().stopAll();
                        }
                        returnToMainAfterSwitch();

                    }
                });
    }

    /**
     * Rotation changes the display width, so the window width is reapplied and the grid values
     * recomputed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWidth();
        computeItemSize();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            sourceTag = bundle.getString("key");
            LogUtils.logError("tymy  tag=" + sourceTag);
        }

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = View.inflate(getActivity(), R.layout.popupwindow_orgswitch, null);
        ImageView closeButton = (ImageView) v.findViewById(R.id.popwindow_close);
        final MyEditText editText = (MyEditText)v.findViewById(R.id.met_resetorg_orgaccount);
        final ActionProcessButton button = (ActionProcessButton)v.findViewById(R.id.btn_resetorg_confirm);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmAccount(editText,button);
            }
        });

        builder.setView(v);
        return builder.create();
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // ColorDrawable(0) is fully transparent, so the window's default background does not show
        // around the inflated layout.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists once the fragment starts, so the width is applied here rather
        // than in onCreateDialog.
        setDialogWidth();
    }


}
