/*
 * Wraps an IssueInfo with an int progress, a read type and an OkGo Progress handle, and can be
 * parceled. Equality is set by the wrapped issue's identity plus readType, so two wrappers of the
 * same resource with different progress count as equal.
 */
package cn.com.teldadex.dz.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lzy.okgo.model.Progress;

import java.util.Objects;

public class DownloadItemModel implements Parcelable{

    public IssueInfo item;
    public int progress;
    /**
     * Starts as an empty string, so equals can call equalsIgnoreCase on it when the object was
     * built with the no-arg constructor.
     */
    public String readType = "";
    /**
     * Not written to the parcel, so it is null after unparceling.
     */
    public Progress okgoProgress;

    public IssueInfo getItem() {
        return item;
    }

    public void setItem(IssueInfo item) {
        this.item = item;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getReadType() {
        return readType;
    }

    public void setReadType(String readType) {
        this.readType = readType;
    }

    public DownloadItemModel() {
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DownloadItemModel) {
            DownloadItemModel another = (DownloadItemModel)o;
            // Compares issueId, resourceId, resourceType and readType, with readType ignoring
            // case. progress and okgoProgress are ignored. Both items and their ids must be
            // non-null on this path.
            return (this.item.getIssueId().equals(another.item.getIssueId())
                    && this.item.getResourceId().equals(another.item.getResourceId())
                    && this.item.getResourceType() == another.item.getResourceType()
                    && this.readType.equalsIgnoreCase(another.getReadType()));
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Hashes the same three item keys that equals uses but leaves out readType, so equal
        // objects still get equal hashes. A null item hashes to 0.
        return item == null ? 0 : Objects.hash(item.getIssueId(), item.getResourceId(), item.getResourceType());
    }

    @Override
    public String toString() {
        return "DownloadItemModel{" +
                "item=" + item +
                ", progress=" + progress +
                ", readType='" + readType + '\'' +
                ", okgoProgress=" + okgoProgress +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.item, flags);
        dest.writeInt(this.progress);
        dest.writeString(this.readType);
    }

    protected DownloadItemModel(Parcel in) {
        this.item = in.readParcelable(IssueInfo.class.getClassLoader());
        this.progress = in.readInt();
        this.readType = in.readString();
    }

    public static final Parcelable.Creator<DownloadItemModel> CREATOR = new Parcelable.Creator<DownloadItemModel>() {
        @Override
        public DownloadItemModel createFromParcel(Parcel source) {
            return new DownloadItemModel(source);
        }

        @Override
        public DownloadItemModel[] newArray(int size) {
            return new DownloadItemModel[size];
        }
    };
}
