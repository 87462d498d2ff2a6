/*
 * Gathers process-wide environment facts behind static methods: device type and ID, OS and model
 * strings, screen metrics, manifest meta-data, version info, the storage root, the launcher badge
 * count and toasts. The shared fields appContext and packageName are not assigned in this class.
 * They must be set before any method that reads them runs, otherwise those methods fail with a
 * NullPointerException. tabletCache makes the tablet check run once per process.
 */
package cn.com.teldadex.dz.config;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.com.teldadex.app.utils.BadgeUtils;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.presenter.service.push.PushService;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.app.utils.Md5Utils;

import java.util.List;
import java.util.UUID;

public final class AppEnvironment {

  /**
   * Not assigned anywhere in this class; it keeps its default of false until some other code sets
   * it.
   */
  public static boolean isDebugBuild;

  public static String packageName;

  /**
   * isTablet, the manifest meta-data getters, the version getters, the badge methods and
   * isNetworkConnected all read this field without checking it for null.
   */
  public static Context appContext;

  /**
   * Holds 2.0f until some other code overwrites it with the real display density.
   */
  public static float density = 2.0f;

  /**
   * A boxed Boolean, so null can mean "not computed yet". After the first isTablet call it holds
   * the answer for the rest of the process.
   */
  private static Boolean tabletCache;

  /**
   * Tests the FLAG_DEBUGGABLE bit of the application flags. Any exception, including the
   * NullPointerException from a null context, gives false.
   */
  public static boolean isDebuggable(final Context context) {
    try {
      final ApplicationInfo info = context.getApplicationInfo();
      return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    } catch (Exception ex) {
      return false;
    }
  }

  /**
   * Asks for only the single most recent task and compares the package of its top activity with
   * packageName. An empty or null task list counts as not in the foreground.
   */
  public static boolean isAppInForeground(Context context) {
    ActivityManager activityManager = (ActivityManager) context
           .getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager
           .getRunningTasks(1);
    if (runningTaskInfo == null || runningTaskInfo.isEmpty()) {
      return false;
    }
    ComponentName componentName = runningTaskInfo.get(0).topActivity;
    String currentPackageName = componentName.getPackageName();
        
    // TextUtils.isEmpty covers a null or empty package name. If packageName itself is null, equals
    // also gives false.
    return !TextUtils.isEmpty(currentPackageName)
           && currentPackageName.equals(AppEnvironment.packageName);
  }

  public static String getOsName() {
    return "android";
  }

  static String getPackagePrefix() {
    return "cn.com.teldadex";
  }

  static String getClientType() {
    return "3";
  }

  public static String getDeviceType() {
      // Inherits isTablet's caching, so the answer stays fixed after the first call in a process.
      if (isTablet()) {
        return "android pad";
      } else {
          return "android phone";
      }
  }

  static boolean isTablet() {
    if (tabletCache == null) {
      // Masking keeps only the screen-size bits. LARGE and XLARGE count as tablet, while SMALL,
      // NORMAL and UNDEFINED count as phone. Later configuration changes are not seen once the
      // value is cached.
      int size = appContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
      tabletCache = size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    return tabletCache;
  }

  static String getOsVersion() {
    return Build.VERSION.RELEASE;
  }

  public static String getAppName() {
    return "BookanApp";
  }

  static int getAppKind() {
    return 4;
  }

  static String getModel() {
    return android.os.Build.MODEL;
  }

  public static String getManufacturer() {
    return android.os.Build.MANUFACTURER;
  }

  /**
   * The result has the standard 36-character UUID text form.
   */
  static String getDeviceId(final Context context) {
    String deviceId = "android";
    try {
      // ANDROID_ID differs per device; since Android 6 every device reports the same MAC.
      final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      if (!TextUtils.isEmpty(androidId)) {
        deviceId = androidId;
      }
    } catch (Exception e) {
      // 取不到ANDROID_ID时使用默认值
    }
    // The same input always gives the same UUID. The high 64 bits come from deviceId.hashCode()
    // and the low 64 bits from the MD5 string's hashCode(), both sign-extended ints. It falls back
    // to "android" when no ANDROID_ID is available.
    return new UUID(deviceId.hashCode(), Md5Utils.md5(deviceId).hashCode()).toString();
  }

  /**
   * Gives width before height, in pixels taken from the current display metrics. Those follow
   * orientation, so the same device gives "1080x1920" in portrait and "1920x1080" in landscape.
   */
  static String getScreenSize(final Context context) {
    return String.valueOf(getScreenWidth(context)) + "x" + String.valueOf(getScreenHeight(context));
  }

  public static int getScreenWidth(Context context) {
    Resources resources = context.getResources();
    DisplayMetrics dm = resources.getDisplayMetrics();
    return dm.widthPixels;
  }

  public static int getScreenHeight(Context context) {
    Resources resources = context.getResources();
    DisplayMetrics dm = resources.getDisplayMetrics();
    return dm.heightPixels;
  }

  /**
   * Looks up the framework dimension by name. getIdentifier returns 0 when it does not exist, and
   * then this method returns 0 instead of a height.
   */
  public static int getStatusBarHeight(Context context) {
    int result = 0;
    int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      result = context.getResources().getDimensionPixelSize(resourceId);
    }
    return result;
  }

  /**
   * Returns null when the package cannot be found. The meta-data getters below dereference the
   * result directly; getAppTypeId's generic catch turns the resulting exception into -1, while the
   * others catch only NameNotFoundException.
   */
  private static PackageInfo getPackageInfo() {
    PackageInfo info = null;
    try {
      info = appContext.getPackageManager().getPackageInfo(packageName, 0);
    } catch (PackageManager.NameNotFoundException e) {
      LogUtils.logDebugMessage("getPackageInfo,e=" + e.getMessage());
    }
    return info;
  }

  /**
   * Returns "" only when the package lookup fails. If the UMENG_CHANNEL key is absent,
   * Bundle.getString yields null.
   */
  public static String getUmengChannel() {
    String channel = "";
    try {
      ApplicationInfo info = appContext.getPackageManager().getApplicationInfo(getPackageInfo().packageName, PackageManager.GET_META_DATA);
      channel = info.metaData.getString("UMENG_CHANNEL");
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return channel;
  }
    /**
     * The int meta-data is turned into a string and then switched on. Only "-2" and "-3" pass
     * through unchanged. Every other value gives -1: a missing key reads as 0, APPTYPEID of 5 also
     * gives -1, and any exception leaves "-1".
     */
    public static int getAppTypeId() {
        String typeId = "-1";
        try {
            ApplicationInfo info = appContext.getPackageManager().getApplicationInfo(getPackageInfo().packageName, PackageManager.GET_META_DATA);
            typeId = String.valueOf(info.metaData.getInt("APPTYPEID"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (typeId) {
            case "-1":
            default:
                return -1;
            case "-2":
                return -2;
            case "-3":
                return -3;
        }
    }
    /**
     * Bundle.getInt returns 0 for a missing key, so an absent QQ_SHARE_ID comes back as "0" rather
     * than "".
     */
    public static String getQqShareId() {
        int id = 0;
        try {
            ApplicationInfo info = appContext.getPackageManager().getApplicationInfo(getPackageInfo().packageName, PackageManager.GET_META_DATA);
            id = info.metaData.getInt("QQ_SHARE_ID");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return String.valueOf(id);
    }

    public static String getQqShareSecret() {
        String secret = "";
        try {
            ApplicationInfo info = appContext.getPackageManager().getApplicationInfo(getPackageInfo().packageName, PackageManager.GET_META_DATA);
            secret = info.metaData.getString("QQ_SHARE_SECRET");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return secret;
    }

    /**
     * Like the QQ secret getter above, this returns "" only on a failed package lookup. A missing
     * key gives null.
     */
    public static String getWeixinShareId() {
        String id = "";
        try {
            ApplicationInfo info = appContext.getPackageManager().getApplicationInfo(getPackageInfo().packageName, PackageManager.GET_META_DATA);
            id = info.metaData.getString("WEIXIN_SHARE_ID");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return id;
    }

    public static String getWeixinShareSecret() {
        String secret = "";
        try {
            ApplicationInfo info = appContext.getPackageManager().getApplicationInfo(getPackageInfo().packageName, PackageManager.GET_META_DATA);
            secret = info.metaData.getString("WEIXIN_SHARE_SECRET");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return secret;
    }

    /**
     * Returns -1 when the package cannot be found.
     */
    public static int getVersionCode() {
    int code = -1;
    try {
      PackageInfo info = appContext.getPackageManager().getPackageInfo(packageName, 0);
      code = info.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      LogUtils.logDebugMessage("getVersion,e=" + e.toString());
    }
    return code;
  }

  /**
   * Returns null when the package cannot be found, so callers must handle null.
   */
  public static String getVersionName() {
    String name = null;
    try {
      PackageInfo info = appContext.getPackageManager().getPackageInfo(packageName, 0);
      name = info.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      LogUtils.logDebugMessage("getVersionName,e=" + e.toString());
    }
    return name;
  }

  /**
   * Returns the app-specific external files root that the AppConstants file paths and directory
   * names are built on.
   */
  public static String getStorageDir() {
    return DzApplication.getInstance().getExternalFilesDir(null).getAbsolutePath();
  }

  /**
   * Updates PushService.counter and the launcher badge together so the two stay equal.
   * resetBadgeCount has the same effect as calling this with 0.
   */
  public static void setBadgeCount(int badgeCount) {
    PushService.counter = badgeCount;
    BadgeUtils.applyCount(appContext, badgeCount);
  }

  public static void resetBadgeCount() {
    PushService.counter = 0;
    BadgeUtils.applyCount(appContext, 0);
  }

  public static void showToast(String msg) {
    DzApplication.getSingleToast().show(msg);
  }

  // 只检查WiFi的连接状态
  public static boolean isNetworkConnected() {
    // A network that is still CONNECTING also counts as connected.
    ConnectivityManager manager = (ConnectivityManager) AppEnvironment.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo.State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
    return wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING;
  }
}
