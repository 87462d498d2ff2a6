// Stand-in for OkServer 2's OkDownload (com.lzy.okserver.OkDownload; the callers also wrote it
// obfuscated as com.lzy.okserver.b_2): the download tasks by tag, their default folder and the
// thread pool they run on. Members carry the names the callers use: c() = getInstance,
// d(tag) = getTask, m(tag, request) = request, h() = pauseAll, f() = getThreadPool,
// p(folder) = setFolder, o(list) = restore.
package com.lzy.okserver;

import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadTask;
import com.lzy.okserver.download.DownloadThreadPool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OkDownload {

    private static OkDownload instance;

    private final Context context;

    private final Map<String, DownloadTask> taskMap = new ConcurrentHashMap<>();

    private final DownloadThreadPool threadPool = new DownloadThreadPool();

    private String folder;

    /**
     * Tasks that were waiting or loading when the process ended have no thread any more, so
     * their rows are marked paused.
     */
    private OkDownload(Context context) {
        this.context = context;
        for (Progress progress : DownloadManager.getInstance().O()) {
            if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
                progress.status = Progress.PAUSE;
                DownloadManager.getInstance().replace(progress);
            }
        }
    }

    /** getInstance: the downloads of the application OkGo was last given. */
    public static synchronized OkDownload c() {
        Context current = OkGo.p().getContext();
        if (instance == null || instance.context != current) {
            instance = new OkDownload(current);
        }
        return instance;
    }

    /** getTask: the task with this tag, or null. */
    public DownloadTask d(String tag) {
        return taskMap.get(tag);
    }

    /** request: the task with this tag, made for the request when there is none. */
    public static DownloadTask m(String tag, GetRequest<File> request) {
        Map<String, DownloadTask> tasks = c().taskMap;
        DownloadTask task = tasks.get(tag);
        if (task == null) {
            task = new DownloadTask(tag, request);
            tasks.put(tag, task);
        }
        return task;
    }

    /** pauseAll */
    public void h() {
        for (DownloadTask task : taskMap.values()) {
            task.h();
        }
    }

    /** getThreadPool */
    public DownloadThreadPool f() {
        return threadPool;
    }

    /** setFolder: the folder of tasks given none. */
    public OkDownload p(String folder) {
        this.folder = folder;
        return this;
    }

    /** restore: a task for each persisted row that has none yet. */
    public static List<DownloadTask> o(List<Progress> progressList) {
        Map<String, DownloadTask> tasks = c().taskMap;
        List<DownloadTask> restored = new ArrayList<>();
        for (Progress progress : progressList) {
            DownloadTask task = tasks.get(progress.tag);
            if (task == null) {
                task = new DownloadTask(progress);
                tasks.put(progress.tag, task);
            }
            restored.add(task);
        }
        return restored;
    }

    public String getFolder() {
        return folder;
    }

    public void removeTask(String tag) {
        taskMap.remove(tag);
    }
}
