/*
 * Runs phone-and-password login inside the login screen. initViews finds the views,
 * restoreCredentials pre-fills the fields and checkbox from secure preferences, and bindListeners
 * wires the toggle, the login button and the links. doLogin checks the network, the phone number
 * and the password, then sends the login request on an io thread and handles the reply on the main
 * thread. On a successful reply with an instance that has not expired, it sets the display mode to
 * 1, stores the response parts in AppSettings and in secure preferences, keeps or clears the
 * password according to the checkbox, finishes the other activities and opens the main screen.
 */
package cn.com.teldadex.dz.view.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.ActivityStack;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.PersonLoginData;
import cn.com.teldadex.dz.presenter.api.ApiObserver;
import cn.com.teldadex.dz.presenter.api.ApiPaths;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;
import cn.com.teldadex.app.utils.EditTextUtils;
import cn.com.teldadex.app.utils.JsonUtils;
import cn.com.teldadex.app.utils.PreferenceHelper;
import cn.com.teldadex.app.utils.StringUtils;
import cn.com.teldadex.dz.view.activity.ContentWebViewActivity;
import cn.com.teldadex.dz.view.activity.ForgetPwdActivity;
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

public class PersonLoginFragment extends BaseLoadingFragment {

    MyEditText    phoneInput;      //手机号码
    MyEditText    passwordInput;  //个人密码
    ImageView passwordToggle;   //显影

    AppCompatCheckBox rememberCheckBox;    //记住密码

    ActionProcessButton loginButton;

    ImageView registerView;

    TextView forgetPwdView;

    TextView agreementView;

    TextView privacyView;

    /**
     * phone and password are shared by restoreCredentials, doLogin and the response callbacks; the
     * callbacks read phone when the reply arrives, not when the request was sent.
     */
    private String phone;

    private String password;

    /**
     * Starts false to match the masked password field; each toggle tap flips it.
     */
    private boolean passwordVisible = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_personlogin;
    }

    private void doLogin() {
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            DzApplication.getSingleToast().show(getString(R.string.networking_unconnected));
            return;
        }
        // The phone number is trimmed before StringUtils.isMobilePhone checks it, so surrounding
        // spaces do not cause a rejection.
        phone = phoneInput.getText().toString().trim();
        if (!StringUtils.isMobilePhone(phone)) {
            DzApplication.getSingleToast().show("请输入有效手机号码");
            return;
        }
        //密码
        password = passwordInput.getText().toString().trim();

        // The password is trimmed first, so one made only of spaces counts as empty and is
        // rejected here.
        if (TextUtils.isEmpty(password)) {
            DzApplication.getSingleToast().show("请输入密码");
            return;
        }


        // The request goes out with fixed literal values plus the entered password and phone; it
        // runs on an io thread and is observed on the main thread, so the callbacks can update
        // views.
        RetrofitClient.getAltUcService().loginToPerson("uc/login",
                "15",
                password, phone,
                "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<BaseResponse<PersonLoginData>>() {

                    @Override
                    protected void showError(String errorInfo) {
                        // A failed request resets the button progress, logs a failed login for
                        // this phone and shows a generic retry message.
                        loginButton.setProgress(0);
                        AliLogHelper.getInstance().logLogin(false,6007,1,phone);
                        DzApplication.getSingleToast().show("请求失败，请稍后再试");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        loginButton.setProgress(20);
                    }

                    @Override
                    protected void handleData(BaseResponse<PersonLoginData> personLoginDataBaseResponse) {
                        loginButton.setProgress(0);

                        Log.i("tag", personLoginDataBaseResponse.data + "");

                        // A nonzero code means the server refused the login; its message is shown
                        // as is and no state is stored.
                        if (personLoginDataBaseResponse.code != 0) {
                            DzApplication.getSingleToast().show(personLoginDataBaseResponse.msg);
                            AliLogHelper.getInstance().logLogin(false,6007,1,phone);

                        } else {
                            // A successful reply without instance info is treated as an
                            // unregistered phone number, handled in the else branch below.
                            if (personLoginDataBaseResponse.data.getInstanceInfo() != null) {
                                if (personLoginDataBaseResponse.data.getInstanceInfo() != null) {
                                    // An expired instance (isExpire 1) only shows a toast; nothing
                                    // is cached and the screen stays open.
                                    if (personLoginDataBaseResponse.data.getInstanceInfo().getIsExpire() == 1) {
                                        DzApplication.getSingleToast().show("当前机构已过期,请联系管理员");
                                    } else {
                                        AliLogHelper.getInstance().logLogin(true,6007,1,phone);
                                        // Mode 1 sends a cover tap in PastYearFragment to its
                                        // remaining-days check instead of the binding or login
                                        // screens.
                                        AppSettings.displayMode = 1;
                                        Log.i("infos1", personLoginDataBaseResponse.data.getInstanceInfo().toString());
                                        // The whole response is stored under instanceInfo and the
                                        // user and org parts under their own keys, while the same
                                        // parts and the token are also kept in the AppSettings
                                        // caches for this process.
                                        PreferenceHelper.putSecureString("instanceInfo", JsonUtils.toJson2(personLoginDataBaseResponse.data));
                                        PreferenceHelper.putSecureString("userControlInfo",
                                                JsonUtils.toJson2(personLoginDataBaseResponse.data.getUserInfo()));
                                        PreferenceHelper.putSecureString("orgControlInfo", JsonUtils.toJson2(personLoginDataBaseResponse.data.getOrgUserInfo
                                                ()));
                                        AppSettings.orgUserInfoCache = personLoginDataBaseResponse.data.getOrgUserInfo();
                                        AppSettings.instanceInfoCache = personLoginDataBaseResponse.data.getInstanceInfo();
                                        AppSettings.userInfoCache = personLoginDataBaseResponse.data.getUserInfo();
                                        AppSettings.cachedToken = personLoginDataBaseResponse.data.getToken();
                                        // The phone is saved under both userPhone and userName,
                                        // the two keys restoreCredentials reads to pre-fill the
                                        // field.
                                        PreferenceHelper.putSecureString("userPhone", phone);
                                        PreferenceHelper.putSecureString("userName", phone);
                                        PreferenceHelper.putSecureString("userkey", personLoginDataBaseResponse.data.getToken());

                                        // The password is kept only when the checkbox is checked,
                                        // and cleared otherwise.
                                        if (rememberCheckBox.isChecked()) {
                                            // Saves the password together with the checkbox state;
                                            // an unchecked box overwrites any saved password with
                                            // an empty string.
                                            PreferenceHelper.putSecureString("userPassword", password);
                                            PreferenceHelper.putSecureBoolean("isCheckBox", true);
                                        } else {
                                            PreferenceHelper.putSecureString("userPassword", "");
                                            PreferenceHelper.putSecureBoolean("isCheckBox", false);
                                        }
                                        PreferenceHelper.putSecureString("orgid", String.valueOf(AppSettings.getOrgCode()));
                                        PreferenceHelper.putSecureBoolean("isFirstLogin", true);
                                        PreferenceHelper.putSecureBoolean("isLogined", true);
                                        Log.i("token", "是否到达此");

                                        // Finishes the other activities, starts the main screen,
                                        // then closes the host; the cast needs the host to be a
                                        // LoginActivity.
                                        ActivityStack.getInstance().finishOthers();
                                        startActivityCheckLogin(MainActivity.class);
                                        ((LoginActivity) getActivity()).finish();

                                    }
                                }
                            } else {
                                AliLogHelper.getInstance().logLogin(false,6007,1,phone);
                                DzApplication.getSingleToast().show("该手机号没有注册，请点击新用户注册");
                            }
                        }
                    }
                });
    }

    private void bindListeners() {

        passwordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // HideReturnsTransformationMethod shows the password as plain text and
                // PasswordTransformationMethod masks it; the eye icon is switched to match.
                passwordVisible = !passwordVisible;

                if (passwordVisible) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordToggle.setImageResource(R.drawable.open_eye);
                    // The cursor is moved to the end after each switch, in both branches.
                    EditTextUtils.moveCursorToEnd(passwordInput);
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordToggle.setImageResource(R.drawable.close_eye);
                    EditTextUtils.moveCursorToEnd(passwordInput);
                }
            }
        });

        // Each tap starts a new validation and request; nothing here blocks a second tap while a
        // request is running.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doLogin();
            }
        });

        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityCheckLogin(RegistActivity.class);
            }
        });

        forgetPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityCheckLogin(ForgetPwdActivity.class);
            }
        });
        agreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Both links open the same web view screen, passing the page address under the
                // library_url key.
                bundle.putString("library_url", ApiPaths.userAgreementUrl);
                openActivityWithBundle(ContentWebViewActivity.class, bundle);
            }
        });
        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("library_url", ApiPaths.privacyPolicyUrl);
                openActivityWithBundle(ContentWebViewActivity.class, bundle);
            }
        });
    }

    private void restoreCredentials() {
        // The saved userName is tried first and userPhone second; for example, with userName empty
        // and userPhone valid, the field is filled from userPhone and phone takes that value.
        phone = PreferenceHelper.getSecureString("userName", "");
        password = PreferenceHelper.getSecureString("userPassword", "");
        String securePhone = PreferenceHelper.getSecureString("userPhone", "");

        if (StringUtils.isMobilePhone(phone)) {
            phoneInput.setText(phone);
            passwordInput.setText(password);
        } else if (StringUtils.isMobilePhone(securePhone)) {
            phoneInput.setText(securePhone);
            passwordInput.setText(password);
            phone = securePhone;
        } else {
            // When neither saved value is a valid phone number, both fields stay empty and the
            // cached strings are reset.
            phone = "";
            password = "";
        }

        // phone always matches the text now in the field, or is empty, so this index is always
        // within the text and puts the cursor at its end.
        phoneInput.setSelection(phone.length());
        phoneInput.clearFocus();

        // The checkbox is restored from the flag doLogin writes on each successful login; it
        // defaults to unchecked.
        if (PreferenceHelper.getSecureBoolean("isCheckBox", false)) {
            rememberCheckBox.setChecked(true);
        } else {
            rememberCheckBox.setChecked(false);
        }

        // Underlines the agreement and privacy links and keeps anti-aliasing on.
        agreementView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        privacyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected View getLoadingTargetView() {
        // No loading target is supplied for this fragment.
        return null;
    }


    public static PersonLoginFragment newInstance() {
        return new PersonLoginFragment();
    }

    @Override
    protected void initViews() {
        View parentView = requireView();
        phoneInput = parentView.findViewById(R.id.met_loginv2_phone);
        passwordInput = parentView.findViewById(R.id.met_loginv2_person_pwd);
        passwordToggle = parentView.findViewById(R.id.iv_loginv2_person_pwd_see);
        rememberCheckBox = parentView.findViewById(R.id.cb_loginv2_rememberPwd);
        loginButton = parentView.findViewById(R.id.btn_loginv2_login);
        registerView = parentView.findViewById(R.id.tv_loginv2_register);
        forgetPwdView = parentView.findViewById(R.id.tv_loginv2_forget_pwd);
        agreementView = parentView.findViewById(R.id.tv_user_agreement_content);
        privacyView = parentView.findViewById(R.id.tv_user_privacy);

        // Fields are pre-filled before the listeners are attached.
        restoreCredentials();
        bindListeners();
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void onFragmentPause() {

    }

    @Override
    public void onFragmentResume() {

    }
}
