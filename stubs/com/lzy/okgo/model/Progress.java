// Stand-in for OkGo 3's Progress (com.lzy.okgo.model.Progress): the state of one download task,
// one row of the persisted task table (see com.lzy.okgo.db.DownloadManager).
package com.lzy.okgo.model;

import java.io.Serializable;

public class Progress implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String url;
    public String folder;
    public String filePath;
    public String fileName;
    /** Downloaded share, 0 to 1. */
    public float fraction;
    /** Bytes in the whole file, -1 while unknown. */
    public long totalSize = -1;
    /** Bytes on disk. */
    public long currentSize;
    /** Bytes per second over the last refresh. */
    public transient long speed;
    public int status = NONE;
    /** Creation time in ms, the order of the task table. */
    public long date;
    public Serializable extra1;
    public Serializable extra2;
}
