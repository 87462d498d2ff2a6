package cn.com.teldadex.dz.presenter.download;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSource;

/**
 * Downloads one file (an EPUB, an ad image) into the given file on a worker thread, from a byte
 * offset on, so that a paused download resumes where it stopped. The listener gets the length of
 * the bytes still to come, the bytes received by this request, and errors; an error caused by
 * pause or stop is not reported.
 */
public class DownloadPresenter {

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    private final String url;
    private final File file;
    private final ProgressResponseBody.ProgressListener listener;
    private volatile Call call;
    private volatile boolean downloading;
    private volatile boolean failed;
    private volatile boolean stopped;
    private volatile Thread worker;

    public DownloadPresenter(String url, File file, ProgressResponseBody.ProgressListener listener) {
        this.url = url;
        this.file = file;
        this.listener = listener;
    }

    /**
     * Requests the bytes from offset on (the whole file for 0) and writes them at that offset.
     */
    public void start(final long offset) {
        stopped = false;
        failed = false;
        downloading = true;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                download(offset);
            }
        });
        worker.start();
    }

    /**
     * True after pause or stop, and in a thread that a later start has replaced, so that a paused
     * request ending after the resume reports nothing.
     */
    private boolean isStopped() {
        return stopped || Thread.currentThread() != worker;
    }

    public void resumeFrom(long offset) {
        start(offset);
    }

    /**
     * Cancels the request; the bytes written so far stay in the file for a later resume.
     */
    public void pause() {
        stopped = true;
        downloading = false;
        Call current = call;
        if (current != null) {
            current.cancel();
        }
    }

    public void stop() {
        pause();
    }

    public boolean isDownloading() {
        return downloading;
    }

    public boolean isFailed() {
        return failed;
    }

    private void download(long offset) {
        Request.Builder builder = new Request.Builder().url(url);
        if (offset > 0) {
            builder.header("Range", "bytes=" + offset + "-");
        }
        // Errors after pause or stop come from the cancel and are not the listener's business.
        ProgressResponseBody.ProgressListener guard = new ProgressResponseBody.ProgressListener() {
            @Override
            public void onContentLength(long contentLength) {
                if (!isStopped()) {
                    listener.onContentLength(contentLength);
                }
            }

            @Override
            public void onProgress(long progress, boolean done) {
                if (!isStopped() && !failed) {
                    if (done) {
                        downloading = false;
                    }
                    listener.onProgress(progress, done);
                }
            }

            @Override
            public void onError(Exception e) {
                fail(e);
            }
        };
        RandomAccessFile out = null;
        Response response = null;
        try {
            call = client.newCall(builder.build());
            if (isStopped()) {
                call.cancel();
            }
            response = call.execute();
            if (!response.isSuccessful() || response.body() == null) {
                response.close();
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new RandomAccessFile(file, "rw");
            // A server that ignores the range sends the whole file, which then starts at 0.
            if (offset > 0 && response.code() == 206) {
                out.seek(offset);
            } else {
                out.setLength(0);
            }
            ProgressResponseBody body = new ProgressResponseBody(response.body(), guard);
            BufferedSource source = body.source();
            byte[] buffer = new byte[8192];
            int read;
            // ProgressResponseBody reports a failed read to onError and rethrows it, so the loop
            // ends in the catch below.
            while (!isStopped() && !failed && (read = source.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            body.close();
        } catch (IOException e) {
            fail(e);
        } finally {
            if (!isStopped()) {
                downloading = false;
            }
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
    }

    private void fail(Exception e) {
        if (isStopped() || failed) {
            return;
        }
        failed = true;
        downloading = false;
        listener.onError(e);
    }
}
