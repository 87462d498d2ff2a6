/*
 * Records the page reached within an issue identified by a string id, and parcels the pair so it
 * can pass between Android components.
 */
package cn.com.teldadex.dz.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ReadPositionRecord implements Parcelable{
    /**
     * The fields are public as well as having accessors, so callers may also write them directly.
     */
    public String issueid;
    public int page;

    public ReadPositionRecord() {
    }

    public String getIssueid() {
        return issueid;
    }

    public int getPage() {
        return page;
    }

    public void setIssueid(String issueid) {
        this.issueid = issueid;
    }

    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The issue id is written before the page, and ReadPositionRecord(Parcel) must read them
        // in the same order. A null id comes back as null.
        dest.writeString(this.issueid);
        dest.writeInt(this.page);
    }

    protected ReadPositionRecord(Parcel in) {
        this.issueid = in.readString();
        this.page = in.readInt();
    }

    public static final Parcelable.Creator<ReadPositionRecord> CREATOR = new Parcelable.Creator<ReadPositionRecord>() {
        @Override
        public ReadPositionRecord createFromParcel(Parcel source) {
            return new ReadPositionRecord(source);
        }

        @Override
        public ReadPositionRecord[] newArray(int size) {
            return new ReadPositionRecord[size];
        }
    };
}
