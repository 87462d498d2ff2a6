/*
 * Groups a Category with the IssueInfo list shown under it. Equality and hashing look only at the
 * category's id. Two tiles with the same category id but different issue lists therefore count as
 * equal, and two tiles with no category are equal with hash 0.
 */
package cn.com.teldadex.dz.model;

import java.util.List;

public class BookStoreTileModel {
    private Category mCatalog;

    private List<IssueInfo> mIssueInfoList;

    public Category getCatalog() {
        return mCatalog;
    }

    public List<IssueInfo> getIssueInfoList() {
        return mIssueInfoList;
    }

    public void setCatalog(Category catalog) {
        mCatalog = catalog;
    }

    public void setIssueInfoList(List<IssueInfo> issueInfoList) {
        mIssueInfoList = issueInfoList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BookStoreTileModel that = (BookStoreTileModel) o;

        if (mCatalog != null)
            return that.mCatalog != null && mCatalog.getId().equals(that.mCatalog.getId());
        else if (that.mCatalog != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return mCatalog != null ? mCatalog.getId().hashCode() : 0;
    }


}
