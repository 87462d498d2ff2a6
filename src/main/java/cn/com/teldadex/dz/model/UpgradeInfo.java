/*
 * The result of an update check, read through getters: target version code, notes, download url
 * and the upgrade flag.
 */
package cn.com.teldadex.dz.model;

/**
 * 升级信息: version为新版本号(versionCode), upgradeFlag为1时强制升级
 */
public class UpgradeInfo {

    private int version;
    private String notes;
    private String url;
    private int upgradeFlag;

    public int getVersion() {
        return version;
    }

    public String getNotes() {
        return notes;
    }

    public String getUrl() {
        return url;
    }

    public int getUpgradeFlag() {
        return upgradeFlag;
    }
}
