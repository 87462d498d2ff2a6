// Stand-in for the vendor's analytics remark model (com.aliyun.v5.model.remark.ResBatchRemark, not
// served): the ids of the resources removed together.
package com.aliyun.v5.model.remark;

public class ResBatchRemark {

    private final String ids;

    public ResBatchRemark(String ids) {
        this.ids = ids;
    }
}
