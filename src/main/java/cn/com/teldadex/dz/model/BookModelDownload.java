/*
 * Tracks the download of one issue: the IssueInfo, an integer progress and a read-type string, all
 * parcelled in that order so they can be passed between Android components. No field is checked,
 * and progress is stored exactly as set.
 */
package cn.com.teldadex.dz.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BookModelDownload implements Parcelable {

    private IssueInfo issueInfoModel;
    private int progress;
    private String readType;

    public IssueInfo getIssueInfoModel() {
        return issueInfoModel;
    }

    public int getProgress() {
        return progress;
    }

    public String getReadType() {
        return readType;
    }

    public void setIssueInfoModel(IssueInfo issueInfoModel) {
        this.issueInfoModel = issueInfoModel;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setReadType(String readType) {
        this.readType = readType;
    }

    public BookModelDownload() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The issue is written as a nested Parcelable, which records its class name. The reader
        // then finds the matching CREATOR through the class loader given in the Parcel
        // constructor.
        dest.writeParcelable(this.issueInfoModel, flags);
        dest.writeInt(this.progress);
        dest.writeString(this.readType);
    }

    protected BookModelDownload(Parcel in) {
        this.issueInfoModel = in.readParcelable(IssueInfo.class.getClassLoader());
        this.progress = in.readInt();
        this.readType = in.readString();
    }

    public static final Parcelable.Creator<BookModelDownload> CREATOR = new Parcelable.Creator<BookModelDownload>() {
        @Override
        public BookModelDownload createFromParcel(Parcel source) {
            return new BookModelDownload(source);
        }

        @Override
        public BookModelDownload[] newArray(int size) {
            return new BookModelDownload[size];
        }
    };
}
