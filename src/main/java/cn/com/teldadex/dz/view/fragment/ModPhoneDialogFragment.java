/*
 * Lets the signed-in user move their account to a new phone number in two steps: request an SMS
 * code for the typed number, then submit the number with that code. onCreateDialog inflates the
 * form, wires the code button to sendPhoneCode and the confirm button to submitPhoneChange, and
 * passes the views along. sendPhoneCode runs a per-second countdown on countdownHandler, sharing
 * countdownSeconds with resetCountdown, while its request is in flight; submitPhoneChange sends
 * the change and, on success, updates the session user and stored preferences and posts a
 * profile-changed event. Both requests are registered with the host MyDataActivity and with
 * requests, which onDestroyView clears along with pending ticks.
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

import org.greenrobot.eventbus.EventBus;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ModPhoneDialogFragment extends DialogFragment {

    String cardPwd = "";
    String cardType = "";
    /**
     * Read once when the fragment object is constructed, so the phone-change tracking calls report
     * the session id from that moment, not one set later.
     */
    String sessionId = UserSession.getSessionId();
    String expireTime = "";
    int coinQty = 0;
    float itemWidth;
    float itemHeight;
    int columnCount;
    private String phoneNumber;
    private String phoneCode;
    private String newPassword;
    private String confirmPassword;
    /**
     * Remaining seconds of the resend lockout: it starts at 60, each tick decrements it before
     * display, and it goes back to 60 when the count ends or resetCountdown runs.
     */
    private int countdownSeconds = 60;
    private final CompositeSubscription requests = new CompositeSubscription();

    /**
     * Only posted runnables are used; the callback declines every message by returning false.
     */
    private WeakHandler countdownHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            return false;
        }
    });

    /**
     * Attaches an empty Bundle, so getArguments() in onCreate is non-null, though nothing is read
     * from it.
     */
    public static ModPhoneDialogFragment newInstance() {
        ModPhoneDialogFragment modPhoneDialogFragment = new ModPhoneDialogFragment();
        Bundle args = new Bundle();
        modPhoneDialogFragment.setArguments(args);
        return modPhoneDialogFragment;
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
        // super.onStart shows the dialog, so resizing after it applies the width to the window
        // that is on screen.
        setFullWidth();
    }

    @Override
    public void onDestroyView() {
        // Dropping pending ticks and in-flight replies keeps their callbacks from touching
        // codeBtn, the phone field or getActivity() after the dialog's views are gone.
        countdownHandler.removeCallbacksAndMessages(null);
        // clear() unsubscribes the current entries but leaves the composite usable, whereas
        // unsubscribe() would make every later add() cancel its subscription at once.
        requests.clear();
        super.onDestroyView();
    }

    /**
     * Called from the request error paths. It cancels the scheduled tick before restoring 60, so
     * an already posted runnable cannot keep counting, and it unlocks the button and the number
     * field for an immediate retry.
     */
    private void resetCountdown(MyEditText phone, TextView codeBtn) {
        countdownHandler.removeCallbacksAndMessages(null);
        countdownSeconds = 60;
        codeBtn.setText(R.string.login_phone_code);
        codeBtn.setEnabled(true);
        phone.setEnabled(true);
        phone.setClearIconVisible(true);
    }

    private void setFullWidth() {
        // The window is as wide as the display and its height follows the content; for example, a
        // 1080 px wide display gives a 1080 px wide window.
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
        // Landscape uses 5 columns and portrait uses 4; the 4-column case also selects the
        // portrait screen width below.
        columnCount = getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ? 5 : 4;
        // Subtracts a 78 dp margin and 20 px for each gap between columns, then divides by the
        // column count. In portrait on a 1080 px screen where 78 dp comes to 156 px, the gaps take
        // 3 × 20 = 60, (1080 − 156 − 60) / 4 = 216, and the height is 216 × 1.38 = 298.08.
        itemWidth = ((columnCount == 4 ? ScreenUtils.getPortraitWidth(getActivity()) : ScreenUtils.getLandscapeWidth(getActivity()))
                - DisplayUtils.dpToPx(getActivity(), 78.0F) - (columnCount - 1) * 20) / columnCount;
        itemHeight = itemWidth * 1.38f;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // onCreateDialog has already run by this point, so getDialog() is set; a transparent
        // window background leaves only the inflated layout's own background visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View rootView = View.inflate(getActivity(), R.layout.popupwindow_modphone, null);
        ImageView closePop = (ImageView) rootView.findViewById(R.id.popwindow_close);
        final MyEditText phone = (MyEditText) rootView.findViewById(R.id.met_mydatachange_phone_num);
        final TextView codeBtn = (TextView) rootView.findViewById(R.id.btn_mydatachange_get_phone_code);
        final MyEditText code = (MyEditText) rootView.findViewById(R.id.met_mydatachange_phone_code);
        final ActionProcessButton submit = (ActionProcessButton) rootView.findViewById(R.id.btn_modphone_confirm);
        // ENDLESS mode lets setProgress(20) in submitPhoneChange show a running progress
        // animation, and setProgress(0) returns the button to its normal state.
        submit.setMode(ActionProcessButton.Mode.ENDLESS);
        closePop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A disabled codeBtn delivers no clicks, so while the countdown or the request keeps it
        // disabled, a second code request cannot start.
        RxView.clicks(codeBtn).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                sendPhoneCode(phone, codeBtn);
            }
        });
        RxView.clicks(submit).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                submitPhoneChange(code, phone, submit);
            }

        });
        builder.setView(rootView);
        dialog = builder.create();
        return dialog;
    }

    private void sendPhoneCode(final MyEditText phone, final TextView codeBtn) {

        // Only a number that passes StringUtils.isPhoneNumber starts the countdown and the
        // request; any other input just shows a toast and leaves the button usable.
        phoneNumber = phone.getText().toString().trim();
        if (!StringUtils.isPhoneNumber(phoneNumber)) {
            Toast.makeText(getActivity(), getString(R.string.login_phone_null), Toast.LENGTH_SHORT).show();
        } else {
            // Ticks once per second; the button and the number field stay locked until the count reaches zero
            Runnable mRunnable = new Runnable() {
                @Override
                public void run() {
                    // The first run is posted with no delay and drops 60 to 59, so the button
                    // shows 59 right away and 58 one second later. At 0 the button and the field
                    // unlock and the count is set back to 60 without reposting, which ends the
                    // loop.
                    countdownSeconds--;
                    if (countdownSeconds == 0) {
                        codeBtn.setText(getText(R.string.login_phone_code));
                        codeBtn.setEnabled(true);
                        phone.setEnabled(true);
                        phone.setClearIconVisible(true);
                        countdownSeconds = 60;

                    } else {
                        codeBtn.setText(countdownSeconds + "秒后重新获取");
                        codeBtn.setEnabled(false);
                        phone.setEnabled(false);
                        countdownHandler.postDelayed(this, 1000L);
                    }
                }
            };
            // The countdown starts before the request is sent, so the number field is locked from
            // the first click, whatever the reply turns out to be.
            countdownHandler.post(mRunnable);
            Subscription sendCodeSubscription = ApiClient.getService().getPhoneCode("User.verifyCode", phoneNumber, "3")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriber<BaseResponse<ExpireTime>>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            codeBtn.setEnabled(false);
                        }

                        @Override
                        protected void onSuccess(BaseResponse<ExpireTime> response) {
                            // A non-zero status means the code was not sent, so the lockout is
                            // cancelled and the server's errorCode is shown; with status 0 the
                            // countdown simply keeps running.
                            if (response.status != 0) {
                                resetCountdown(phone, codeBtn);
                                ToastUtils.makeText(getActivity(), response.errorCode, Toast.LENGTH_SHORT).show();
                                TrackUtils.logVerifyCode(phoneNumber, 0, 20021);
                            } else {
                                TrackUtils.logVerifyCode(phoneNumber, 1, 20021);
                            }
                        }

                        @Override
                        protected void onFailure(String msg) {
                            // Unlocks the form the same way as a non-zero status, but shows no
                            // message.
                            resetCountdown(phone, codeBtn);
                            TrackUtils.logVerifyCode(phoneNumber, 0, 20021);
                        }
                    });
            ((MyDataActivity)getActivity()).addSubscribe(sendCodeSubscription);
            // The cast above requires the host activity to be a MyDataActivity; the subscription
            // is registered there and in requests, so either one can cancel it.
            requests.add(sendCodeSubscription);
        }
    }

    private void submitPhoneChange(MyEditText code, final MyEditText phone, final ActionProcessButton submit) {
        phoneCode = code.getText().toString().trim();
        phoneNumber = phone.getText().toString().trim();

        // Only emptiness is checked here, unlike sendPhoneCode, which also checks the number's
        // format, and nothing requires a code to have been requested first.
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(getActivity(), "请输入有效手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(phoneCode)) {
            Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }

        Subscription changePhoneSubscription = ApiClient.getService().changePhoneV2("User.resetUserInfo", UserSession.getUserId() + "", phoneNumber, phoneCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<BaseResponse<Result>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Any non-zero progress starts the ENDLESS animation; each failure branch
                        // below sets it back to 0 and restores the label.
                        submit.setProgress(20);
                    }

                    @Override
                    protected void onSuccess(BaseResponse<Result> response) {
                        // Status 2 is handled as an expired login: loginStatus becomes 2 and the
                        // host activity moves to LoginActivity. Other non-zero statuses only show
                        // the server's errorCode and keep the dialog open.
                        if (response.status == 2) {
                            submit.setText(getString(R.string.find_pwd_confirm));
                            submit.setProgress(0);
                            UserSession.loginStatus = 2;
                            ((MyDataActivity) getActivity()).gotoClass(LoginActivity.class);
                            ToastUtils.makeText(getActivity(), "登入过期，请重新登入", Toast.LENGTH_SHORT).show();
                            TrackUtils.logPhoneChange(sessionId, phoneNumber, 0, 20021);
                        } else if (response.status != 0) {
                            submit.setText(getString(R.string.find_pwd_confirm));
                            submit.setProgress(0);
                            ToastUtils.makeText(getActivity(), response.errorCode, Toast.LENGTH_SHORT).show();
                            TrackUtils.logPhoneChange(sessionId, phoneNumber, 0, 20021);

                        } else {

                            TrackUtils.logPhoneChange(sessionId, phoneNumber, 1, 20021);
                            // The in-memory user, the stored user name and the serialized user all
                            // get the new number before the event is posted and the dialog is
                            // dismissed.
                            UserSession.currentUser.setPhone(phoneNumber);
                            PreferenceUtils.putString("userName", phoneNumber);
                            PreferenceUtils.putString("userControlInfo", JsonUtils.toJson(UserSession.currentUser));

                            MyDataActivity.ProfileChangedEvent myEvent = new MyDataActivity.ProfileChangedEvent();
                            EventBus.getDefault().post(myEvent);
                            dismiss();
                        }
                    }

                    @Override
                    protected void onFailure(String msg) {
                        // The typed values stay in the form, so the user can submit again after
                        // the message.
                        submit.setText(getString(R.string.find_pwd_confirm));
                        submit.setProgress(0);
                        ToastUtils.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        TrackUtils.logPhoneChange(sessionId, phoneNumber, 0, 20021);
                    }
                });
        ((MyDataActivity)getActivity()).addSubscribe(changePhoneSubscription);
        requests.add(changePhoneSubscription);
    }
}
