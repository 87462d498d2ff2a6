// Stand-in for the vendor's analytics remark model (com.aliyun.v5.model.remark.ChangePwdRemark,
// not served): the phone number whose password changed.
package com.aliyun.v5.model.remark;

public class ChangePwdRemark {

    private final String phone;

    public ChangePwdRemark(String phone) {
        this.phone = phone;
    }
}
