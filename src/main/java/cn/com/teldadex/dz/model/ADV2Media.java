/*
 * Parcelable holder for one ad audio entry: page, media link and play mode. Its fields are written
 * to and read from a Parcel in one fixed order.
 */
package cn.com.teldadex.dz.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 广告的音频: pageId为0时是所有页的背景音乐; playModel为0时循环播放, 否则播放的次数
 */
public class ADV2Media implements Parcelable {

    private int pageId;
    private String link;
    private int playModel;

    public int getPageId() {
        return pageId;
    }

    public String getLink() {
        return link;
    }

    public int getPlayModel() {
        return playModel;
    }

    public ADV2Media() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor exactly, because Parcel values are read
        // back by position, not by name.
        dest.writeInt(this.pageId);
        dest.writeString(this.link);
        dest.writeInt(this.playModel);
    }

    protected ADV2Media(Parcel in) {
        this.pageId = in.readInt();
        this.link = in.readString();
        this.playModel = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field to rebuild ADV2Media objects, and arrays of them,
     * from a Parcel.
     */
    public static final Creator<ADV2Media> CREATOR = new Creator<ADV2Media>() {
        @Override
        public ADV2Media createFromParcel(Parcel source) {
            return new ADV2Media(source);
        }

        @Override
        public ADV2Media[] newArray(int size) {
            return new ADV2Media[size];
        }
    };
}
