/*
 * Lets the user whose phone is held in AppSettings.userInfoCache set a new password by proving
 * control of that phone. A picture captcha is loaded on every start, and its typed answer plus the
 * captcha id unlock an SMS code request. The SMS code and the new password are then submitted
 * together. A 60-second countdown on the get-code button runs on a WeakHandler and is cancelled by
 * resetCountdown whenever a request fails or a new captcha is loaded, and by onDestroyView.
 * Requests run on the io scheduler, deliver on the main thread, and are all collected in one
 * CompositeDisposable. On success the new credentials go into the in-memory user cache and secure
 * preferences before the dialog closes.
 */
package cn.com.teldadex.dz.view.fragment;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.PersonLoginData;
import cn.com.teldadex.dz.model.VcCaptchaModel;
import cn.com.teldadex.dz.presenter.api.ApiObserver;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;
import cn.com.teldadex.app.utils.DensityUtils;
import cn.com.teldadex.app.utils.GlideHelper;
import cn.com.teldadex.app.utils.JsonUtils;
import cn.com.teldadex.app.utils.PreferenceHelper;
import cn.com.teldadex.app.utils.StringUtils;
import cn.com.teldadex.dz.view.activity.LoginActivity;
import cn.com.teldadex.dz.view.activity.MyDataActivity;
import cn.com.teldadex.dz.view.widget.MyEditText;

import com.aliyun.v5.AliLogHelper;
import com.aliyun.v5.model.remark.ChangePwdRemark;
import com.badoo.mobile.util.WeakHandler;
import com.dd.processbutton.iml.ActionProcessButton;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class ChangePasswordDialogFragment extends DialogFragment {

    /**
     * Column geometry in pixels, recomputed by updateColumnSize on each configuration change.
     */
    float columnWidth;
    float columnHeight;
    int columnCount;
    private MyEditText verifyCodeInput;
    private MyEditText newPasswordInput;
    private MyEditText confirmPasswordInput;
    private String verifyCode;
    private String newPassword;
    private String confirmPassword;
    private TextView getCodeButton;
    /**
     * Seconds left before a code can be requested again; 60 is the idle value, and each path that
     * stops the countdown (the last tick, resetCountdown, onDestroyView) puts it back to 60.
     */
    private int countdownSeconds = 60;
    private MyEditText captchaInput;
    private ImageView captchaImage;
    private String captchaCode;
    private String captchaUniqid;
    private String phoneNumber;
    /**
     * Each of the three request chains adds its subscription here through doOnSubscribe, so
     * onDestroyView can dispose them all at once.
     */
    private final CompositeDisposable requests = new CompositeDisposable();
    /**
     * Main-thread handler used only to schedule countdownTask; its callback consumes no messages.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });
    /**
     * One tick per second: the first run is posted with no delay by sendVerifyCode, drops 60 to 59
     * and disables the button. It reposts itself until the count hits 0, so the button stays
     * disabled for about 59 seconds before its label and enabled state return and the count goes
     * back to 60.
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
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Factory that attaches an empty argument Bundle.
     */
    public static ChangePasswordDialogFragment newInstance() {
        ChangePasswordDialogFragment fragment = new ChangePasswordDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A rotation or resize keeps the window at full display width and recomputes the column
     * geometry for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateDialogWidth();
        updateColumnSize();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the dialog from a custom layout and wires the close, get-code, confirm and
        // captcha-image taps; the view fields stored here are the ones later request callbacks
        // update.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.popupwindow_modpsw, null);
        ImageView ivClose = view.findViewById(R.id.popwindow_close);
        verifyCodeInput = view.findViewById(R.id.med_find_pwd_phone_code);
        newPasswordInput = view.findViewById(R.id.med_find_pwd_newpwd);
        confirmPasswordInput = view.findViewById(R.id.med_find_pwd_newpwd_again);
        getCodeButton = view.findViewById(R.id.btn_find_pwd_get_phone_code);
        captchaInput = view.findViewById(R.id.met_registerv2_verification);
        captchaImage = view.findViewById(R.id.iv_met_registerv2_verification_pic);
        ActionProcessButton btnConfirm = view.findViewById(R.id.btn_modpsw_confirm);

        // Read once when the dialog is built; userInfoCache must exist here, and a missing phone
        // is left for the blank check in sendVerifyCode.
        phoneNumber = AppSettings.userInfoCache.getPhone();
        // the masked result is not used; phoneNumber keeps the full number
        if (phoneNumber != null) {
            phoneNumber.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        }

        // ENDLESS mode makes the setProgress(20) in submitNewPassword show a running animation
        // rather than a fixed fraction.
        btnConfirm.setMode(ActionProcessButton.Mode.ENDLESS);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitNewPassword(btnConfirm);
            }
        });

        // Tapping the picture loads a new captcha, which also cancels any running countdown
        // through resetCountdown.
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCaptcha();
            }
        });

        builder.setView(view);
        return builder.create();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // DialogFragment has already built the dialog by this point; a ColorDrawable of 0 is fully
        // transparent, so only the layout's own background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    /**
     * Requests an SMS code for the stored phone number. The checks run in order: the phone must be
     * present and a valid mobile number, then the captcha answer must be non-empty. The countdown
     * starts before the request so the button is disabled at once, and a failed call or a non-zero
     * reply code rolls it back. captchaUniqid stays null until a captcha reply has succeeded.
     */
    private void sendVerifyCode() {
        if (StringUtils.isBlank(phoneNumber) || !StringUtils.isMobilePhone(phoneNumber)) {
            DzApplication.getSingleToast().show("账号信息获取异常!");
            return;
        }
        captchaCode = captchaInput.getText().toString().trim();
        if (TextUtils.isEmpty(captchaCode)) {
            DzApplication.getSingleToast().show("请输入图形验证码");
            return;
        }

        handler.post(countdownTask);
        RetrofitClient.getAltUcService().getVcSend("uc/vcsend", phoneNumber, "3", "bookan", captchaUniqid, captchaCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(requests::add)
                .subscribe(new ApiObserver<BaseResponse<Object>>() {
                    @Override
                    protected void showError(String msg) {
                        resetCountdown();
                        DzApplication.getSingleToast().show(msg);
                    }

                    @Override
                    protected void handleData(BaseResponse<Object> data) {
                        // Code 0 leaves the countdown running; any other code stops it and shows
                        // the server's message.
                        if (data.code == 0) {
                            return;
                        }

                        resetCountdown();
                        DzApplication.getSingleToast().show(data.msg);
                    }
                });
    }

    /**
     * Reads and trims all three fields, then submits the SMS code and new password for
     * phoneNumber. Because trimming happens before the comparison, leading or trailing spaces are
     * neither compared nor sent.
     */
    private void submitNewPassword(ActionProcessButton btnConfirm) {
        verifyCode = verifyCodeInput.getText().toString().trim();
        newPassword = newPasswordInput.getText().toString().trim();
        confirmPassword = confirmPasswordInput.getText().toString().trim();

        if (TextUtils.isEmpty(verifyCode) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
            DzApplication.getSingleToast().show("验证码、密码都不能为空");
            return;
        }
        if (!confirmPassword.equals(newPassword)) {
            DzApplication.getSingleToast().show("请输入相同的密码");
            return;
        }

        // Moves the button out of its idle 0; every failure path below puts it back to 0 with the
        // confirm label, while success dismisses the dialog instead.
        btnConfirm.setProgress(20);
        RetrofitClient.getAltUcService().resetPwdAndLogin("/uc/changePassword",15, phoneNumber, verifyCode, newPassword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(requests::add)
                .subscribe(new ApiObserver<BaseResponse<PersonLoginData>>() {
                    @Override
                    protected void showError(String msg) {
                        resetCountdown();
                        btnConfirm.setText(getString(R.string.find_pwd_confirm));
                        btnConfirm.setProgress(0);
                        DzApplication.getSingleToast().show("设置密码失败");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    protected void handleData(BaseResponse<PersonLoginData> data) {
                        // Only code 0 breaks out to the save steps after the switch; 4001 and
                        // every other code restore the button and return early.
                        switch (data.code) {
                            case 0:
                                break;
                            // For 4001 the host activity must be a MyDataActivity, or the cast
                            // below throws.
                            case 4001:
                                btnConfirm.setText(getString(R.string.find_pwd_confirm));
                                btnConfirm.setProgress(0);

                                AppSettings.displayMode = 2;

                                DzApplication.getSingleToast().show("登入过期，请重新登入");
                                ((MyDataActivity) getActivity()).gotoClass(LoginActivity.class);
                                return;
                            default:
                                btnConfirm.setText(getString(R.string.find_pwd_confirm));
                                btnConfirm.setProgress(0);
                                DzApplication.getSingleToast().show(data.msg);
                                return;
                        }

                        resetCountdown();

                        // The cache is updated before userControlInfo is serialised from it, so
                        // the stored JSON already carries the new password and phone.
                        AppSettings.userInfoCache.setPassword(newPassword);
                        AppSettings.userInfoCache.setPhone(phoneNumber);
                        PreferenceHelper.putSecureString("userName", phoneNumber);
                        PreferenceHelper.putSecureString("userPassword", newPassword);
                        PreferenceHelper.putSecureString("userControlInfo", JsonUtils.toJson2(AppSettings.userInfoCache));
                        dismiss();

                        // Runs after dismiss and needs only phoneNumber, not the views.
                        AliLogHelper.getInstance().logChangePwd(new ChangePwdRemark(phoneNumber));
                    }
                });
    }

    /**
     * Cancels any pending tick and restores the get-code button's idle label and enabled state;
     * with no countdown running it only rewrites that state.
     */
    private void resetCountdown() {
        handler.removeCallbacks(countdownTask);
        countdownSeconds = 60;
        getCodeButton.setText(getText(R.string.login_phone_code));
        getCodeButton.setEnabled(true);
    }

    /**
     * Loads a fresh captcha. The reply's uniqid is kept for the next code request, and its Base64
     * image is decoded to bytes and drawn into captchaImage. A failed call changes nothing on
     * screen, and a non-zero code shows the server message and keeps the old uniqid.
     */
    private void refreshCaptcha() {
        resetCountdown();

        RetrofitClient.getAltUcService().getVcCaptcha("uc/vccaptcha")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(requests::add)
                .subscribe(new ApiObserver<BaseResponse<VcCaptchaModel>>() {
                    @Override
                    protected void showError(String msg) {
                    }

                    @Override
                    protected void handleData(BaseResponse<VcCaptchaModel> data) {
                        if (data.code == 0 && data.data != null) {
                            captchaUniqid = data.data.getUniqid();

                            byte[] decodedImage = Base64.decode(data.data.getImage(), Base64.DEFAULT);
                            GlideHelper.getContextRequestManager(AppEnvironment.appContext).load(decodedImage).into(captchaImage);
                        } else {
                            DzApplication.getSingleToast().show(data.msg);
                        }
                    }
                });
    }

    /**
     * Landscape uses 5 columns sized from the screen height, and portrait uses 4 from the width.
     * The width is reduced by 78 dp and by 20 px per gap. Example: a 1080 px width where 78 dp is
     * 234 px leaves 846, then (846 - 60) / 4 = 196 and the height is 196 * 1.38 = 270.48.
     */
    private void updateColumnSize() {
        columnCount = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 5 : 4;
        int dialogWidth = columnCount == 4 ? AppEnvironment.getScreenWidth(getActivity()) : AppEnvironment.getScreenHeight(getActivity());

        dialogWidth -= DensityUtils.dp2px(getActivity(), 78);

        // Every operand is an int, so the quotient is truncated before it is stored in the float.
        columnWidth = (dialogWidth - 20 * (columnCount - 1)) / columnCount;
        columnHeight = columnWidth * 1.38F;
    }

    /**
     * Stretches the window to the full display width, with height wrapping the content.
     */
    private void updateDialogWidth() {
        getDialog().getWindow().setLayout(getResources().getDisplayMetrics().widthPixels, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Runs each time the dialog becomes visible: sizes the window and loads a new captcha, which
     * also clears any countdown left from before.
     */
    @Override
    public void onStart() {
        super.onStart();

        updateDialogWidth();
        refreshCaptcha();
    }

    @Override
    public void onDestroyView() {
        // Replies still on their way are dropped: their handlers read the dialog's views and
        // resources.
        requests.clear();
        // Stops the ticks so countdownTask cannot write to the destroyed button, and resets the
        // count so a rebuilt view starts idle.
        handler.removeCallbacks(countdownTask);
        countdownSeconds = 60;
        super.onDestroyView();
    }
}
