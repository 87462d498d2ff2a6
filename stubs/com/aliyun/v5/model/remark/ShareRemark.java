// Stand-in for the vendor's analytics remark model (com.aliyun.v5.model.remark.ShareRemark, not
// served): the share channel code.
package com.aliyun.v5.model.remark;

public class ShareRemark {

    private final int shareType;

    public ShareRemark(int shareType) {
        this.shareType = shareType;
    }
}
