// Stand-in for the vendor's analytics remark model (com.aliyun.v5.model.remark.SearchRemark, not
// served): the words searched and the resource type searched in.
package com.aliyun.v5.model.remark;

public class SearchRemark {

    private final String keyword;
    private final int resourceType;

    public SearchRemark(String keyword, int resourceType) {
        this.keyword = keyword;
        this.resourceType = resourceType;
    }
}
