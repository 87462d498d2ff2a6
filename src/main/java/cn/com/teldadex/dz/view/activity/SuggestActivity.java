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
import cn.com.teldadex.dz.presenter.api.ApiObserver;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;
import cn.com.teldadex.app.utils.StringUtils;
import cn.com.teldadex.dz.view.widget.LoadingDialog;

import com.badoo.mobile.util.WeakHandler;
import com.dd.processbutton.iml.ActionProcessButton;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feedback form. It checks content, phone and email, then posts them to org/feedback.
 */
public final class SuggestActivity extends BaseActivity {

    TextView toolbarTitle;

    EditText phoneEdit;

    EditText emailEdit;

    EditText contentEdit;

    ActionProcessButton submitButton;

    LinearLayout backLayout;

    private LoadingDialog loadingDialog;

    private final WeakHandler weakHandler = new WeakHandler();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_suggest;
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
    protected void handleIntentExtras(Bundle extras) {

    }

    @Override
    protected void initView() {
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitleTv);
        phoneEdit = (EditText) findViewById(R.id.feedback_et_phone);
        emailEdit = (EditText) findViewById(R.id.feedback_et_email);
        contentEdit = (EditText) findViewById(R.id.feedback_et_content);
        submitButton = (ActionProcessButton) findViewById(R.id.sendBtn);
        backLayout = (LinearLayout) findViewById(R.id.returnLy);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });

        toolbarTitle.setVisibility(View.VISIBLE);
        toolbarTitle.setText(getText(R.string.feedback));
        // The dialog is dismissed in onPause and set to null in onStop. Every later use checks for
        // null, so a response arriving after the screen has stopped skips the dialog.
        loadingDialog = LoadingDialog.create(this, LoadingDialog.LoadingStyle.CIRCLE);
        loadingDialog.setMessage("提交中...");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(className);
        MobclickAgent.onResume(this);
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this, LoadingDialog.LoadingStyle.CIRCLE);
            loadingDialog.setMessage("提交中...");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(className);
        MobclickAgent.onPause(this);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        loadingDialog = null;
    }

    /**
     * 取消输入控件的焦点
     */
    private void clearEditTextFocus(EditText... args) {
        // A null array returns at once, but null elements inside it are not checked.
        if (args == null) {
            return;
        }
        for (EditText arg : args) {
            arg.clearFocus();
        }
    }

    void submitFeedback() {
        String content = contentEdit.getText().toString();
        // Checks run in order: content, then phone, then email. The first failure shows its toast
        // and stops the submit.
        if (StringUtils.isBlank(content)) {
            showToast("不能提交空内容");
            return;
        }

        String phone = phoneEdit.getText().toString();
        if (!StringUtils.isMobilePhone(phone)) {
            showToast("手机号码错误");
            return;
        }

        String email = emailEdit.getText().toString();
        if (!StringUtils.isEmail(email)) {
            showToast("邮箱地址错误");
            return;
        }

        JSONObject information = new JSONObject();
        try {
            information.put("content", content);
            information.put("userid", AppSettings.getInstanceId());
            information.put("orgid", AppSettings.getInstanceName());
            information.put("device", AppSettings.buildDeviceJsonWithApiVersion(this));

            JSONObject contactJson = new JSONObject();
            contactJson.put("mobile", phone);
            contactJson.put("email", email);
            information.put("userinfo", contactJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Without instance info the submit stops with no toast. The check comes before the dialog
        // is shown, so no loading dialog is left open.
        if (null == AppSettings.loadInstanceInfo()) {
            return;
        }

        if (loadingDialog != null) {
            loadingDialog.show();
        }

        RetrofitClient.getAltApiService().feedback("org/feedback",
                        AppSettings.buildDeviceJsonWithApiVersion(AppEnvironment.appContext), content,
                        AppSettings.getInstanceId(), AppSettings.loadInstanceInfo().getId(),
                email, phone)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<BaseResponse<JSONObject>>() {
                    @Override
                    protected void showError(String errorMsg) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        clearEditTextFocus(phoneEdit, emailEdit, contentEdit);
                        showToast(getString(R.string.net_error));
                    }

                    @Override
                    protected void handleData(BaseResponse<JSONObject> response) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        clearEditTextFocus(phoneEdit, emailEdit, contentEdit);

                        // A null response or null data is reported as a failed submit even though
                        // the request itself returned.
                        if (null == response || null == response.data) {
                            showToast(getString(R.string.feedback_notice_commit_failure));
                            return;
                        }

                        // Unlike registration, success is read from status, not code. Only status
                        // 0 shows the success toast; any other status leaves the form open with no
                        // message.
                        if (response.status == 0) {
                            showToast(getString(R.string.feedback_notice_commit_success));

                            weakHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 1000);
                        }
                    }
                });
    }
}
