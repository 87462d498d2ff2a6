/*
 * Lets the signed-in user set a new password after confirming an SMS code sent to the phone number
 * stored on their session. onCreateDialog copies that number into phoneNumber and wires the code
 * button to sendPasswordCode and the confirm button to submitPasswordReset, so neither step reads
 * a typed number. sendPasswordCode runs a per-second lockout on countdownHandler and requests the
 * code. submitPasswordReset checks the three fields and sends the reset, and on a confirmed result
 * updates the session user and the stored credentials. Both subscriptions are registered with the
 * host MyDataActivity, but only the reset one is also kept in requests, which onDestroyView clears
 * along with pending ticks.
 */
package cn.com.teldadex.dz.view.fragment;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.common.UserSession;
import cn.com.teldadex.dz.common.ScreenUtils;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.ExpireTime;
import cn.com.teldadex.dz.model.Result;
import cn.com.teldadex.dz.presenter.api.ApiClient;
import cn.com.teldadex.dz.presenter.api.ApiSubscriber;
import cn.com.teldadex.dz.utils.PreferenceUtils;
import cn.com.teldadex.dz.utils.StringUtils;
import cn.com.teldadex.dz.utils.DisplayUtils;
import cn.com.teldadex.dz.utils.JsonUtils;
import cn.com.teldadex.dz.utils.TrackUtils;
import cn.com.teldadex.dz.view.activity.LoginActivity;
import cn.com.teldadex.dz.view.activity.MyDataActivity;
import cn.com.teldadex.dz.view.widget.MyEditText;
import cn.com.teldadex.dz.view.widget.ToastUtils;

import com.badoo.mobile.util.WeakHandler;
import com.dd.processbutton.iml.ActionProcessButton;
import com.jakewharton.rxbinding.view.RxView;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ModPswDialogFragment extends DialogFragment {

    float itemWidth;
    float itemHeight;
    int columnCount;
    private String phoneNumber;
    private String phoneCode;
    private String newPassword;
    private String confirmPassword;
    /**
     * Shared by the countdown runnable and by the code request's onFailure; it starts at 60 and
     * returns to 60 when a countdown ends.
     */
    private int countdownSeconds = 60;
    /**
     * Holds the password-reset subscription so onDestroyView can cancel it.
     */
    private final CompositeSubscription requests = new CompositeSubscription();
    /**
     * Only posted runnables are used; the callback handles no messages.
     */
    private WeakHandler countdownHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            return false;
        }
    });

    /**
     * The arguments Bundle is empty; onCreate checks that it exists but reads nothing from it.
     */
    public static ModPswDialogFragment newInstance() {
        ModPswDialogFragment modPswDialogFragment = new ModPswDialogFragment();
        Bundle args = new Bundle();
        modPswDialogFragment.setArguments(args);
        return modPswDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart has shown the dialog, so the full width applies to the visible
        // window.
        setFullWidth();
    }

    @Override
    public void onDestroyView() {
        // The countdown and a reset reply still on its way touch the dialog's views and resources.
        countdownHandler.removeCallbacksAndMessages(null);
        // clear() cancels in-flight entries but keeps the composite usable for later add() calls,
        // unlike unsubscribe().
        requests.clear();
        super.onDestroyView();
    }

    private void setFullWidth() {
        // The window takes the display width in pixels and its height wraps the content;
        // onConfigurationChanged calls this again after a rotation.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        getDialog().getWindow().setLayout(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setFullWidth();
        updateItemSize();
    }

    private void updateItemSize() {
        // Landscape gives 5 columns and the landscape screen width; portrait gives 4 columns and
        // the portrait width.
        columnCount = getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ? 5 : 4;
        // Example in landscape with a 1916 px width where 78 dp comes to 156 px: the gaps take 4 ×
        // 20 = 80, (1916 − 156 − 80) / 5 = 336, and the height is 336 × 1.38 = 463.68.
        itemWidth = ((columnCount == 4 ? ScreenUtils.getPortraitWidth(getActivity()) : ScreenUtils.getLandscapeWidth(getActivity()))
                - DisplayUtils.dpToPx(getActivity(), 78.0F) - (columnCount - 1) * 20) / columnCount;
        itemHeight = itemWidth * 1.38f;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // onCreateDialog has run before this, so getDialog() is available; clearing the window
        // background leaves only the layout's own background visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View rootView = View.inflate(getActivity(), R.layout.popupwindow_modpsw, null);
        ImageView closePop = (ImageView) rootView.findViewById(R.id.popwindow_close);
        final MyEditText phoneCode = (MyEditText) rootView.findViewById(R.id.med_find_pwd_phone_code);
        final MyEditText newPsw = (MyEditText) rootView.findViewById(R.id.med_find_pwd_newpwd);
        final MyEditText rePsw = (MyEditText) rootView.findViewById(R.id.med_find_pwd_newpwd_again);
        final TextView codeBtn = (TextView) rootView.findViewById(R.id.btn_find_pwd_get_phone_code);
        final ActionProcessButton submit = (ActionProcessButton) rootView.findViewById(R.id.btn_modpsw_confirm);
        // Filled before any click, so both actions send the logged-in user's stored number; this
        // requires UserSession.currentUser to be set when the dialog is built.
        phoneNumber = UserSession.currentUser.getPhone();
        // The masked result is discarded; phoneNumber keeps the full number
        phoneNumber.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        // ENDLESS mode lets setProgress(20) show a running animation, and setProgress(0) restores
        // the normal button.
        submit.setMode(ActionProcessButton.Mode.ENDLESS);
        closePop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A disabled codeBtn delivers no clicks, so the lockout also blocks repeated code
        // requests.
        RxView.clicks(codeBtn).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                sendPasswordCode(codeBtn);
            }
        });
        RxView.clicks(submit).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                submitPasswordReset(phoneCode, newPsw, rePsw, submit);
            }
        });
        builder.setView(rootView);
        dialog = builder.create();
        return dialog;
    }

    private void submitPasswordReset(MyEditText phoneCode, MyEditText newPsw, MyEditText rePsw, final ActionProcessButton submit) {
        // The parameter shadows the phoneCode field, so the trimmed text is stored through
        // this.phoneCode and sent from there.
        this.phoneCode = phoneCode.getText().toString().trim();
        newPassword = newPsw.getText().toString().trim();
        confirmPassword = rePsw.getText().toString().trim();
        // All three fields must be non-empty after trimming, so a field that holds only spaces
        // counts as empty.
        if (TextUtils.isEmpty(this.phoneCode) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
            Toast.makeText(getActivity(), "验证码、密码都不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // The comparison uses the trimmed values, so "abc123 " and "abc123" count as the same
        // password.
        if (!confirmPassword.equals(newPassword)) {
            Toast.makeText(getActivity(), "请输入相同的密码", Toast.LENGTH_SHORT).show();
            return;
        }

        // Sends the user id, the session's phone number, the code and the new password; the
        // confirmation field is used only for the check above.
        Subscription changePswSubscription = ApiClient.getService().resetPwdV2("User.resetUserInfo",UserSession.getUserId()+"", phoneNumber, this.phoneCode, newPassword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<BaseResponse<Result>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        submit.setProgress(20);
                    }

                    @Override
                    protected void onSuccess(BaseResponse<Result> response) {
                        // Status 2 is treated as an expired login: the button is reset,
                        // loginStatus becomes 2 and the host moves to LoginActivity.
                        if (response.status == 2) {
                            submit.setText(getString(R.string.find_pwd_confirm));
                            submit.setProgress(0);
                            UserSession.loginStatus = 2;
                            ToastUtils.makeText(getActivity(), "登入过期，请重新登入", Toast.LENGTH_SHORT).show();
                            ((MyDataActivity) getActivity()).gotoClass(LoginActivity.class);
                            TrackUtils.logPasswordReset(0);
                        } else if (response.status != 0) {
                            // Any other non-zero status resets the button and shows the server's
                            // errorCode, leaving the dialog open.
                            submit.setText(getString(R.string.find_pwd_confirm));
                            submit.setProgress(0);
                            ToastUtils.makeText(getActivity(), response.errorCode, Toast.LENGTH_SHORT).show();
                            TrackUtils.logPasswordReset(0);
                        } else {
                            // Status 0 alone is not enough: the reset counts only when the result
                            // value is 1; otherwise a failure toast is shown and the dialog stays
                            // open.
                            if (response.data.getResult() != 1) {
                                TrackUtils.logPasswordReset(0);
                                ToastUtils.makeText(getActivity(), "设置密码失败", Toast.LENGTH_SHORT).show();
                            } else {
                                // The session user and the preferences receive the new password
                                // and the number, with the whole user serialized to JSON under
                                // userControlInfo, before the dialog closes.
                                UserSession.currentUser.setPassword(newPassword);
                                UserSession.currentUser.setPhone(phoneNumber);
                                PreferenceUtils.putString("userName", phoneNumber);
                                PreferenceUtils.putString("userPassword", newPassword);
                                PreferenceUtils.putString("userControlInfo", JsonUtils.toJson(UserSession.currentUser));
                                dismiss();
                                TrackUtils.logPasswordReset(1);
                            }
                        }
                    }

                    @Override
                    protected void onFailure(String msg) {
                        // Shows a fixed failure message instead of msg, and resets the button so
                        // the user can try again.
                        submit.setText(getString(R.string.find_pwd_confirm));
                        submit.setProgress(0);
                        ToastUtils.makeText(getActivity(), "设置密码失败", Toast.LENGTH_SHORT).show();
                        TrackUtils.logPasswordReset(0);
                    }
                });
        ((MyDataActivity)getActivity()).addSubscribe(changePswSubscription);
        requests.add(changePswSubscription);
    }

    private void sendPasswordCode(final TextView codeBtn) {
        // phoneNumber comes from the session rather than from input, so this rejects a stored
        // number that is empty or not in phone-number format.
        if (StringUtils.isEmpty(phoneNumber) || !StringUtils.isPhoneNumber(phoneNumber)) {
            Toast.makeText(getActivity(), "请输入有效手机号码!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Ticks once per second; the button stays locked until the count reaches zero
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                // Posted with no delay, the first run drops 60 to 59 and shows 59, and each later
                // run follows one second after the previous one. At 0 the button is re-enabled and
                // the count is set back to 60 without reposting.
                countdownSeconds--;
                if (countdownSeconds == 0) {
                    codeBtn.setText(getText(R.string.login_phone_code));
                    codeBtn.setEnabled(true);
                    countdownSeconds = 60;
                } else {
                    codeBtn.setText(countdownSeconds + "秒后重新获取");
                    codeBtn.setEnabled(false);
                    countdownHandler.postDelayed(this, 1000L);
                }
            }
        };
        // The lockout starts at once, before the request has any reply.
        countdownHandler.post(mRunnable);
        Subscription sendCodeSubscription = ApiClient.getService().getPhoneCode("User.verifyCode", phoneNumber, "3")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<BaseResponse<ExpireTime>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Disabled at once, so no click can land before the first tick.
                        codeBtn.setEnabled(false);
                    }

                    @Override
                    protected void onSuccess(BaseResponse<ExpireTime> response) {
                        // Unlike the phone dialog, a non-zero status is only logged: no message is
                        // shown and the lockout keeps running.
                        if (response.status != 0) {
                            TrackUtils.logVerifyCode(phoneNumber, 0, 20020);
                        } else {
                            TrackUtils.logVerifyCode(phoneNumber, 1, 20020);
                        }
                    }

                    @Override
                    protected void onFailure(String msg) {
                        // The runnable stays posted, so this only rewinds the count: the next tick
                        // shows 59 and the full wait starts over.
                        countdownSeconds = 60;
                        TrackUtils.logVerifyCode(phoneNumber, 0, 20020);
                    }
                });
        ((MyDataActivity)getActivity()).addSubscribe(sendCodeSubscription);
    }
}
