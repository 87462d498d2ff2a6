// Stand-in for the vendor's analytics remark model (com.aliyun.v5.model.remark.FeedbackRemark, not
// served): a feedback's contact, text and result ("1" sent, "0" failed).
package com.aliyun.v5.model.remark;

public class FeedbackRemark {

    private final String phone;
    private final String email;
    private final String content;
    private final String result;

    public FeedbackRemark(String phone, String email, String content, String result) {
        this.phone = phone;
        this.email = email;
        this.content = content;
        this.result = result;
    }
}
