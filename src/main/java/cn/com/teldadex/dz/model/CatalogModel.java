/*
 * Wraps a list of CatalogItemModel entries, which the no-arg constructor leaves null, and parcels
 * it with writeTypedList. The Parcel constructor rebuilds the list through
 * CatalogItemModel.CREATOR, so a null list stays null.
 */
package cn.com.teldadex.dz.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CatalogModel  implements Parcelable{

    public List<CatalogItemModel> data = null;

    @Override
    public String toString() {
        // Returns only the class name, not the list contents.
        return CatalogModel.class.getName();
    }

    public CatalogModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.data);
    }

    public CatalogModel(Parcel in) {
        this.data = in.createTypedArrayList(CatalogItemModel.CREATOR);
    }

    public static final Creator<CatalogModel> CREATOR = new Creator<CatalogModel>() {
        @Override
        public CatalogModel createFromParcel(Parcel source) {
            return new CatalogModel(source);
        }

        @Override
        public CatalogModel[] newArray(int size) {
            return new CatalogModel[size];
        }
    };
}
