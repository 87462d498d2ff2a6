/*
 * Wraps an UpgradeInfo payload together with an int isTest value, with plain getters and setters
 * and no other behaviour.
 */
package cn.com.teldadex.dz.model;

public class UpgradeInfoWrapper {

    private int isTest;
    private UpgradeInfo upgradeInfo;

    public int getIsTest() {
        return isTest;
    }

    public UpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    public void setIsTest(int isTest) {
        this.isTest = isTest;
    }

    public void setUpgradeInfo(UpgradeInfo upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
    }


}
