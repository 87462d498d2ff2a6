/*
 * Pairs an issue with an int download progress and parcels both, issue first and progress second;
 * the Parcel constructor, reached through CREATOR, reads them back in that order.
 */
package cn.com.teldadex.dz.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PaperModelDownload implements Parcelable {

    private IssueInfo issueInfo;
    private int progress;

    public PaperModelDownload() {
    }

    public IssueInfo getIssueInfo() {
        return issueInfo;
    }

    public int getProgress() {
        return progress;
    }

    public void setIssueInfo(IssueInfo issueInfo) {
        this.issueInfo = issueInfo;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores the class name ahead of the data, so readParcelable needs
        // IssueInfo's class loader, and it returns null if null was written.
        dest.writeParcelable(this.issueInfo, flags);
        dest.writeInt(this.progress);
    }

    protected PaperModelDownload(Parcel in) {
        this.issueInfo = in.readParcelable(IssueInfo.class.getClassLoader());
        // progress keeps whatever int was set, since nothing here limits it to a range.
        this.progress = in.readInt();
    }

    public static final Parcelable.Creator<PaperModelDownload> CREATOR = new Parcelable.Creator<PaperModelDownload>() {
        @Override
        public PaperModelDownload createFromParcel(Parcel source) {
            return new PaperModelDownload(source);
        }

        @Override
        public PaperModelDownload[] newArray(int size) {
            return new PaperModelDownload[size];
        }
    };
}
