/*
 * Describes one advertisement entry and moves it between Android components as a Parcelable. It
 * holds an id, a type name, notes and three typed lists: pages, media items and attached issue
 * resources. writeToParcel and the Parcel constructor must handle the six fields in the same
 * order. CREATOR is what Parcel and Intent code call to rebuild an instance, and ADsV2 nests a
 * list of these.
 */
package cn.com.teldadex.dz.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ADV2 implements Parcelable {

    private int id;
    private String typeName;
    private String notes;
    private List<ADV2Page> pages;
    private List<ADV2Media> medias;
    private List<IssueInfo> resources;

    public int getId() {
        return id;
    }

    public List<ADV2Media> getMedias() {
        return medias;
    }

    public String getNotes() {
        return notes;
    }

    public List<ADV2Page> getPages() {
        return pages;
    }

    public List<IssueInfo> getResources() {
        return resources;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMedias(List<ADV2Media> medias) {
        this.medias = medias;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setPages(List<ADV2Page> pages) {
        this.pages = pages;
    }

    public void setResources(List<IssueInfo> resources) {
        this.resources = resources;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public ADV2() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor reads back exactly.
        // Adding or reordering a field here without the same change there shifts every later read.
        dest.writeInt(this.id);
        dest.writeString(this.typeName);
        dest.writeString(this.notes);
        dest.writeTypedList(this.pages);
        dest.writeTypedList(this.medias);
        dest.writeTypedList(this.resources);
    }

    protected ADV2(Parcel in) {
        this.id = in.readInt();
        this.typeName = in.readString();
        this.notes = in.readString();
        // Each list is rebuilt with its element type's CREATOR. A list that was null when written
        // comes back null rather than empty.
        this.pages = in.createTypedArrayList(ADV2Page.CREATOR);
        this.medias = in.createTypedArrayList(ADV2Media.CREATOR);
        this.resources = in.createTypedArrayList(IssueInfo.CREATOR);
    }

    public static final Parcelable.Creator<ADV2> CREATOR = new Parcelable.Creator<ADV2>() {
        @Override
        public ADV2 createFromParcel(Parcel source) {
            return new ADV2(source);
        }

        @Override
        public ADV2[] newArray(int size) {
            return new ADV2[size];
        }
    };
}
