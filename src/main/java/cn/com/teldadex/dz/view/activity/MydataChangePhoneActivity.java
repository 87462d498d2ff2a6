/*
 * Screen for changing the signed-in user's phone number using an SMS verification code. Tapping
 * the get-code button checks the number, starts a one-second countdown on countdownHandler, and
 * requests a code from the API. Tapping confirm sends the user id, number and code. On success it
 * updates the in-memory session user and its saved copy in preferences, posts a profile-changed
 * event for the profile screen, and closes. The countdown state, the handler and the phoneNumber
 * field are shared by the send-code path and the confirm path, and all view work happens on the
 * main thread.
 */
package cn.com.teldadex.dz.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.app.UserSession;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.ExpireTime;
import cn.com.teldadex.dz.model.Result;
import cn.com.teldadex.dz.presenter.api.ApiClient;
import cn.com.teldadex.dz.presenter.api.ApiSubscriber;
import cn.com.teldadex.dz.utils.JsonUtils;
import cn.com.teldadex.dz.utils.PreferenceUtils;
import cn.com.teldadex.dz.utils.StringUtils;
import cn.com.teldadex.dz.utils.TrackUtils;
import cn.com.teldadex.dz.view.widget.MyEditText;
import cn.com.teldadex.dz.view.widget.ToastUtils;

import com.jakewharton.rxbinding.view.RxView;
import com.common.os.handler.CacheHandler;
import com.dd.processbutton.iml.ActionProcessButton;

import org.greenrobot.eventbus.EventBus;

/**
 * Views are injected by its ViewBinding class before initView runs, and RxView click streams call
 * sendPhoneCode and changePhone.
 */
public class MydataChangePhoneActivity extends BaseActivity {
    @BindView(R.id.met_mydatachange_phone_code)
    MyEditText mPhoneCodeEd;
    @BindView(R.id.met_mydatachange_phone_num)
    MyEditText mPhoneNumEd;
    @BindView(R.id.btn_mydatachange_get_phone_code)
    TextView mGetPhoneCode;
    @BindView(R.id.btn_mydatachange_confirm)
    ActionProcessButton mConfirmBtn;
    @BindView(R.id.common_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.toolbarTitleTv)
    TextView tvTitle;

    /**
     * phoneNumber is rewritten from the input on every send or confirm tap, so the tracking calls
     * in the callbacks report the number from the latest tap.
     */
    private String verifyCode, phoneNumber;
    /**
     * Seconds left before another code can be requested; the countdown task decrements it before
     * showing it, so the first label shows 59.
     */
    private int countdown = 60;
    // 验证码发送倒计时
    private CacheHandler countdownHandler = new CacheHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    /**
     * Read once when the activity object is created, so tracking calls use the user id from that
     * moment, not any later session change.
     */
    String userId = UserSession.getUserId();
    String extraText = "";
    int extraCount = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mydata_change_phone;
    }

    @Override
    protected View getCustomTitleView() {
        return null;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected BackButtonPosition getBackPosition() {
        return BackButtonPosition.LEFT;
    }

    @Override
    protected void initData(final Bundle savedInstanceState) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow, turned on in initView, reports the home id; it closes the
            // screen without sending anything.
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrackUtils.track(9999, 20021);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TrackUtils.track(9998, 20021);
    }

    @Override
    protected void onDestroy() {
        // Removes every pending countdown Runnable so none runs against this screen's views after
        // it is destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void initView() {
        // The toolbar's own title is blanked and the separate title TextView is shown instead, so
        // the screen title is not drawn twice.
        mToolbar.setTitle("");
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getText(R.string.mydata_change_phone));
        // The toolbar must be set as the action bar before getSupportActionBar can return it for
        // the up arrow.
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Endless mode makes the confirm button show an indefinite progress animation while a
        // request is running.
        mConfirmBtn.setMode(ActionProcessButton.Mode.ENDLESS);
        bindClicks();
    }

    private void bindClicks() {
        RxView.clicks(mGetPhoneCode).subscribe(new rx.functions.Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                sendPhoneCode();
            }
        });
        RxView.clicks(mConfirmBtn).subscribe(new rx.functions.Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                changePhone();
            }
        });

    }


    private void sendPhoneCode() {
        phoneNumber = mPhoneNumEd.getText().toString().trim();
        // Only a number that passes StringUtils.isPhoneNumber starts the countdown and the
        // request; anything else just shows a toast.
        if (StringUtils.isPhoneNumber(phoneNumber)) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // Trace: 60 becomes 59, the label shows 59 and the task is posted again after
                    // 1000 ms; after the tick that reaches 0 (about 59 seconds later), the button
                    // and number field are re-enabled and the count resets to 60 for the next
                    // request.
                    countdown--;
                    if (countdown == 0) {
                        mGetPhoneCode.setText(getText(R.string.login_phone_code));
                        mGetPhoneCode.setEnabled(true);
                        // The number field is locked during the countdown so the code cannot be
                        // requested for one number and confirmed for another before the timer
                        // ends.
                        mPhoneNumEd.setEnabled(true);
                        mPhoneNumEd.setClearIconVisible(true);
                        countdown = 60;
                    } else {
                        mGetPhoneCode.setText(countdown + "秒后重新获取");
                        mGetPhoneCode.setEnabled(false);
                        mPhoneNumEd.setEnabled(false);
                        countdownHandler.postDelayed(this, 1000L);
                    }
                }

            };
            // The countdown starts at once, whether or not the code request later succeeds.
            countdownHandler.post(task);
            addSubscribe(
                    ApiClient.getService()
                            .getPhoneCode("User.verifyCode", phoneNumber, 3 + "")
                            .subscribeOn(rx.schedulers.Schedulers.io())
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ApiSubscriber<BaseResponse<ExpireTime>>() {

                                @Override
                                public void onStart() {
                                    super.onStart();
                                    // Disables the button before the request goes out, so a second
                                    // tap cannot start another request before the countdown task
                                    // takes over the button.
                                    mGetPhoneCode.setEnabled(false);
                                }

                                @Override
                                protected void onSuccess(BaseResponse<ExpireTime> data) {
                                    // Status 0 is counted as a successful send for tracking; any
                                    // other status is tracked as a failure, and the countdown
                                    // keeps running either way.
                                    if (data.status == 0) {
                                        TrackUtils.track(MydataChangePhoneActivity.this.phoneNumber, 1, 20021);
                                    } else {
                                        TrackUtils.track(MydataChangePhoneActivity.this.phoneNumber, 0, 20021);
                                    }
                                }

                                @Override
                                protected void onError(String errorMessage) {

                                    countdown = 60;
                                    TrackUtils.track(MydataChangePhoneActivity.this.phoneNumber, 0, 20021);

                                }
                            }));
        } else
            Toast.makeText(getApplication(), getString(R.string.login_phone_null), Toast.LENGTH_SHORT).show();
    }

    private void changePhone() {
        verifyCode = mPhoneCodeEd.getText().toString().trim();
        phoneNumber = mPhoneNumEd.getText().toString().trim();
        // Only emptiness is checked here; the number's format was checked only when the code was
        // requested.
        if (TextUtils.isEmpty(phoneNumber))
            Toast.makeText(getApplication(), "请输入有效手机号码", Toast.LENGTH_SHORT).show();
        else if (TextUtils.isEmpty(verifyCode))
            Toast.makeText(getApplication(), "请输入验证码", Toast.LENGTH_SHORT).show();
        else
            addSubscribe(
                    ApiClient.getService()
                            .changePhoneV2("User.resetUserInfo", UserSession.getUid() + "", phoneNumber, verifyCode)
                            .subscribeOn(rx.schedulers.Schedulers.io())
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ApiSubscriber<BaseResponse<Result>>() {

                                @Override
                                public void onStart() {
                                    super.onStart();
                                    // Any nonzero progress makes the button show its progress
                                    // state; setting it back to 0 in each failure branch returns
                                    // it to normal.
                                    mConfirmBtn.setProgress(20);
                                }

                                @Override
                                protected void onSuccess(BaseResponse<Result> data) {

                                    // Status 2 is handled as an expired login: it marks the
                                    // session state, opens the login screen and keeps this screen
                                    // open.
                                    if (data.status == 2) {
                                        mConfirmBtn.setText(getString(R.string.find_pwd_confirm));
                                        mConfirmBtn.setProgress(0);
                                        UserSession.loginState = 2;
                                        gotoClass(LoginActivity.class);
                                        ToastUtils.makeText(getApplication(), "登入过期，请重新登入", Toast.LENGTH_SHORT).show();
                                        TrackUtils.track(userId, phoneNumber, 0, 20021);

                                    } else if (data.status != 0) {
                                        mConfirmBtn.setText(getString(R.string.find_pwd_confirm));
                                        mConfirmBtn.setProgress(0);
                                        // For other nonzero statuses, the response's errorCode
                                        // field is what the toast shows.
                                        ToastUtils.makeText(getApplication(), data.errorCode, Toast.LENGTH_SHORT).show();
                                        TrackUtils.track(userId, phoneNumber, 0, 20021);

                                    } else {
                                        TrackUtils.track(userId, phoneNumber, 1, 20021);
                                        // The in-memory user is updated first, so the JSON saved
                                        // two lines below already holds the new number.
                                        UserSession.userInfo.setPhone(phoneNumber);
                                        PreferenceUtils.put("userName", phoneNumber);
                                        PreferenceUtils.put("userControlInfo", JsonUtils.toJson(UserSession.userInfo));
                                        //通知我的页面刷新
                                        EventBus.getDefault().post(new MyDataActivity.ProfileChangedEvent());
                                        // On success the button's progress is not reset, because
                                        // the screen closes.
                                        MydataChangePhoneActivity.this.finish();
                                    }


                                }

                                @Override
                                protected void onError(String errorMessage) {

                                    mConfirmBtn.setText(getString(R.string.find_pwd_confirm));
                                    mConfirmBtn.setProgress(0);
                                    ToastUtils.makeText(getApplication(), errorMessage, Toast.LENGTH_SHORT).show();
                                    TrackUtils.track(userId, phoneNumber, 0, 20021);

                                }
                            }));
    }
}
