/*
 * Turns a decoded QR string into a resource lookup and then opens DetailActivity, or finishes with
 * a result code when the scan can't be used. handleDecode hands the text to handleScanResult,
 * which parses its query string and picks one of three routes. An "skt" key is decrypted by
 * ResValidateApi, an "id" carries a newest/type pair, and anything else sends "qrid" to the
 * scan/analyze endpoint. The first two routes meet in loadIssueByResource. Depending on
 * AppSettings.displayMode, each route may detour through loadProductList and loadInstanceInfo,
 * which rewrite the global AppSettings caches and secure preferences before the detail page opens.
 * Almost every branch ends in finish(); the two offline checks only show a toast and leave the
 * scanner open.
 */
package cn.com.teldadex.dz.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.InstanceInfo;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.model.ProductListModel;
import cn.com.teldadex.dz.presenter.api.ApiObserver;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;
import cn.com.teldadex.app.utils.PreferenceHelper;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.app.utils.JsonUtils;
import cn.com.teldadex.app.utils.StringUtils;
import cn.com.teldadex.dz.view.widget.LoadingDialog;
import cn.com.teldadex.resvalidatelib.ResValidateApi;
import cn.com.teldadex.resvalidatelib.model.IDataBack;
import cn.com.teldadex.resvalidatelib.model.ResDecryptResultModel;

import com.aliyun.v5.AliLogHelper;
import com.aliyun.v5.model.remark.ScanRemark;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import cn.com.teldadex.dz.utils.network.NetworkUtils;

import java.util.HashMap;
import java.util.List;

public class MipcaCaptureV2Activity extends MipcaCaptureActivity {

    /**
     * Issue found by the latest lookup, set by both the scan/analyze route and loadIssueByResource
     * before it is forwarded to the detail page.
     */
    private IssueInfo scannedIssue;
    /**
     * Created lazily on the first toggleLoading call and reused for every later show or dismiss.
     */
    private LoadingDialog loadingDialog;
    /**
     * Result codes returned via setResult. Some calls below use the literals 11 and 13, which
     * equal these constants.
     */
    public static final String SCAN_FOR_SID = "scan_for_sid";
    public static final int ACTION_RESULT_FAIL = 11;
    public static final int ACTION_RESULT_LOGIN_SUCCESS = 12;
    public static final int ACTION_RESULT_SCANSID_SUCCESS = 13;
    //扫描获取sid

    private void toggleLoading(boolean isShow, String message) {
        // A hide request arriving before anything was shown still builds the dialog, so dismiss
        // always has an instance to act on.
        if (loadingDialog == null)
            loadingDialog = LoadingDialog.create(this, LoadingDialog.LoadingStyle.CIRCLE);

        if (isShow) {
            loadingDialog.setMessage(message);
            loadingDialog.show();
        } else
            loadingDialog.dismiss();
    }


    private void loadInstanceInfo(String id, IssueInfo issueInfo) {
        Log.i("log2", "getProductId" + id);
        // The fixed "15" is the same product id that loadProductList searches for before it calls
        // this method.
        RetrofitClient.getAltUcService().getInstanceById("api/orgInstanceInfo", id, "15", "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<BaseResponse<InstanceInfo>>() {
                    @Override
                    protected void showError(String message) {
                        toggleLoading(false, null);
                        // Failure falls back to a scan without login. Stored user and org control
                        // data, the user key, the cached token and the user caches are cleared and
                        // displayMode is set to 2, which is the same reset loadProductList does
                        // for an empty or "0" app id. The detail page still opens.
                        PreferenceHelper.removeSecure("userControlInfo");
                        PreferenceHelper.removeSecure("orgControlInfo");
                        PreferenceHelper.removeSecure("userkey");
                        AppSettings.orgUserInfoCache = null;
                        AppSettings.userInfoCache = null;
                        AppSettings.cachedToken = null;
                        AppSettings.displayMode = 2;
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("IssueInfo", issueInfo);
                        bundle.putBoolean("isScan", true);
                        gotoClass(DetailActivity.class, bundle);
                        finish();
                    }

                    @Override
                    protected void handleData(BaseResponse<InstanceInfo> response) {
                        // A nonzero code or a missing body is treated as having no instance, so
                        // the detail page opens without touching any stored login state.
                        if (response.code != 0 || response.data == null) {
                            toggleLoading(false, null);
                            Intent intent = new Intent();
                            intent.putExtra("scanIssue", issueInfo);
                            intent.putExtra("scanLogin", response.data);
                            // No login took place, so the result matches the other fallbacks
                            // that open the detail page without a login result.
                            setResult(RESULT_CANCELED, intent);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("IssueInfo", issueInfo);
                            bundle.putBoolean("isScan", true);
                            gotoClass(DetailActivity.class, bundle);
                            finish();
                        } else {
                            toggleLoading(false, null);
                            // Success switches to mode 0. The instance and its org user data are
                            // saved to secure preferences and the in-memory caches, and the
                            // user-level cache and control info are dropped.
                            AppSettings.displayMode = 0;
                            Log.i("log3", "getProductId" + response.data.getOrgInfo().getOrgCode());
                            PreferenceHelper.putSecureString("instanceInfo", JsonUtils.toJson2(response.data));
                            PreferenceHelper.removeSecure("userControlInfo");
                            PreferenceHelper.putSecureString("orgControlInfo", JsonUtils.toJson2(response.data.getOrgUserInfo()));
                            AppSettings.instanceInfoCache = response.data.getInstanceInfo();
                            AppSettings.orgUserInfoCache = response.data.getOrgUserInfo();
                            AppSettings.userInfoCache = null;
                            PreferenceHelper.putSecureString("userOrgCode", response.data.getOrgInfo().getOrgCode());
                            PreferenceHelper.putSecureString("userName", response.data.getOrgInfo().getOrgCode());
                            PreferenceHelper.putSecureString("orgid", String.valueOf(AppSettings.getOrgCode()));
                            // Both flags are set together so later screens see a fresh, logged-in
                            // session.
                            PreferenceHelper.putSecureBoolean("isFirstLogin", true);
                            PreferenceHelper.putSecureBoolean("isLogined", true);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("IssueInfo", issueInfo);
                            bundle.putBoolean("isScan", true);
                            gotoClass(DetailActivity.class, bundle);
                            finish();
                        }


                    }


                });
    }

    private void handleScanResult(final String result) {
        LogUtils.logInfo("scan_result: " + result);
        // A null map means the text had no "?" at all. A URL with "?" but no usable pairs gives an
        // empty map and falls through to the qrid route, where the blank qrid fails.
        HashMap<String, String> params = parseQueryParams(result);
        if (params == null) {
            setResult(ACTION_RESULT_FAIL);
            finish();
            return;
        }
        String key = params.get("skt");
        // An encrypted key must have been stored beforehand. Otherwise the scan ends with the fail
        // code and a message that the code is no longer valid.
        if (key != null && !TextUtils.isEmpty(key)) {
            if (!AppSettings.hasStoredKey(key)) {
                Intent intent = new Intent();
                intent.putExtra("msg", "二维码失效了哦!");
                setResult(11, intent);
                finish();
                return;
            }

            // Decryption runs asynchronously, and every branch of its callback finishes the
            // activity.
            ResValidateApi.requestDecrypt(key, new IDataBack<ResDecryptResultModel>() {
                @Override
                public void onBack(ResDecryptResultModel model) {
                    LogUtils.logInfo("qr Result=>" + JsonUtils.toJson2(model));
                    if (model != null &&
                            !TextUtils.isEmpty(model.getResourceType()) &&
                            !TextUtils.isEmpty(model.getResourceId())) {

                        // A code that needs login is rejected while displayMode is 2, the mode the
                        // fallbacks below set after clearing user state.
                        if (model.getNeedLogin() == 1 && AppSettings.displayMode == 2) {
                            Intent intent = new Intent();
                            intent.putExtra("msg", "请先登录后扫码!");
                            setResult(11, intent);
                            finish();
                            return;
                        }
                        // The key is cleared only after the login check passes, so a code rejected
                        // for needing login keeps its stored key.
                        AppSettings.clearConfig(key);
                        // The app instance id from the decrypted model may be empty;
                        // loadProductList treats an empty or "0" id as "no organisation".
                        loadIssueByResource(model.getResourceType(), model.getResourceId(), model.getAppInstanceId());

                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("msg", "二维码参数解析异常啦!");
                        setResult(ACTION_RESULT_FAIL, intent);
                        finish();
                    }
                }

                @Override
                public void error(String msg) {
                    Intent intent = new Intent();
                    intent.putExtra("msg", "二维码识别异常:" + msg);
                    setResult(ACTION_RESULT_FAIL, intent);
                    finish();
                }
            });

        } else {
            // For example, "x?id=7&newest=42&type=3" leads to loadIssueByResource("3", "42", "7").
            if (!TextUtils.isEmpty(params.get("id"))) {
                LogUtils.logError("tymy    !TextUtils.isEmpty    id=" + params.get("id"));
                String appInstanceId = params.get("id");
                // In SID mode only the app instance id is returned with code 13. The flag is reset
                // first so the next scan does a normal lookup.
                if (scanForSID) {
                    Intent intent = new Intent();
                    intent.putExtra("appInstanceId", appInstanceId);
                    setResult(13, intent);
                    scanForSID = false;
                    finish();
                    return;
                }
                String id = params.get("newest");
                String type = params.get("type");
                if (StringUtils.isBlank(id) || StringUtils.isBlank(type)) {
                    setResult(ACTION_RESULT_FAIL);
                    finish();
                    return;
                }
                if (!NetworkUtils.isNetworkConnected(this)) {
                    DzApplication.getSingleToast().show("请检查网络连接");
                    // With no network the activity neither finishes nor sets a result, so the user
                    // can scan again.
                    return;
                }
                loadIssueByResource(type, id, appInstanceId);

            } else {
                LogUtils.logError("tymy    ==TextUtils.isEmpty");
                String appInstanceId = params.get("appInstanceId");

                // Here the id comes from "appInstanceId" and may be null if the parameter is
                // absent. It is still returned with code 13.
                if (scanForSID) {
                    Intent intent = new Intent();
                    intent.putExtra("appInstanceId", appInstanceId);
                    setResult(13, intent);
                    scanForSID = false;
                    finish();
                    return;
                }

                String id = params.get("qrid");
                if (StringUtils.isBlank(id)) {
                    setResult(ACTION_RESULT_FAIL);
                    finish();
                    return;
                }
                String type = params.get("type");
                // Type "8", compared case-insensitively, is refused before any request is made.
                if ("8".equalsIgnoreCase(type)) {
                    setResult(ACTION_RESULT_FAIL);
                    finish();
                    return;
                }
                if (!NetworkUtils.isNetworkConnected(this)) {
                    DzApplication.getSingleToast().show("请检查网络连接");
                    return;
                }
                RetrofitClient.getAltApiService().getScanResult("scan/analyze", id)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ApiObserver<BaseResponse<List<IssueInfo>>>() {
                            @Override
                            protected void showError(String message) {
                                toggleLoading(false, null);
                                setResult(ACTION_RESULT_FAIL);
                                finish();
                            }

                            @Override
                            protected void handleData(BaseResponse<List<IssueInfo>> response) {
                                if (response == null || response.data == null || response.data.size() <= 0) {
                                    toggleLoading(false, null);
                                    setResult(ACTION_RESULT_FAIL);
                                    finish();
                                    return;
                                }
                                // Only the first issue in the returned list is used.
                                scannedIssue = response.data.get(0);
                                Log.i("log", AppSettings.displayMode + appInstanceId + scannedIssue);

                                // This route also checks isLoggedIn, unlike loadIssueByResource,
                                // which looks only at displayMode before the product list lookup.
                                if (AppSettings.displayMode == 2 || !AppSettings.isLoggedIn()) {
                                    loadProductList(appInstanceId, scannedIssue);
                                } else {
                                    toggleLoading(false, null);

                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("IssueInfo", scannedIssue);
                                    bundle.putBoolean("isScan", true);
                                    gotoClass(DetailActivity.class, bundle);
                                    finish();
                                }
                                // Analytics logging runs after navigation has already started.
                                // parseInt throws on a non-numeric or missing appInstanceId, issue
                                // id or "deviceId". The catch keeps such a failure from affecting
                                // the result.
                                if (scannedIssue != null) {
                                    try {
                                        ScanRemark scanRemark = new ScanRemark(Integer.parseInt(appInstanceId), scannedIssue.getResourceType(), Integer.parseInt(scannedIssue.getIssueId()),
                                                Integer.parseInt(params.get("deviceId")));
                                        AliLogHelper.getInstance().logScanQR(scannedIssue.getResourceType(), scannedIssue.getResourceId(), scannedIssue.getIssueId(), scanRemark);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        });
            }

        }

    }


    private void loadIssueByResource(final String type, final String id, final String appInstanceId) {
        // Only this lookup shows the dialog; the other routes just dismiss it, which is harmless
        // because toggleLoading creates it on demand.
        toggleLoading(true, getResources().getString(R.string.scan_result_commit));
        RetrofitClient.getAltApiService().getIssueInfo("resource/resourcesById", StringUtils.toInt(type), id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<BaseResponse<IssueInfo>>() {
                    @Override
                    protected void showError(String message) {
                        toggleLoading(false, null);
                        setResult(ACTION_RESULT_FAIL);
                        finish();
                    }

                    @Override
                    protected void handleData(BaseResponse<IssueInfo> response) {
                        // A successful response with data either goes through the product list
                        // check in mode 2 or opens the detail page directly.
                        if (response.isSuccess() && response.data != null) {
                            scannedIssue = response.data;
                            if (AppSettings.displayMode == 2) {
                                loadProductList(appInstanceId, scannedIssue);
                            } else {
                                toggleLoading(false, null);

                                Bundle bundle = new Bundle();
                                bundle.putParcelable("IssueInfo", scannedIssue);
                                bundle.putBoolean("isScan", true);
                                gotoClass(DetailActivity.class, bundle);
                                finish();
                            }
                            // Returning here keeps the successful path from reaching the failure
                            // handling below.
                            return;
                        }

                        toggleLoading(false, null);
                        setResult(ACTION_RESULT_FAIL);
                        finish();


                    }
                });
    }

    /**
     * Splits the text after the first "?" into key/value pairs, and values are taken as raw text
     * with no percent-decoding. "a?x=1&y=2" gives {x=1, y=2}. A pair without "=" or with an empty
     * value is dropped, a repeated key keeps its last value, and for "k=v=w" only "v" is kept. The
     * method returns null when there is no "?".
     */
    private HashMap<String, String> parseQueryParams(String url) {
        HashMap<String, String> map = new HashMap<>();
        if (url.contains("?")) {
            String queryString = url.substring(url.indexOf("?") + 1, url.length());
            if (queryString.contains("&")) {
                String[] kvs = queryString.split("&");
                for (String kv : kvs) {
                    String[] k_v = kv.split("=");
                    if (k_v.length >= 2) {
                        map.put(k_v[0], k_v[1]);
                    }
                }
            } else {
                // With no "&", the whole query is read as one pair, for example "a?qrid=9" gives
                // {qrid=9}.
                String[] k_v = queryString.split("=");
                if (k_v.length >= 2) {
                    map.put(k_v[0], k_v[1]);
                }
            }
            return map;
        } else {
            return null;
        }
    }

    // 获取productList

    private void loadProductList(final String appId, final IssueInfo issueInfo) {
        // No usable app id means no organisation can be loaded, so the same anonymous reset as in
        // loadInstanceInfo's error path is applied.
        if (TextUtils.isEmpty(appId) || "0".equals(appId)) {
            toggleLoading(false, null);
            PreferenceHelper.removeSecure("userControlInfo");
            PreferenceHelper.removeSecure("orgControlInfo");
            PreferenceHelper.removeSecure("userkey");
            AppSettings.orgUserInfoCache = null;
            AppSettings.userInfoCache = null;
            AppSettings.cachedToken = null;
            AppSettings.displayMode = 2;
            Bundle bundle = new Bundle();
            bundle.putParcelable("IssueInfo", issueInfo);
            bundle.putBoolean("isScan", true);
            gotoClass(DetailActivity.class, bundle);
            finish();
            return;
        }
        RetrofitClient.getAltApiService().getProductListById("org/productList", appId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<BaseResponse<List<ProductListModel>>>() {
                    @Override
                    protected void showError(String message) {
                        toggleLoading(false, null);
                        // Failure of the product list only forces mode 2. Unlike the reset above,
                        // stored user data is left as it is.
                        AppSettings.displayMode = 2;
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("IssueInfo", issueInfo);
                        bundle.putBoolean("isScan", true);
                        gotoClass(DetailActivity.class, bundle);
                        finish();

                    }

                    @Override
                    protected void handleData(BaseResponse<List<ProductListModel>> response) {
                        List<ProductListModel> lists = response.data;
                        String id = "";
                        boolean canQuery = false;
                        // Scans the list for the first product whose id is "15" and takes its
                        // instance id. Other products are ignored, and a nonzero status skips the
                        // scan.
                        if (response.status == 0 && lists != null) {
                            for (ProductListModel list : lists) {
                                Log.i("log", "getProductId" + list.getProductId());
                                if (list.getProductId().equals(String.valueOf(15))) {
                                    id = list.getInstanceId();
                                    canQuery = true;
                                    break;
                                }
                            }
                        }

                        // Without a product 15 instance, the result is the same as a request
                        // failure: mode 2 and straight to the detail page.
                        if (canQuery && !TextUtils.isEmpty(id)) {
                            //有产品15时查询instanceid 的详情
                            loadInstanceInfo(id, issueInfo);
                        } else {
                            toggleLoading(false, null);
                            AppSettings.displayMode = 2;
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("IssueInfo", issueInfo);
                            bundle.putBoolean("isScan", true);
                            gotoClass(DetailActivity.class, bundle);
                            finish();

                        }

                    }
                });
    }


    @Override
    public void handleDecode(String result) {
        // The superclass handles the decode first. An empty result then ends with the fail code
        // instead of being parsed.
        super.handleDecode(result);

        if (TextUtils.isEmpty(result)) {
            setResult(ACTION_RESULT_FAIL);
            finish();
        } else {
            handleScanResult(result);
        }
    }

}
