// Stand-in for the vendor's analytics remark model (com.aliyun.v5.model.remark.PlayerRemark, not
// served): who played, why the event was logged, the seconds listened, and the player kind.
package com.aliyun.v5.model.remark;

public class PlayerRemark {

    private final int orgId;
    private final int userId;
    private final int cause;
    private final int duration;
    private final String playerType;

    public PlayerRemark(int orgId, int userId, int cause, int duration, String playerType) {
        this.orgId = orgId;
        this.userId = userId;
        this.cause = cause;
        this.duration = duration;
        this.playerType = playerType;
    }
}
