/*
 * Handles login by organisation code. initViews binds the views, fills in the last saved code and
 * wires the click handlers for the help dialog, login, registration and the two agreement pages.
 * Login checks the network and a non-empty code, then requests instance info on an IO thread and
 * handles the reply on the main thread. A successful, non-expired reply replaces the user session
 * with the organisation session in secure preferences and the AppSettings caches, closes the other
 * activities and opens MainActivity. The base-class lifecycle hooks are left empty.
 */
package cn.com.teldadex.dz.view.fragment;

import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.ActivityStack;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.InstanceInfo;
import cn.com.teldadex.app.utils.JsonUtils;
import cn.com.teldadex.app.utils.PreferenceHelper;
import cn.com.teldadex.dz.presenter.api.ApiObserver;
import cn.com.teldadex.dz.presenter.api.ApiPaths;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;
import cn.com.teldadex.dz.view.activity.ContentWebViewActivity;
import cn.com.teldadex.dz.view.activity.LoginActivity;
import cn.com.teldadex.dz.view.activity.MainActivity;
import cn.com.teldadex.dz.view.activity.RegistActivity;
import cn.com.teldadex.dz.view.base.BaseLoadingFragment;
import cn.com.teldadex.dz.view.widget.MyEditText;

import com.aliyun.v5.AliLogHelper;
import com.dd.processbutton.iml.ActionProcessButton;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import cn.com.teldadex.dz.utils.network.NetworkUtils;

public class OrgLoginFragment extends BaseLoadingFragment {


    /**
     * 机构code
     */
    MyEditText orgCodeEdit;
    /**
     * 机构code提示
     */
    TextView orgCodeHelpView;
    /**
     * 机构登录按钮
     */
    ActionProcessButton loginButton;
    /**
     * 注册
     */
    ImageView registerView;

    /**
     * 用户协议
     */
    TextView userAgreementView;

    /**
     * 隐私协议
     */
    TextView privacyView;


    /**
     * Last code read from preferences or typed in; the response callbacks use it for logging and
     * saving.
     */
    private String orgCode;

    public static OrgLoginFragment newInstance() {
        return new OrgLoginFragment();
    }

    /**
     * 初始化view
     */
    @Override
    protected void initViews() {
        // requireView throws if the fragment has no view yet, so initViews must run after the
        // layout is inflated.
        final View contentView = requireView();
        orgCodeEdit = contentView.findViewById(R.id.met_loginv2_org_authcode);
        orgCodeHelpView = contentView.findViewById(R.id.tv_loginv2_getorgcode);
        loginButton = contentView.findViewById(R.id.btn_loginv2_orglogin);
        registerView = contentView.findViewById(R.id.tv_loginv2_register);
        userAgreementView = contentView.findViewById(R.id.tv_user_agreement_content);
        privacyView = contentView.findViewById(R.id.tv_user_privacy);

        // Must run after the views are bound, because it writes into the edit text and the two
        // agreement views.
        restoreOrgCode();
        setupClickListeners();
    }

    private void setupClickListeners() {
        orgCodeHelpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the help dialog on every tap; being cancelable, it closes on back, an
                // outside tap or the close icon.
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                final View dialogView = View.inflate(getActivity(), R.layout.dialog_getorg_tip_v2, null);
                final ImageView btnCloseIv = dialogView.findViewById(R.id.iv_dialog_close);
                builder.setView(dialogView);
                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                btnCloseIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                final Window dialogWindow = dialog.getWindow();
                // A transparent window background lets only the dialog layout's own background
                // show.
                dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
                dialog.show();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestLogin();
            }
        });
        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityCheckLogin(RegistActivity.class);
            }
        });
        userAgreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Both agreement links open the same web activity, passing the page address under
                // the "library_url" key.
                bundle.putString("library_url", ApiPaths.userAgreementUrl);
                openActivityWithBundle(ContentWebViewActivity.class, bundle);
            }
        });
        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("library_url", ApiPaths.privacyPolicyUrl);
                openActivityWithBundle(ContentWebViewActivity.class, bundle);
            }
        });
    }

    private void restoreOrgCode() {
        // An empty default means setSelection(0) when nothing is saved; otherwise the cursor goes
        // to the end of the restored code.
        orgCode = PreferenceHelper.getSecureString("userOrgCode", "");
        orgCodeEdit.setText(orgCode);
        orgCodeEdit.setSelection(orgCode.length());
        // setFlags replaces the paint's flags, leaving exactly underline and anti-aliasing on both
        // agreement links.
        userAgreementView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        privacyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }


    /**
     * 申请登录
     */
    private void requestLogin() {
        // Without a connection it only shows a toast and never reads the input.
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            DzApplication.getSingleToast().show(getString(R.string.networking_unconnected));
            return;
        }
        // The input is trimmed, so a code of only spaces counts as empty and is rejected with a
        // toast.
        orgCode = orgCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(orgCode)) {
            DzApplication.getSingleToast().show("请输入机构帐号");
            return;
        }
        // Requests the instance for this product and org code; the work runs on the IO scheduler
        // and the callbacks on the main thread, so they can update the button and show toasts.
        RetrofitClient.getAltUcService().getInstanceById("api/orgInstanceInfo", "",
                AppSettings.getProductId(), orgCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<BaseResponse<InstanceInfo>>() {

                    @Override
                    protected void showError(String errorMsg) {
                        // A failed request resets the button progress, logs a failed login with
                        // the code, and shows a generic retry message.
                        loginButton.setProgress(0);
                        AliLogHelper.getInstance().logLogin(false, 6007, 2, orgCode);
                        DzApplication.getSingleToast().show("请求失败，请稍后再试");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        loginButton.setProgress(20);
                    }

                    @Override
                    protected void handleData(BaseResponse<InstanceInfo> instanceInfo) {
                        loginButton.setProgress(0);
                        // Only code 0 with non-null data counts as success; anything else shows
                        // the server's message and logs a failure.
                        if (instanceInfo.code == 0 && instanceInfo.data != null) {
                            // An expiry flag of 1 stops the login before anything is stored or
                            // logged.
                            if (instanceInfo.data.getInstanceInfo() != null && instanceInfo.data.getInstanceInfo() != null
                                    && instanceInfo.data.getInstanceInfo().getIsExpire() == 1) {
                                DzApplication.getSingleToast().show("当前机构已过期,请联系管理员");
                                return;
                            }
                            AliLogHelper.getInstance().logLogin(true, 6007, 2, orgCode);
                            // Switches to organisation mode: stores the instance and org info,
                            // drops the stored user control info and clears the user cache.
                            AppSettings.displayMode = 0;
                            PreferenceHelper.putSecureString("instanceInfo", JsonUtils.toJson2(instanceInfo.data));
                            PreferenceHelper.removeSecure("userControlInfo");
                            PreferenceHelper.putSecureString("orgControlInfo", JsonUtils.toJson2(instanceInfo.data.getOrgUserInfo()));
                            AppSettings.instanceInfoCache = instanceInfo.data.getInstanceInfo();
                            AppSettings.orgUserInfoCache = instanceInfo.data.getOrgUserInfo();
                            AppSettings.userInfoCache = null;
                            PreferenceHelper.putSecureString("userOrgCode", orgCode);
                            PreferenceHelper.putSecureString("userName", orgCode);
                            // orgid is written after the AppSettings caches are assigned, so
                            // getOrgCode runs with the new instance info in place.
                            PreferenceHelper.putSecureString("orgid", String.valueOf(AppSettings.getOrgCode()));
                            PreferenceHelper.putSecureBoolean("isFirstLogin", true);
                            PreferenceHelper.putSecureBoolean("isLogined", true);
                            // Finishes every other activity, starts MainActivity, and then
                            // finishes the host, which the cast requires to be a LoginActivity.
                            ActivityStack.getInstance().finishOthers();
                            startActivityCheckLogin(MainActivity.class);
                            ((LoginActivity) getActivity()).finish();
                        } else {
                            DzApplication.getSingleToast().show(instanceInfo.msg);
                            AliLogHelper.getInstance().logLogin(false, 6007, 2, orgCode);
                        }
                    }
                });
    }

    @Override
    protected void lazyLoad() {
    }

    /**
     * 获取LayoutId
     *
     * @return layout id
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_orglogin;
    }


    @Override
    protected View getLoadingTargetView() {
        // Returns null, so this fragment names no loading target view.
        return null;
    }

    @Override
    public void onFragmentResume() {

    }

    @Override
    protected void onFragmentPause() {

    }
}
