/*
 * Holds one message: id, status, text content, type, a delete flag, a URL and a list of IssueInfo
 * resources. It parcels all of this, nesting each resource through IssueInfo's own parcel code.
 */
package cn.com.teldadex.dz.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MessageModel implements Parcelable {

    public long id;
    public int status;
    public String title;
    public String content;
    public String creatTime;

    public int type;
    /**
     * isCheck is not parceled, so it is false on any copy rebuilt from a Parcel.
     */
    public boolean isCheck;
    public int isDelete;
    public String url;

    /**
     * Parceled as a typed list, and each IssueInfo inside loses the fields that IssueInfo itself
     * does not parcel.
     */
    public List<IssueInfo> resources;

    public MessageModel() {
    }

    @Override
    public String toString() {
        return "MessageModel{" +
                "id=" + id +
                ", status=" + status +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", creatTime='" + creatTime + '\'' +
                ", type=" + type +
                ", isCheck=" + isCheck +
                ", isDelete=" + isDelete +
                ", url='" + url + '\'' +
                ", resources=" + resources +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeInt(this.status);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.creatTime);
        dest.writeInt(this.type);
        dest.writeInt(this.isDelete);
        dest.writeString(this.url);
        // writeTypedList records the list size ahead of the elements. A null list is written as a
        // marker, so createTypedArrayList reads it back as null rather than as an empty list.
        dest.writeTypedList(this.resources);
    }

    public MessageModel(Parcel in) {
        this.id = in.readLong();
        this.status = in.readInt();
        this.title = in.readString();
        this.content = in.readString();
        this.creatTime = in.readString();
        this.type = in.readInt();
        this.isDelete = in.readInt();
        this.url = in.readString();
        // Must read with IssueInfo.CREATOR to match writeTypedList. The result is a new ArrayList,
        // not the sender's list.
        this.resources = in.createTypedArrayList(IssueInfo.CREATOR);
    }

    public static final Parcelable.Creator<MessageModel> CREATOR = new Parcelable.Creator<MessageModel>() {
        @Override
        public MessageModel createFromParcel(Parcel source) {
            return new MessageModel(source);
        }

        @Override
        public MessageModel[] newArray(int size) {
            return new MessageModel[size];
        }
    };
}
