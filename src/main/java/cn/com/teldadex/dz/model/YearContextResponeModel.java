/*
 * Holds a list of issues and parcels it as a typed list, rebuilding each entry with
 * IssueInfo.CREATOR.
 */
package cn.com.teldadex.dz.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class YearContextResponeModel implements Parcelable {
    public List<IssueInfo> data;

    public YearContextResponeModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes the element count and then each item, without class names. A null
        // list is written as count -1, which createTypedArrayList reads back as null.
        dest.writeTypedList(this.data);
    }

    protected YearContextResponeModel(Parcel in) {
        this.data = in.createTypedArrayList(IssueInfo.CREATOR);
    }

    public static final Parcelable.Creator<YearContextResponeModel> CREATOR = new Parcelable.Creator<YearContextResponeModel>() {
        @Override
        public YearContextResponeModel createFromParcel(Parcel source) {
            return new YearContextResponeModel(source);
        }

        @Override
        public YearContextResponeModel[] newArray(int size) {
            return new YearContextResponeModel[size];
        }
    };
}
