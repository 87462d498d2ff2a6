// Stand-in for the vendor's com.aliyun.v5.AliLogHelper (the app's analytics log, sent to the
// vendor's log service; not served): records each event, with its fields and remark, as one JSON
// line in the Android log under the tag "AliLogHelper", and sends nothing.
package com.aliyun.v5;

import android.util.Log;

import com.aliyun.v5.model.remark.ChangeInfoRemark;
import com.aliyun.v5.model.remark.ChangePwdRemark;
import com.aliyun.v5.model.remark.ChangeRemark;
import com.aliyun.v5.model.remark.ClickTabRemark;
import com.aliyun.v5.model.remark.FeedbackRemark;
import com.aliyun.v5.model.remark.PlayerRemark;
import com.aliyun.v5.model.remark.ResBatchRemark;
import com.aliyun.v5.model.remark.ResReadHeartRemark;
import com.aliyun.v5.model.remark.ResReadRemark;
import com.aliyun.v5.model.remark.ScanRemark;
import com.aliyun.v5.model.remark.SearchRemark;
import com.aliyun.v5.model.remark.ShareRemark;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

public class AliLogHelper {

    private static final String TAG = "AliLogHelper";

    private static AliLogHelper instance;

    private final Gson gson = new Gson();

    public static synchronized AliLogHelper getInstance() {
        if (instance == null) {
            instance = new AliLogHelper();
        }
        return instance;
    }

    public void logStartApp() {
        record("startApp");
    }

    public void logBind() {
        record("bind");
    }

    public void logLogin(boolean success, int code, int loginType, String account) {
        record("login", "success", success, "code", code, "loginType", loginType, "account", account);
    }

    public void logLoginOut() {
        record("loginOut");
    }

    public void logRegister(String error, String phone, int step) {
        record("register", "error", error, "phone", phone, "step", step);
    }

    public void logChangeInfo(ChangeInfoRemark remark) {
        record("changeInfo", "remark", remark);
    }

    public void logChangePwd(ChangePwdRemark remark) {
        record("changePwd", "remark", remark);
    }

    public void logChangePhone(ChangeRemark remark) {
        record("changePhone", "remark", remark);
    }

    public void logChangeBg(ChangeRemark remark) {
        record("changeBg", "remark", remark);
    }

    public void logChangeFontSize(ChangeRemark remark) {
        record("changeFontSize", "remark", remark);
    }

    public void logClickAbout() {
        record("clickAbout");
    }

    public void logClickClean() {
        record("clickClean");
    }

    public void logClickFeedback() {
        record("clickFeedback");
    }

    public void logClickShareApp() {
        record("clickShareApp");
    }

    public void logFeedback(FeedbackRemark remark) {
        record("feedback", "remark", remark);
    }

    public void logClickTab(int code, ClickTabRemark remark) {
        record("clickTab", "code", code, "remark", remark);
    }

    public void logSearch(SearchRemark remark) {
        record("search", "remark", remark);
    }

    public void logClickCover(int resourceType, String resourceId, String issueId) {
        record("clickCover", "resourceType", resourceType, "resourceId", resourceId, "issueId", issueId);
    }

    public void logClickResStart(int resourceType, String resourceId, String issueId) {
        record("clickResStart", "resourceType", resourceType, "resourceId", resourceId, "issueId", issueId);
    }

    public void logClickResShift(int code, int resourceType, String resourceId, String issueId) {
        record("clickResShift", "code", code, "resourceType", resourceType, "resourceId", resourceId, "issueId", issueId);
    }

    public void logClickCatalog(int code, int resourceType, String resourceId, String issueId) {
        record("clickCatalog", "code", code, "resourceType", resourceType, "resourceId", resourceId, "issueId", issueId);
    }

    public void logDownload(int resourceType, String resourceId, String issueId) {
        record("download", "resourceType", resourceType, "resourceId", resourceId, "issueId", issueId);
    }

    public void logSubscribe(boolean subscribed, int resourceType, String resourceId, String issueId) {
        record("subscribe", "subscribed", subscribed, "resourceType", resourceType, "resourceId", resourceId, "issueId", issueId);
    }

    public void logShare(int resourceType, String resourceId, String issueId, ShareRemark remark) {
        record("share", "resourceType", resourceType, "resourceId", resourceId, "issueId", issueId, "remark", remark);
    }

    public void logScanQR(int resourceType, String resourceId, String issueId, ScanRemark remark) {
        record("scanQR", "resourceType", resourceType, "resourceId", resourceId, "issueId", issueId, "remark", remark);
    }

    public void logRemoveResHistory(ResBatchRemark remark) {
        record("removeResHistory", "remark", remark);
    }

    public void logRead(int resourceType, String resourceId, String issueId, String detailId, int readType, ResReadRemark remark) {
        record("read", "resourceType", resourceType, "resourceId", resourceId, "issueId", issueId,
                "detailId", detailId, "readType", readType, "remark", remark);
    }

    public void logReadHeart(int resourceType, String resourceId, String issueId, String detailId, int readType, ResReadHeartRemark remark) {
        record("readHeart", "resourceType", resourceType, "resourceId", resourceId, "issueId", issueId,
                "detailId", detailId, "readType", readType, "remark", remark);
    }

    public void logPlayer(int resourceType, String resourceId, String issueId, String detailId, PlayerRemark remark) {
        record("player", "resourceType", resourceType, "resourceId", resourceId, "issueId", issueId,
                "detailId", detailId, "remark", remark);
    }

    public void recordWebLog(int actionId, int viewId, String detailId, String issueId, int code, int resourceType,
                             String resourceId, String field, String remark) {
        record("web", "actionId", actionId, "viewId", viewId, "detailId", detailId, "issueId", issueId, "code", code,
                "resourceType", resourceType, "resourceId", resourceId, "field", field, "remark", remark);
    }

    /** One JSON line: the event name, then each name and value given. */
    private void record(String event, Object... namesAndValues) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("event", event);
        entry.put("time", System.currentTimeMillis());
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            entry.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        Log.i(TAG, gson.toJson(entry));
    }
}
