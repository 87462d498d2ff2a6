// Stand-in for the vendor's analytics remark model (com.aliyun.v5.model.remark.ChangeRemark, not
// served): a setting's value before and after a change.
package com.aliyun.v5.model.remark;

public class ChangeRemark {

    private final int before;
    private final int after;

    public ChangeRemark(int before, int after) {
        this.before = before;
        this.after = after;
    }
}
