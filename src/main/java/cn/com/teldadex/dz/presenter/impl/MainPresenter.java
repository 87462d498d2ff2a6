/*
 * Drives the main screen through a MainContract.MainView. It fetches messages into a list owned by
 * the caller, turns permission and activity results into view calls, saves scan-login data to
 * secure preferences and AppSettings, creates cache directories, and shows or downloads the logo.
 * Settings screens and the scanner opened here come back through onActivityResult, tied together
 * by the request codes. Apart from the view, the only instance state is permissionDenyCount.
 */
package cn.com.teldadex.dz.presenter.impl;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.application.ForegroundDetector;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.InstanceInfo;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.model.MessageModel;
import cn.com.teldadex.dz.presenter.api.ApiObserver;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;
import cn.com.teldadex.dz.presenter.business.UpdateManager;
import cn.com.teldadex.app.utils.FileUtils;
import cn.com.teldadex.app.utils.JsonUtils;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.app.utils.MessageStore;
import cn.com.teldadex.app.utils.PreferenceHelper;
import cn.com.teldadex.app.utils.StringUtils;
import cn.com.teldadex.dz.view.activity.MainActivity;
import cn.com.teldadex.dz.view.activity.MipcaCaptureV2Activity;
import cn.com.teldadex.dz.view.fragment.MineFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.devio.takephoto.model.InvocationInfo;

public class MainPresenter {
    private MainContract.MainView view;
    private String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Used both for the permission-request result and for the return from the app settings screen
     * opened after the first denial.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 1;
    public static final int REQUEST_FRAGMENT = 2;
    public static final int REQUEST_SCAN        = 4;
    public static final int REQUEST_UNKNOWN_SOURCES   = 5;
    /**
     * Only ever incremented here, so only the first denial this presenter sees sends the user back
     * to settings.
     */
    private int permissionDenyCount     = 0;

    public MainPresenter(MainContract.MainView view) {
        this.view = view;
    }

    public void requestStoragePermission(final Context context, final List<MessageModel> messageList){
        ForegroundDetector foregroundDetector = ForegroundDetector.getOrInitFromContext(context);
        // Each call registers a new listener that reloads messages into the same list whenever the
        // app comes to the foreground; going to the background does nothing.
        foregroundDetector.addListener(new ForegroundDetector.ForegroundListener() {
            @Override
            public void onBecameForeground() {
                loadMessageList(context,messageList);
            }

            @Override
            public void onBecameBackground() {

            }
        });
    }

    private void loadMessageList(final Context context, final List<MessageModel> messageList) {
        // The request runs on an io thread and handleData on the main thread, so messageList is
        // only changed there. The token is read at call time and is null right after a scan login.
        RetrofitClient.getAltUcService().getMessageList("uc/messageList", 15, AppSettings.cachedToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new ApiObserver<BaseResponse<List<MessageModel>>>() {
                @Override
                protected void showError(String errorMsg) {
                }

                @Override
                protected void handleData(BaseResponse<List<MessageModel>> baseResponse) {
                    // Only a successful, non-empty reply replaces messageList. The list keeps only
                    // entries with status 1, while the store gets every returned entry. An error
                    // or empty reply leaves the store and messageList as they were.
                    if (baseResponse.status == 0
                            && baseResponse.data != null
                            && baseResponse.data.size() != 0) {
                        messageList.clear();
                        for(MessageModel messageModel:baseResponse.data){
                            if (messageModel.status == 1){
                                messageList.add(messageModel);
                            }
                        }
                        MessageStore.saveMessages(baseResponse.data);

                    }
                }
            });
    }


    /**
     * The context must be a MainActivity for the branches that cast it. Request code 5 has the
     * same value as REQUEST_UNKNOWN_SOURCES.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, InvocationInfo invocation, Context context) {
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // Below M this branch does nothing; an empty result counts as a denial, as when the
            // request was interrupted.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                // If a rationale can still be shown, or no permission name came back, the dialog
                // gets an empty second text; otherwise it gets the second text.
                if (permissions.length == 0 || ((MainActivity)context).shouldShowRequestPermissionRationale(permissions[0])) {
                    view.showPermissionDialog("\u5b58\u50a8\u6743\u9650\u4e0d\u53ef\u7528", "");
                } else {
                    view.showPermissionDialog("\u5b58\u50a8\u6743\u9650\u4e0d\u53ef\u7528", "\u8bf7\u5728-\u5e94\u7528\u8bbe\u7f6e-\u6743\u9650-\u4e2d\u5141\u8bb8");
                }
            }
        }else if (requestCode == 3){
          // The scanner opens with REQUEST_SCAN, so its result lands in the scan branches of
          // onActivityResult.
          if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission Granted
            ((MainActivity)context).gotoClassForResult(MipcaCaptureV2Activity.class, REQUEST_SCAN);
        }
    }else if (requestCode == 5){
        // On a grant the update check runs with true; on a denial the unknown-sources settings
        // screen opens, and its return reaches onActivityResult as REQUEST_UNKNOWN_SOURCES.
        if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
            UpdateManager.getInstance().checkUpdate((MainActivity)context, true);
        }else {
            // Permission Denied
            view.jumpToSettings(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, REQUEST_UNKNOWN_SOURCES);
        }
    }
    }

    /**
     * Only the first matching branch runs. The second tests resultCode, not requestCode, so any
     * other request that returns result code 2 goes there, REQUEST_SCAN included; fragment must
     * then end with a MineFragment.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, AlertDialog dialog, Context context, Fragment[] fragment, IssueInfo issueInfo) {
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On return from settings: while still not granted, the first time shows a toast
                // and reopens settings and later times show the dialog; once granted, a dialog
                // passed in is dismissed.
                if (ContextCompat.checkSelfPermission(context, storagePermissions[0]) != PackageManager.PERMISSION_GRANTED) {
                    // 被拒绝了一次
                    if (permissionDenyCount == 0) {
                        permissionDenyCount ++;
                        DzApplication.getSingleToast().show("\u8bf7\u5141\u8bb8\u5b58\u50a8\u6743\u9650");
                        view.jumpToSettings(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, REQUEST_STORAGE_PERMISSION);

                    } else {
                        view.showPermissionDialog("\u5b58\u50a8\u6743\u9650\u4e0d\u53ef\u7528", "\u8bf7\u5728-\u5e94\u7528\u8bbe\u7f6e-\u6743\u9650-\u4e2d\u5141\u8bb8");
                    }
                } else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

            }
        }else if (resultCode == REQUEST_FRAGMENT){
            ((MineFragment)fragment[fragment.length-1]).onPageHidden();
        }else if (requestCode == REQUEST_SCAN && resultCode == 12){
            //判断登陆成功还是浏览成功
            if (null == data) {
                view.showScanFail("");
                return;
            }
            // A missing intent or scanIssue shows a failure with empty text, but a logged-out user
            // or a missing scanLogin extra returns with no feedback.
            IssueInfo scanIssue = data.getParcelableExtra("scanIssue");
            if (null == scanIssue) {
                view.showScanFail("");
                return;
            }
            if (!AppSettings.isLoggedIn()){
                return;
            }

            InstanceInfo.InstanceInfoBean instanceInfo = data.getParcelableExtra("scanLogin");
            if (null == instanceInfo) {
                return;
            }
            // Stores the scanned instance and clears the user, org and key entries; orgControlInfo
            // is removed and then rewritten below with only the organization user id.
            PreferenceHelper.putSecureString("instanceInfo", JsonUtils.toJson2(instanceInfo));
            PreferenceHelper.removeSecure("userControlInfo");
            PreferenceHelper.removeSecure("orgControlInfo");
            PreferenceHelper.removeSecure("userkey");

            InstanceInfo.OrgUserInfoBean orgUserInfo = new InstanceInfo.OrgUserInfoBean();
            orgUserInfo.setOrganizationUserId(AppSettings.getOrganizationUserId());
            PreferenceHelper.putSecureString("orgControlInfo", JsonUtils.toJson2(orgUserInfo));

            // The in-memory caches are replaced to match. Token and user info are cleared, and
            // displayMode 0 means the next onHomeResume reloads messages.
            AppSettings.orgUserInfoCache = orgUserInfo;
            AppSettings.instanceInfoCache = instanceInfo;
            AppSettings.userInfoCache = null;
            AppSettings.cachedToken = null;
            AppSettings.displayMode = 0;
            PreferenceHelper.putSecureString("orgid", String.valueOf(AppSettings.getOrgCode()));
            PreferenceHelper.putSecureBoolean("isFirstLogin", true);
            PreferenceHelper.putSecureBoolean("isLogined", true);

            view.showProgressDialog(true);
            view.goHome();
            return;

        }else if (requestCode == REQUEST_SCAN && resultCode == 11){
            if (null == data) {
                view.showScanFail("");
            }else {
                // getStringExtra gives null when the extra is absent, so the view may get null
                // here, but an empty string when there is no intent at all.
                String qrResult = data.getStringExtra("msg");

                view.showScanFail(qrResult);
            }

        }else if (requestCode == REQUEST_UNKNOWN_SOURCES){
            // The unknown-sources screen opened in onRequestPermissionsResult returns here and
            // reruns the Android O check, whatever the result code.
            view.updateCheckIsAndroidO();
            LogUtils.logError("tyny  processActivityResult ");
        }
    }

    public void onHomeResume(Context context, List<MessageModel> messageList) {
        AppSettings.setNewMessageFlag(false);
        // Display mode 2 skips the reload and leaves the list as it was; the new-message flag is
        // cleared either way.
        if (AppSettings.displayMode != 2) {
            loadMessageList(context, messageList);
        }
    }

    public void createCacheDirectories() {
        // 缓存目录
        File imageDir = new File(AppEnvironment.getStorageDir() + "/.bookandz/image");
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
        File adDir = new File(AppEnvironment.getStorageDir() + "/.bookandz/ad");
        if (!adDir.exists()) {
            adDir.mkdirs();
        }
        File paperDir = new File(AppEnvironment.getStorageDir() + "/.bookandz/paper");
        if (!paperDir.exists()) {
            paperDir.mkdirs();
        }
        File fileDir = new File(AppEnvironment.getStorageDir() + "/.bookandz/file");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
    }

    /**
     * 下载LOGO文件，保存路径后显示
     */
    public void downloadLogo(String url) {
        Request request;
        Response response;
        OkHttpClient client;
        try {
            client = new OkHttpClient();
            request = new Request.Builder().url(url).build();
            // execute blocks until the reply arrives, so this must run off the main thread, as
            // loadLogo does with a new Thread.
            response = client.newCall(request).execute();
            byte[] data = response.body().bytes();
            // The name is the text after the last '/'. For example, a/b/logo.png gives logo.png,
            // and a string with no '/' is used whole, since -1 plus 1 is 0.
            String logoName = url.substring(url.lastIndexOf('/') + 1);
            File file = new File(AppEnvironment.getStorageDir() + "/.bookandz/image" + File.separator + logoName);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
                FileUtils.createFileIfAbsent(file);
            }

            FileOutputStream fos;
            // FileOutputStream creates or truncates the file, so an older logo of the same name is
            // replaced.
            fos = new FileOutputStream(file);
            try {
                fos.write(data, 0, data.length);
            } finally {
                fos.close();
            }

            if (file.exists()) {
                PreferenceHelper.putString2("logo",file.getAbsolutePath());
            }
            view.showLogo(file);
        } catch (Exception e) {
            LogUtils.logInfo("downloadLogoOnly %s", e.getMessage());
            view.showLogo(null);
        }
    }

    public void loadLogo(final String url) {
        File file = new File(url);
        // The argument is first checked as a local file path. If it is blank or no such file
        // exists, the trial icon shows at once and the same string is used as the download URL on
        // a new thread.
        if (StringUtils.isBlank(url) || !file.exists()) {
            view.initTrialIcon();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    downloadLogo(url);
                }
            }).start();

        } else {
            view.showLogo(file);
        }
    }

    public void initMainView(){
        LogUtils.logError("tymy MainActivity init");
        // Only forwards to the view: the tab badge starts at 0, and the Android O check also runs
        // again when the unknown-sources screen returns.
        view.initAppBar();
        //权限
        view.checkStoragePermission();

        view.restoreDb();

        view.startPushService();
        view.registerNetworkReceiver(true);

        view.processScanResult();
        //init minetab
        view.setMyTabBadgeView(0);
        view.updateCheckIsAndroidO();
    }

}
