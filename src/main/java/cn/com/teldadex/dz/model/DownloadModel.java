/*
 * Pairs a DownloadItemModel with an int status and parcels both, nesting the item as a Parcelable.
 * A null item is written as a null Parcelable and is read back as null.
 */
package cn.com.teldadex.dz.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadModel implements Parcelable{
    public DownloadItemModel item;
    public int status;

    public DownloadItemModel getItem() {
        return item;
    }

    public void setItem(DownloadItemModel item) {
        this.item = item;
    }

    public DownloadModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both item and status are written so the full state survives unparceling.
        dest.writeParcelable(this.item, flags);
        dest.writeInt(this.status);
    }

    public DownloadModel(Parcel in) {
        // DownloadItemModel's class loader lets readParcelable find the nested type's CREATOR.
        // Reads follow the write order: item first, then status.
        this.item = in.readParcelable(DownloadItemModel.class.getClassLoader());
        this.status = in.readInt();
    }

    public static final Parcelable.Creator<DownloadModel> CREATOR = new Parcelable.Creator<DownloadModel>() {
        @Override
        public DownloadModel createFromParcel(Parcel source) {
            return new DownloadModel(source);
        }

        @Override
        public DownloadModel[] newArray(int size) {
            return new DownloadModel[size];
        }
    };
}
