/*
 * Wraps a list of IssueInfo and parcels it. Unlike CatalogModel, both constructors start data as a
 * new empty ArrayList, so it is non-null after construction unless a caller assigns null to the
 * public field.
 */
package cn.com.teldadex.dz.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ClassContextResponeModel implements Parcelable {
    public List<IssueInfo> data = null;

    @Override
    public String toString() {
        return ClassContextResponeModel.class.getName();
    }

    public ClassContextResponeModel() {
        data = new ArrayList<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.data);
    }

    public ClassContextResponeModel(Parcel in) {
        this.data = new ArrayList<>();
        // readTypedList fills the supplied list in place using IssueInfo.CREATOR rather than
        // returning a new one, which is why data is created first.
        in.readTypedList(this.data, IssueInfo.CREATOR);
    }

    public static final Creator<ClassContextResponeModel> CREATOR = new Creator<ClassContextResponeModel>() {
        @Override
        public ClassContextResponeModel createFromParcel(Parcel source) {
            return new ClassContextResponeModel(source);
        }

        @Override
        public ClassContextResponeModel[] newArray(int size) {
            return new ClassContextResponeModel[size];
        }
    };

}
