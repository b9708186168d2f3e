/*
 * Wraps an OkHttp request body so that each chunk written during upload reports the running byte
 * count and the total length to a listener. Length, type and content come from the wrapped body;
 * only the sink is interposed.
 */
package com.talsaza.femas.common.bean;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class FmFileRequestBody extends RequestBody {
    private final RequestBody body;
    private final ProgressListener progressListener;
    private long cachedContentLength;

    public FmFileRequestBody(RequestBody body, ProgressListener progressListener) {
        this.body = body;
        this.progressListener = progressListener;
    }

    @Override
    public long contentLength() {
        try {
            // Zero marks a length not yet fetched, so a zero length or a failed read is asked for
            // again on the next call, while -1 from the body is kept.
            if (cachedContentLength == 0L)
                cachedContentLength = body.contentLength();
            return cachedContentLength;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public void writeTo(@NonNull BufferedSink sink) throws IOException {
        BufferedSink bufferedSink = Okio.buffer(new ProgressSink(sink));
        body.writeTo(bufferedSink);
        // Flushing pushes the last buffered bytes through ProgressSink so the final callback
        // reports the full count.
        bufferedSink.flush();
    }

    public interface ProgressListener {
        void onProgress(long bytesWritten, long totalBytes);
    }

    private final class ProgressSink extends ForwardingSink {

        private long bytesWritten = 0L;

        ProgressSink(Sink sink) {
            super(sink);
        }

        @Override
        public void write(@NonNull Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            // Counted after forwarding; e.g. writes of 8192, 8192 and 3616 bytes of a 20000-byte
            // body report 8192, 16384, then 20000.
            bytesWritten += byteCount;
            progressListener.onProgress(bytesWritten, contentLength());
        }
    }
}
