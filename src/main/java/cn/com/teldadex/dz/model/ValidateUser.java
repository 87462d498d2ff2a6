/*
 * Holds an OrgLoginData.UserInfo and a PersonLoginData.UserInfo side by side with plain accessors;
 * each is null until set.
 */
package cn.com.teldadex.dz.model;

public class ValidateUser {

    private OrgLoginData.UserInfo orgUserInfo;
    private PersonLoginData.UserInfo userInfo;

    public OrgLoginData.UserInfo getOrgUserInfo() {
        return orgUserInfo;
    }

    public PersonLoginData.UserInfo getUserInfo() {
        return userInfo;
    }

    public void setOrgUserInfo(OrgLoginData.UserInfo orgUserInfo) {
        this.orgUserInfo = orgUserInfo;
    }

    public void setUserInfo(PersonLoginData.UserInfo userInfo) {
        this.userInfo = userInfo;
    }


}
