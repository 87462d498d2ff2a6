/*
 * One row of a flat table of contents, carried between Android components in a Parcel as its
 * title, level and page.
 */
package cn.com.teldadex.dz.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 平铺目录的一行: 标题, 层级(0为顶级)和页码
 */
public class CatalogItemModel implements Parcelable {

    public String title;
    public int level;
    public int page;

    public CatalogItemModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.level);
        dest.writeInt(this.page);
    }

    /**
     * Reads the fields in the order writeToParcel writes them: title, then level, then page.
     * Changing one order without the other shifts every value that follows.
     */
    protected CatalogItemModel(Parcel in) {
        this.title = in.readString();
        this.level = in.readInt();
        this.page = in.readInt();
    }

    /**
     * Android uses CREATOR to rebuild items and arrays of items from a Parcel.
     */
    public static final Creator<CatalogItemModel> CREATOR = new Creator<CatalogItemModel>() {
        @Override
        public CatalogItemModel createFromParcel(Parcel source) {
            return new CatalogItemModel(source);
        }

        @Override
        public CatalogItemModel[] newArray(int size) {
            return new CatalogItemModel[size];
        }
    };
}
