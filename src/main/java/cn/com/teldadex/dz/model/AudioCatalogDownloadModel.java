/*
 * Pairs an IssueInfo with an integer progress value and parcels both, the issue as a nested
 * Parcelable first and the progress after it. No range is enforced on process: whatever int is set
 * is carried unchanged.
 */
package cn.com.teldadex.dz.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioCatalogDownloadModel implements Parcelable {

    private IssueInfo item;
    private int process;

    public IssueInfo getItem() {
        return item;
    }

    public int getProcess() {
        return process;
    }

    public void setItem(IssueInfo item) {
        this.item = item;
    }

    public void setProcess(int process) {
        this.process = process;
    }

    public AudioCatalogDownloadModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.item, flags);
        dest.writeInt(this.process);
    }

    protected AudioCatalogDownloadModel(Parcel in) {
        // readParcelable resolves the class name written by writeParcelable through this loader. A
        // null item written earlier reads back as null.
        this.item = in.readParcelable(IssueInfo.class.getClassLoader());
        this.process = in.readInt();
    }

    public static final Creator<AudioCatalogDownloadModel> CREATOR = new Creator<AudioCatalogDownloadModel>() {
        @Override
        public AudioCatalogDownloadModel createFromParcel(Parcel source) {
            return new AudioCatalogDownloadModel(source);
        }

        @Override
        public AudioCatalogDownloadModel[] newArray(int size) {
            return new AudioCatalogDownloadModel[size];
        }
    };
}
