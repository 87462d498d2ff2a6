// Stand-in for the vendor's analytics remark model (com.aliyun.v5.model.remark.ResReadRemark, not
// served): who read, two free fields, the font size and background used, and the seconds read.
package com.aliyun.v5.model.remark;

public class ResReadRemark {

    private final int orgId;
    private final int userId;
    private final String field1;
    private final String field2;
    private final int fontSize;
    private final int background;
    private final int duration;

    public ResReadRemark(int orgId, int userId, String field1, String field2, int fontSize, int background, int duration) {
        this.orgId = orgId;
        this.userId = userId;
        this.field1 = field1;
        this.field2 = field2;
        this.fontSize = fontSize;
        this.background = background;
        this.duration = duration;
    }
}
