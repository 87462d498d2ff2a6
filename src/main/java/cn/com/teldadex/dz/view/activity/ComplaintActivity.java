/*
 * Lets a logged-in user report an audio resource. A radio group offers fixed reasons plus an
 * "other" choice with a free-text box, and the chosen text is kept in complaintContent. initView
 * wires the toolbar and reads the initially checked button once, and from then on a change
 * listener keeps complaintContent in step with each new choice through setComplaintText. The voice
 * model from handleIntentExtras supplies the ids sent with the report. On send, blank text is
 * rejected; otherwise the text is posted through RetrofitClient on an IO thread, and the reply is
 * handled on the main thread, which closes the page a second after a successful reply.
 */
package cn.com.teldadex.dz.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.BookanVoiceModel;
import cn.com.teldadex.dz.presenter.api.ApiObserver;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.app.utils.StringUtils;

import com.badoo.mobile.util.WeakHandler;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

/**
 * 投诉举报页面
 */
public class ComplaintActivity extends BaseActivity {

    /**
     * Views assigned in initView by id lookup; the listeners set there capture them.
     */
    TextView titleView;
    LinearLayout returnLayout;
    TextView sendText;
    RadioGroup complaintGroup;
    EditText otherContent;
    /**
     * 投诉举报内容
     */
    private String complaintContent;

    /**
     * 有声模型
     */
    private BookanVoiceModel voiceModel;

    /**
     * Used only to post the delayed finish after a successful submit.
     */
    private final WeakHandler weakHandler = new WeakHandler();

    @Override
    protected TransitionType getTransitionType() {
        return TransitionType.LEFT;
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.toolbarTitleTv);
        returnLayout = (LinearLayout) findViewById(R.id.returnLy);
        // The toolbar's spare text view serves as the send button and is labelled below.
        sendText = (TextView) findViewById(R.id.someTv);
        complaintGroup = (RadioGroup) findViewById(R.id.complaintRadioGroup);
        otherContent = (EditText) findViewById(R.id.otherContentEt);
        returnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComplaint();
            }
        });
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("投诉举报");
        sendText.setVisibility(View.VISIBLE);
        sendText.setText("发送");
        // The button the layout checks at start is read once, so complaintContent has a value even
        // if the user never changes the selection; with nothing checked the id is -1, no case
        // matches and complaintContent stays null.
        int complaintId = complaintGroup.getCheckedRadioButtonId();
        switch (complaintId) {
            case R.id.complaintResourceBtn:
                otherContent.setVisibility(View.GONE);
                // Each fixed reason takes the label of the child at a hard-coded index, so the
                // button order in the layout must match these cases; for example, the child at
                // index 1 must be complaintChapterBtn.
                complaintContent = ((RadioButton) (complaintGroup.getChildAt(0))).getText().toString();
                break;
            case R.id.complaintChapterBtn:
                otherContent.setVisibility(View.GONE);
                complaintContent = ((RadioButton) (complaintGroup.getChildAt(1))).getText().toString();
                break;
            case R.id.complaintToneBtn:
                otherContent.setVisibility(View.GONE);
                complaintContent = ((RadioButton) (complaintGroup.getChildAt(2))).getText().toString();
                break;
            case R.id.complaintFilthBtn:
                otherContent.setVisibility(View.GONE);
                complaintContent = ((RadioButton) (complaintGroup.getChildAt(3))).getText().toString();
                break;
            case R.id.complaintFalsehoodBtn:
                otherContent.setVisibility(View.GONE);
                complaintContent = ((RadioButton) (complaintGroup.getChildAt(4))).getText().toString();
                break;
            case R.id.complaintCopyrightBtn:
                otherContent.setVisibility(View.GONE);
                complaintContent = ((RadioButton) (complaintGroup.getChildAt(5))).getText().toString();
                break;
            case R.id.complaintOtherBtn:
                otherContent.setVisibility(View.VISIBLE);
                // For "other" the text box is shown, but its text at this point has not been typed
                // yet; submitComplaint reads it again.
                complaintContent = otherContent.getText().toString();
                break;
        }
        // Same id-to-index mapping as above, applied to every later change of selection.
        complaintGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int radioId) {
                switch (radioId) {
                    case R.id.complaintResourceBtn:
                        otherContent.setVisibility(View.GONE);
                        setComplaintText(((RadioButton) (complaintGroup.getChildAt(0))).getText().toString());
                        break;
                    case R.id.complaintChapterBtn:
                        otherContent.setVisibility(View.GONE);
                        setComplaintText(((RadioButton) (complaintGroup.getChildAt(1))).getText().toString());
                        break;
                    case R.id.complaintToneBtn:
                        otherContent.setVisibility(View.GONE);
                        setComplaintText(((RadioButton) (complaintGroup.getChildAt(2))).getText().toString());
                        break;
                    case R.id.complaintFilthBtn:
                        otherContent.setVisibility(View.GONE);
                        setComplaintText(((RadioButton) (complaintGroup.getChildAt(3))).getText().toString());
                        break;
                    case R.id.complaintFalsehoodBtn:
                        otherContent.setVisibility(View.GONE);
                        setComplaintText(((RadioButton) (complaintGroup.getChildAt(4))).getText().toString());
                        break;
                    case R.id.complaintCopyrightBtn:
                        otherContent.setVisibility(View.GONE);
                        setComplaintText(((RadioButton) (complaintGroup.getChildAt(5))).getText().toString());
                        break;
                    case R.id.complaintOtherBtn:
                        otherContent.setVisibility(View.VISIBLE);
                        // Picking "other" stores whatever the box holds now; later typing is
                        // picked up only by the re-read in submitComplaint.
                        setComplaintText(otherContent.getText().toString());
                        break;
                }
            }
        });
    }

    @Override
    protected void handleIntentExtras(Bundle bundle) {
        // Caller-supplied voice model; submitComplaint reads its resource id and id when building
        // the request.
        voiceModel = bundle.getParcelable("BookanVoiceModel");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics page timing; the page end and pause here pair with the start and resume in
        // onResume.
        MobclickAgent.onPageEnd(className);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(className);
        MobclickAgent.onResume(this);
    }

    /**
     * 提交投诉举报内容
     */
    void submitComplaint() {
        // Free text is read at send time rather than on selection, because the user types after
        // choosing the option.
        if (complaintGroup.getCheckedRadioButtonId() == R.id.complaintOtherBtn) {
            complaintContent = otherContent.getText().toString();
        }
        // Blank content stops here with a toast, and no request is made.
        if (StringUtils.isBlank(complaintContent)) {
            DzApplication.getSingleToast().show("投诉举报的内容为空");
        } else {
            String suit = "resource/resourceComplaint";
            // The numeric ids become strings by appending an empty string. The request runs on the
            // IO scheduler and its callbacks on the main thread, so the toasts and finish below
            // run on the UI thread.
            RetrofitClient.getAltApiService().complaint(suit, AppSettings.loadInstanceInfo().getId(), voiceModel.getResourceId() + "", voiceModel.getId() + "", 8, AppSettings.getInstanceId(), complaintContent).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiObserver<BaseResponse<JSONObject>>() {
                @Override
                protected void showError(String errorMsg) {
                    showToast(getString(R.string.net_error));
                }

                @Override
                protected void handleData(BaseResponse<JSONObject> response) {
                    // A missing response or missing data is reported as a failed commit before the
                    // status is looked at.
                    if (response == null || response.data == null) {
                        showToast(getString(R.string.feedback_notice_commit_failure));
                        return;
                    }
                    // Only status 0 counts as success: a toast is shown, and the page closes 1000
                    // ms later, so the toast appears before the screen goes away.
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
        // Runs on every send attempt, blank or not.
        LogUtils.logError("tymy  complaintStr= " + complaintContent);
    }

    /**
     * 设置举报投诉文本
     *
     * @param text
     */
    void setComplaintText(String text) {
        complaintContent = text;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_complaint;
    }

    @Override
    protected View getTargetView() {
        // No target view is given to the base class.
        return null;
    }

    @Override
    protected boolean isLoginRequired() {
        // Login is required to open this page.
        return true;
    }
}
