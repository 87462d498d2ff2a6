package cn.com.teldadex.dz.config;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.model.BookanVoiceModel;
import cn.com.teldadex.dz.model.DownloadItemModel;
import cn.com.teldadex.dz.model.InstanceInfo;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.model.OrgLoginData;
import cn.com.teldadex.dz.model.PersonLoginData;
import cn.com.teldadex.dz.model.ResourceTagModel;
import cn.com.teldadex.dz.model.UpgradeInfo;
import cn.com.teldadex.dz.presenter.api.ApiUrls;
import cn.com.teldadex.dz.presenter.api.ImageUrls;
import cn.com.teldadex.app.utils.Md5Utils;
import cn.com.teldadex.app.utils.PreferenceHelper;
import cn.com.teldadex.app.utils.ResourceTagUtils;
import cn.com.teldadex.app.utils.FileUtils;
import cn.com.teldadex.app.utils.JsonUtils;
import cn.com.teldadex.app.utils.StringUtils;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.dz.view.widget.NoticeDialog;

import com.magook.apputils.resHash.hashjni;
import com.ut.device.UTDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用配置和状态缓存管理.
 * <p>
 * 负责管理应用的各种状态数据，包括：
 * <ul>
 * <li>内存缓存（实例信息、用户信息、期刊资源列表等）</li>
 * <li>持久化存储（阅读配置、登录状态等）</li>
 * <li>Activity 引用管理</li>
 * <li>设备和用户相关信息</li>
 * </ul>
 */
public final class AppSettings {

    /** Activity 引用 */
    @SuppressLint("StaticFieldLeak")
    public static Activity currentActivity;
    public static long lastCheckTime = 0;

    /** 最后刷新时间键前缀 */
    private static final String LAST_REFRESH_TIME_PREFIX = "last_refresh_time_";

    // ==================== 阅读显示相关常量 ====================

    public static final int MODE_DEFAULT = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 2;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;

    // ==================== 缓存数据 ====================
    public static PersonLoginData.UserInfo userInfoCache; // 个人用户信息缓存
    public static InstanceInfo.OrgUserInfoBean orgUserInfoCache; // 机构用户信息缓存
    public static InstanceInfo.InstanceInfoBean instanceInfoCache; // 实例信息缓存
    public static OrgLoginData.UserInfo orgLoginUserInfo; // 机构登录信息
    public static InstanceInfo.InstanceInfoBean instanceInfoBackup; // 实例信息备份

    public static String cachedToken;

    // ==================== 标志位常量 ====================
    public static final int FLAG_NONE = 0x00;
    public static final int FLAG_256 = 0x100;
    public static final int FLAG_512 = 0x200;
    public static final int FLAG_1024 = 0x400;
    public static final int FLAG_2048 = 0x800;

    /** 版本信息缓存 */
    public static UpgradeInfo upgradeInfo = new UpgradeInfo();
    /** 期号缓存 */
    public static SparseArray<IssueInfo> issueCache = new SparseArray<>();
    /** 期号备份缓存 */
    public static SparseArray<IssueInfo> issueBackupCache = new SparseArray<>();
    /** 下载项映射表（key: tag） */
    public static Map<String, DownloadItemModel> downloadItemMap = new HashMap<>();
    /** 资源标签列表缓存 */
    public static List<ResourceTagModel> resourceTagList = new ArrayList<>();
    /** 期号列表 */
    public static List<IssueInfo> issueList = new ArrayList<>();
    public static int displayMode = 2;
    public static int readMode = 0;

    public static boolean isSyncing = false;

    /** 文件名哈希计算 */
    public static hashjni hashHelper = new hashjni();

    public static boolean isRefreshing;

    /**
     * 从 Preference 加载用户信息.
     *
     * @return 用户信息对象（如果不存在返回 null）
     */
    public static PersonLoginData.UserInfo loadUserInfo() {
        // The same cache rule holds: a cached user is returned without rereading
        // "userControlInfo".
        PersonLoginData.UserInfo user = userInfoCache;
        if (user != null) {
            return user;
        }

        String userControlInfo = PreferenceHelper.getSecureString("userControlInfo", "");
        if (StringUtils.isBlank(userControlInfo)) {
            return null;
        }

        PersonLoginData.UserInfo userInfo = JsonUtils.fromString(userControlInfo, PersonLoginData.UserInfo.class);
        if (userInfo == null) {
            return null;
        }

        // 加载到缓存。
        userInfoCache = userInfo;

        return userInfoCache;
    }

    /**
     * 从 Preference 加载机构用户信息.
     *
     * @return 机构用户信息对象（如果不存在返回 null）
     */
    public static InstanceInfo.OrgUserInfoBean getOrgUserInfo() {
        // Once set, the cached organization user hides later changes to "orgControlInfo".
        InstanceInfo.OrgUserInfoBean orgUserInfo = orgUserInfoCache;
        if (orgUserInfo != null) {
            return orgUserInfo;
        }

        String orgControlInfo = PreferenceHelper.getSecureString("orgControlInfo", "");

        if (StringUtils.isBlank(orgControlInfo)) {
            return null;
        }

        InstanceInfo.OrgUserInfoBean userInfo = JsonUtils.fromString(orgControlInfo, InstanceInfo.OrgUserInfoBean.class);
        if (userInfo == null) {
            return null;
        }

        // 加载到缓存。
        orgUserInfoCache = userInfo;

        return orgUserInfoCache;
    }

    /**
     * 获取设备标识.
     *
     * @return 设备ID
     */
    public static String getDeviceId() {
        return PreferenceHelper.getSecureString("deviceid", "");
    }

    /**
     * 获取用户姓名.
     *
     * @return 用户姓名
     */
    public static String getUserName() {
        PersonLoginData.UserInfo user = loadUserInfo();
        return user != null ? user.getUserName() : "";
    }

    /**
     * 构建设备信息 JSON 对象.
     * <p>
     * 包含以下字段：
     * <ul>
     * <li>machineCode: 设备ID</li>
     * <li>clientPlatform: 应用类型</li>
     * <li>appTypeId: 应用类型ID</li>
     * <li>appVersion: 版本号</li>
     * <li>bundleId: 包名</li>
     * <li>deviceModel: 设备型号</li>
     * <li>resolution: 屏幕分辨率</li>
     * <li>systemVersion: 系统版本</li>
     * <li>system: 系统名称</li>
     * <li>deviceToken: 设备令牌</li>
     * <li>appVersionName: 应用版本名</li>
     * <li>phoneBrand: 设备品牌</li>
     * <li>phoneModel: 设备型号</li>
     * <li>productId: 产品ID</li>
     * </ul>
     *
     * @param context 上下文
     * @return 设备信息 JSONObject，异常时返回已填入的部分
     */
    public static JSONObject buildDeviceJson(Context context) {
        // A JSONException stops the filling. Fields put before it stay in the returned object.
        JSONObject deviceJson = new JSONObject();
        try {
            deviceJson.put("machineCode", AppEnvironment.getDeviceId(context));

            deviceJson.put("clientPlatform", AppEnvironment.getAppKind());
            deviceJson.put("appTypeId", "-1");
            deviceJson.put("appVersion", AppEnvironment.getVersionCode());
            deviceJson.put("bundleId", AppEnvironment.getPackagePrefix());
            // This builder sends getDeviceType as deviceModel and adds appVersionName, phoneBrand
            // and phoneModel. buildDeviceJsonWithApiVersion sends getModel as deviceModel and adds
            // apiVersion.
            deviceJson.put("deviceModel", AppEnvironment.getDeviceType());
            deviceJson.put("resolution", AppEnvironment.getScreenSize(context));
            deviceJson.put("systemVersion", AppEnvironment.getOsVersion());
            deviceJson.put("system", AppEnvironment.getOsName());
            deviceJson.put("deviceToken", getDeviceToken(context));
            deviceJson.put("appVersionName", AppEnvironment.getVersionName());
            deviceJson.put("phoneBrand", AppEnvironment.getManufacturer());
            deviceJson.put("phoneModel", AppEnvironment.getModel());
            // This is sent as the number 15, while getProductId returns the string "15". Keep the
            // two in step.
            deviceJson.put("productId", 15);
        } catch (JSONException e) {
            LogUtils.logDebugMessage("FusionField deviceJson JSONException %s", e.getMessage());
        }
        return deviceJson;
    }

    /**
     * 获取设备令牌（MD5 加密）.
     *
     * @param context 上下文
     * @return 设备令牌 MD5
     */
    private static String getDeviceToken(Context context) {
        // The token is the MD5 of the UTDevice id, not the "deviceid" preference.
        return Md5Utils.md5(UTDevice.getUtdid(context));
    }

    /**
     * 获取用户手机号.
     *
     * @return 手机号
     */
    public static String getUserPhone() {
        PersonLoginData.UserInfo user = loadUserInfo();
        return user != null ? user.getPhone() : "";
    }

    /**
     * 构建设备信息 JSON 对象（包含 apiVersion）.
     *
     * @param context 上下文
     * @return 设备信息 JSONObject，异常时返回已填入的部分
     */
    public static JSONObject buildDeviceJsonWithApiVersion(Context context) {
        JSONObject deviceJson = new JSONObject();
        try {
            deviceJson.put("machineCode", AppEnvironment.getDeviceId(context));

            deviceJson.put("clientPlatform", AppEnvironment.getAppKind());
            deviceJson.put("appTypeId", "-1");
            deviceJson.put("productId", 15);
            deviceJson.put("appVersion", AppEnvironment.getVersionCode());
            deviceJson.put("bundleId", AppEnvironment.getPackagePrefix());
            deviceJson.put("deviceModel", AppEnvironment.getModel());
            deviceJson.put("resolution", AppEnvironment.getScreenSize(context));
            deviceJson.put("systemVersion", AppEnvironment.getOsVersion());
            deviceJson.put("system", AppEnvironment.getOsName());
            deviceJson.put("deviceToken", getDeviceToken(context));
            deviceJson.put("apiVersion", AppEnvironment.getClientType());
        } catch (JSONException e) {
            LogUtils.logDebugMessage("FusionField deviceJson JSONException %s", e.getMessage());
        }
        return deviceJson;
    }

    /**
     * 获取用户密码.
     *
     * @return 用户密码
     */
    public static String getUserPassword() {
        PersonLoginData.UserInfo user = loadUserInfo();
        return user != null ? user.getPassword() : "";
    }

    /**
     * 获取用户头像.
     *
     * @return 用户头像
     */
    public static String getUserPhoto() {
        PersonLoginData.UserInfo user = loadUserInfo();
        return user != null ? user.getPhoto() : "";
    }

    /**
     * 获取 ifShowZZK 操作值.
     *
     * @return 操作值
     */
    public static int getShowZzkFlag() {
        return getOperationValue("ifShowZZK");
    }

    /**
     * 获取下载权限.
     *
     * @return 1 表示有权限，0 表示无权限
     */
    public static int getDownloadRight() {
        return getOperationValue("download");
    }

    /**
     * 获取实例信息.
     *
     * @return 实例信息对象
     */
    public static InstanceInfo.InstanceInfoBean getInstanceInfo() {
        InstanceInfo.InstanceInfoBean instanceInfo = loadInstanceInfo();
        return instanceInfo != null ? instanceInfo : null;
    }

    /**
     * 检查扫码下载是否已完成.
     *
     * @param issueInfo 期号信息
     * @return true 表示已下载，false 表示未下载
     */
    public static boolean isScanDownloaded(String issueInfo) {
        // Instance 34 gives the key "scandownload_34_" followed by issueInfo. With no instance
        // info the id part is 0.
        return PreferenceHelper.getSecureBoolean("scandownload_" + getId() + "_" + issueInfo, false);
    }

    /**
     * 获取产品标识.
     *
     * @return 产品ID
     */
    public static String getProductId() {
        return "15";
    }

    /**
     * 获取平台编码.
     *
     * @return 平台编码，4-手机，5-平板
     */
    public static String getPlatformCode() {
        return AppEnvironment.isTablet() ? "5" : "4";
    }

    /**
     * 获取当前机构实例 ID, 同 getId().
     *
     * @return 实例 ID，无实例信息时为 0
     */
    public static int getInstanceId() {
        return getId();
    }

    /**
     * 获取机构名称.
     *
     * @return 机构名称
     */
    public static String getInstanceTitle() {
        InstanceInfo.InstanceInfoBean instanceInfo = getInstanceInfo();
        // With no instance info this returns null, whereas getInstanceTitleText returns "".
        return instanceInfo != null ? instanceInfo.getTitle() : null;
    }

    /**
     * 获取扫码权限.
     *
     * @return 1 表示有权限，0 表示无权限
     */
    public static int getScanQrCodeRight() {
        return getOperationValue("scanqrcode");
    }

    /**
     * 从 Preference 加载实例信息.
     * <p>
     * 解析整个 InstanceInfo 对象，
     * 但只缓存并返回 instanceInfo 字段。
     * </p>
     *
     * @return 实例信息对象
     */
    public static InstanceInfo.InstanceInfoBean loadInstanceInfo() {
        // Once cached, this value is returned without reading preferences again. An updated
        // "instanceInfo" preference is not seen until instanceInfoCache is cleared.
        InstanceInfo.InstanceInfoBean instanceInfo = instanceInfoCache;
        if (instanceInfo != null) {
            return instanceInfo;
        }

        String json = PreferenceHelper.getSecureString("instanceInfo", "");
        // A blank store returns null and caches nothing, so the preference is read again on the
        // next call.
        if (StringUtils.isBlank(json)) {
            return null;
        }

        Log.i("sInstanceInfo", json + "");

        // The whole InstanceInfo wrapper is parsed, but only its instanceInfo field is cached. A
        // missing field returns null and leaves the cache empty.
        InstanceInfo instance = JsonUtils.fromString(json, InstanceInfo.class);
        if (instance == null || instance.getInstanceInfo() == null) {
            return null;
        }

        // 加载到缓存。
        instanceInfoCache = instance.getInstanceInfo();

        return instanceInfoCache;
    }

    /**
     * 获取首页布局类型.
     *
     * @return 0 或 1
     */
    public static int getHomeLayoutType() {
        // isAlwaysEnabled returns true, so this method returns 0 on every call. The else branch
        // takes effect only if that changes. In that branch, 0 needs at least one library with a
        // non-negative id and a ZZK flag other than 1; anything else gives 1.
        if (isAlwaysEnabled()) {
            return 0;
        } else {
            if (getLibraryCount() >= 0 && getShowZzkFlag() != 1) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    public static boolean isAlwaysEnabled() {
        return true;
    }

    /**
     * 获取机构用户 ID.
     *
     * @return 机构用户 ID
     */
    public static int getOrganizationUserId() {
        InstanceInfo.InstanceInfoBean user = getInstanceInfo();
        return user != null ? user.getOrganizationUserId() : 0;
    }

    /**
     * 获取可操作列表.
     *
     * @return 操作列表，如果无权限 返回null
     */
    public static List<InstanceInfo.InstanceInfoBean.OperationListBean> getOperationList() {
        InstanceInfo.InstanceInfoBean instanceInfo = loadInstanceInfo();
        List<InstanceInfo.InstanceInfoBean.OperationListBean> operationList;
        if (instanceInfo != null) {
            operationList = instanceInfo.getOperationList();
        } else {
            operationList = null;
        }
        if (operationList == null) {
            return null;
        }
        return operationList;
    }

    /**
     * 获取指定操作的值.
     *
     * @param action 操作名称（如 "download", "scanqrcode", "ifShowZZK"）
     * @return 操作值，如果不存在返回 0
     */
    public static int getOperationValue(String action) {
        // The action is compared with equalsIgnoreCase and the first match wins. A missing
        // instance, list or entry gives 0. action must not be null.
        InstanceInfo.InstanceInfoBean instanceInfo = loadInstanceInfo();
        List<InstanceInfo.InstanceInfoBean.OperationListBean> operationList;
        if (instanceInfo != null) {
            operationList = instanceInfo.getOperationList();
        } else {
            operationList = null;
        }
        if (operationList == null) {
            return 0;
        }

        for (InstanceInfo.InstanceInfoBean.OperationListBean info : operationList) {
            if (action.equalsIgnoreCase(info.getRight())) {
                return info.getValue();
            }
        }
        return 0;
    }

    /**
     * 获取用户 ID.
     *
     * @return 用户 ID
     */
    public static int getUserId() {
        PersonLoginData.UserInfo user = loadUserInfo();
        return user != null ? user.getUserId() : 0;
    }

    /**
     * 获取是否推荐订阅.
     *
     * @return 订阅推荐值，无用户信息时返回 0
     */
    public static int getSubscribeRecommend() {
        PersonLoginData.UserInfo user = loadUserInfo();
        return user != null ? user.getSubscribeRecommend() : 0;
    }

    /**
     * 获取试用权限.
     *
     * @return 1 表示有权限，0 表示无权限
     */
    public static int getTrialRight() {
        return getOperationValue("trial");
    }

    /**
     * 获取听书权限.
     *
     * @return 1 表示有权限，0 表示无权限
     */
    public static int getListenRight() {
        return getOperationValue("listen");
    }

    /**
     * 获取最后刷新时间.
     *
     * @param tag 刷新标签
     * @return 最后刷新时间（毫秒）的字符串，如果没有记录返回空串
     */
    public static String getLastRefreshTime(String tag) {
        return PreferenceHelper.getSecureString("last_refresh_time_" + tag, "");
    }

    /**
     * 获取是否刷新过期.
     * <p>
     * 判断刷新间隔是否超过 720 分钟（12 小时），超过则认为已过期。
     * </p>
     *
     * @param tag 刷新标签
     * @return true 表示已过期（需要重新刷新），false 表示未过期
     */
    public static boolean isRefreshExpired(String tag) {
        String time = getLastRefreshTime(tag);
        if (time.length() > 0) {
            long lastTime = Long.parseLong(time);
            // Elapsed milliseconds are floored to whole minutes before the comparison. A refresh
            // saved 719 minutes 59 seconds ago still counts as fresh, and one saved exactly 720
            // minutes ago counts as expired. A stored time in the future gives a negative
            // difference and never expires. A stored value that is not a number makes
            // Long.parseLong throw NumberFormatException.
            return (System.currentTimeMillis() - lastTime) / (1000 * 60) >= 720;
        }
        return true;
    }

    /**
     * 以当前时间保存刷新时间.
     *
     * @param tag 刷新标签
     */
    public static void saveRefreshTime(String tag) {
        saveRefreshTime(tag, System.currentTimeMillis());
    }

    /**
     * 保存刷新时间.
     *
     * @param tag  刷新标签
     * @param time 刷新时间（毫秒）
     */
    public static void saveRefreshTime(String tag, long time) {
        PreferenceHelper.putSecureString("last_refresh_time_" + tag, "" + time);
    }

    /**
     * 获取机构信息.
     *
     * @return 机构信息对象
     */
    public static InstanceInfo.InstanceInfoBean.OrgInfoBean getOrgInfo() {
        // There is no cache here. Every call parses the stored JSON again, and each organization
        // getter below repeats that parse.
        String info = PreferenceHelper.getSecureString("instanceInfo", "");
        if (StringUtils.isBlank(info)) {
            return null;
        }
        InstanceInfo data = JsonUtils.fromString(info, InstanceInfo.class);
        return data != null ? data.getOrgInfo() : null;
    }

    /**
     * 获取激活用户数.
     *
     * @return 激活用户数
     */
    public static int getActivateUserCount() {
        InstanceInfo.InstanceInfoBean.OrgInfoBean info = getOrgInfo();
        return info != null ? info.getActivateUser() : 0;
    }

    /**
     * 获取机构编码.
     *
     * @return 机构编码
     */
    public static String getOrgCode() {
        InstanceInfo.InstanceInfoBean.OrgInfoBean info = getOrgInfo();
        return info != null ? info.getOrgCode() : "";
    }

    /**
     * 获取机构 ID.
     *
     * @return 机构 ID
     */
    public static int getOrgId() {
        InstanceInfo.InstanceInfoBean.OrgInfoBean info = getOrgInfo();
        return info != null ? info.getOrgId() : 0;
    }

    /**
     * 获取用户机构编码.
     *
     * @return 用户机构编码
     */
    public static String getUserOrgCode() {
        return PreferenceHelper.getSecureString("userOrgCode", "");
    }

    /**
     * 获取用户 ID 字符串.
     *
     * @return 用户 ID 字符串
     */
    public static String getUserIdString() {
        // This returns the organization user id from the instance info, not getUserId. With no
        // instance info it returns "0".
        return getOrganizationUserId() + "";
    }

    /**
     * 获取机构手机号.
     *
     * @return 机构手机号
     */
    public static String getOrgPhone() {
        InstanceInfo.InstanceInfoBean.OrgInfoBean orgInfo = AppSettings.getOrgInfo();
        return orgInfo != null ? orgInfo.getPhone() : "";
    }

    /**
     * 获取机构名称（机构信息中的 name）.
     *
     * @return 机构名称
     */
    public static String getOrgName() {
        InstanceInfo.InstanceInfoBean.OrgInfoBean orgInfo = AppSettings.getOrgInfo();
        return orgInfo != null ? orgInfo.getName() : "";
    }

    /**
     * 获取机构联系人.
     *
     * @return 机构联系人
     */
    public static String getContactMan() {
        InstanceInfo.InstanceInfoBean.OrgInfoBean orgInfo = AppSettings.getOrgInfo();
        return orgInfo != null ? orgInfo.getContactMan() : "";
    }

    /**
     * 获取是否登录.
     *
     * @return true 表示已登录，false 表示未登录
     */
    public static boolean isLoggedIn() {
        return PreferenceHelper.getSecureBoolean("isLogined", false);
    }

    /**
     * 获取是否有新消息.
     *
     * @return true 表示有新消息，false 表示无新消息
     */
    public static boolean hasNewMessage() {
        return PreferenceHelper.getSecureBoolean("newmessageflag", false);
    }

    /**
     * 获取查看状态.
     *
     * @return 查看状态，默认 0
     */
    public static int getViewStatus() {
        // This reads the plain store, not the secure one, and pairs with setViewStatus.
        // clearConfig does not remove this value.
        return StringUtils.toInt(PreferenceHelper.getString("viewStatus", "0"));
    }

    /**
     * 保存查看状态.
     *
     * @param status 查看状态
     */
    public static void setViewStatus(int status) {
        PreferenceHelper.putString2("viewStatus", String.valueOf(status));
    }

    /**
     * 获取服务器时间.
     *
     * @return 服务器时间的 Unix 时间戳（秒）
     */
    private static long getServerTimeSeconds() {
        String time = PreferenceHelper.getSecureString("serverTime", "");
        // With no stored server time, the device clock in seconds is used. A non-numeric stored
        // value makes Long.valueOf throw NumberFormatException.
        if (StringUtils.isBlank(time)) {
            return System.currentTimeMillis() / 1000;
        }
        return Long.valueOf(time);
    }

    /**
     * 获取默认 Logo 地址.
     *
     * @return Logo 地址 URL
     */
    public static String getLogoUrl() {
        InstanceInfo.InstanceInfoBean instance = AppSettings.getInstanceInfo();
        return instance != null ? instance.getLogoUrl() : "";
    }

    /**
     * 获取机构名称.
     *
     * @return 机构名称
     */
    public static String getInstanceName() {
        InstanceInfo.InstanceInfoBean instance = AppSettings.getInstanceInfo();
        return instance != null ? instance.getName() : "";
    }

    /**
     * 获取剩余时间.
     * <p>
     * 计算截止时间与服务器时间之差。
     * </p>
     *
     * @return 剩余时间，如果不存在实例信息返回 -1
     */
    public static int getRemainingDays() {
        InstanceInfo.InstanceInfoBean instance = AppSettings.getInstanceInfo();
        if (instance == null) {
            return -1;
        }
        // Subtracts the stored server time, in seconds, from getEndTime as it stands. An end time
        // of 1000 and a server time of 400 give 600. The long difference is cast to int.
        return (int) (instance.getEndTime() - getServerTimeSeconds());
    }

    /**
     * 显示过期提示框.
     *
     * @param activity Activity 对象
     */
    public static void showExpiresNotice(Context activity) {
        InstanceInfo.InstanceInfoBean.OrgInfoBean orgInfo = AppSettings.getOrgInfo();
        String contactMan = orgInfo != null ? orgInfo.getContactMan() : "";
        String phone = orgInfo != null ? orgInfo.getPhone() : "";
        NoticeDialog dialog = new NoticeDialog(activity, String.format(activity.getString(R.string.expires_notice), contactMan, phone));
        dialog.show();
    }

    /**
     * 获取图书总数.
     *
     * @return 图书总数
     */
    public static int getBookCount() {
        InstanceInfo.InstanceInfoBean instance = AppSettings.getInstanceInfo();
        return instance != null ? instance.getBook() : -1;
    }

    /**
     * 获取期刊总数.
     *
     * @return 期刊总数
     */
    public static int getMagazineCount() {
        InstanceInfo.InstanceInfoBean instance = AppSettings.getInstanceInfo();
        return instance != null ? instance.getMagazine() : -1;
    }

    /**
     * 获取报纸数.
     *
     * @return 报纸总数
     */
    public static int getPaperCount() {
        InstanceInfo.InstanceInfoBean instance = AppSettings.getInstanceInfo();
        return instance != null ? instance.getPaper() : -1;
    }

    /**
     * 获取专题总数.
     *
     * @return 专题总数
     */
    public static int getTopicCount() {
        InstanceInfo.InstanceInfoBean instance = getInstanceInfo();
        return instance != null ? instance.getTopic() : -1;
    }

    /**
     * 获取库总数.
     *
     * @return 库总数
     */
    public static int getLibraryCount() {
        List<InstanceInfo.InstanceInfoBean.BaseBean.LibraryModel> template = getLibraryList();
        if (template == null || template.size() == 0) {
            return -1;
        }
        // Counting starts at -1, so the result is one less than the number of libraries with a
        // non-negative id. For example, ids 5, 7 and -1 give 1. A list whose ids are all negative
        // gives -1, the same as a null or empty list.
        int result = -1;
        for (InstanceInfo.InstanceInfoBean.BaseBean.LibraryModel info : template) {
            if (info.getId() >= 0) {
                result++;
            }
        }
        return result;
    }

    /**
     * 获取机构包含的书库.
     *
     * @return 书库列表
     */
    public static List<InstanceInfo.InstanceInfoBean.BaseBean.LibraryModel> getLibraryList() {
        InstanceInfo.InstanceInfoBean instance = getInstanceInfo();
        return instance != null ? instance.getLibraryList() : null;
    }

    /**
     * 获取类型码.
     *
     * @param library 书库信息
     * @return 类型码
     */
    public static int getLibraryTypeCode(InstanceInfo.InstanceInfoBean.BaseBean.LibraryModel library) {
        // Types 1, 2, 3 and 7 pass through unchanged, and 6 becomes 5. Every other type, such as
        // 4, becomes 1.
        int type = library.getType();
        switch (type) {
            case 1:
            case 2:
            case 3:
                return type;
            case 6:
                return 5;
            case 7:
                return 7;
            default:
                return 1;
        }
    }

    /**
     * 获取行业码.
     *
     * @return 行业码
     */
    public static int getIndustryCode() {
        InstanceInfo.InstanceInfoBean instance = AppSettings.getInstanceInfo();
        if (instance == null) {
            return -1;
        }
        String industry = instance.getIndustry();
        if (TextUtils.isEmpty(industry)) {
            return -1;
        }
        String[] codes = industry.split(",");
        if (codes == null) {
            return -1;
        }
        // Only an exact token matches. "3,1" gives 1, while "11" and "3, 1" (with a space) give
        // -1.
        for (String code : codes) {
            if (code.equalsIgnoreCase("1")) {
                return 1;
            }
        }
        return -1;
    }

    /**
     * 获取资源标签列表，缓存为空时重新加载.
     *
     * @return 资源标签列表
     */
    public static List<ResourceTagModel> getResourceTags() {
        List<ResourceTagModel> tags = resourceTagList;
        // A null or empty list triggers a reload. If the loaded list is empty, every call reloads.
        if (tags != null && tags.size() != 0) {
            return resourceTagList;
        }
        return resourceTagList = ResourceTagUtils.loadResourceTags();
    }

    // ==================== 扫码功能相关方法 ====================

    /**
     * 显示扫码权限提示框.
     *
     * @param activity Activity 对象
     */
    public static void showRightScanNotice(Context activity) {
        NoticeDialog dialog = new NoticeDialog(activity, String.format(activity.getString(R.string.right_scan), AppSettings.getContactMan(), AppSettings.getOrgPhone()));
        dialog.show();
    }

    /**
     * 保存扫码下载完成标志.
     *
     * @param issueInfo 期号信息
     * @param isFinished 是否已下载
     */
    public static void setScanDownloaded(String issueInfo, boolean isFinished) {
        PreferenceHelper.putSecureBoolean("scandownload_" + getId() + "_" + issueInfo, isFinished);
    }

    /**
     * 获取机构 ID.
     *
     * @return 机构 ID
     */
    public static int getId() {
        // This returns 0 when no instance info is loaded. Every key built from it then shares the
        // id 0.
        return loadInstanceInfo() != null ? loadInstanceInfo().getId() : 0;
    }

    /**
     * 获取书苑名称.
     *
     * @return 书苑名称，不存在时返回空串
     */
    public static String getInstanceTitleText() {
        InstanceInfo.InstanceInfoBean instance = getInstanceInfo();
        return instance != null ? instance.getTitle() : "";
    }

    /**
     * 获取书库用户名.
     *
     * @return 用户名
     */
    public static String getBookanUserName() {
        return PreferenceHelper.getSecureString("bookanusername", "");
    }

    // ==================== 下载配置相关方法 ====================

    /**
     * 获取 singlecount 配置.
     *
     * @return singlecount 值，默认 0
     */
    public static int getSingleCount() {
        return PreferenceHelper.getSecureInt("singlecount", 0);
    }

    /**
     * 读取文件内容（按行分割）.
     * <p>
     * 读取文件目录下指定名称的 txt 文件，按换行符分割并返回字符串列表。
     * </p>
     *
     * @param path 文件名（不含扩展名）
     * @return 文件行列表
     */
    public static ArrayList<String> readFileLines(String path) {
        ArrayList<String> lines = new ArrayList<>();
        if (StringUtils.isBlank(path)) {
            return lines;
        }
        // For the name "list", the path is the storage directory followed by
        // "/.bookandz/file/list.txt".
        path = AppEnvironment.getStorageDir() + "/.bookandz/file" + File.separator + path + ".txt";
        File file = new File(path);
        if (!file.exists()) {
            return lines;
        }
        String data = FileUtils.readFileAsString(path);
        if (!StringUtils.isBlank(data)) {
            // The content is split only on "\r\n". "a\r\nb\r\n" gives [a, b] because trailing
            // empty strings are dropped. A file with only "\n" line ends gives one element.
            lines.addAll(Arrays.asList(data.split("\r\n")));
        }

        return lines;
    }

    // ==================== 下载任务标签相关方法 ====================

    /**
     * 获取挑战码.
     * <p>
     * 用于文件名哈希计算。
     * </p>
     *
     * @return 挑战码
     */
    public static String getChallengeCode() {
        return PreferenceHelper.getSecureString("challengcode", "YOUR_CHALLENGE_CODE");
    }

    /**
     * 构建 Mp3 下载任务 Key.
     * <p>
     * 用于下载任务管理中的唯一标识符。
     * </p>
     *
     * @param entity 期号信息
     * @return Mp3 任务 Key
     */
    public static String buildMp3TagKey(IssueInfo entity) {
        if (entity == null) {
            return "";
        }
        // The key includes the user id and the instance id, for example "tag_mp3_12_34_56_78_"
        // followed by the MD5 of the file. A task created under one user or instance is not found
        // after either id changes.
        return new StringBuffer("tag_mp3_").append(getUserId()).append("_").append(getId()).append("_").append(entity.getResourceId()).append("_").append(entity.getIssueId()).append("_").append(Md5Utils.md5(entity.getFile())).toString();
    }

    /**
     * 构建 Epub 下载任务 Key.
     * <p>
     * 用于下载任务管理中的唯一标识符。
     * </p>
     *
     * @param entity 期号信息
     * @return Epub 任务 Key
     */
    public static String buildEpubTagKey(IssueInfo entity) {
        if (entity == null) {
            return "";
        }
        // This key holds only the issue id and the URL hash. The same issue maps to one task key
        // for every user and instance.
        return "tag_epub_" + entity.getIssueId() + "_" + Md5Utils.md5(ImageUrls.getEpubUrl(entity));
    }

    /**
     * 构建 BookanVoice 下载任务 Key.
     * <p>
     * 用于下载任务管理中的唯一标识符。
     * </p>
     *
     * @param entity 有声书信息
     * @return BookanVoice 任务 Key
     */
    public static String buildVoiceTagKey(BookanVoiceModel entity) {
        if (entity == null) {
            return "";
        }
        return new StringBuffer("tag_bookanvoice_").append(getUserId()).append("_").append(getId()).append("_").append(entity.getResourceId()).append("_").append(entity.getIssueId()).append("_").append(entity.getId()).append("_").append(Md5Utils.md5(entity.getFile())).toString();
    }

    /**
     * 构建当前用户和机构的 BookanVoice 任务 Key 前缀.
     *
     * @return BookanVoice 任务 Key 前缀
     */
    public static String buildVoiceTagPrefix() {
        // This prefix must equal the start of buildVoiceTagKey for the current user and instance,
        // so keep the two formats in step.
        return new StringBuffer().append("tag_bookanvoice_").append(getUserId()).append("_").append(getId()).toString();
    }

    // ==================== 下载任务暂停/停止相关方法 ====================

    /**
     * 处理指定期号的 Mp3 下载任务.
     *
     * @param entity 期号信息
     */
    public static void pauseMp3Task(IssueInfo entity) {
        // A null entity gives the key "". When no task is registered under the key, nothing
        // happens.
        com.lzy.okserver.download.DownloadTask task = com.lzy.okserver.OkDownload.c().d(buildMp3TagKey(entity));
        if (task != null) {
            task.r(true);
        }
    }

    /**
     * 处理指定有声书的 Voice 下载任务.
     *
     * @param entity 有声书信息
     */
    public static void pauseVoiceTask(BookanVoiceModel entity) {
        // The lookup uses the key for the current user and instance, as buildVoiceTagKey builds
        // it.
        com.lzy.okserver.download.DownloadTask task = com.lzy.okserver.OkDownload.c().d(buildVoiceTagKey(entity));
        if (task != null) {
            task.r(true);
        }
    }

    /**
     * 处理指定期号的 Epub 下载任务.
     *
     * @param entity 期号信息
     */
    public static void stopEpubTask(IssueInfo entity) {
        com.lzy.okserver.download.DownloadTask task = com.lzy.okserver.OkDownload.c().d(buildEpubTagKey(entity));
        if (task != null) {
            task.s();
        }
    }

    // ==================== 文件路径相关方法 ====================

    /**
     * 获取 Voice 文件存储目录路径.
     * <p>
     * 用于存储 BookanVoice 资源的文件目录。
     * </p>
     *
     * @param entity 有声书信息
     * @return Voice 文件目录路径（如果 entity 为 null 返回 null）
     */
    public static String getVoiceDir(@NonNull BookanVoiceModel entity) {
        if (entity != null) {
            // Voice directories are scoped by instance id and user id. Audio and epub directories
            // are keyed only by issue id and are shared across users.
            return AppEnvironment.getStorageDir() + "/.bookandz/voice" + File.separator + getId() + File.separator + getUserId() + File.separator + entity.getId();
        }
        return null;
    }

    /**
     * 获取 Voice 文件名.
     * <p>
     * 生成带签名 hash 的 Voice 文件名，格式为：{id}_{hash}.mp3。
     * </p>
     *
     * @param entity 有声书信息
     * @return Voice 文件名（如果 entity 为 null 返回 null）
     */
    public static String getVoiceFileName(@NonNull BookanVoiceModel entity) {
        if (entity != null) {
            // The voice hash passes the voice id where audio and epub pass 0. A different
            // challenge code gives a different name for the same voice.
            String hash = hashHelper.filehash(String.valueOf(entity.getIssueId()), String.valueOf(entity.getResourceId()), entity.getId(), getChallengeCode());
            return entity.getId() + "_" + hash + ".mp3";
        }
        return null;
    }

    /**
     * 获取完整的 Voice 文件路径.
     * <p>
     * 文件路径格式：{Voice目录}/{文件名}
     * </p>
     *
     * @param entity 有声书信息
     * @return 完整的 Voice 文件路径（如果 entity 为 null 返回 null）
     */
    public static String getVoiceFilePath(@NonNull BookanVoiceModel entity) {
        if (entity != null) {
            return getVoiceDir(entity) + File.separator + getVoiceFileName(entity);
        }
        return null;
    }

    /**
     * 获取 Mp3 文件目录路径.
     * <p>
     * 用于存储音频文件的目录。
     * </p>
     *
     * @param entity 期号信息
     * @return Mp3 文件目录路径（如果 entity 为 null 或 file 为空返回 null）
     */
    public static String getAudioDir(@NonNull IssueInfo entity) {
        if (entity != null && !TextUtils.isEmpty(entity.getFile())) {
            return AppEnvironment.getStorageDir() + "/.bookandz/audio" + File.separator + entity.getIssueId();
        }
        return null;
    }

    /**
     * 获取 Mp3 文件名.
     * <p>
     * 生成带签名 hash 的文件名，格式为：{issueId}_{hash}.mp3。
     * </p>
     *
     * @param entity 期号信息
     * @return Mp3 文件名（如果 entity 为 null 或 file 为空返回 null）
     */
    public static String getAudioFileName(@NonNull IssueInfo entity) {
        if (entity != null && !TextUtils.isEmpty(entity.getFile())) {
            // The hash depends on issue id, resource id, 0 and the challenge code. If any of them
            // changes, the file name changes and files saved under the old name are no longer
            // found.
            String hash = hashHelper.filehash(String.valueOf(entity.getIssueId()), String.valueOf(entity.getResourceId()), 0, getChallengeCode());
            return entity.getIssueId() + "_" + hash + ".mp3";
        }
        return null;
    }

    /**
     * 获取完整的 Mp3 文件路径.
     * <p>
     * 文件路径格式：{Mp3目录}/{文件名}
     * </p>
     *
     * @param entity 期号信息
     * @return 完整的 Mp3 文件路径（如果 entity 为 null 或 file 为空返回 null）
     */
    public static String getAudioFilePath(@NonNull IssueInfo entity) {
        if (entity != null && !TextUtils.isEmpty(entity.getFile())) {
            String hash = hashHelper.filehash(String.valueOf(entity.getIssueId()), String.valueOf(entity.getResourceId()), 0, getChallengeCode());
            // This rebuilds the same name that getAudioFileName returns inside the getAudioDir
            // directory. All three methods must use the same hash inputs, or a file written under
            // one path is not found under another.
            return getAudioDir(entity) + File.separator + entity.getIssueId() + "_" + hash + ".mp3";
        }
        return null;
    }

    /**
     * 获取 Epub 文件目录路径.
     *
     * @param entity 期号信息
     * @return Epub 文件目录路径（如果 entity 为 null 或无 HTML 资源返回 null）
     */
    public static String getFileDir(@NonNull IssueInfo entity) {
        if (entity != null && ImageUrls.hasHtml(entity)) {
            return AppEnvironment.getStorageDir() + "/.bookandz/file" + File.separator + entity.getIssueId();
        }
        return null;
    }

    /**
     * 获取 Epub 文件名.
     * <p>
     * 生成带签名 hash 的 Epub 文件名，格式为：{issueId}_{hash}.epub。
     * </p>
     *
     * @param entity 期号信息
     * @return Epub 文件名（如果 entity 为 null 或无 HTML 资源返回 null）
     */
    public static String getEpubFileName(@NonNull IssueInfo entity) {
        if (entity != null && ImageUrls.hasHtml(entity)) {
            String hash = hashHelper.filehash(String.valueOf(entity.getIssueId()), String.valueOf(entity.getResourceId()), 0, getChallengeCode());
            return entity.getIssueId() + "_" + hash + ".epub";
        }
        return null;
    }

    /**
     * 获取完整的 Epub 文件路径.
     * <p>
     * 文件路径格式：{Epub目录}/{issueId}_{hash}.epub
     * </p>
     *
     * @param entity 期号信息
     * @return 完整的 Epub 文件路径（如果 entity 为 null 或无 HTML 资源返回 null）
     */
    public static String getEpubFilePath(@NonNull IssueInfo entity) {
        if (entity != null && ImageUrls.hasHtml(entity)) {
            String hash = hashHelper.filehash(String.valueOf(entity.getIssueId()), String.valueOf(entity.getResourceId()), 0, getChallengeCode());
            // This path must equal getFileDir plus getEpubFileName. Change the three methods
            // together.
            return AppEnvironment.getStorageDir() + "/.bookandz/file" + File.separator + entity.getIssueId() + File.separator + entity.getIssueId() + "_" + hash + ".epub";
        }
        return null;
    }

    /**
     * 获取 Epub 文件对象.
     *
     * @param entity 期号信息
     * @return Epub 文件对象
     */
    public static File getLocalEpubFile(IssueInfo entity) {
        // The entity must be non-null and have HTML. Otherwise toString, or new File with a null
        // path, throws NullPointerException.
        LogUtils.logError("tymy getLocationEpubFile  " + entity.toString());
        return new File(getEpubFilePath(entity));
    }

    /**
     * 获取 Mp3 文件对象.
     *
     * @param entity 期号信息
     * @return 文件对象（如果 entity 为 null 返回 null）
     */
    public static File getLocalFile(IssueInfo entity) {
        if (entity == null) {
            return null;
        } else {
            // An entity whose file is empty makes getAudioFilePath return null, and new File then
            // throws NullPointerException.
            return new File(getAudioFilePath(entity));
        }
    }

    /**
     * 获取 Voice 文件对象.
     * <p>
     * 用于检查文件是否存在或获取文件信息。
     * </p>
     *
     * @param entity 有声书信息
     * @return Voice 文件对象（如果 entity 为 null 返回 null）
     */
    public static File getVoiceFile(BookanVoiceModel entity) {
        File file = null;
        if (entity != null) {
            // getVoiceFilePath is non-null for any non-null entity, so this never receives a null
            // path.
            file = new File(getVoiceFilePath(entity));
        }
        return file;
    }

    // ==================== 收藏功能相关方法 ====================

    /**
     * 设置收藏状态（按机构）.
     *
     * @param entity 期号信息
     * @param isCollected 是否收藏
     */
    public static void setCollected(IssueInfo entity, boolean isCollected) {
        // Resource type 5 is keyed by resource id and every other type by issue id. Instance 34
        // and issue 78 give "34_78_collection". isCollectedById reads this same key shape, so
        // change both together.
        PreferenceHelper.putBoolean2(String.valueOf(getId()) + "_" + (entity.getResourceType() == 5 ? entity.getResourceId() : entity.getIssueId()) + "_collection", isCollected);
    }

    /**
     * 获取收藏状态（按机构）.
     *
     * @param issueInfo 期号信息
     * @return true 表示已收藏，false 表示未收藏
     */
    public static boolean isCollectedById(IssueInfo issueInfo) {
        return PreferenceHelper.getBoolean(String.valueOf(getId()) + "_" + (issueInfo.getResourceType() == 5 ? issueInfo.getResourceId() : issueInfo.getIssueId()) + "_collection");
    }

    /**
     * 设置收藏状态（按用户和机构）.
     *
     * @param entity 期号信息
     * @param isCollected 是否收藏
     */
    public static void setCollectedByTypeKey(IssueInfo entity, boolean isCollected) {
        // getUserId() + "_" is string concatenation, not addition. User 12, instance 34 and issue
        // 78 give "12_34_78_collection", a key separate from the per-instance one.
        PreferenceHelper.putBoolean2(String.valueOf(getUserId() + "_" + getId()) + "_" + (entity.getResourceType() == 5 ? entity.getResourceId() : entity.getIssueId()) + "_collection", isCollected);
    }

    /**
     * 获取收藏状态（按用户和机构）.
     *
     * @param entity 期号信息
     * @return true 表示已收藏，false 表示未收藏
     */
    public static boolean isCollectedByTypeKey(IssueInfo entity) {
        return PreferenceHelper.getBoolean(String.valueOf(getUserId() + "_" + getId()) + "_" + (entity.getResourceType() == 5 ? entity.getResourceId() : entity.getIssueId()) + "_collection");
    }

    // ==================== 阅读配置相关方法 ====================

    /**
     * 获取阅读背景配置.
     *
     * @param instanceId 机构 ID
     * @return 背景配置值，默认为 0
     */
    public static int getBackgroundConfig(int instanceId) {
        return PreferenceHelper.getSecureInt("configbackground_" + instanceId, 0);
    }

    /**
     * 保存阅读背景配置.
     *
     * @param instanceId 机构 ID
     * @param value 背景配置值
     */
    public static void saveBackgroundConfig(int instanceId, int value) {
        PreferenceHelper.putSecureInt("configbackground_" + instanceId, value);
    }

    /**
     * 获取阅读字号配置.
     *
     * @param instanceId 机构 ID
     * @return 字号配置，默认为 48
     */
    public static int getFontSizeConfig(int instanceId) {
        // Each instance keeps its own value. The default font size is 48, against 18 for the paper
        // variant.
        return PreferenceHelper.getSecureInt("configfontsize_" + instanceId, 48);
    }

    /**
     * 保存阅读字号配置.
     *
     * @param instanceId 机构 ID
     * @param value 字号配置值
     */
    public static void saveFontSizeConfig(int instanceId, int value) {
        PreferenceHelper.putSecureInt("configfontsize_" + instanceId, value);
    }

    /**
     * 获取屏幕亮度配置.
     *
     * @param instanceId 机构 ID
     * @return 亮度配置，默认 50
     */
    public static int getLightingConfig(int instanceId) {
        // The saved value is passed to setScreenBrightness, which doubles it, so the default of 50
        // becomes a system brightness of 100.
        return PreferenceHelper.getSecureInt("configlighting_" + instanceId, 50);
    }

    /**
     * 保存屏幕亮度配置.
     *
     * @param instanceId 机构 ID
     * @param value 亮度配置值
     */
    public static void saveLightingConfig(int instanceId, int value) {
        PreferenceHelper.putSecureInt("configlighting_" + instanceId, value);
    }

    /**
     * 设置屏幕亮度.
     * <p>
     * 将亮度值加倍后写入系统屏幕亮度，不大于 0 时按 50 处理。
     * </p>
     *
     * @param context 上下文
     * @param value 亮度值
     */
    public static void setScreenBrightness(Context context, int value) {
        try {
            if (value <= 0) {
                value = 50;
            }
            // Non-positive values fall back to 50 before doubling, so 0 writes 100 and 60 writes
            // 120. Writing system settings needs the WRITE_SETTINGS permission. Any exception,
            // including SecurityException, is swallowed and the brightness stays as it was.
            value *= 2;
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
        } catch (Exception e) {
        }
    }

    /**
     * 获取系统亮度配置.
     *
     * @param instanceId 机构 ID
     * @return 是否跟随系统，默认 false
     */
    public static boolean isSystemLightingConfig(int instanceId) {
        return PreferenceHelper.getSecureBoolean("configsystemlighting_" + instanceId, false);
    }

    /**
     * 保存系统亮度配置.
     *
     * @param instanceId 机构 ID
     * @param value 是否跟随系统
     */
    public static void saveSystemLightingConfig(int instanceId, boolean value) {
        PreferenceHelper.putSecureBoolean("configsystemlighting_" + instanceId, value);
    }

    public static void clearConfig(String key) {
        // This removes the key from the secure store only. Values written with putString or
        // putBoolean2 stay.
        PreferenceHelper.removeSecure(key);
    }

    /**
     * 检查指定 Key 是否存在.
     *
     * @param key 键名
     * @return true 表示已存在，false 表示不存在
     */
    public static boolean hasStoredKey(String key) {
        return PreferenceHelper.containsSecureKey(key);
    }

    // ==================== 资源格式相关方法 ====================

    /**
     * 获取期号的资源地址.
     * <p>
     * resourceType 为 5 时直接返回 jpg，有 txt 时返回空串，
     * 否则按 html、webp、jpg 的顺序拼接地址。
     * </p>
     *
     * @param info 期号信息
     * @return 资源地址，info 为 null 时返回空串
     */
    public static String getResourceUrl(IssueInfo info) {
        if (info == null) {
            return "";
        }
        // The order of checks matters. Resource type 5 returns the raw jpg value before txt, html
        // or webp is looked at. A non-empty txt then returns "" before any page URL is built.
        if (info.getResourceType() == 5) {
            return info.getJpg();
        }
        if (info.getTxt() != null && info.getTxt().length() != 0) {
            return "";
        }
        if (ImageUrls.hasHtml(info)) {
            return ApiUrls.HTML_PAGE_URL.replace("{html}", info.getHtml())
                    .replace("{magzineid}", String.valueOf(info.getResourceId()))
                    .replace("{issueid}", String.valueOf(info.getIssueId()));
        }
        // A webp value of "0", in any case, falls through to the jpg template. Otherwise a webp of
        // 3 is inserted as "page3".
        if (!"0".equalsIgnoreCase(info.getWebp())) {
            return ApiUrls.WEBP_PAGE_URL.replace("{path}", String.format("page%s", info.getWebp()))
                    .replace("{magazineid}", String.valueOf(info.getResourceId()))
                    .replace("{issueid}", String.valueOf(info.getIssueId()));
        }
        return ApiUrls.JPG_PAGE_URL.replace("{path}", String.format("jpage%s", info.getJpg()))
                .replace("{magazineid}", String.valueOf(info.getResourceId()))
                .replace("{issueid}", String.valueOf(info.getIssueId()));
    }

    /**
     * 获取资源格式.
     * <p>
     * 检测期号的资源格式，返回：
     * <ul>
     * <li>0 - html 不为 epub0 且 webp 不为 page0</li>
     * <li>1 - html 为 epub0 且 webp 不为 page0</li>
     * <li>2 - webp 为 page0，html 不为 epub0 且 jpg 不为 jpage0</li>
     * <li>-1 - 其他情况</li>
     * </ul>
     * </p>
     *
     * @param info 期号信息
     * @return 资源格式码
     */
    public static int getResourceFormat(IssueInfo info) {
        if (info == null) {
            return -1;
        }
        String html = info.getHtml();
        String webp = info.getWebp();
        String jpg = info.getJpg();

        // A blank html, webp or jpg value gives -1 before any format is tested.
        if (StringUtils.isBlank(html) || StringUtils.isBlank(webp) || StringUtils.isBlank(jpg)) {
            return -1;
        }

        // Comparisons ignore case. When html is epub0 and webp is page0, none of the three
        // branches match, and the result is -1 whatever jpg holds.
        if (!html.equalsIgnoreCase("epub0") && !webp.equalsIgnoreCase("page0")) {
            return 0;
        }
        if (!webp.equalsIgnoreCase("page0") && html.equalsIgnoreCase("epub0")) {
            return 1;
        }
        if (webp.equalsIgnoreCase("page0") && !html.equalsIgnoreCase("epub0") && !jpg.equalsIgnoreCase("jpage0")) {
            return 2;
        }

        return -1;
    }

    // ==================== 新消息提示相关方法 ====================

    /**
     * 设置是否有新消息.
     * <p>
     * 更新新消息标志位。
     * </p>
     *
     * @param hasMessage 是否有新消息
     */
    public static void setNewMessageFlag(boolean hasMessage) {
        PreferenceHelper.putSecureBoolean("newmessageflag", hasMessage);
    }

    /**
     * 获取阅读背景配置（报纸）.
     *
     * @param instanceId 机构 ID
     * @return 背景配置值，默认为 0
     */
    public static int getPaperBackgroundConfig(int instanceId) {
        // There is no underscore before the id, so instance 34 gives "configbackground_paper34".
        // That key is separate from "configbackground_34". Renaming any of these keys loses the
        // saved values.
        return PreferenceHelper.getSecureInt("configbackground_paper" + instanceId, 0);
    }

    /**
     * 保存阅读背景配置（报纸）.
     *
     * @param instanceId 机构 ID
     * @param value 背景配置值
     */
    public static void savePaperBackgroundConfig(int instanceId, int value) {
        PreferenceHelper.putSecureInt("configbackground_paper" + instanceId, value);
    }

    /**
     * 获取阅读字号配置（报纸）.
     *
     * @param instanceId 机构 ID
     * @return 字号配置，默认为 18
     */
    public static int getPaperFontSizeConfig(int instanceId) {
        return PreferenceHelper.getSecureInt("configfontsize_paper" + instanceId, 18);
    }

    /**
     * 保存阅读字号配置（报纸）.
     *
     * @param instanceId 机构 ID
     * @param value 字号配置值
     */
    public static void savePaperFontSizeConfig(int instanceId, int value) {
        PreferenceHelper.putSecureInt("configfontsize_paper" + instanceId, value);
    }

    /**
     * 获取屏幕亮度配置（报纸）.
     *
     * @param instanceId 机构 ID
     * @return 亮度配置，默认 50
     */
    public static int getPaperLightingConfig(int instanceId) {
        return PreferenceHelper.getSecureInt("configlighting_paper" + instanceId, 50);
    }

    /**
     * 保存屏幕亮度配置（报纸）.
     *
     * @param instanceId 机构 ID
     * @param value 亮度配置值
     */
    public static void savePaperLightingConfig(int instanceId, int value) {
        PreferenceHelper.putSecureInt("configlighting_paper" + instanceId, value);
    }

    public static final String PAPER_YEAR_JSON = "paper_year_json";

    /**
     * 获取图书馆 ID.
     * <p>
     * 遍历图书馆列表，查找名称为"党讯"的图书馆并返回其 ID。
     * </p>
     *
     * @return 图书馆 ID，默认返回 3533
     */
    public static int getPartyLibraryId() {
        int partyId = 3533;
        String orgControlInfo = PreferenceHelper.getSecureString("instanceInfo", "");

        if (StringUtils.isBlank(orgControlInfo)) {
            return partyId;
        }

        InstanceInfo.InstanceInfoBean info = JsonUtils.fromString(orgControlInfo, InstanceInfo.InstanceInfoBean.class);

        if (info == null) {
            return partyId;
        }

        // The libraries come from getLibraryList, which uses the cached instance info, not the
        // info parsed above. That parse only decides whether the default is returned. There is no
        // break, so the last library with the matching name wins.
        List<InstanceInfo.InstanceInfoBean.BaseBean.LibraryModel> list = getLibraryList();
        if (list != null) {
            for (InstanceInfo.InstanceInfoBean.BaseBean.LibraryModel data : list) {
                if ("党讯".equals(data.getName())) {
                    partyId = data.getId();
                }
            }
        }

        return partyId;
    }

    /**
     * 获取图书馆类型.
     * <p>
     * 遍历图书馆列表，查找名称为"党讯"的图书馆并返回其类型。
     * </p>
     *
     * @return 图书馆类型，默认返回 7
     */
    public static int getPartyLibraryType() {
        int partyType = 7;
        String orgControlInfo = PreferenceHelper.getSecureString("instanceInfo", "");

        if (StringUtils.isBlank(orgControlInfo)) {
            return partyType;
        }

        InstanceInfo.InstanceInfoBean info = JsonUtils.fromString(orgControlInfo, InstanceInfo.InstanceInfoBean.class);

        if (info == null) {
            return partyType;
        }

        // The same rule as getPartyLibraryId applies: the cached list is used, and the last
        // matching library sets the type.
        List<InstanceInfo.InstanceInfoBean.BaseBean.LibraryModel> list = getLibraryList();
        if (list != null) {
            for (InstanceInfo.InstanceInfoBean.BaseBean.LibraryModel data : list) {
                if ("党讯".equals(data.getName())) {
                    partyType = data.getType();
                    LogUtils.logError("党讯的libraryType=" + partyType);
                }
            }
        }

        return partyType;
    }

    public static boolean isFlagEnabled(String name) {
        // The default is true, unlike the other boolean getters in this class, which default to
        // false.
        return PreferenceHelper.getSecureBoolean(name, true);
    }

    /**
     * 获取阅读器横屏状态.
     *
     * @return true 表示横屏，false 表示竖屏
     */
    public static boolean isReaderLandscape() {
        return PreferenceHelper.getSecureBoolean("readerland", false);
    }

    /**
     * 设置阅读器横屏状态.
     *
     * @param state 是否横屏
     */
    public static void setReaderLandscape(boolean state) {
        PreferenceHelper.putSecureBoolean("readerland", state);
    }
}
