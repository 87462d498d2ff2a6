/*
 * Reads JSON messages sent from a web page and turns them into app actions: opening a web page, an
 * issue detail or voice screen, posting a library-type event, or recording a web log.
 * analyzeJsData checks the keys open, play, callback and log in that order and acts only on the
 * first non-empty one. Most branches first test AppSettings.displayMode and go to the login screen
 * instead when it is 2. Navigation goes through the BaseActivity given to the constructor.
 */
package cn.com.teldadex.dz.presenter.jsbridge;

import android.os.Bundle;
import android.text.TextUtils;

import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.app.utils.JsonUtils;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.dz.view.activity.BaseActivity;
import cn.com.teldadex.dz.view.activity.BindPhoneActivity;
import cn.com.teldadex.dz.view.activity.ContentWebViewActivity;
import cn.com.teldadex.dz.view.activity.DetailActivity;
import cn.com.teldadex.dz.view.activity.DjVoiceActivity;
import cn.com.teldadex.dz.view.activity.LoginActivity;
import cn.com.teldadex.dz.view.fragment.BookstoreFragment;

import com.aliyun.v5.AliLogHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import cn.com.teldadex.dz.utils.network.NetworkUtils;

public class JsDataAnalyzer {
    private BridgeWebView webView;
    /**
     * Activity that performs every screen change and also serves as the context for the network
     * check.
     */
    private BaseActivity activity;

    public JsDataAnalyzer(BaseActivity activity) {
        this.activity = activity;
    }

    //回到登录界面
    private void gotoLogin() {
        activity.gotoClass(LoginActivity.class);
    }

    /**
     * Expects a JSON object text. A missing or non-numeric aId, vId or resourceType makes parseInt
     * throw. The catch below prints that exception, so no record is written.
     */
    private void logWebRecord(String log) {
        try {
            JSONObject jsonObject = new JSONObject(log);
            String aId = jsonObject.optString("aId");
            String vId = jsonObject.optString("vId");
            String detailId = jsonObject.optString("detailId");
            String issueId = jsonObject.optString("issueId");
            String resourceType = jsonObject.optString("resourceType");
            String resourceId = jsonObject.optString("resourceId");
            String remark = jsonObject.optString("remark");
            AliLogHelper.getInstance().recordWebLog(Integer.parseInt(aId),Integer.parseInt(vId),detailId,issueId,0,Integer.parseInt(resourceType),resourceId,"",remark);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void analyzeJsData(String data) {
        LogUtils.logError("tymy  analyzeDataFromJs " + data);
        JSONObject result = null;
        // Malformed JSON leaves result null, so the whole message is silently ignored.
        try {
            result = new JSONObject(data);
        } catch (JSONException e) {
        }
        if (result != null) {
            // optString returns the value's JSON text when it is a nested object, so open and play
            // may arrive either as objects or as JSON strings.
            String callback = result.optString("callback");
            String play = result.optString("play");
            String open = result.optString("open");
            String logData = result.optString("log");
            if (!TextUtils.isEmpty(open)) {
                String url = "";
                String topicUrl = "";
                String libraryType = "";
                // If open is not valid JSON, url, topic and libraryType stay empty. The detail
                // parse below also fails, so nothing happens.
                try {
                    JSONObject jsonObject = new JSONObject(open);
                    url = jsonObject.optString("url");
                    topicUrl = jsonObject.optString("topic");
                    libraryType = jsonObject.optString("libraryType");
                } catch (JSONException e) {
                }
                // Any url starting with "http" (including "https") wins over topic. For example
                // {"open":{"url":"http..."}} opens ContentWebViewActivity with that address as
                // library_url.
                if (url.startsWith("http")) {
                    if (AppSettings.displayMode == 2) {
                        gotoLogin();
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("library_url", url);
                    activity.gotoClass(ContentWebViewActivity.class, bundle);
                } else if (topicUrl.startsWith("http")) {
                    if (AppSettings.displayMode == 2) {
                        gotoLogin();
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("library_url", topicUrl);
                    activity.gotoClass(ContentWebViewActivity.class, bundle);
                } else {
                    String detail = "";
                    try {
                        // open is parsed a second time here only to read detail, which is checked
                        // only when neither url nor topic is a web address.
                        JSONObject jsonObject = new JSONObject(open);
                        detail = jsonObject.optString("detail");
                    } catch (JSONException e) {
                    }
                    if (!TextUtils.isEmpty(detail)) {
                        if (AppSettings.displayMode == 2) {
                            gotoLogin();
                            return;
                        }
                        IssueInfo mIssueInfo = JsonUtils.fromString(detail, IssueInfo.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("IssueInfo", mIssueInfo);
                        activity.gotoClass(DetailActivity.class, bundle);
                    } else if (!TextUtils.isEmpty(libraryType)) {
                        // A numeric libraryType such as "3" becomes 3 and is posted on the default
                        // EventBus. A non-numeric value returns without posting anything.
                        BookstoreFragment.LibraryTypeEvent event = new BookstoreFragment.LibraryTypeEvent();
                        try {
                            event.libraryType = Integer.valueOf(libraryType);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        EventBus.getDefault().post(event);
                    }
                }
            } else if (!TextUtils.isEmpty(play)) {
                // The checks run in this order: with displayMode 0 and an activated user count of
                // 1 the bind-phone screen opens, then the login check applies, then the network
                // check. So an offline user in those modes never sees the network toast.
                if (AppSettings.displayMode == 0 && AppSettings.getActivateUserCount() == 1) {
                    activity.gotoClass(BindPhoneActivity.class);
                    return;
                }
                if (AppSettings.displayMode == 2) {
                    gotoLogin();
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    DzApplication.getSingleToast().show("网络未连接，请检查网络设置");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(play);
                    // optInt falls back to 0 when voiceId or tagId is missing. {"voiceId":12}
                    // therefore opens DjVoiceActivity with voice_id 12 and tag_id 0.
                    int voiceId = jsonObject.optInt("voiceId");
                    int tagId = jsonObject.optInt("tagId");
                    Bundle bundle = new Bundle();
                    bundle.putInt("voice_id", voiceId);
                    bundle.putInt("tag_id", tagId);
                    activity.gotoClass(DjVoiceActivity.class, bundle);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed play value is shown to the user as the exception's own text.
                    DzApplication.getSingleToast().show(e.toString());
                }
            } else if (!TextUtils.isEmpty(callback)) {
                // A callback key acts only when displayMode is 2. In any other mode the message
                // has no effect.
                if (AppSettings.displayMode == 2) {
                    gotoLogin();
                }
            } else if (!TextUtils.isEmpty(logData)) {
                // Reached only when open, play and callback are all empty.
                logWebRecord(logData);
            }
        }
    }
}
