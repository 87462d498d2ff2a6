// Stand-in for the vendor's analytics remark model (com.aliyun.v5.model.remark.ScanRemark, not
// served): what a scanned QR code named.
package com.aliyun.v5.model.remark;

public class ScanRemark {

    private final int appInstanceId;
    private final int resourceType;
    private final int issueId;
    private final int deviceId;

    public ScanRemark(int appInstanceId, int resourceType, int issueId, int deviceId) {
        this.appInstanceId = appInstanceId;
        this.resourceType = resourceType;
        this.issueId = issueId;
        this.deviceId = deviceId;
    }
}
