/*
 * Lets the user replace the account's phone number. A picture captcha is loaded on every start,
 * and its answer plus the captcha id request an SMS code for the number typed into the dialog.
 * That number, the SMS code and AppSettings.cachedToken are then submitted. While the 60-second
 * countdown runs on a WeakHandler, both the get-code button and the number field are disabled;
 * resetCountdown re-enables them after a failed request or a new captcha. On success the change is
 * logged, the new number goes into the user cache and secure preferences, and a
 * ProfileChangedEvent is posted on the default EventBus before the dialog closes.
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
import cn.com.teldadex.dz.model.Result;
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
import com.aliyun.v5.model.remark.ChangeRemark;
import com.badoo.mobile.util.WeakHandler;
import com.dd.processbutton.iml.ActionProcessButton;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public class ChangePhoneDialogFragment extends DialogFragment {

    float columnWidth;
    float columnHeight;
    int columnCount;
    private String verifyCode;
    /**
     * Captured once when the fragment object is constructed, so it holds the number from before
     * the change; it is passed as the first value of the change log.
     */
    String userId = AppSettings.getUserPhone();
    private TextView getCodeButton;
    private MyEditText phoneInput;
    /**
     * Seconds left before another code can be requested; 60 when idle, and reset to 60 by the last
     * tick and by resetCountdown.
     */
    private int countdownSeconds = 60;
    private MyEditText captchaInput;
    private ImageView captchaImage;
    private String captchaCode;
    private String captchaUniqid;
    private String phoneNumber;
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });
    /**
     * The first run is posted with no delay and drops 60 to 59. It reposts every second until 0,
     * keeping the button and the number field disabled so the number the code went to cannot be
     * edited meanwhile. At 0 it re-enables both and resets the count to 60.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdownSeconds--;
            if (countdownSeconds == 0) {
                getCodeButton.setText(getText(R.string.login_phone_code));
                getCodeButton.setEnabled(true);
                phoneInput.setEnabled(true);
                countdownSeconds = 60;
            } else {
                getCodeButton.setText(countdownSeconds + "秒后重新获取");
                getCodeButton.setEnabled(false);
                phoneInput.setEnabled(false);
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Factory that attaches an empty argument Bundle.
     */
    public static ChangePhoneDialogFragment newInstance() {
        ChangePhoneDialogFragment fragment = new ChangePhoneDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keeps the window at full display width and recomputes the column geometry after a rotation
     * or resize.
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
        // Inflates the change-phone layout and wires the taps; phoneCodeInput and btnConfirm are
        // locals captured by the confirm listener rather than fields.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.popupwindow_modphone, null);
        ImageView ivClose = view.findViewById(R.id.popwindow_close);
        phoneInput = view.findViewById(R.id.met_mydatachange_phone_num);
        getCodeButton = view.findViewById(R.id.btn_mydatachange_get_phone_code);
        MyEditText phoneCodeInput = view.findViewById(R.id.met_mydatachange_phone_code);
        ActionProcessButton btnConfirm = view.findViewById(R.id.btn_modphone_confirm);

        captchaInput = view.findViewById(R.id.met_registerv2_verification);
        captchaImage = view.findViewById(R.id.iv_met_registerv2_verification_pic);

        // ENDLESS mode makes setProgress(20) show a running animation instead of a fixed fraction.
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
                submitPhoneChange(phoneCodeInput, btnConfirm);
            }
        });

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
        // The dialog already exists here; a ColorDrawable of 0 is fully transparent, leaving only
        // the layout's own background.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    /**
     * Reads the number from the field on each tap. An invalid number gets the string-resource
     * message. A valid one still needs a captcha answer before the countdown starts and the
     * request goes out. This is the only place the number's format is checked.
     */
    private void sendVerifyCode() {
        phoneNumber = phoneInput.getText().toString().trim();

        if (StringUtils.isMobilePhone(phoneNumber)) {
            captchaCode = captchaInput.getText().toString().trim();
            if (TextUtils.isEmpty(captchaCode)) {
                DzApplication.getSingleToast().show("请输入图形验证码");
                return;
            }

            handler.post(countdownTask);
            RetrofitClient.getAltUcService().getVcSend("uc/vcsend", phoneNumber, "3", "bookan", captchaUniqid, captchaCode)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiObserver<BaseResponse<Object>>() {
                        @Override
                        protected void showError(String msg) {
                            resetCountdown();
                            DzApplication.getSingleToast().show(msg);
                        }

                        @Override
                        protected void handleData(BaseResponse<Object> data) {
                            // Code 0 keeps the countdown running; any other code stops it and
                            // shows the server message.
                            if (data.code == 0) {
                                return;
                            }

                            resetCountdown();
                            DzApplication.getSingleToast().show(data.msg);
                        }
                    });
        } else {
            DzApplication.getSingleToast().show(getString(R.string.login_phone_null));
        }
    }

    /**
     * Re-reads the number at submit time and checks only that it and the SMS code are non-empty;
     * format is not checked here.
     */
    private void submitPhoneChange(MyEditText phoneCodeInput, ActionProcessButton btnConfirm) {
        verifyCode = phoneCodeInput.getText().toString().trim();
        phoneNumber = phoneInput.getText().toString().trim();

        if (TextUtils.isEmpty(phoneNumber)) {
            DzApplication.getSingleToast().show("请输入有效手机号码");
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            DzApplication.getSingleToast().show("请输入验证码");
            return;
        }

        // Moves the button out of its idle 0; each failure path resets it to 0 with the confirm
        // label.
        btnConfirm.setProgress(20);
        RetrofitClient.getAltUcService().changePhoneV2("/uc/changePhone", AppSettings.cachedToken, phoneNumber, verifyCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<BaseResponse<Result>>() {
                    @Override
                    protected void showError(String msg) {
                        resetCountdown();
                        btnConfirm.setText(getString(R.string.find_pwd_confirm));
                        btnConfirm.setProgress(0);
                        DzApplication.getSingleToast().show(msg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    protected void handleData(BaseResponse<Result> data) {
                        // Only code 0 continues to the save steps; 4001 and any other code restore
                        // the button and return. For 4001 the host activity must be a
                        // MyDataActivity, or the cast throws.
                        switch (data.code) {
                            case 0:
                                break;
                            case 4001:
                                btnConfirm.setText(getString(R.string.find_pwd_confirm));
                                btnConfirm.setProgress(0);

                                AppSettings.displayMode = 2;

                                ((MyDataActivity) getActivity()).gotoClass(LoginActivity.class);
                                DzApplication.getSingleToast().show("登入过期，请重新登入");
                                return;
                            default:
                                btnConfirm.setText(getString(R.string.find_pwd_confirm));
                                btnConfirm.setProgress(0);
                                DzApplication.getSingleToast().show(data.msg);
                                return;
                        }

                        resetCountdown();

                        // An int holds at most 2147483647, so an 11-digit value such as
                        // 10000000000 makes parseInt throw. The catch only prints the trace, so
                        // the save steps below run whether or not the log entry is sent.
                        try {
                            AliLogHelper.getInstance().logChangePhone(new ChangeRemark(Integer.parseInt(userId), Integer.parseInt(phoneNumber)));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        // The cache is updated first so the userControlInfo JSON serialised from
                        // it carries the new number.
                        AppSettings.userInfoCache.setPhone(phoneNumber);
                        PreferenceHelper.putSecureString("userName", phoneNumber);
                        PreferenceHelper.putSecureString("userControlInfo", JsonUtils.toJson2(AppSettings.userInfoCache));

                        // Subscribers to ProfileChangedEvent on the default EventBus receive it
                        // before the dialog is dismissed.
                        MyDataActivity.ProfileChangedEvent profileEvent = new MyDataActivity.ProfileChangedEvent();
                        EventBus.getDefault().post(profileEvent);

                        dismiss();
                    }
                });
    }

    /**
     * Stops the pending countdown and returns the button and number field to their idle state.
     */
    private void resetCountdown() {
        handler.removeCallbacks(countdownTask);
        countdownSeconds = 60;
        getCodeButton.setText(getText(R.string.login_phone_code));
        getCodeButton.setEnabled(true);
        phoneInput.setEnabled(true);
    }

    /**
     * Loads a fresh captcha and first clears any countdown. A successful reply stores its uniqid
     * for the next code request and draws its decoded Base64 image. A failed call is ignored, and
     * a non-zero code shows the server message and keeps the old uniqid.
     */
    private void refreshCaptcha() {
        resetCountdown();

        RetrofitClient.getAltUcService().getVcCaptcha("uc/vccaptcha")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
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
     * Landscape uses 5 columns from the screen height, and portrait uses 4 from the width, less 78
     * dp and 20 px per gap. Example: 1080 px with 78 dp as 234 px gives 846, then (846 - 60) / 4 =
     * 196 by integer division, and the height is 270.48.
     */
    private void updateColumnSize() {
        columnCount = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 5 : 4;
        int dialogWidth = columnCount == 4 ? AppEnvironment.getScreenWidth(getActivity()) : AppEnvironment.getScreenHeight(getActivity());

        dialogWidth -= DensityUtils.dp2px(getActivity(), 78);

        columnWidth = (dialogWidth - 20 * (columnCount - 1)) / columnCount;
        columnHeight = columnWidth * 1.38F;
    }

    /**
     * Full display width; the height wraps the content.
     */
    private void updateDialogWidth() {
        getDialog().getWindow().setLayout(getResources().getDisplayMetrics().widthPixels, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Each time the dialog becomes visible, the window is resized and a new captcha is loaded,
     * which also clears any earlier countdown.
     */
    @Override
    public void onStart() {
        super.onStart();

        updateDialogWidth();
        refreshCaptcha();
    }

    @Override
    public void onDestroyView() {
        // Removes pending ticks so countdownTask stops updating the views once they are destroyed.
        handler.removeCallbacks(countdownTask);
        super.onDestroyView();
    }
}
