// Stand-in for the vendor's analytics remark model (com.aliyun.v5.model.remark.ResReadHeartRemark,
// not served): who is reading, for a reading heartbeat.
package com.aliyun.v5.model.remark;

public class ResReadHeartRemark {

    private final int orgId;
    private final int userId;

    public ResReadHeartRemark(int orgId, int userId) {
        this.orgId = orgId;
        this.userId = userId;
    }
}
