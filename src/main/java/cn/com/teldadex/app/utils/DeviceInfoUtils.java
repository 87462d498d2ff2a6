/*
 * Small string helpers: the installed versionCode as text, and issue numbers formatted for
 * display.
 */
package cn.com.teldadex.app.utils;

import cn.com.teldadex.dz.config.AppEnvironment;

public final class DeviceInfoUtils {

    private DeviceInfoUtils() {
    }

    /**
     * 升级包文件名里的版本后缀: 当前安装的版本号
     */
    public static String getVersionSuffix() {
        return String.valueOf(AppEnvironment.getVersionCode());
    }

    /**
     * 报纸期号: 8位日期20240315显示为2024-03-15, 其它原样返回
     */
    public static String formatIssueNo(String issueNo) {
        // Only exactly eight digits are split. Values such as "2024315" or "2024-03-15" come back
        // unchanged, and null becomes an empty string.
        if (issueNo != null && issueNo.matches("\\d{8}")) {
            return issueNo.substring(0, 4) + "-" + issueNo.substring(4, 6) + "-" + issueNo.substring(6);
        }
        return issueNo == null ? "" : issueNo;
    }
}
