/*
 * Drives the splash screen. Once storage permission is granted, it fires background requests for
 * resource tags and the client IP, reads login parameters from a VIEW intent, and then picks a
 * login path. Intent credentials or an auth code trigger a fresh organisation login. A stored
 * session is checked against the server and restored into AppSettings' static caches. With no
 * session, a default instance is loaded. Restored sessions end by fetching ads, then open the ad
 * screen or the main screen; failures fall back to the login screen. State is shared through
 * AppSettings static fields and secure preferences.
 */
package cn.com.teldadex.dz.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.com.teldadex.dz.application.ActivityStack;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.ADV2;
import cn.com.teldadex.dz.model.ADsV2;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.InstanceInfo;
import cn.com.teldadex.dz.model.IpTaoBao;
import cn.com.teldadex.dz.model.PersonLoginData;
import cn.com.teldadex.dz.model.ResourceTagModel;
import cn.com.teldadex.dz.model.Result;
import cn.com.teldadex.dz.model.impl.SplashModelImpl;
import cn.com.teldadex.dz.presenter.api.ApiObserver;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;
import cn.com.teldadex.app.utils.CacheManager;
import cn.com.teldadex.app.utils.FileUtils;
import cn.com.teldadex.app.utils.JsonUtils;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.app.utils.PreferenceHelper;
import cn.com.teldadex.app.utils.ResourceTagUtils;
import cn.com.teldadex.app.utils.StringUtils;
import cn.com.teldadex.dz.view.activity.AdV2Activity;
import cn.com.teldadex.dz.view.activity.LoginActivity;
import cn.com.teldadex.dz.view.activity.MainActivity;
import cn.com.teldadex.dz.view.activity.SplashActivity;

import com.badoo.mobile.util.WeakHandler;

import java.util.List;

import cn.com.teldadex.dz.view.activity.SplashContract.PermissionView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import cn.com.teldadex.dz.utils.network.NetworkUtils;

/**
 * Every Context passed into these methods is cast to SplashActivity, so callers must pass that
 * activity or the casts throw ClassCastException.
 */
public class SplashPresenterImpl {

    /**
     * Both permission callbacks ignore any result whose request code differs from this one.
     */
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 1;

    /**
     * These three fields are filled only from a VIEW intent's query in initData and stay null
     * otherwise; startLoginFlow reads them to choose the login path.
     */
    private String username;
    private String password;
    private String authCode;
    /**
     * Set by restoreUserLogin from the stored "userkey" preference and mirrored into
     * AppSettings.cachedToken.
     */
    private String userKey;

    /**
     * Counts denials seen by onStoragePermissionRetry and is never reset, so only the first denial
     * opens the settings screen.
     */
    private int storagePermissionDenyCount = 0;

    private SplashModelImpl model;
    private PermissionView view;

    /**
     * Only index 0 is checked or reported, so any entry added here would be requested but never
     * verified.
     */
    private String[] storagePermissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};

    public SplashPresenterImpl(PermissionView view) {
        this.view = view;
        model = new SplashModelImpl();
    }


    /**
     * Removes the cached category lists for resource types 1, 2 and 3. The template contains no
     * {username} placeholder, so the keys come out as "1_categoryList", "2_categoryList" and
     * "3_categoryList". Called only from clearSessionData.
     */
    private void prefetchCategoryList() {
        String typeOneKey = "{restype}_categoryList"
                .replace("{username}", AppSettings.getUserIdString() + "_" + AppSettings.getUserId())
                .replace("{restype}", "1");
        String typeTwoKey = "{restype}_categoryList"
                .replace("{username}", AppSettings.getUserIdString() + "_" + AppSettings.getUserId())
                .replace("{restype}", "2");
        String typeThreeKey = "{restype}_categoryList"
                .replace("{username}", AppSettings.getUserIdString() + "_" + AppSettings.getUserId())
                .replace("{restype}", "3");
        CacheManager.get(AppEnvironment.appContext).remove(typeTwoKey);
        CacheManager.get(AppEnvironment.appContext).remove(typeOneKey);
        CacheManager.get(AppEnvironment.appContext).remove(typeThreeKey);
    }

    /**
     * Waits 1500 ms before opening the login screen and closing the splash, so the splash image
     * stays visible briefly.
     */
    private void gotoLoginAfterDelay(Context context, WeakHandler handler) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((SplashActivity)context).gotoClass(LoginActivity.class);
                ((SplashActivity)context).finish();
            }
        }, 1500);
    }

    /**
     * Re-checks the stored instance id with the server. An error, a non-zero code or missing data
     * all fall through to routeLoginState, which restores the session from preferences alone. An
     * expired instance switches to the default instance; otherwise the stored instance JSON and
     * isLogined flag are refreshed before routing.
     */
    private void loadInstanceInfo(Context context, WeakHandler handler) {
        Log.i("splash", "2" + AppSettings.getInstanceId() + AppSettings.loadInstanceInfo().toString());
        RetrofitClient.getAltUcService().getInstanceById("api/orgInstanceInfo",AppSettings.loadInstanceInfo().getId()+ "","","")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<BaseResponse<InstanceInfo>>() {
                    @Override
                    protected void showError(String error) {
                        routeLoginState(context, handler);
                    }

                    @Override
                    protected void handleData(BaseResponse<InstanceInfo> response) {
                        // This response is judged by its code field, while the other requests in
                        // this class check status.
                        if (response.code!=0 || response.data == null){
                            routeLoginState(context, handler);
                            return;
                        }

                        InstanceInfo instanceInfo = response.data;
                        // An expiry flag of 1 abandons the stored session, and routeLoginState is
                        // not called on this path.
                        if (instanceInfo!=null && instanceInfo.getInstanceInfo().getIsExpire() == 1){
                            DzApplication.getSingleToast().show("当前机构已过期,已为您切换到默认机构");
                            loginWithDefaultInstance(context);
                            return;
                        }

                        PreferenceHelper.putSecureBoolean("isLogined", true);
                        PreferenceHelper.putSecureString("instanceInfo",
                                JsonUtils.toJson2(response.data));
                        LogUtils.logInfo("实例信息:" + response.data.toString());
                        routeLoginState(context, handler);
                    }
                });
    }

    // Credentials or an auth code from a VIEW intent take priority over the stored session.
    private void startLoginFlow(Context context, WeakHandler handler) {
         Log.i("splash",""+username);
        if (!StringUtils.isBlank(username) && !StringUtils.isBlank(password)) {
            loginWithCredentials(context,handler, username, password, "");
            Log.i("splash",""+username);
            return;
        }

        if (!StringUtils.isBlank(authCode)) {
            loginWithCredentials(context,handler, "", "", authCode);
            return;
        }

        // With no session and no network, only a toast is shown and nothing navigates, so the
        // splash screen stays open.
        if (!AppSettings.isLoggedIn()) {
            if (!NetworkUtils.isNetworkAvailable(((SplashActivity)context).getApplication())) {
                DzApplication.getSingleToast().show("请打开网络！");
                return;
            }
            loginWithDefaultInstance(context);
            return;
        }

        Activity activity = ((SplashActivity)context);
        Log.i("splash", "2" + NetworkUtils.isNetworkAvailable(activity.getApplication()));

        // Offline with a session, the cached state is restored without a server check.
        if (!NetworkUtils.isNetworkAvailable(activity.getApplication())) {
            routeLoginState(context, handler);
            return;
        }

        loadInstanceInfo(context, handler);
    }

    /**
     * Restores an organisation-level session from secure preferences into AppSettings. User info
     * is cleared because this path runs only when there is no positive user id.
     */
    private void restoreOrgLogin(Context context, WeakHandler handler) {
        String instanceJson = PreferenceHelper.getSecureString("instanceInfo", "");
        if (StringUtils.isBlank(instanceJson)) {
            AppSettings.instanceInfoCache = null;
        } else {
            AppSettings.instanceInfoCache = JsonUtils.fromString(instanceJson, InstanceInfo.class).getInstanceInfo();
        }

        String orgJson = PreferenceHelper.getSecureString("orgControlInfo", "");
        if (StringUtils.isBlank(orgJson)) {
            AppSettings.orgUserInfoCache = null;
        } else {
            AppSettings.orgUserInfoCache = JsonUtils.fromString(orgJson, InstanceInfo.OrgUserInfoBean.class);
        }

        AppSettings.userInfoCache = null;

        // Without stored org user info, the mode falls back to 2 and the instance info is copied
        // to the backup field.
        if (AppSettings.orgUserInfoCache == null) {
            AppSettings.displayMode = 2;
            AppSettings.instanceInfoBackup = AppSettings.instanceInfoCache;
        }


        // Continues to ads only when instance info was restored and the logged-in flag is set;
        // otherwise the login screen opens after the delay.
        if (AppSettings.instanceInfoCache != null && AppSettings.isLoggedIn()) {
            loadAds(context,handler);
        } else {
            gotoLoginAfterDelay(context, handler);
        }
    }

    /**
     * Restores a user-level session, reading instance, user and org JSON plus the token from
     * secure preferences. A blank preference leaves the matching cache null.
     */
    private void restoreUserLogin(Context context, WeakHandler handler) {
        String instanceJson = PreferenceHelper.getSecureString("instanceInfo", "");
        if (StringUtils.isBlank(instanceJson)) {
            AppSettings.instanceInfoCache = null;
        } else {
            AppSettings.instanceInfoCache = JsonUtils.fromString(instanceJson, InstanceInfo.class).getInstanceInfo();
        }

        String userJson = PreferenceHelper.getSecureString("userControlInfo", "");
        if (StringUtils.isBlank(userJson)) {
            AppSettings.userInfoCache = null;
        } else {
            AppSettings.userInfoCache = JsonUtils.fromString(userJson, PersonLoginData.UserInfo.class);
        }

        String orgJson = PreferenceHelper.getSecureString("orgControlInfo", "");
        if (StringUtils.isBlank(orgJson)) {
            AppSettings.orgUserInfoCache = null;
        } else {
            AppSettings.orgUserInfoCache = JsonUtils.fromString(orgJson, InstanceInfo.OrgUserInfoBean.class);
        }

        Log.i("splash",String.valueOf(AppSettings.instanceInfoCache) + orgJson + instanceJson);

        // An absent token yields an empty string, and it still replaces any previous cachedToken.
        userKey = PreferenceHelper.getSecureString("userkey", "");
        AppSettings.cachedToken = userKey;

        // A user session needs instance info, user info and the logged-in flag; org info may be
        // missing.
        if (AppSettings.instanceInfoCache != null && AppSettings.userInfoCache != null && AppSettings.isLoggedIn()) {
            loadAds(context, handler);
        } else {
            gotoLoginAfterDelay(context, handler);
        }
    }

    /**
     * Clears the previous session and finishes every stacked activity before logging in, so no
     * earlier state survives the attempt. The server call sends the auth code when it is
     * non-empty, otherwise the account. For example, authcode "abc" sends "abc", and username "u1"
     * with an empty code sends "u1". The password is not sent; LoginObserver stores it on success.
     */
    private void loginWithCredentials(Context context, WeakHandler handler, String account,
                                      String password, String authCode) {
        clearSessionData(context);
        ActivityStack.getInstance().finishAll();

        // Set after clearSessionData on purpose, because clearing and remote logout both read the
        // mode of the session being replaced.
        AppSettings.displayMode = 2;

        String targetCode = TextUtils.isEmpty(authCode) ? account : authCode;
        RetrofitClient.getAltUcService().loginToOrg("api/orgInstanceInfo","15", targetCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoginObserver(this,context,account,password,handler));
    }

    /**
     * A positive user id means a user session (mode 1); zero or a negative id means an
     * organisation session (mode 0).
     */
    private void routeLoginState(Context context, WeakHandler handler) {
        Log.i("splash",""+AppSettings.getUserId());
        if (AppSettings.getUserId() > 0) {
            AppSettings.displayMode = 1;
            restoreUserLogin(context, handler);
        } else {
            AppSettings.displayMode = 0;
            restoreOrgLogin(context, handler);
        }
    }

    /**
     * Loads the instance with fixed id 25957 and stores it as the current instance. It drops
     * stored user, org and token data, then opens the main screen directly without showing ads. An
     * error or non-zero status opens the login screen instead.
     */
    private void loginWithDefaultInstance(Context context) {
        AppSettings.displayMode = 2;
        RetrofitClient.getAltUcService().getInstanceById("api/orgInstanceInfo","25957","","")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<BaseResponse<InstanceInfo>>() {
                    @Override
                    protected void showError(String error) {
                        ((SplashActivity)context).gotoClass(LoginActivity.class);
                        ((SplashActivity)context).finish();
                    }
                    @Override
                    protected void handleData(BaseResponse<InstanceInfo> response) {
                        if (response.status != 0) {
                            ((SplashActivity)context).gotoClass(LoginActivity.class);
                            ((SplashActivity)context).finish();
                            return;
                        }

                        // The status check above does not cover null data, so a success without
                        // data throws here.
                        Log.i("instanceInfo2",""+response.data.toString());
                        PreferenceHelper.putSecureString("instanceInfo",
                                JsonUtils.toJson2(response.data));

                        PreferenceHelper.removeSecure("userControlInfo");
                        PreferenceHelper.removeSecure("orgControlInfo");
                        PreferenceHelper.removeSecure("userkey");

                        // The backup and the cache are given the same instance so later code can
                        // fall back to it.
                        AppSettings.instanceInfoBackup = response.data.getInstanceInfo();
                        AppSettings.instanceInfoCache = response.data.getInstanceInfo();
                        AppSettings.orgUserInfoCache = null;
                        AppSettings.userInfoCache = null;
                        AppSettings.cachedToken = null;

                        Log.i("splash","进入");
                        ((SplashActivity)context).gotoClass(MainActivity.class);
                        ((SplashActivity)context).finish();

                    }
                });
    }

    /**
     * Logs out remotely first, because logoutRemote needs displayMode and the "userkey" token, and
     * this method removes neither. The "isActiveShowed" flag survives only when the old session
     * was in user mode 1.
     */
    private void clearSessionData(Context context) {
        logoutRemote(context);
        if (AppSettings.displayMode != 1) {
            PreferenceHelper.removeSecure("isActiveShowed");
        }
        PreferenceHelper.removeSecure("isLogined");
        PreferenceHelper.removeSecure("userid");
        PreferenceHelper.removeSecure("instanceInfo");
        PreferenceHelper.removeSecure("orgControlInfo");
        PreferenceHelper.removeSecure("userControlInfo");
        AppSettings.instanceInfoCache = null;
        AppSettings.orgUserInfoCache = null;
        AppSettings.userInfoCache = null;
        PreferenceHelper.removeSecure("CurrentBookShelfStatus");
        prefetchCategoryList();

        // A stored logo file is deleted from disk as well as forgotten, so a new instance can
        // provide its own.
        String logoPath = PreferenceHelper.getString("logo", "");
        if (!StringUtils.isBlank(logoPath)) {
            FileUtils.deleteFile(logoPath);
        }

        AppSettings.setViewStatus(512);
    }

    /**
     * Only user-mode sessions (mode 1) call the server. Errors are ignored, and a success later
     * clears isLogined and the token in the background.
     */
    private void logoutRemote(Context context) {
        if (AppSettings.displayMode == 1) {
            String token = PreferenceHelper.getSecureString("userkey", "");
            RetrofitClient.getAltUcService().loginOut("uc/logout", token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiObserver<BaseResponse<Result>>() {
                        @Override
                        protected void showError(String error) {
                        }
                        @Override
                        protected void handleData(BaseResponse<Result> response) {
                            PreferenceHelper.putSecureBoolean("isLogined", false);
                            PreferenceHelper.removeSecure("userkey");
                        }
                    });
        }
    }

    /**
     * A null or empty ad list opens the main screen after 1500 ms. Otherwise, the first ad whose
     * type is "startup" (case-insensitive) goes into the bundle, but only if it has pages. The
     * loop stops at that first match even when it is skipped, and the ad screen opens either way,
     * possibly with an empty bundle. The splash is not finished on this path.
     */
    private void showStartupAd(ADsV2 adList, Context context, WeakHandler handler) {
        if (adList == null || adList.getAds() == null || adList.getAds().size() <= 0) {
            Log.i("splash", "进入2");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((SplashActivity)context).gotoClass(MainActivity.class);
                    ((SplashActivity)context).finish();
                }
            }, 1500);
            return;
        }

        Bundle bundle = new Bundle();
        for (ADV2 ad : adList.getAds()) {
            if ("startup".equalsIgnoreCase(ad.getTypeName())) {
                if (ad.getPages() != null && ad.getPages().size() > 0) {
                    bundle.putParcelable("addatamodel", ad);
                }
                break;
            }
        }
        ((SplashActivity)context).gotoClass(AdV2Activity.class, bundle);
    }

    /**
     * The splash image is shown before the permission check. When permission is missing, the flow
     * resumes in handlePermissionResult once the system dialog returns.
     */
    public void showSplash(Context context, LinearLayout adLayout, WeakHandler handler) {
        view.showSplashImg();

        if (ContextCompat.checkSelfPermission(context, storagePermissions[0]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, storagePermissions, STORAGE_PERMISSION_REQUEST_CODE);
        } else {
            initData(context,handler);
        }

    }

    /**
     * Any failure, non-zero status or missing data is passed on as a null list, which leads to the
     * main screen.
     */
    public void loadAds(Context context,WeakHandler handler) {
        RetrofitClient.getAltApiService().getAds("org/adInfo",AppSettings.getInstanceId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<BaseResponse<ADsV2>>() {
                    @Override
                    protected void showError(String error) {
                        showStartupAd(null, context,handler);
                    }
                    @Override
                    protected void handleData(BaseResponse<ADsV2> response) {
                        if (response.status == 0 && response.data != null) {
                            showStartupAd(response.data, context,handler);
                        } else {
                            showStartupAd(null, context,handler);
                        }
                    }
                });
    }

    // First denial sends the user to the settings screen, later ones show an explanation dialog.
    public void onStoragePermissionRetry(int requestCode, androidx.appcompat.app.AlertDialog dialog, Context context, WeakHandler handler) {
        // Devices below API 23 grant permissions at install time, so there is nothing to retry.
        if (requestCode != STORAGE_PERMISSION_REQUEST_CODE || Build.VERSION.SDK_INT < 23) {
            return;
        }

        // Still denied: the first time opens app settings, and any later time shows the
        // explanation dialog.
        if (ContextCompat.checkSelfPermission(context, storagePermissions[0]) != PackageManager.PERMISSION_GRANTED) {
            if (storagePermissionDenyCount == 0) {
                storagePermissionDenyCount++;
                DzApplication.getSingleToast().show("请允许存储权限");
                view.jumpToSettings();
            } else {
                view.showStoragePermissionDialog("存储权限不可用", "请在-应用设置-权限-中允许");
            }
            return;
        }

        // The explanation dialog is closed before the data load continues, so it does not stay
        // over the next screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        initData(context,handler);
    }

    /**
     * An empty result array, as when the request is interrupted, is treated as a denial.
     */
    public void handlePermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, Context context, WeakHandler handler) {
        if (requestCode != STORAGE_PERMISSION_REQUEST_CODE || Build.VERSION.SDK_INT < 23) {
            return;
        }

        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            // When the system would still show a rationale, the dialog has no settings hint;
            // otherwise it points the user to the app's permission settings.
            if (permissions.length == 0 || ((SplashActivity)context).shouldShowRequestPermissionRationale(permissions[0])) {
                view.showStoragePermissionDialog("存储权限不可用", "");
            } else {
                view.showStoragePermissionDialog("存储权限不可用", "请在-应用设置-权限-中允许");
            }
        } else {
            initData(context,handler);
        }
    }

    /**
     * The two requests are fire-and-forget. Their callbacks run on an IO thread, errors are
     * dropped, and the login flow below does not wait for them.
     */
    public void initData(Context context, WeakHandler handler) {
        RetrofitClient.getAltApiService().getResourceTag("resource/resourceTag", "1,2")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ApiObserver<BaseResponse<List<ResourceTagModel>>>() {
                    @Override
                    protected void showError(String error) {
                    }
                    @Override
                    protected void handleData(BaseResponse<List<ResourceTagModel>> response) {
                        // A non-zero status keeps the existing tag list untouched.
                        if (response.status != 0) return;

                        // The list is emptied and then replaced by the response list, which is
                        // also persisted through ResourceTagUtils.
                        AppSettings.resourceTagList.clear();
                        AppSettings.resourceTagList = response.data;
                        ResourceTagUtils.saveResourceTags(response.data);
                    }
                });

        RetrofitClient.getApiService().getIp("http://ip.taobao.com/service/getIpInfo.php?ip=myip&format=json")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ApiObserver<IpTaoBao>() {
                    @Override
                    protected void showError(String error) {
                    }
                    @Override
                    protected void handleData(IpTaoBao response) {
                        // The IP is stored under "ipForLog" only when the lookup returns code 0
                        // with data.
                        if (response.getCode() == 0 && response.getData() != null) {
                            PreferenceHelper.putSecureString("ipForLog", response.getData().getIp());
                        }
                    }
                });

        Intent schemeIntent = ((SplashActivity)context).getIntent();
        // Only VIEW intents carry login parameters; a missing query parameter sets its field to
        // null.
        if (Intent.ACTION_VIEW.equals(schemeIntent.getAction())) {
            Uri uri = schemeIntent.getData();
            if (uri != null) {
                username = uri.getQueryParameter("username");
                password = uri.getQueryParameter("password");
                authCode = uri.getQueryParameter("authcode");
            }
        }

        startLoginFlow(context,handler);
    }


    // Handles the result of an organisation login started from a VIEW intent.
    class LoginObserver extends ApiObserver<BaseResponse<InstanceInfo>> {
        SplashPresenterImpl presenter;
        Context context;
        String account;
        String password;
        WeakHandler handler;

        LoginObserver(SplashPresenterImpl presenter, Context context, String account, String password, WeakHandler handler) {
            this.presenter = presenter;
            this.context = context;
            this.account = account;
            this.password = password;
            this.handler = handler;
        }

        /**
         * On a network error, a toast is shown and the session is routed from stored state one
         * second later.
         */
        @Override
        protected void showError(String error) {
            DzApplication.getSingleToast().show("登录失败, 请更改链接重试!");
            handler.postDelayed(new LoginRetryTaskAlt(this), 1000);
        }


        @Override
        protected void handleData(BaseResponse<InstanceInfo> response) {
            InstanceInfo result = response.data;
            // An expired instance switches to the default instance. Otherwise the new organisation
            // session is written to preferences and the caches in mode 0, and the user-level data
            // is removed.
            if (response.isSuccess() && result != null) {
                if (result.getInstanceInfo().getIsExpire() == 1) {
                    DzApplication.getSingleToast().show("当前机构已过期,已为您切换到默认机构");
                    presenter.loginWithDefaultInstance(context);
                } else {
                    AppSettings.displayMode = 0;
                    PreferenceHelper.putSecureBoolean("isLogined", true);
                    PreferenceHelper.putSecureString("instanceInfo", JsonUtils.toJson2(response.data));
                    PreferenceHelper.putSecureString("orgControlInfo", JsonUtils.toJson2(response.data.getOrgUserInfo()));
                    PreferenceHelper.removeSecure("userControlInfo");

                    AppSettings.instanceInfoCache = response.data.getInstanceInfo();
                    AppSettings.orgUserInfoCache = response.data.getOrgUserInfo();
                    AppSettings.userInfoCache = null;

                    // The account and password from the intent are kept in secure preferences next
                    // to the organisation code.
                    PreferenceHelper.putSecureString("userName", account);
                    PreferenceHelper.putSecureString("userPassword", password);
                    PreferenceHelper.putSecureString("orgid", response.data.getOrgInfo().getOrgCode() + "");
                    PreferenceHelper.putSecureBoolean("isFirstLogin", true);
                    PreferenceHelper.putSecureBoolean("isLogined", true);
                }
            } else {
                DzApplication.getSingleToast().show("登录失败, 请更改链接重试!");
            }
            // Posted after every outcome, including expiry and failure, so routing from stored
            // state always follows one second later.
            handler.postDelayed(new LoginRetryTask(this), 1000);
        }

         /**
          * Routes the session with the observer's saved context and handler; posted after a
          * response is handled.
          */
         class LoginRetryTask implements Runnable {
             LoginObserver observer;

             LoginRetryTask(LoginObserver observer) {
                 this.observer = observer;
             }

            @Override
            public void run() {
                observer.presenter.routeLoginState(observer.context, observer.handler);
            }
        }

         /**
          * Does the same as LoginRetryTask, but is posted after a request error.
          */
         class LoginRetryTaskAlt implements Runnable {
             LoginObserver observer;

             LoginRetryTaskAlt(LoginObserver observer) {
                 this.observer = observer;
             }

            @Override
            public void run() {
                observer.presenter.routeLoginState(observer.context, observer.handler);
            }
        }
    }
}
