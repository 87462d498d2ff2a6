/*
 * A user profile with public fields, passed between Android components as a Parcelable; it has no
 * accessors, so callers read and write the fields directly.
 */
package cn.com.teldadex.dz.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserModel implements Parcelable {

    public int userid;
    public String phonenum;
    public String nick;
    public int sex;
    public String email;
    public String age;
    public String level;
    public String assets;
    public String username;

    public UserModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel order is userid, username, phonenum, nick, sex, email, age, level, assets,
        // which differs from the declaration order. UserModel(Parcel) follows this same sequence,
        // so any new field must go in at matching positions in both.
        dest.writeInt(this.userid);
        dest.writeString(this.username);
        dest.writeString(this.phonenum);
        dest.writeString(this.nick);
        dest.writeInt(this.sex);
        dest.writeString(this.email);
        dest.writeString(this.age);
        dest.writeString(this.level);
        dest.writeString(this.assets);
    }

    /**
     * Public, unlike the other Parcel constructors here, so other code can build a UserModel
     * straight from a parcel.
     */
    public UserModel(Parcel in) {
        this.userid = in.readInt();
        this.username = in.readString();
        this.phonenum = in.readString();
        this.nick = in.readString();
        this.sex = in.readInt();
        this.email = in.readString();
        this.age = in.readString();
        this.level = in.readString();
        this.assets = in.readString();
    }

    public static final Parcelable.Creator<UserModel> CREATOR = new Parcelable.Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel source) {
            return new UserModel(source);
        }

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };
}
