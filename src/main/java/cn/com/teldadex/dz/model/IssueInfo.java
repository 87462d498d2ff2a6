/*
 * Describes one resource issue: identifiers, names, prices, several content paths, text fields and
 * a set of int flags, each with a getter and a setter. Gson fills it from JSON, where closeTTS
 * comes from the key close_tts. equals and hashCode both rest on the triple issueId, resourceId
 * and resourceType. Parceling carries the content fields, play and closeTTS, but leaves out the
 * local state flags declared after play, so those fall back to defaults on the receiving side.
 */
package cn.com.teldadex.dz.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class IssueInfo implements Parcelable{

    /**
     * Together with issueId and resourceId, forms the key used by equals, by hashCode and by
     * DownloadItemModel's equality.
     */
    private int resourceType;
    private String resourceId;
    private String resourceName;
    private String resourceCode;
    private String issueId;
    private String issueYear;
    private String issueNo;
    private int count;
    private int start;
    private String price0;
    private String price1;
    private String toll;
    private int sort;
    private String issueName;
    /**
     * webp, html, jpg, txt and pdf are separate string paths, each parceled in this declared
     * order.
     */
    private String webp;
    private String html;
    private String jpg;
    private String txt;
    private String pdf;
    private String title;
    private String text;
    private String file;
    private int show;
    private String owner;
    private String categoryName;
    private int listen;
    /**
     * Gson reads this field from the JSON key close_tts instead of its Java name. It is parceled
     * last, after play.
     */
    @SerializedName(value = "close_tts")
    private int closeTTS;
    private String tag;
    /**
     * The only long field, so it travels with writeLong and readLong. Switching one side to an int
     * call would misalign every later read.
     */
    private long time;
    private String publish;
    private String grade;

    /**
     * From here down only play crosses a Parcel. isSubscribe through isSellWell are neither
     * written nor read, so an unparceled copy holds 0 or false in them.
     */
    private int play;
    private int isSubscribe;
    private int isChecked;
    private int isShelfChecked;
    private int isDownload;
    /**
     * Gson maps fields by name, so the JSON key is isDownloadFinish even though the accessors drop
     * the is prefix.
     */
    private boolean isDownloadFinish;
    private int playPosition;
    private int isNew;
    private int isSellWell;

    /**
     * The getters and setters below only return or assign their field, with no validation or
     * copying.
     */
    public int getIsSellWell() {
        return isSellWell;
    }

    public void setIsSellWell(int isSellWell) {
        this.isSellWell = isSellWell;
    }


    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public int getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(int isChecked) {
        this.isChecked = isChecked;
    }

    public int getIsShelfChecked() {
        return isShelfChecked;
    }

    public void setIsShelfChecked(int isShelfChecked) {
        this.isShelfChecked = isShelfChecked;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getResourceCode() {
        return resourceCode;
    }

    public void setResourceCode(String resourceCode) {
        this.resourceCode = resourceCode;
    }

    public String getIssueId() {
        return issueId;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public String getIssueYear() {
        return issueYear;
    }

    public void setIssueYear(String issueYear) {
        this.issueYear = issueYear;
    }

    public String getIssueNo() {
        return issueNo;
    }

    public void setIssueNo(String issueNo) {
        this.issueNo = issueNo;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public String getPrice0() {
        return price0;
    }

    public void setPrice0(String price0) {
        this.price0 = price0;
    }

    public String getPrice1() {
        return price1;
    }

    public void setPrice1(String price1) {
        this.price1 = price1;
    }

    public String getToll() {
        return toll;
    }

    public void setToll(String toll) {
        this.toll = toll;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getIssueName() {
        return issueName;
    }

    public void setIssueName(String issueName) {
        this.issueName = issueName;
    }

    public String getWebp() {
        return webp;
    }

    public void setWebp(String webp) {
        this.webp = webp;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getJpg() {
        return jpg;
    }

    public void setJpg(String jpg) {
        this.jpg = jpg;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getListen() {
        return listen;
    }

    public void setListen(int listen) {
        this.listen = listen;
    }

    public int getCloseTTS() {
        return closeTTS;
    }

    public void setCloseTTS(int closeTTS) {
        this.closeTTS = closeTTS;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getPublish() {
        return publish;
    }

    public void setPublish(String publish) {
        this.publish = publish;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public int getPlay() {
        return play;
    }

    public void setPlay(int play) {
        this.play = play;
    }

    public int getIsSubscribe() {
        return isSubscribe;
    }

    public void setIsSubscribe(int isSubscribe) {
        this.isSubscribe = isSubscribe;
    }

    public int getIsDownload() {
        return isDownload;
    }

    public void setIsDownload(int isDownload) {
        this.isDownload = isDownload;
    }

    public boolean isDownloadFinish() {
        return isDownloadFinish;
    }

    public void setDownloadFinish(boolean downloadFinish) {
        isDownloadFinish = downloadFinish;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof IssueInfo) {
            IssueInfo another = (IssueInfo)o;
            // Instances are equal when issueId, resourceId and resourceType match. Names, prices,
            // paths and flags are ignored. This path dereferences this.issueId and
            // this.resourceId, so both must be non-null when two IssueInfo objects are compared.
            return (this.issueId.equals(another.issueId)
                    && this.resourceId.equals(another.resourceId)
                    && this.resourceType == another.resourceType);
        }
        // For any other type or null, Object.equals compares references and so returns false.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier combination over the same three keys that equals uses,
        // counting a null id as 0. Example: with an issueId hash of 5, a resourceId hash of 7 and
        // resourceType 2, the result is 31*(31*5+7)+2 = 31*162+2 = 5024.
        int result = issueId != null ? issueId.hashCode() : 0;
        result = 31 * result + (resourceId != null ? resourceId.hashCode() : 0);
        result = 31 * result + resourceType;
        return result;
    }

    @Override
    public String toString() {
        // Lists every field except closeTTS, for logging.
        return "IssueInfo{" +
                "resourceType=" + resourceType +
                ", resourceId='" + resourceId + '\'' +
                ", resourceName='" + resourceName + '\'' +
                ", resourceCode='" + resourceCode + '\'' +
                ", issueId='" + issueId + '\'' +
                ", issueYear='" + issueYear + '\'' +
                ", issueNo='" + issueNo + '\'' +
                ", count=" + count +
                ", start=" + start +
                ", price0='" + price0 + '\'' +
                ", price1='" + price1 + '\'' +
                ", toll='" + toll + '\'' +
                ", sort=" + sort +
                ", issueName='" + issueName + '\'' +
                ", webp='" + webp + '\'' +
                ", html='" + html + '\'' +
                ", jpg='" + jpg + '\'' +
                ", txt='" + txt + '\'' +
                ", pdf='" + pdf + '\'' +
                ", title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", file='" + file + '\'' +
                ", show=" + show +
                ", owner='" + owner + '\'' +
                ", categoryName='" + categoryName + '\'' +
                ", listen=" + listen +
                ", tag='" + tag + '\'' +
                ", time=" + time +
                ", publish='" + publish + '\'' +
                ", grade='" + grade + '\'' +
                ", play=" + play +
                ", isSubscribe=" + isSubscribe +
                ", isChecked=" + isChecked +
                ", isShelfChecked=" + isShelfChecked +
                ", isDownload=" + isDownload +
                ", isDownloadFinish=" + isDownloadFinish +
                ", playPosition=" + playPosition +
                ", isNew=" + isNew +
                ", isSellWell=" + isSellWell +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are parceled.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 32 values in a fixed order, from resourceType first through play and then
        // closeTTS last. The Parcel constructor must read them in exactly this sequence, with the
        // matching int, long or string calls.
        dest.writeInt(this.resourceType);
        dest.writeString(this.resourceId);
        dest.writeString(this.resourceName);
        dest.writeString(this.resourceCode);
        dest.writeString(this.issueId);
        dest.writeString(this.issueYear);
        dest.writeString(this.issueNo);
        dest.writeInt(this.count);
        dest.writeInt(this.start);
        dest.writeString(this.price0);
        dest.writeString(this.price1);
        dest.writeString(this.toll);
        dest.writeInt(this.sort);
        dest.writeString(this.issueName);
        dest.writeString(this.webp);
        dest.writeString(this.html);
        dest.writeString(this.jpg);
        dest.writeString(this.txt);
        dest.writeString(this.pdf);
        dest.writeString(this.title);
        dest.writeString(this.text);
        dest.writeString(this.file);
        dest.writeInt(this.show);
        dest.writeString(this.owner);
        dest.writeString(this.categoryName);
        dest.writeInt(this.listen);
        dest.writeString(this.tag);
        dest.writeLong(this.time);
        dest.writeString(this.publish);
        dest.writeString(this.grade);
        dest.writeInt(this.play);
        // closeTTS is appended at the end rather than next to listen, where it is declared, so the
        // read side also takes it last.
        dest.writeInt(this.closeTTS);
    }

    /**
     * All fields start as null, 0 or false, and callers fill them through setters or
     * deserialization.
     */
    public IssueInfo() {
    }

    /**
     * Rebuilds the fields in the order that writeToParcel wrote them. isSubscribe, isChecked,
     * isShelfChecked, isDownload, isDownloadFinish, playPosition, isNew and isSellWell are not
     * read and stay at 0 or false. Reordering only one side shifts every following value into the
     * wrong field, and an int read where a string was written throws off the rest.
     */
    protected IssueInfo(Parcel in) {
        this.resourceType = in.readInt();
        this.resourceId = in.readString();
        this.resourceName = in.readString();
        this.resourceCode = in.readString();
        this.issueId = in.readString();
        this.issueYear = in.readString();
        this.issueNo = in.readString();
        this.count = in.readInt();
        this.start = in.readInt();
        this.price0 = in.readString();
        this.price1 = in.readString();
        this.toll = in.readString();
        this.sort = in.readInt();
        this.issueName = in.readString();
        this.webp = in.readString();
        this.html = in.readString();
        this.jpg = in.readString();
        this.txt = in.readString();
        this.pdf = in.readString();
        this.title = in.readString();
        this.text = in.readString();
        this.file = in.readString();
        this.show = in.readInt();
        this.owner = in.readString();
        this.categoryName = in.readString();
        this.listen = in.readInt();
        this.tag = in.readString();
        this.time = in.readLong();
        this.publish = in.readString();
        this.grade = in.readString();
        this.play = in.readInt();
        this.closeTTS = in.readInt();
    }

    /**
     * DownloadItemModel's readParcelable and MessageModel's createTypedArrayList use this creator
     * to rebuild instances.
     */
    public static final Creator<IssueInfo> CREATOR = new Creator<IssueInfo>() {
        @Override
        public IssueInfo createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, so that constructor's read order is the
            // contract.
            return new IssueInfo(source);
        }

        @Override
        public IssueInfo[] newArray(int size) {
            // Returns an array of nulls of the given size for the Parcel framework to fill.
            return new IssueInfo[size];
        }
    };
}
