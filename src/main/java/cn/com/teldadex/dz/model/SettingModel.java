/*
 * One settings entry with a name, an int type and a checked flag, parcelled as name, then flag
 * byte, then type. Equality and hashing use only name and type, so an entry keeps the same
 * identity in lists and sets while its checked state changes.
 */
package cn.com.teldadex.dz.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SettingModel implements Parcelable{
    private String name;
    private int type;
    private boolean isCheck;

    public SettingModel() {
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        // The boolean goes out as one byte, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.isCheck ? (byte) 1 : (byte) 0);
        dest.writeInt(this.type);
    }

    protected SettingModel(Parcel in) {
        this.name = in.readString();
        this.isCheck = in.readByte() != 0;
        this.type = in.readInt();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SettingModel model = (SettingModel) o;

        if (type != model.type) return false;
        // The name comparison handles null: two entries with null names and equal types are equal.
        return name != null ? name.equals(model.name) : model.name == null;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        // Mixes the name hash and the type with the usual multiplier of 31, using the same two
        // fields as equals so the two stay consistent.
        result = 31 * result + type;
        return result;
    }

    public static final Parcelable.Creator<SettingModel> CREATOR = new Parcelable.Creator<SettingModel>() {
        @Override
        public SettingModel createFromParcel(Parcel source) {
            return new SettingModel(source);
        }

        @Override
        public SettingModel[] newArray(int size) {
            return new SettingModel[size];
        }
    };
}
