// Stand-in for OkServer 2's DownloadTask (com.lzy.okserver.download.DownloadTask; the callers also
// wrote it obfuscated as com.lzy.okserver.download.b_2): one file downloaded over OkHttp into its
// folder, resumed with a Range request from the bytes already on disk, its Progress saved in the
// task table and reported to the listeners on the main thread (a finish as a last progress, then
// the finish). Members carry the names the callers use: a = progress, g = folder, f = fileName,
// c = extra1, d = extra2, u = save, q = register, x = unRegister, v = start, h = pause,
// r(boolean) = remove(deleteFile), s() = remove().
package com.lzy.okserver.download;

import android.os.Handler;
import android.os.Looper;
import android.net.Uri;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadTask {

    private static final long REFRESH_MS = 300;

    /** progress */
    public Progress a;

    private final Map<String, DownloadListener> listeners = new LinkedHashMap<>();

    /** Raised by each start and pause; a worker whose number is no longer current stops. */
    private volatile int generation;

    private Runnable worker;

    private volatile Call call;

    private final Object fileLock = new Object();

    public DownloadTask(String tag, GetRequest<File> request) {
        a = new Progress();
        a.tag = tag;
        a.url = request.getUrl();
        a.folder = OkDownload.c().getFolder();
        a.date = System.currentTimeMillis();
    }

    public DownloadTask(Progress progress) {
        a = progress;
    }

    /** folder */
    public DownloadTask g(String folder) {
        a.folder = folder;
        return this;
    }

    /** fileName */
    public DownloadTask f(String fileName) {
        a.fileName = fileName;
        return this;
    }

    /** extra1 */
    public DownloadTask c(Serializable extra1) {
        a.extra1 = extra1;
        return this;
    }

    /** extra2 */
    public DownloadTask d(Serializable extra2) {
        a.extra2 = extra2;
        return this;
    }

    /** save: writes the task's row. */
    public DownloadTask u() {
        DownloadManager.getInstance().replace(a);
        return this;
    }

    /** register: the listener replaces the one with the same tag. */
    public DownloadTask q(DownloadListener listener) {
        synchronized (listeners) {
            listeners.put(listener.tag, listener);
        }
        return this;
    }

    /** unRegister */
    public void x(String tag) {
        synchronized (listeners) {
            listeners.remove(tag);
        }
    }

    /**
     * start: a new, paused or failed task is queued; a finished one reports its file again when
     * it is still there, else downloads it again; a waiting or loading one is left alone.
     */
    public synchronized void v() {
        if (a.status == Progress.FINISH) {
            File file = a.filePath == null ? null : new File(a.filePath);
            if (file != null && file.isFile() && file.length() == a.totalSize) {
                postFinish(file);
                return;
            }
            a.currentSize = 0;
        } else if (a.status == Progress.WAITING || a.status == Progress.LOADING) {
            return;
        }
        final int number = ++generation;
        a.speed = 0;
        a.status = Progress.WAITING;
        DownloadManager.getInstance().replace(a);
        post(Callback.START);
        post(Callback.PROGRESS);
        worker = new Runnable() {
            @Override
            public void run() {
                synchronized (fileLock) {
                    download(number);
                }
            }
        };
        OkDownload.c().f().execute(worker);
    }

    /** pause: a waiting task leaves the queue, a loading one stops after its current read. */
    public synchronized void h() {
        if (a.status != Progress.WAITING && a.status != Progress.LOADING) {
            return;
        }
        generation++;
        OkDownload.c().f().remove(worker);
        Call running = call;
        if (running != null) {
            running.cancel();
        }
        a.speed = 0;
        a.status = Progress.PAUSE;
        DownloadManager.getInstance().replace(a);
        post(Callback.PROGRESS);
    }

    /** remove(deleteFile): stops the task, drops its row and its entry, and the file if asked. */
    public DownloadTask r(boolean deleteFile) {
        h();
        if (deleteFile && a.filePath != null) {
            new File(a.filePath).delete();
        }
        DownloadManager.getInstance().delete(a.tag);
        OkDownload.c().removeTask(a.tag);
        post(Callback.REMOVE);
        return this;
    }

    /** remove(): as r(false), the file stays. */
    public DownloadTask s() {
        return r(false);
    }

    private void download(int number) {
        if (number != generation) {
            return;
        }
        if (a.fileName == null) {
            String segment = Uri.parse(a.url).getLastPathSegment();
            a.fileName = segment == null ? a.tag : segment;
        }
        File folder = new File(a.folder);
        folder.mkdirs();
        if (a.filePath == null) {
            a.filePath = new File(folder, a.fileName).getAbsolutePath();
        }
        File file = new File(a.filePath);
        long start = file.isFile() ? file.length() : 0;
        setStatus(number, Progress.LOADING);
        Response response = null;
        RandomAccessFile out = null;
        try {
            Request.Builder builder = new Request.Builder().url(a.url);
            if (start > 0) {
                builder.header("Range", "bytes=" + start + "-");
            }
            call = OkGo.p().getOkHttpClient().newCall(builder.build());
            response = call.execute();
            ResponseBody body = response.body();
            if (response.code() == 416 && start > 0) {
                // Nothing left after the bytes on disk: the file is whole.
                a.totalSize = start;
            } else if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " for " + a.url);
            } else {
                if (response.code() != 206) {
                    start = 0;
                }
                long length = body.contentLength();
                a.totalSize = length < 0 ? -1 : start + length;
                out = new RandomAccessFile(file, "rw");
                out.setLength(start);
                out.seek(start);
                a.currentSize = start;
                InputStream in = body.byteStream();
                byte[] buffer = new byte[8192];
                long lastRefresh = System.currentTimeMillis();
                long lastSize = start;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (number != generation) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    a.currentSize += read;
                    a.fraction = a.totalSize > 0 ? (float) a.currentSize / a.totalSize : 0;
                    long now = System.currentTimeMillis();
                    if (now - lastRefresh >= REFRESH_MS) {
                        a.speed = (a.currentSize - lastSize) * 1000 / (now - lastRefresh);
                        lastRefresh = now;
                        lastSize = a.currentSize;
                        refresh(number);
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            fail(number);
            return;
        } finally {
            call = null;
            if (response != null) {
                response.close();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        synchronized (this) {
            if (number != generation) {
                // Paused or removed while loading: pause() has already saved and reported it.
                return;
            }
            if (a.totalSize < 0) {
                a.totalSize = a.currentSize;
            }
            a.currentSize = a.totalSize;
            a.fraction = 1;
            a.speed = 0;
            a.status = Progress.FINISH;
            DownloadManager.getInstance().replace(a);
            postFinish(file);
        }
    }

    private synchronized void setStatus(int number, int status) {
        if (number == generation) {
            a.status = status;
            DownloadManager.getInstance().replace(a);
            post(Callback.PROGRESS);
        }
    }

    private synchronized void refresh(int number) {
        if (number == generation) {
            DownloadManager.getInstance().replace(a);
            post(Callback.PROGRESS);
        }
    }

    private synchronized void fail(int number) {
        if (number == generation) {
            a.speed = 0;
            a.status = Progress.ERROR;
            DownloadManager.getInstance().replace(a);
            post(Callback.ERROR);
        }
    }

    private enum Callback { START, PROGRESS, ERROR, REMOVE }

    private void post(final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listenersNow()) {
                    switch (callback) {
                        case START:
                            listener.a(a);
                            break;
                        case PROGRESS:
                            listener.c(a);
                            break;
                        case ERROR:
                            listener.b(a);
                            break;
                        default:
                            listener.e(a);
                            break;
                    }
                }
            }
        });
    }

    private void postFinish(final File file) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listenersNow()) {
                    listener.c(a);
                    listener.d(file, a);
                }
            }
        });
    }

    private List<DownloadListener> listenersNow() {
        synchronized (listeners) {
            return new ArrayList<>(listeners.values());
        }
    }
}
