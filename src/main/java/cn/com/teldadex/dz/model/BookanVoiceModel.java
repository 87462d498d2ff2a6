/*
 * Describes one audio item tied to a publication issue: numeric ids, the linked IssueInfo, names
 * and text, a file string, duration, size and a long online value. Identity is the five ints id,
 * resourceType, resourceId, issueId and periods, which both equals and hashCode use. Collections
 * therefore treat two items with matching ints as the same even if their text or file differ. The
 * class is Parcelable, writing fourteen fields in a fixed order that the Parcel constructor reads
 * back.
 */
package cn.com.teldadex.dz.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BookanVoiceModel implements Parcelable {

    private int id;
    private int resourceType;
    private int resourceId;
    private int issueId;
    private int articleid;
    private int periods;
    private IssueInfo issueInfo;
    private String name;
    private String intro;
    private String text;//文稿
    private String file;
    private int duration;
    private int size;
    private long online;

    public int getArticleid() {
        return articleid;
    }

    public void setArticleid(int articleid) {
        this.articleid = articleid;
    }

    public IssueInfo getIssueInfo() {
        return issueInfo;
    }

    public void setIssueInfo(IssueInfo issueInfo) {
        this.issueInfo = issueInfo;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getIssueId() {
        return issueId;
    }

    public void setIssueId(int issueId) {
        this.issueId = issueId;
    }

    public int getPeriods() {
        return periods;
    }

    public void setPeriods(int periods) {
        this.periods = periods;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public long getOnline() {
        return online;
    }

    public void setOnline(long online) {
        this.online = online;
    }

    public BookanVoiceModel() {
    }

    @Override
    public String toString() {
        // Lists every field except articleid, and shows issueInfo through its own toString.
        return "BookanVoiceModel{" +
                "id=" + id +
                ", resourceType=" + resourceType +
                ", resourceId=" + resourceId +
                ", issueId=" + issueId +
                ", periods=" + periods +
                ", issueInfo=" + issueInfo +
                ", name='" + name + '\'' +
                ", intro='" + intro + '\'' +
                ", text='" + text + '\'' +
                ", file='" + file + '\'' +
                ", duration=" + duration +
                ", size=" + size +
                ", online=" + online +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Using getClass() rather than instanceof means a subclass instance never equals a plain
        // BookanVoiceModel.
        if (o == null || getClass() != o.getClass()) return false;

        BookanVoiceModel that = (BookanVoiceModel) o;

        if (id != that.id) return false;
        if (resourceType != that.resourceType) return false;
        if (resourceId != that.resourceId) return false;
        if (issueId != that.issueId) return false;
        return periods == that.periods;

    }

    @Override
    public int hashCode() {
        // A 31-multiplier fold over the same five ints that equals uses. For id 1, resourceType 2,
        // resourceId 3, issueId 4 and periods 5, it goes 1, 33, 1026, 31810, 986115. Large values
        // simply wrap on int overflow.
        int result = id;
        result = 31 * result + resourceType;
        result = 31 * result + resourceId;
        result = 31 * result + issueId;
        result = 31 * result + periods;
        return result;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // articleid sits fifth, between issueId and periods, on both sides. Any new field must be
        // added at the same position in writeToParcel and in the Parcel constructor.
        dest.writeInt(this.id);
        dest.writeInt(this.resourceType);
        dest.writeInt(this.resourceId);
        dest.writeInt(this.issueId);
        dest.writeInt(this.articleid);
        dest.writeInt(this.periods);
        // issueInfo is nested via writeParcelable, so a null issue is allowed and reads back as
        // null.
        dest.writeParcelable(this.issueInfo, flags);
        dest.writeString(this.name);
        dest.writeString(this.intro);
        dest.writeString(this.text);
        dest.writeString(this.file);
        dest.writeInt(this.duration);
        dest.writeInt(this.size);
        dest.writeLong(this.online);
    }

    protected BookanVoiceModel(Parcel in) {
        this.id = in.readInt();
        this.resourceType = in.readInt();
        this.resourceId = in.readInt();
        this.issueId = in.readInt();
        this.articleid = in.readInt();
        this.periods = in.readInt();
        // IssueInfo's class loader resolves the class name that writeParcelable recorded.
        this.issueInfo = (IssueInfo) in.readParcelable(IssueInfo.class.getClassLoader());
        this.name = in.readString();
        this.intro = in.readString();
        this.text = in.readString();
        this.file = in.readString();
        this.duration = in.readInt();
        this.size = in.readInt();
        this.online = in.readLong();
    }

    public static final Creator<BookanVoiceModel> CREATOR = new Creator<BookanVoiceModel>() {
        @Override
        public BookanVoiceModel createFromParcel(Parcel source) {
            return new BookanVoiceModel(source);
        }

        @Override
        public BookanVoiceModel[] newArray(int size) {
            return new BookanVoiceModel[size];
        }
    };
}
