package com.ksyun.ts.shortvideo.upload;

import android.content.Context;
import android.text.TextUtils;

import com.ksyun.ks3.services.Ks3Client;
import com.ksyun.ks3.services.handler.PutObjectResponseHandler;
import com.ksyun.media.shortvideo.utils.FileUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads files to KS3. Uploads run one after another on a worker thread: the action is asked for
 * the signature of the PUT (a blocking server call), then the file is sent with it and the
 * handler gets the KS3 client's callbacks on that thread.
 */
class Ks3Uploader {
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Ks3Client client = new Ks3Client();

    Ks3Uploader(Context context) {
        // The client keeps no Android state, so the context is not needed.
    }

    public void upload(final UploadRequest request, final String localPath,
                       final PutObjectResponseHandler handler, final UploadAction action) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(localPath);
                String contentType = FileUtils.getMimeType(file);
                String kssHeaders = "x-kss-acl:" + request.acl;
                UploadResult sign = action.requestSign("PUT", "", contentType, kssHeaders,
                        "/" + request.bucket + "/" + request.key);
                // No signature: the sign request has reported its own failure, or was released.
                if (sign == null || worker.isShutdown()) {
                    handler.onTaskCancel();
                    return;
                }
                Map<String, String> headers = new LinkedHashMap<>();
                headers.put("Authorization", sign.getAuthorization());
                headers.put("Date", sign.getDate());
                headers.put("x-kss-acl", request.acl);
                // Headers the server signed as well, one "name:value" a line.
                if (!TextUtils.isEmpty(sign.getCustomheader())) {
                    for (String line : sign.getCustomheader().split("\n")) {
                        int colon = line.indexOf(':');
                        if (colon > 0) headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                    }
                }
                client.putObject(request.endPoint, request.bucket, request.key, file, contentType, headers, handler);
            }
        });
    }

    /**
     * Drops queued uploads and cancels the one in flight.
     */
    public void release() {
        worker.shutdownNow();
        client.cancel();
    }

    static class UploadRequest {
        final String bucket;
        final String key;
        final String endPoint;
        final String acl;

        UploadRequest(String bucket, String key, String endPoint, String acl) {
            this.bucket = bucket;
            this.key = key;
            this.endPoint = endPoint;
            this.acl = acl;
        }
    }

    interface UploadAction {
        /**
         * Asks for the signature of the request described (KS3's string-to-sign parts); blocks, and
         * returns null when there is none.
         */
        UploadResult requestSign(String method, String contentMd5, String contentType,
                                 String kssHeaders, String resource);
    }
}
