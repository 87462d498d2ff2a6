/*
 * Holds one page of an advertisement and gives ADV2 the Parcelable support it needs to parcel its
 * pages list. A page is an integer page id and duration plus four strings: modal, link, jump URL
 * and version. The two ints are written first and the four strings after, and the write and read
 * sides must keep that order.
 */
package cn.com.teldadex.dz.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ADV2Page implements Parcelable {

    private int pageId;
    private int duration;
    private String modal;
    private String link;
    private String jumpUrl;
    private String version;

    public int getDuration() {
        return duration;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getLink() {
        return link;
    }

    public String getModal() {
        return modal;
    }

    public int getPageId() {
        return pageId;
    }

    public String getVersion() {
        return version;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setModal(String modal) {
        this.modal = modal;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public ADV2Page() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeInt and writeString are not tagged, so the reader relies purely on position.
        // Swapping pageId and duration here would silently swap their values on the other side.
        dest.writeInt(this.pageId);
        dest.writeInt(this.duration);
        dest.writeString(this.modal);
        dest.writeString(this.link);
        dest.writeString(this.jumpUrl);
        dest.writeString(this.version);
    }

    /**
     * Mirrors writeToParcel field for field. A null string written earlier is read back as null.
     */
    protected ADV2Page(Parcel in) {
        this.pageId = in.readInt();
        this.duration = in.readInt();
        this.modal = in.readString();
        this.link = in.readString();
        this.jumpUrl = in.readString();
        this.version = in.readString();
    }

    public static final Creator<ADV2Page> CREATOR = new Creator<ADV2Page>() {
        @Override
        public ADV2Page createFromParcel(Parcel source) {
            return new ADV2Page(source);
        }

        @Override
        public ADV2Page[] newArray(int size) {
            return new ADV2Page[size];
        }
    };
}
