/*
 * Holds the response of a personal account login or registration: instance, organization and user
 * sections plus a token, read through getters. The nested UserInfo carries the personal profile.
 * Its profile fields have setters, so the object can be edited and stored again, while userId and
 * subscribeRecommend keep the values received.
 */
package cn.com.teldadex.dz.model;

/**
 * 个人账号登录/注册的返回数据. 与InstanceInfo的顶层字段相同(整体存为"instanceInfo"后按InstanceInfo读回),
 * 另加token
 */
public class PersonLoginData {

    private InstanceInfo.InstanceInfoBean instanceInfo;
    private UserInfo userInfo;
    private int passwordType;
    private InstanceInfo.OrgUserInfoBean orgUserInfo;
    private InstanceInfo.InstanceInfoBean.OrgInfoBean orgInfo;
    /**
     * The token that comes with the login response, read through getToken.
     */
    private String token;

    public InstanceInfo.InstanceInfoBean getInstanceInfo() {
        return instanceInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public InstanceInfo.OrgUserInfoBean getOrgUserInfo() {
        return orgUserInfo;
    }

    public InstanceInfo.InstanceInfoBean.OrgInfoBean getOrgInfo() {
        return orgInfo;
    }

    public String getToken() {
        return token;
    }

    /**
     * 个人用户信息, 单独存为"userControlInfo"
     */
    public static class UserInfo {

        /**
         * Only a getter, so the id stays as received.
         */
        private int userId;
        private String userName;
        private String password;
        private String phone;
        /** 1为女 */
        private int sex;
        private String email;
        private String birthday;
        private String photo;
        /**
         * Only a getter, so this value stays as received.
         */
        private int subscribeRecommend;

        public int getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public int getSubscribeRecommend() {
            return subscribeRecommend;
        }
    }
}
