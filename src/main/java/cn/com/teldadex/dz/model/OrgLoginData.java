/*
 * Holds the parts of an organisation login (instance info, org info and org-user info) and carries
 * them between Android components as a Parcelable. writeToParcel writes instanceInfo then
 * orgUserInfo, and the protected Parcel constructor, reached through CREATOR, reads them back in
 * that same order. The nested UserInfo works the same way for five flat fields, so its
 * writeToParcel and Parcel constructor must list them in matching order. An object built with the
 * no-arg constructor starts with every reference null until the setters fill it.
 */
package cn.com.teldadex.dz.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OrgLoginData implements Parcelable{

    private InstanceInfo.InstanceInfoBean instanceInfo;
    private InstanceInfo.InstanceInfoBean.OrgInfoBean orgInfo;
    private InstanceInfo.OrgUserInfoBean orgUserInfo;

    public OrgLoginData() {
    }

    public InstanceInfo.InstanceInfoBean getInstanceInfo() {
        return instanceInfo;
    }

    public InstanceInfo.InstanceInfoBean.OrgInfoBean getOrgInfo() {
        return orgInfo;
    }

    public InstanceInfo.OrgUserInfoBean getOrgUserInfo() {
        return orgUserInfo;
    }

    public void setInstanceInfo(InstanceInfo.InstanceInfoBean instanceInfo) {
        this.instanceInfo = instanceInfo;
    }

    public void setOrgInfo(InstanceInfo.InstanceInfoBean.OrgInfoBean orgInfo) {
        this.orgInfo = orgInfo;
    }

    public void setOrgUserInfo(InstanceInfo.OrgUserInfoBean orgUserInfo) {
        this.orgUserInfo = orgUserInfo;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the wire format: each value written must be read at the same position
        // in OrgLoginData(Parcel). writeParcelable also records the class name, so a null
        // reference comes back as null.
        dest.writeParcelable(this.instanceInfo, flags);
        dest.writeParcelable(this.orgUserInfo, flags);
    }

    protected OrgLoginData(Parcel in) {
        this.instanceInfo = in.readParcelable(InstanceInfo.InstanceInfoBean.class.getClassLoader());
        this.orgUserInfo = in.readParcelable(UserInfo.class.getClassLoader());
    }

    /**
     * A flat organisation-user record of four ints and one name, parcelled field by field with no
     * nested objects.
     */
    public static class UserInfo implements Parcelable {

        private int organizationUserId;
        private int userNumLimit;
        private int userNum;
        private String organizationUserName;
        private int activateUser;

        public UserInfo() {
        }

        public int getActivateUser() {
            return activateUser;
        }

        public int getOrganizationUserId() {
            return organizationUserId;
        }

        public String getOrganizationUserName() {
            return organizationUserName;
        }

        public int getUserNum() {
            return userNum;
        }

        public int getUserNumLimit() {
            return userNumLimit;
        }

        public void setActivateUser(int activateUser) {
            this.activateUser = activateUser;
        }

        public void setOrganizationUserId(int organizationUserId) {
            this.organizationUserId = organizationUserId;
        }

        public void setOrganizationUserName(String organizationUserName) {
            this.organizationUserName = organizationUserName;
        }

        public void setUserNum(int userNum) {
            this.userNum = userNum;
        }

        public void setUserNumLimit(int userNumLimit) {
            this.userNumLimit = userNumLimit;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the id, limit, count, name and activateUser in that order, and
            // UserInfo(Parcel) reads them in exactly this order. A new field has to go in at the
            // same position in both places.
            dest.writeInt(this.organizationUserId);
            dest.writeInt(this.userNumLimit);
            dest.writeInt(this.userNum);
            dest.writeString(this.organizationUserName);
            dest.writeInt(this.activateUser);
        }

        protected UserInfo(Parcel in) {
            this.organizationUserId = in.readInt();
            this.userNumLimit = in.readInt();
            this.userNum = in.readInt();
            // readString returns null when null was written, so a missing name stays null after
            // the round trip.
            this.organizationUserName = in.readString();
            this.activateUser = in.readInt();
        }

        /**
         * Android looks up this static field by the name CREATOR to rebuild UserInfo objects and
         * arrays from a parcel.
         */
        public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
            @Override
            public UserInfo createFromParcel(Parcel source) {
                return new UserInfo(source);
            }

            @Override
            public UserInfo[] newArray(int size) {
                return new UserInfo[size];
            }
        };
    }

    /**
     * Android uses this to recreate OrgLoginData from a parcel; newArray only allocates an empty
     * array of the given size.
     */
    public static final Creator<OrgLoginData> CREATOR = new Creator<OrgLoginData>() {
        @Override
        public OrgLoginData createFromParcel(Parcel source) {
            return new OrgLoginData(source);
        }

        @Override
        public OrgLoginData[] newArray(int size) {
            return new OrgLoginData[size];
        }
    };
}
