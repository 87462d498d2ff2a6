// Stand-in for OkServer 2's DownloadListener (com.lzy.okserver.download.DownloadListener): the
// callbacks of a download task, run on the main thread. A task keeps one listener per tag.
// Methods carry the names the callers override: a = onStart, b = onError, c = onProgress,
// d = onFinish, e = onRemove.
package com.lzy.okserver.download;

import com.lzy.okgo.model.Progress;

import java.io.File;

public abstract class DownloadListener {

    public final String tag;

    public DownloadListener(String tag) {
        this.tag = tag;
    }

    /** onStart */
    public abstract void a(Progress progress);

    /** onError */
    public abstract void b(Progress progress);

    /** onProgress, also on each change of status */
    public abstract void c(Progress progress);

    /** onFinish */
    public abstract void d(File file, Progress progress);

    /** onRemove */
    public abstract void e(Progress progress);
}
