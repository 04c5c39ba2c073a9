// Stand-in for the KS3 SDK's client: PUTs a file to endPoint/bucket/key (http:// unless the
// endpoint names a scheme) with the headers the caller gives, its signature among them, through
// okhttp. Runs on the calling thread and reports start, progress in percent, success, failure or
// cancel, then finish to the handler.
package com.ksyun.ks3.services;

import com.ksyun.ks3.exception.Ks3Error;
import com.ksyun.ks3.services.handler.PutObjectResponseHandler;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class Ks3Client {
    private final OkHttpClient httpClient = new OkHttpClient();

    public void putObject(String endPoint, String bucket, String key, File file, String contentType,
                          Map<String, String> headers, PutObjectResponseHandler handler) {
        handler.onTaskStart();
        Call call = null;
        try {
            HttpUrl url = HttpUrl.get(endPoint.contains("://") ? endPoint : "http://" + endPoint)
                    .newBuilder().addPathSegment(bucket).addPathSegments(key).build();
            Request.Builder builder = new Request.Builder().url(url)
                    .put(new ProgressBody(MediaType.parse(contentType), file, handler));
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            call = httpClient.newCall(builder.build());
            try (Response response = call.execute()) {
                Header[] responseHeaders = new Header[response.headers().size()];
                for (int i = 0; i < responseHeaders.length; i++) {
                    responseHeaders[i] = new BasicHeader(response.headers().name(i), response.headers().value(i));
                }
                if (response.isSuccessful()) {
                    handler.onTaskSuccess(response.code(), responseHeaders);
                } else {
                    handler.onTaskFailure(response.code(), new Ks3Error(response.message()), responseHeaders,
                            response.body() == null ? null : response.body().string(), null);
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            if (call != null && call.isCanceled()) {
                handler.onTaskCancel();
            } else {
                handler.onTaskFailure(0, new Ks3Error(e.toString()), new Header[0], null, e);
            }
        } finally {
            handler.onTaskFinish();
        }
    }

    /**
     * Cancels the request in flight, which then ends with onTaskCancel.
     */
    public void cancel() {
        httpClient.dispatcher().cancelAll();
    }

    private static class ProgressBody extends RequestBody {
        private final MediaType type;
        private final File file;
        private final PutObjectResponseHandler handler;

        ProgressBody(MediaType type, File file, PutObjectResponseHandler handler) {
            this.type = type;
            this.file = file;
            this.handler = handler;
        }

        @Override
        public MediaType contentType() {
            return type;
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = contentLength();
            long sent = 0;
            try (Source source = Okio.source(file)) {
                long read;
                while ((read = source.read(sink.buffer(), 8192)) != -1) {
                    sink.flush();
                    sent += read;
                    handler.onTaskProgress(total > 0 ? sent * 100.0 / total : 100);
                }
            }
        }
    }
}
