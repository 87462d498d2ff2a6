/*
 * Collects feedback text, a phone number and an email, checks them, and posts them to the
 * "org/feedback" endpoint. A progress dialog covers the request. On a successful response it
 * toasts, logs the feedback with flag "1" and closes after one second. A rejected response logs
 * flag "0" and keeps the screen open, and a network error only toasts. The instance info must be
 * present in AppSettings, or the submit stops silently.
 */
package cn.com.teldadex.dz.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.InstanceInfo;
import cn.com.teldadex.dz.presenter.api.ApiObserver;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;
import cn.com.teldadex.app.utils.StringUtils;
import cn.com.teldadex.dz.view.widget.LoadingDialog;

import com.aliyun.v5.AliLogHelper;
import com.aliyun.v5.model.remark.FeedbackRemark;
import com.badoo.mobile.util.WeakHandler;
import com.dd.processbutton.iml.ActionProcessButton;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public final class FeedBackActivity extends BaseActivity {

    TextView titleView;
    LinearLayout returnLayout;
    EditText contentInput;
    EditText phoneInput;
    EditText emailInput;
    ActionProcessButton sendButton;
    private LoadingDialog progressDialog;
    /**
     * Weak handler used only to schedule the close after a successful submit.
     */
    private final WeakHandler closeHandler = new WeakHandler();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected TransitionType getTransitionType() {
        return TransitionType.LEFT;
    }

    @Override
    protected void initView() {
        this.titleView = (TextView) this.findViewById(R.id.toolbarTitleTv);
        phoneInput = (EditText) findViewById(R.id.feedback_et_phone);
        emailInput = (EditText) findViewById(R.id.feedback_et_email);
        contentInput = (EditText) findViewById(R.id.feedback_et_content);
        sendButton = (ActionProcessButton) findViewById(R.id.sendBtn);


        returnLayout = (LinearLayout) this.findViewById(R.id.returnLy);
        returnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSubmit();
            }
        });

        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getText(R.string.feedback));

        // The dialog is created here and again on resume after onStop clears it, which is why
        // every use below is null-checked.
        progressDialog = LoadingDialog.create(this, LoadingDialog.LoadingStyle.CIRCLE);
        progressDialog.setMessage("提交中...");
    }

    @Override
    protected void handleIntentExtras(Bundle intent) {

    }

    /**
     * Clears focus from each given input after a submit. A null array is ignored.
     */
    private void clearFocusOf(EditText... input) {
        if (input == null) {
            return;
        }

        for (EditText editText : input) {
            editText.clearFocus();
        }
    }

    @Override
    protected View getTargetView() {
        return null;
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }

    /**
     * The checks run in order: content must be non-blank, then the phone must pass isMobilePhone,
     * then the email must pass isEmail. The first failure shows its own toast and stops before any
     * request.
     */
    void validateAndSubmit() {
        final String content = contentInput.getText().toString();
        if (StringUtils.isBlank(content)) {
            showToast("不能提交空内容");
            return;
        }
        final String phone = phoneInput.getText().toString();
        if (!StringUtils.isMobilePhone(phone)) {
            showToast("手机号码错误");
            return;
        }
        final String email = emailInput.getText().toString();
        if (!StringUtils.isEmail(email)) {
            showToast("邮箱地址错误");
            return;
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("content", content);
            obj.put("userid", AppSettings.getInstanceId());
            obj.put("orgid", AppSettings.getInstanceName());
            obj.put("device", AppSettings.buildDeviceJsonWithApiVersion(this));

            JSONObject userInfoContent = new JSONObject();

            userInfoContent.put("mobile", phone);
            userInfoContent.put("email", email);

            obj.put("userinfo", userInfoContent);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With no stored instance info the method returns without a toast or a request.
        InstanceInfo.InstanceInfoBean instanceInfo = AppSettings.loadInstanceInfo();

        if (instanceInfo == null) {
            return;
        }
        if (progressDialog != null) {
            progressDialog.show();
        }

        // The request sends the device JSON, content, instance id, instance info id, email and
        // phone as separate arguments. It runs on an IO thread with callbacks on the main thread.
        RetrofitClient.getAltApiService()
                .feedback("org/feedback", AppSettings.buildDeviceJsonWithApiVersion(AppEnvironment.appContext), content, AppSettings.getInstanceId(), instanceInfo.getId(), email, phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<BaseResponse<JSONObject>>() {
                    @Override
                    protected void showError(String msg) {
                        // On a network error the dialog is dismissed but kept, so a retry can show
                        // it again.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        clearFocusOf(new EditText[]{
                                phoneInput, emailInput, contentInput
                        });
                        showToast(getString(R.string.net_error));
                    }

                    @Override
                    protected void handleData(BaseResponse<JSONObject> data) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        clearFocusOf(new EditText[]{
                                phoneInput, emailInput, contentInput
                        });
                        // Success needs a body, a non-null data field and status 0. Any other
                        // response counts as a failure and leaves the screen open for another try.
                        if (data != null && data.data != null && data.status == 0) {
                            showToast(getString(R.string.feedback_notice_commit_success));
                            AliLogHelper.getInstance().logFeedback(new FeedbackRemark(phone, email, content, "1"));
                            closeHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 1000);
                        } else {
                            showToast(getString(R.string.feedback_notice_commit_failure));
                            AliLogHelper.getInstance().logFeedback(new FeedbackRemark(phone, email, content, "0"));
                        }
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(className);
        MobclickAgent.onPause(this);

        // Dismissing on pause keeps the dialog from outliving the paused screen; the reference is
        // kept until onStop.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(className);
        MobclickAgent.onResume(this);

        // Rebuilds the dialog when onStop has dropped it.
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(this, LoadingDialog.LoadingStyle.CIRCLE);
            progressDialog.setMessage("提交中...");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        progressDialog = null;
    }
}
