/*
 * A tree node for catalogs, newspaper pages and articles, and store categories. Each node has an
 * optional IssueInfo and a list of child nodes. writeToParcel and the Parcel constructor mirror
 * each other field by field, and children reuse Category.CREATOR, so a whole subtree travels
 * through one Parcel.
 */
package cn.com.teldadex.dz.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 目录/分类节点: 期刊目录, 报纸版面和文章, 书城分类; sublevels为下级节点
 */
public class Category implements Parcelable {

    private String id;
    private String name;
    /** 页码(相对于期的start) */
    private String page;
    private String status;
    private String category;
    private IssueInfo issueInfo;
    /**
     * Child nodes of the same type; may be null or empty at a leaf.
     */
    private List<Category> sublevels;

    public Category() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public IssueInfo getIssueInfo() {
        return issueInfo;
    }

    public void setIssueInfo(IssueInfo issueInfo) {
        this.issueInfo = issueInfo;
    }

    public List<Category> getSublevels() {
        return sublevels;
    }

    public void setSublevels(List<Category> sublevels) {
        this.sublevels = sublevels;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.page);
        dest.writeString(this.status);
        dest.writeString(this.category);
        // writeParcelable records the class name with the object. readParcelable needs IssueInfo's
        // class loader to find that class's creator when reading back.
        dest.writeParcelable(this.issueInfo, flags);
        // Each child writes its own children in turn, so the Parcel holds the full depth of the
        // tree.
        dest.writeTypedList(this.sublevels);
    }

    protected Category(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.page = in.readString();
        this.status = in.readString();
        this.category = in.readString();
        this.issueInfo = in.readParcelable(IssueInfo.class.getClassLoader());
        // Rebuilds the children recursively. A null list written above comes back as null, not as
        // an empty list.
        this.sublevels = in.createTypedArrayList(Category.CREATOR);
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
