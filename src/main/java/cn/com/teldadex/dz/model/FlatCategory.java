/*
 * Pairs a Category with an int level, and supports parceling and shallow cloning.
 */
package cn.com.teldadex.dz.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FlatCategory implements Parcelable, Cloneable {

    public int level;
    public Category category;

    public FlatCategory(int level, Category category) {
        this.level = level;
        this.category = category;
    }

    @Override
    public String toString() {
        return "FlatCategory{" +
                "level=" + level +
                ", category=" + category +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.level);
        // Level goes before the category, and the Parcel constructor reads them in that same
        // order.
        dest.writeParcelable(this.category, flags);
    }

    protected FlatCategory(Parcel in) {
        this.level = in.readInt();
        // Category's class loader lets readParcelable locate its CREATOR.
        this.category = in.readParcelable(Category.class.getClassLoader());
    }

    public static final Parcelable.Creator<FlatCategory> CREATOR = new Parcelable.Creator<FlatCategory>() {
        @Override
        public FlatCategory createFromParcel(Parcel source) {
            return new FlatCategory(source);
        }

        @Override
        public FlatCategory[] newArray(int size) {
            return new FlatCategory[size];
        }
    };

    @Override
    protected FlatCategory clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the clone shares the same Category instance and
        // a change to that category shows in both.
        return (FlatCategory) super.clone();
    }

}
