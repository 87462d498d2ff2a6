/*
 * Drives a phone-binding screen: it loads an image captcha, checks whether the entered phone is
 * already bound before requesting an SMS code, then either registers a personal account for the
 * current organization user or rebinds the phone to this organization. The steps run in order:
 * loadCaptcha, then checkPhoneBindable from the code button, then sendSmsCode, then bindPhone from
 * the confirm button. Values set by earlier steps, such as captchaUniqid and phone, are reused by
 * later requests. The firstBind flag settled during the phone check picks both the SMS type and
 * the bind request. A successful bind writes login data to secure preferences and the shared
 * AppSettings caches.
 */
package cn.com.teldadex.dz.view.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.CheckPhoneModel;
import cn.com.teldadex.dz.model.PersonLoginData;
import cn.com.teldadex.dz.model.VcCaptchaModel;
import cn.com.teldadex.app.utils.EditTextUtils;
import cn.com.teldadex.app.utils.GlideHelper;
import cn.com.teldadex.app.utils.JsonUtils;
import cn.com.teldadex.app.utils.PreferenceHelper;
import cn.com.teldadex.app.utils.StringUtils;
import cn.com.teldadex.dz.presenter.api.ApiObserver;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;
import cn.com.teldadex.dz.view.widget.MyEditText;

import com.badoo.mobile.util.WeakHandler;
import com.dd.processbutton.iml.ActionProcessButton;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class BindPhoneActivity extends BaseActivity {
    TextView toolbarTitle;
    LinearLayout returnLayout;
    TextView getCodeButton;
    ActionProcessButton confirmButton;
    MyEditText phoneInput;
    MyEditText captchaInput;
    ImageView captchaImage;
    MyEditText phoneCodeInput;
    MyEditText passwordInput;
    ImageView seePasswordIcon;
    LinearLayout passwordLayout;
    /**
     * Id of the captcha image last loaded by loadCaptcha; sendSmsCode sends it with the typed
     * captcha text, so it must match the image currently shown.
     */
    private String captchaUniqid;
    private String phone;
    private String captchaCode;
    private String phoneCode;
    private String password;
    private boolean passwordVisible;
    /**
     * True means a first-time bind that registers with a password; it turns false only after the
     * user confirms moving a phone bound to another organization, which also hides the password
     * row.
     */
    private boolean firstBind = true;
    /**
     * 60 is the idle value: the countdown task and resetCountdown both restore it, and the confirm
     * listener reads it to tell whether a countdown is still running.
     */
    private int countdownSeconds = 60;
    /**
     * The callback handles no messages; the handler is used only to post and remove countdownTask.
     */
    private WeakHandler countdownHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });
    /**
     * Each run takes one second off and reposts itself. Started from 60, the first run shows 59,
     * and the run that reaches 0 about 59 seconds later restores the label, enables the button and
     * resets the counter to 60.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdownSeconds--;
            if (countdownSeconds == 0) {
                getCodeButton.setText(getText(R.string.login_phone_code));
                getCodeButton.setEnabled(true);
                countdownSeconds = 60;
            } else {
                getCodeButton.setText(countdownSeconds + "秒后重新获取");
                getCodeButton.setEnabled(false);
                countdownHandler.postDelayed(this, 1000);
            }
        }
    };
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_bindphone;
    }

    @Override
    protected View getTargetView() {
        return null;
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }

    @Override
    protected TransitionType getTransitionType() {
        return TransitionType.LEFT;
    }

    @Override
    protected void handleIntentExtras(Bundle intentExtras) {

    }

    @Override
    protected void initView() {
        initViews();
        initListeners();
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onPause(){
        super.onPause();

    }

    private void sendSmsCode() {
        // The countdown starts before the request is sent, so the button is disabled at once and
        // repeated taps cannot fire several SMS requests; failures undo it through resetCountdown.
        countdownHandler.post(countdownTask);
        // The SMS type is "1" for a first bind and "4" for a rebind, and the captcha id and text
        // are sent along; phone was set by checkPhoneBindable just before this call.
        RetrofitClient.getAltUcService().getVcSend("uc/vcsend", phone, firstBind ? "1" : "4", "bookan", captchaUniqid, captchaCode)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiObserver<BaseResponse<Object>>() {
            @Override
            protected void showError(String msg) {
                resetCountdown();
                DzApplication.getSingleToast().show(msg);
            }

            @Override
            protected void handleData(BaseResponse<Object> baseResponse) {
                // A non-zero code means the server refused to send, so the countdown is cancelled
                // and the button enabled again; on success the countdown keeps running.
                if (baseResponse.code != 0) {
                    resetCountdown();
                    DzApplication.getSingleToast().show(baseResponse.msg);
                }
            }
        });
    }

    /**
     * Validates the phone and captcha text, then asks the server which organization user, if any,
     * already holds this phone before an SMS code is sent. Either field failing validation stops
     * here with a toast and sends nothing.
     */
    private void checkPhoneBindable() {
        // Stored in the field because sendSmsCode and the dialogs below read phone after this
        // method returns.
        phone = phoneInput.getText().toString().trim();
        if (!StringUtils.isMobilePhone(phone)) {
            DzApplication.getSingleToast().show(getString(R.string.login_phone_null));
            return;
        }
        captchaCode = captchaInput.getText().toString().trim();
        if (TextUtils.isEmpty(captchaCode)) {
            DzApplication.getSingleToast().show("请输入图形验证码");
            return;
        }
        // Only the phone is checked here; the captcha text is checked by the server when the SMS
        // request is sent.
        RetrofitClient.getAltUcService().checkPhone("uc/checkLogin", phone).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiObserver<BaseResponse<CheckPhoneModel>>() {
            @Override
            protected void showError(String msg) {
                // A failed lookup does not block the flow: the SMS code is requested as if the
                // phone were unbound.
                sendSmsCode();
            }

            @Override
            protected void handleData(BaseResponse<CheckPhoneModel> baseResponse) {
                // Null data or an id of -1 is treated as unbound and goes straight to sendSmsCode.
                if (baseResponse.data != null && baseResponse.data.getOrganizationUserId() != -1) {
                    int orgId = baseResponse.data.getOrganizationUserId();
                    // This equality is tested before the non-zero test, so an id equal to the
                    // current organization user always opens the re-login dialog, even when both
                    // are 0.
                    if (orgId == AppSettings.getOrganizationUserId()) {//手机号已绑定当前机构用户,提示重新登录
                        AlertDialog.Builder builder = new AlertDialog.Builder(BindPhoneActivity.this);
                        View tipView = View.inflate(BindPhoneActivity.this, R.layout.dialog_active_phonecode_tip, null);
                        builder.setView(tipView);
                        builder.setCancelable(false);
                        AlertDialog dialog = builder.create();
                        tipView.findViewById(R.id.iv_dialog_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        tipView.findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        tipView.findViewById(R.id.btn_dialog_login).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Clears the stored and in-memory session data so the login screen
                                // starts without the current organization session.
                                PreferenceHelper.removeSecure("instanceInfo");
                                PreferenceHelper.removeSecure("userControlInfo");
                                PreferenceHelper.removeSecure("orgControlInfo");
                                AppSettings.orgUserInfoCache = null;
                                AppSettings.instanceInfoCache = null;
                                AppSettings.userInfoCache = null;
                                AppSettings.displayMode = 2;
                                gotoClass(LoginActivity.class);
                                finish();
                            }
                        });
                        // A transparent window background lets the dialog layout's own shape show
                        // without the default frame.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        dialog.show();
                    } else if (orgId != 0) {//手机号已绑定其他机构,确认后改为重新绑定
                        AlertDialog.Builder builder = new AlertDialog.Builder(BindPhoneActivity.this);
                        View tipView = View.inflate(BindPhoneActivity.this, R.layout.dialog_active_phonecode_tip, null);
                        TextView textView = tipView.findViewById(R.id.tv_phonecode_tip);
                        textView.setText("您的手机号已经绑定在其他机构，确定要绑定在当前机构吗？");
                        Button confirmBtn = tipView.findViewById(R.id.btn_dialog_login);
                        confirmBtn.setText("继续绑定");
                        builder.setView(tipView);
                        builder.setCancelable(false);
                        AlertDialog dialog = builder.create();
                        tipView.findViewById(R.id.iv_dialog_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        tipView.findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        confirmBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Switching to rebind mode changes the SMS type to "4" and makes
                                // the confirm button call the rebind request instead of register.
                                firstBind = false;
                                // The rebind request sends no password, so the field is hidden and
                                // bindPhone does not require it.
                                passwordLayout.setVisibility(View.GONE);
                                sendSmsCode();
                            }
                        });
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        dialog.show();
                    } else {
                        sendSmsCode();
                    }
                } else {
                    sendSmsCode();
                }
            }
        });
    }

    /**
     * Sends the bind request chosen by register, the current firstBind value. Phone and SMS code
     * must be non-empty, and the register path also needs a password; on failure the confirm
     * button's progress is reset to 0 and it is enabled again.
     */
    private void bindPhone(boolean register) {
        password = passwordInput.getText().toString().trim();
        phoneCode = phoneCodeInput.getText().toString().trim();
        phone = phoneInput.getText().toString().trim();
        // Only emptiness is checked here; the format was checked by checkPhoneBindable when the
        // code was requested.
        if (TextUtils.isEmpty(phone)) {
            DzApplication.getSingleToast().show("请输入有效手机号码");
            return;
        }
        if (TextUtils.isEmpty(phoneCode)) {
            DzApplication.getSingleToast().show("请输入验证码");
            return;
        }
        if (register) {
            if (TextUtils.isEmpty(password)) {
                DzApplication.getSingleToast().show("请输入密码");
                return;
            }
            // Creates the personal account for the current organization user, using the stored
            // user name plus the typed password, phone and SMS code.
            RetrofitClient.getAltUcService()
                    .activeOrgToPerson("uc/register", AppSettings.getOrganizationUserId(), 15,
                            AppSettings.getBookanUserName(), password, phone, phoneCode).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiObserver<BaseResponse<PersonLoginData>>() {
                @Override
                protected void showError(String msg) {
                    confirmButton.setProgress(0);
                    confirmButton.setEnabled(true);
                    confirmButton.setText(getString(R.string.bind));
                    DzApplication.getSingleToast().show("绑定手机号失败请稍后重试");
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    confirmButton.setEnabled(false);
                    confirmButton.setProgress(20);
                }

                @Override
                protected void handleData(BaseResponse<PersonLoginData> baseResponse) {
                    // Code 4001 means the session has expired: the button is restored and the
                    // login screen opened, while this activity stays on the stack.
                    if (baseResponse.code == 4001) {//登陆过期
                        confirmButton.setEnabled(true);
                        confirmButton.setText(getString(R.string.bind));
                        confirmButton.setProgress(0);
                        AppSettings.displayMode = 2;
                        DzApplication.getSingleToast().show("登入过期，请重新登入");
                        gotoClass(LoginActivity.class);
                        return;
                    }
                    // On success the response is saved twice, as JSON in secure preferences and as
                    // the shared AppSettings caches, so the session survives a restart and is
                    // available at once.
                    if (baseResponse.code == 0) {//登陆成功
                        AppSettings.displayMode = 1;
                        PreferenceHelper.putSecureString("instanceInfo", JsonUtils.toJson2(baseResponse.data));
                        PreferenceHelper.putSecureString("userControlInfo", JsonUtils.toJson2(baseResponse.data.getUserInfo()));
                        PreferenceHelper.putSecureString("orgControlInfo", JsonUtils.toJson2(baseResponse.data.getOrgUserInfo()));
                        AppSettings.orgUserInfoCache = baseResponse.data.getOrgUserInfo();
                        AppSettings.instanceInfoCache = baseResponse.data.getInstanceInfo();
                        AppSettings.userInfoCache = baseResponse.data.getUserInfo();
                        AppSettings.cachedToken = baseResponse.data.getToken();
                        PreferenceHelper.putSecureString("userName", phone);
                        PreferenceHelper.putSecureString("userkey", baseResponse.data.getToken());
                        // The typed password and phone are stored as the new login credentials.
                        PreferenceHelper.putSecureString("userPassword", password);
                        PreferenceHelper.putSecureString("orgid", String.valueOf(AppSettings.getOrgCode()));
                        // A first bind ends on the main screen; the rebind path below only
                        // finishes and returns to the previous screen.
                        gotoClass(MainActivity.class);
                        // Both issue caches are cleared because they were built for the previous
                        // session.
                        AppSettings.issueBackupCache.clear();
                        AppSettings.issueCache.clear();
                        finish();
                    } else {
                        confirmButton.setEnabled(true);
                        confirmButton.setText(getString(R.string.bind));
                        confirmButton.setProgress(0);
                        DzApplication.getSingleToast().show(baseResponse.msg);
                        return;
                    }
                }
            });
        } else {
            // Moves the phone to this organization's instance; no password is sent because the
            // phone already belongs to an account.
            RetrofitClient.getAltUcService()
                    .reBingOrgV2ForPhone("uc/reBinding", phone, phoneCode, AppSettings.getInstanceId(), 15)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiObserver<BaseResponse<PersonLoginData>>() {
                        @Override
                        protected void showError(String msg) {
                            confirmButton.setProgress(0);
                            confirmButton.setEnabled(true);
                            confirmButton.setText(getString(R.string.bind));
                            DzApplication.getSingleToast().show("重新绑定失败请稍后重试");
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            confirmButton.setEnabled(false);
                            confirmButton.setProgress(20);
                        }

                        @Override
                        protected void handleData(BaseResponse<PersonLoginData> baseResponse) {
                            if (baseResponse.code == 4001) {//登陆过期
                                confirmButton.setEnabled(true);
                                confirmButton.setText(getString(R.string.bind));
                                confirmButton.setProgress(0);
                                AppSettings.displayMode = 2;
                                DzApplication.getSingleToast().show("登入过期，请重新登入");
                                gotoClass(LoginActivity.class);
                                return;
                            }
                            // Same persistence as the register success path, including saving the
                            // password field, which may hold whatever was typed before the row was
                            // hidden.
                            if (baseResponse.code == 0) {//登陆成功
                                AppSettings.displayMode = 1;
                                PreferenceHelper.putSecureString("instanceInfo", JsonUtils.toJson2(baseResponse.data));
                                PreferenceHelper.putSecureString("userControlInfo", JsonUtils.toJson2(baseResponse.data.getUserInfo()));
                                PreferenceHelper.putSecureString("orgControlInfo", JsonUtils.toJson2(baseResponse.data.getOrgUserInfo()));
                                AppSettings.orgUserInfoCache = baseResponse.data.getOrgUserInfo();
                                AppSettings.instanceInfoCache = baseResponse.data.getInstanceInfo();
                                AppSettings.userInfoCache = baseResponse.data.getUserInfo();
                                AppSettings.cachedToken = baseResponse.data.getToken();
                                PreferenceHelper.putSecureString("userName", phone);
                                PreferenceHelper.putSecureString("userkey", baseResponse.data.getToken());
                                PreferenceHelper.putSecureString("userPassword", password);
                                PreferenceHelper.putSecureString("orgid", String.valueOf(AppSettings.getOrgCode()));
                                AppSettings.issueBackupCache.clear();
                                AppSettings.issueCache.clear();
                                finish();
                            } else {
                                confirmButton.setEnabled(true);
                                confirmButton.setText(getString(R.string.bind));
                                confirmButton.setProgress(0);
                                DzApplication.getSingleToast().show(baseResponse.msg);
                            }
                        }
                    });
        }
    }


    /**
     * Wires the three actions: tapping the image reloads the captcha, the code button runs the
     * phone check, and the confirm button runs the bind.
     */
    private void initListeners() {
        //获取验证码圖片
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCaptcha();
            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPhoneBindable();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPhone(firstBind);
                // The code button is enabled again only when no countdown is running, which is
                // when countdownSeconds is back at 60.
                getCodeButton.setEnabled(countdownSeconds == 60);
            }
        });
    }



    /**
     * Cancels any pending countdown tick before resetting, so a queued run cannot keep counting
     * down from the old value.
     */
    private void resetCountdown() {
        countdownHandler.removeCallbacks(countdownTask);
        countdownSeconds = 60;
        getCodeButton.setText(getText(R.string.login_phone_code));
        getCodeButton.setEnabled(true);
    }

    /**
     * Fetches a new captcha, keeps its id and shows its image. It is called at startup and on each
     * tap of the image.
     */
    private void loadCaptcha() {
        // Any running countdown is cancelled so the code button can be used again with the new
        // captcha.
        resetCountdown();
        RetrofitClient.getAltUcService().getVcCaptcha("uc/vccaptcha").subscribeOn(Schedulers
                .io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiObserver<BaseResponse<VcCaptchaModel>>() {
            @Override
            protected void showError(String msg) {
                DzApplication.getSingleToast().show(msg);
            }

            @Override
            protected void handleData(BaseResponse<VcCaptchaModel> baseResponse) {
                // Success needs both code 0 and non-null data; anything else shows the server
                // message and keeps the old image and id.
                if (baseResponse.code == 0 && baseResponse.data != null) {
                    captchaUniqid = baseResponse.data.getUniqid();
                    byte[] b;
                    // The image arrives as a Base64 string; the decoded bytes are handed straight
                    // to Glide, which loads them into the image view.
                    b = Base64.decode(baseResponse.data.getImage(), Base64.DEFAULT);
                    GlideHelper.getContextRequestManager(AppEnvironment.appContext).load(b).into(captchaImage);
                } else {
                    DzApplication.getSingleToast().show(baseResponse.msg);
                }
            }
        });
    }

    /**
     * Binds the views, sets the toolbar title, loads the first captcha and wires the back row and
     * the password visibility toggle.
     */
    private void initViews() {
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitleTv);
        returnLayout = (LinearLayout)findViewById(R.id.returnLy);
        returnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindPhoneActivity.this.finish();
            }
        });
        getCodeButton = (TextView) findViewById(R.id.btn_active_get_phone_code);
        confirmButton = (ActionProcessButton) findViewById(R.id.btn_active_confirm);
        phoneInput = (MyEditText) findViewById(R.id.met_active_phone_num);
        captchaInput = (MyEditText) findViewById(R.id.met_registerv2_verification);
        captchaImage = (ImageView) findViewById(R.id.iv_met_registerv2_verification_pic);
        phoneCodeInput = (MyEditText) findViewById(R.id.met_active_phone_code);
        passwordInput = (MyEditText) findViewById(R.id.met_active_pwd);
        seePasswordIcon = (ImageView) findViewById(R.id.iv_active_see_pwd);
        passwordLayout = (LinearLayout) findViewById(R.id.ll_password);
        toolbarTitle.setVisibility(View.VISIBLE);
        toolbarTitle.setText("绑定手机号");
        // Loaded here so a captcha id exists before the user can request an SMS code.
        loadCaptcha();
        seePasswordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag starts false, so the first tap shows the password in plain text and
                // swaps the icon to the open eye.
                passwordVisible = !passwordVisible;
                if (passwordVisible) {
                   passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    seePasswordIcon.setImageResource(R.drawable.open_eye);
                    // Puts the cursor back at the end after the transformation method changes.
                    EditTextUtils.moveCursorToEnd(passwordInput);
                } else {
                   passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    seePasswordIcon.setImageResource(R.drawable.close_eye);
                    EditTextUtils.moveCursorToEnd(passwordInput);
                }
            }
        });
    }


}
