/*
 * Wraps an OkHttp response body so that reads report progress to a listener. The constructor
 * reports the length once, source() builds one buffered counting source, and each read passes the
 * running total to onProgress, or a failure to onError.
 */
package cn.com.teldadex.dz.presenter.download;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {

    private final ResponseBody responseBody;
    private final ProgressListener listener;
    private BufferedSource bufferedSource;

    public interface ProgressListener {
        void onContentLength(long contentLength);
        void onProgress(long progress, boolean done);
        void onError(Exception e);
    }

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener listener) {
        this.responseBody = responseBody;
        this.listener = listener;
        if (listener != null) {
            // Called during construction, so the listener gets the length before any read; OkHttp
            // gives -1 when it is unknown.
            listener.onContentLength(contentLength());
        }
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            // Built on first call and reused, so every reader shares one stream and bytes are
            // counted once.
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            long bytesRead = 0;
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = 0;
                try {
                    bytesRead = super.read(sink, byteCount);
                } catch (IOException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(e);
                    }
                    // A failed read goes to onError and is then rethrown to the caller.
                    throw e;
                }
                // The field keeps the running total, while the local holds this call's count,
                // which is -1 at end of stream. For example, reads of 4096, 4096 and 1000 bytes
                // then -1 report 4096, 8192, 9192, then 9192 with done true.
                this.bytesRead += bytesRead != -1 ? bytesRead : 0;
                if (listener != null) {
                    listener.onProgress(this.bytesRead, bytesRead == -1);
                }
                return bytesRead;
            }
        };
    }
}
