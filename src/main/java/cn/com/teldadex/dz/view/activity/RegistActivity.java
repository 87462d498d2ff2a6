/*
 * Drives the first registration screen, where the user gives a phone number, an image captcha
 * answer, an SMS code and a password typed twice. The get-code button checks the phone format and
 * captcha, starts a 60-second button countdown, asks the server whether the number is already
 * registered and, only if it is not, requests the SMS. The register button validates every field,
 * checks the number again and submits step one; the returned key and the password go on to
 * RegistSecActivity. The phone number, the captcha id and the countdown state are fields shared
 * between the UI listeners and the network callbacks.
 */
package cn.com.teldadex.dz.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.config.AppConstants;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.CheckPhoneModel;
import cn.com.teldadex.dz.model.RegisterKey;
import cn.com.teldadex.dz.model.VcCaptchaModel;
import cn.com.teldadex.dz.presenter.api.ApiObserver;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;
import cn.com.teldadex.app.utils.EditTextUtils;
import cn.com.teldadex.app.utils.GlideHelper;
import cn.com.teldadex.app.utils.KeyboardUtils;
import cn.com.teldadex.app.utils.StringUtils;
import cn.com.teldadex.dz.view.widget.MyEditText;

import com.aliyun.v5.AliLogHelper;
import com.badoo.mobile.util.WeakHandler;
import com.dd.processbutton.iml.ActionProcessButton;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RegistActivity extends BaseActivity {

    /**
     * Seconds left on the get-code button's countdown. The idle value is 60, and both
     * countdownTask (when it reaches zero) and resetCountdownButton put it back to 60.
     */
    private int countdownSeconds = 60;
    /**
     * Starts as "" so restorePhoneInput can take its length when no extras arrive. Each button
     * press overwrites it from the input, and later callbacks read it for requests and logging.
     */
    private String phone = "";
    private String captcha;
    private String phoneCode;
    private String password;
    private String passwordAgain;
    /**
     * Id sent with each captcha image and passed back with the captcha answer in the SMS request.
     * It is null until loadCaptcha first succeeds, and a failed reload keeps the previous id.
     */
    private String captchaUniqid;

    /**
     * 是否显示密码
     */
    private boolean passwordVisible;

    /**
     * 是否显示再次输入的密码
     */
    private boolean passwordAgainVisible;

    /**
     * Runs countdownTask on the main thread. Every post and removal of the countdown goes through
     * this handler.
     */
    private WeakHandler timer = new WeakHandler();


    /**
     * Requests the SMS code, using the captcha id and answer. It is only reached from
     * checkPhoneAndCaptcha after the number is found free, so the countdown is already running. A
     * network error or a nonzero code resets the countdown so the user can retry at once, while
     * success leaves it ticking.
     */
    private void sendSmsCode() {
        RetrofitClient.getApiService().getVcSend("uc/vcsend", phone, "1", "bookan", captchaUniqid, captcha)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<BaseResponse<Object>>() {
                    @Override
                    protected void showError(String error) {
                        resetCountdownButton();
                        DzApplication.getSingleToast().show(error);
                        AliLogHelper.getInstance().logRegister(error, phone, 1);
                    }

                    @Override
                    protected void handleData(BaseResponse<Object> data) {
                        // Code 0 is success and needs no further action here.
                        if (data.code != 0) {
                            resetCountdownButton();
                            DzApplication.getSingleToast().show(data.msg);
                        }
                    }
                });
    }

    /**
     * Validates the phone and the captcha text; the first failure shows a toast and stops, before
     * any countdown or request. The countdown starts before the registration check returns, so the
     * button is disabled while both requests are in flight. Every failure path in the callbacks
     * resets the countdown.
     */
    private void checkPhoneAndCaptcha() {
        phone = phoneInput.getText().toString().trim();
        if (!StringUtils.isMobilePhone(phone)) {
            DzApplication.getSingleToast().show("请输入有效手机号码");
            return;
        }

        captcha = captchaInput.getText().toString().trim();
        if (TextUtils.isEmpty(captcha)) {
            DzApplication.getSingleToast().show("请输入图形验证码");
            return;
        }

        // The first tick runs right away and takes 60 down to 59. The button then shows "59秒后重新获取"
        // and is disabled.
        timer.post(countdownTask);

        RetrofitClient.getApiService().checkPhone("uc/checkLogin", phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<BaseResponse<CheckPhoneModel>>() {
                    @Override
                    protected void showError(String error) {
                        DzApplication.getSingleToast().show("" + error);
                        resetCountdownButton();
                    }

                    @Override
                    protected void handleData(BaseResponse<CheckPhoneModel> data) {
                        // A number counts as registered when data is present and its organization
                        // user id is anything but -1. Null data or an id of -1 is treated as a
                        // free number.
                        if (data.data != null && data.data.getOrganizationUserId() != -1) {
                            DzApplication.getSingleToast().show("该手机号已经注册");
                            resetCountdownButton();
                        } else {
                            sendSmsCode();
                        }
                    }
                });
    }


    @Override
    protected BaseActivity.TransitionType getTransitionType() {
        return BaseActivity.TransitionType.LEFT;
    }

    /**
     * View references, assigned in initView and null before it runs.
     */
    TextView cancelButton;
    MyEditText phoneInput;
    MyEditText phoneCodeInput;
    MyEditText passwordInput;
    MyEditText passwordAgainInput;
    ImageView passwordEyeButton;
    ImageView passwordAgainEyeButton;
    ActionProcessButton registerButton;
    TextView getPhoneCodeButton;
    MyEditText captchaInput;
    ImageView captchaImage;


    /**
     * Binds the views, fills in any phone passed in through the intent, starts the first captcha
     * load and wires up the listeners.
     */
    @Override
    protected void initView() {

        cancelButton = (TextView) findViewById(R.id.cancleRegistTv);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        phoneInput = (MyEditText) findViewById(R.id.met_registerv2_phone);
        phoneCodeInput = (MyEditText) findViewById(R.id.met_registerv2_phonecode);
        passwordInput = (MyEditText) findViewById(R.id.et_registerv2_pwd);
        passwordAgainInput = (MyEditText) findViewById(R.id.et_registerv2_pwd_again);

        passwordEyeButton = (ImageView) findViewById(R.id.iv_registerv2_see_pwd);
        passwordAgainEyeButton = (ImageView) findViewById(R.id.iv_registerv2_see_pwd_again);
        registerButton = (ActionProcessButton) findViewById(R.id.btn_registerv2_one);
        getPhoneCodeButton = (TextView) findViewById(R.id.tv_registerv2_getphonecode);

        captchaInput = (MyEditText) findViewById(R.id.met_registerv2_verification);
        captchaImage = (ImageView) findViewById(R.id.iv_met_registerv2_verification_pic);

        // restorePhoneInput also calls loadCaptcha, so each initView requests a fresh captcha
        // image.
        restorePhoneInput();
        bindListeners();
    }

    private void bindListeners() {
        getPhoneCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPhoneAndCaptcha();
                Log.i("btn", "点击");
                // Runs after the check has started, so the toast and the countdown are already
                // under way when the keyboard state changes.
                KeyboardUtils.toggleKeyboard(getApplicationContext());
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndCheckRegister();
            }
        });

        passwordEyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag, then picks the transformation. HideReturnsTransformationMethod
                // shows plain text and PasswordTransformationMethod masks it. The eye icon follows
                // the same state, and the cursor is moved to the end in both branches.
                passwordVisible = !passwordVisible;
                if (passwordVisible) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordEyeButton.setImageResource(R.drawable.open_eye);
                    EditTextUtils.moveCursorToEnd(passwordInput);
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordEyeButton.setImageResource(R.drawable.close_eye);
                    EditTextUtils.moveCursorToEnd(passwordInput);
                }
            }
        });

        passwordAgainEyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle for the confirmation field, with its own flag, so the two fields
                // show or hide independently.
                passwordAgainVisible = !passwordAgainVisible;
                if (passwordAgainVisible) {
                    passwordAgainInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordAgainEyeButton.setImageResource(R.drawable.open_eye);
                    EditTextUtils.moveCursorToEnd(passwordAgainInput);
                } else {
                    passwordAgainInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordAgainEyeButton.setImageResource(R.drawable.close_eye);
                    EditTextUtils.moveCursorToEnd(passwordAgainInput);
                }
            }
        });

        // Tapping the image fetches a new captcha, which also cancels any running countdown.
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCaptcha();
            }
        });
    }


    /**
     * Counts down one step per run: run k shows 60 - k. The first run shows 59, and the sixtieth
     * run, 59 seconds later, reaches 0 and ends the loop.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdownSeconds--;
            // At zero it restores the label, re-enables the button and resets to 60 without
            // reposting itself, which stops the countdown.
            if (countdownSeconds == 0) {
                getPhoneCodeButton.setText(getText(R.string.login_phone_code));
                getPhoneCodeButton.setEnabled(true);
                countdownSeconds = 60;
            } else {
                getPhoneCodeButton.setText(countdownSeconds + "秒后重新获取");
                getPhoneCodeButton.setEnabled(false);
                // Rescheduling itself one second later is the only way the countdown continues.
                timer.postDelayed(this, 1000L);
            }
        }
    };


    /**
     * Removes the callbacks first, so a pending tick cannot fire afterwards and disable the button
     * again. When no tick is pending, only the label, the enabled state and the counter are reset.
     */
    private void resetCountdownButton() {
        timer.removeCallbacks(countdownTask);
        countdownSeconds = 60;
        getPhoneCodeButton.setText(getText(R.string.login_phone_code));
        getPhoneCodeButton.setEnabled(true);
    }

    /**
     * 请求并解析图形验证码
     */
    private void loadCaptcha() {
        // A new captcha makes the old answer useless, so the countdown is cleared and the user can
        // request a code with the new image.
        resetCountdownButton();
        RetrofitClient.getApiService().getVcCaptcha("uc/vccaptcha")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<BaseResponse<VcCaptchaModel>>() {
                    @Override
                    protected void showError(String error) {
                        DzApplication.getSingleToast().show(error);
                    }

                    @Override
                    protected void handleData(BaseResponse<VcCaptchaModel> data) {
                        // On success it stores the new id, decodes the Base64 image text to bytes
                        // and hands them to Glide to show in captchaImage. Any other response only
                        // shows the message.
                        if (data.code == 0 && data.data != null) {
                            captchaUniqid = data.data.getUniqid();
                            byte[] bytes = Base64.decode(data.data.getImage(),
                                    Base64.DEFAULT);
                            GlideHelper.getContextRequestManager(AppEnvironment.appContext).load(bytes).into(captchaImage);
                        } else {
                            DzApplication.getSingleToast().show(data.msg);
                        }
                    }
                });
    }

    private void restorePhoneInput() {
        phoneInput.setText(phone);
        // Puts the cursor after the prefilled number, at position 0 when it is empty.
        phoneInput.setSelection(phone.length());
        loadCaptcha();
    }

    /**
     * 验证注册信息，并请求注册方法
     */
    private void validateAndCheckRegister() {
        phone = phoneInput.getText().toString().trim();
        if (!StringUtils.isMobilePhone(phone)) {
            DzApplication.getSingleToast().show("请输入有效手机号码");
            return;
        }

        phoneCode = phoneCodeInput.getText().toString().trim();
        if (TextUtils.isEmpty(phoneCode)) {
            DzApplication.getSingleToast().show("请输入验证码");
            return;
        }

        password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            DzApplication.getSingleToast().show("请输入密码");
            return;
        }

        passwordAgain = passwordAgainInput.getText().toString().trim();
        if (TextUtils.isEmpty(passwordAgain)) {
            DzApplication.getSingleToast().show("请再次输入密码");
            return;
        }

        if (!passwordAgain.equals(password)) {
            DzApplication.getSingleToast().show("请两次输入相同密码");
            return;
        }

        RetrofitClient.getApiService().checkPhone("uc/checkLogin", phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<BaseResponse<CheckPhoneModel>>() {
                    @Override
                    protected void showError(String error) {
                        DzApplication.getSingleToast().show("" + error);
                        resetCountdownButton();
                    }

                    @Override
                    protected void handleData(BaseResponse<CheckPhoneModel> data) {
                        // Uses the same registered test as checkPhoneAndCaptcha, but this message
                        // tells the user to log in instead.
                        if (data.data != null && data.data.getOrganizationUserId() != -1) {
                            DzApplication.getSingleToast().show("该手机号已注册，请直接登录");
                            resetCountdownButton();
                        } else {
                            submitRegisterStep1();
                        }
                    }
                });
    }

    /**
     * 第一步 请求注册
     */
    private void submitRegisterStep1() {
        RetrofitClient.getApiService().registerStep1("uc/registerStep1", "15", phone, phoneCode, password)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<BaseResponse<RegisterKey>>() {
                    @Override
                    protected void showError(String error) {
                        resetCountdownButton();
                        registerButton.setProgress(0);
                        DzApplication.getSingleToast().show("请求失败，请稍后再试");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The button shows progress 20 whenever the observer's finish hook runs.
                        registerButton.setProgress(20);
                    }

                    @Override
                    protected void handleData(BaseResponse<RegisterKey> data) {
                        registerButton.setProgress(0);
                        resetCountdownButton();
                        if (data.code == 0 && data.data != null) {
                            AliLogHelper.getInstance().logRegister("", phone, 1);
                            Bundle bundle = new Bundle();
                            bundle.putString(AppConstants.USER_REGISTER_ONE_KEY_KEY, data.data.getKey());
                            // At this point passwordAgain equals password, because
                            // validateAndCheckRegister compared them before this step could run.
                            bundle.putString("passwordkey", passwordAgain);
                            gotoClass(RegistSecActivity.class, bundle);
                        } else {
                            DzApplication.getSingleToast().show(data.msg);
                            AliLogHelper.getInstance().logRegister(data.msg, phone, 1);
                        }
                    }
                });
    }

    @Override
    protected View getTargetView() {
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_register;
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    /**
     * Takes the prefill number from the "newPhone" extra, defaulting to "" so phone stays
     * non-null. With no extras at all, phone keeps its initial "".
     */
    @Override
    protected void handleIntentExtras(Bundle extras) {
        if (extras != null) {
            phone = extras.getString("newPhone", "");
        }
    }

    @Override
    protected boolean isLightStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Applies the status bar style before the base class's onCreate runs.
        applyStatusBarStyle();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground cancels any pending countdown tick and re-enables the
        // get-code button with the counter at 60.
        resetCountdownButton();
    }

}
