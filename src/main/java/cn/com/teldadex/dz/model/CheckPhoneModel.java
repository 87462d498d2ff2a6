/*
 * Carries an organization user id and a token string, and parcels the id first, then the token.
 */
package cn.com.teldadex.dz.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckPhoneModel implements Parcelable {

    /**
     * Starts at -1 rather than 0, so a model built with the no-arg constructor and never set can
     * be told apart from one holding id 0. The Parcel constructor overwrites it with whatever was
     * written.
     */
    private int organizationUserId = -1;
    private String token;

    public int getOrganizationUserId() {
        return organizationUserId;
    }

    public String getToken() {
        return token;
    }

    public void setOrganizationUserId(int organizationUserId) {
        this.organizationUserId = organizationUserId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public CheckPhoneModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.organizationUserId);
        dest.writeString(this.token);
    }

    protected CheckPhoneModel(Parcel in) {
        this.organizationUserId = in.readInt();
        // A null token written earlier reads back as null.
        this.token = in.readString();
    }

    public static final Parcelable.Creator<CheckPhoneModel> CREATOR = new Parcelable.Creator<CheckPhoneModel>() {
        @Override
        public CheckPhoneModel createFromParcel(Parcel source) {
            return new CheckPhoneModel(source);
        }

        @Override
        public CheckPhoneModel[] newArray(int size) {
            return new CheckPhoneModel[size];
        }
    };
}
