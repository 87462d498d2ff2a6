/*
 * Carries the IssueInfo to open in a public field that can be changed.
 */
package cn.com.teldadex.dz.model.event;

import cn.com.teldadex.dz.model.IssueInfo;

/**
 * 请MainActivity打开一期(粘性事件)
 */
public class EventOpenIssue {

    public IssueInfo issueInfo;
}
