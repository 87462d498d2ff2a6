/*
 * An event carrying a download status code, a progress value, the issue and its read type. All
 * four are set only in the constructor and have no setters.
 */
package cn.com.teldadex.dz.model.event;

import cn.com.teldadex.dz.model.IssueInfo;

/**
 * 音频期刊下载进度事件
 */
public class AudioDownloadStatusEvent {

    private int status;
    private int progress;
    private IssueInfo issueInfo;
    private String readType;

    public AudioDownloadStatusEvent(int status, int progress, IssueInfo issueInfo, String readType) {
        this.status = status;
        this.progress = progress;
        this.issueInfo = issueInfo;
        this.readType = readType;
    }

    public int getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }

    public IssueInfo getIssueInfo() {
        return issueInfo;
    }

    public String getReadType() {
        return readType;
    }
}
