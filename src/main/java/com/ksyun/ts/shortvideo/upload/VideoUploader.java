/*
 * Uploads a local file to a KS3 bucket under a key built from two path parts plus an extension
 * taken from the file's MIME type. Each request is signed by asking the backend for a signature
 * through VideoApi inside the Ks3Uploader sign callback. KS3 progress, failure and success reach
 * the caller's UploadCallback through Ks3ResponseHandler. Both helper objects are created lazily,
 * reused across uploads, and dropped by release.
 */
package com.ksyun.ts.shortvideo.upload;

import android.content.Context;

import com.ksyun.ks3.exception.Ks3Error;
import com.ksyun.ks3.services.handler.PutObjectResponseHandler;
import com.ksyun.media.shortvideo.utils.FileUtils;
import com.ksyun.ts.shortvideo.KSVSError;
import com.ksyun.ts.shortvideo.common.model.ResponseError;
import com.ksyun.ts.shortvideo.common.model.UploadSign;
import com.ksyun.ts.shortvideo.common.request.JsonRequestBuilder;
import com.ksyun.ts.shortvideo.common.request.VideoApi;
import com.ksyun.ts.shortvideo.common.util.KLog;

import java.io.File;

import okhttp3.RequestBody;

import org.apache.http.Header;

/**
 * 功能描述：提供上传KS3方法
 */
class VideoUploader {
    private static final String TAG = VideoUploader.class.getName();
    /**
     * Created on the first upload and kept until release() sets it back to null.
     */
    private Ks3Uploader uploader;
    /**
     * Created lazily only when a signature is first requested, not in upload() itself.
     */
    private VideoApi apiClient;

    public void upload(final Context context, final String uid, String path, String bgPath, String descPath, String bucketName,
                       String endPoint, String accessKey, final UploadCallback callback) {
        if (uploader == null) {
            uploader = new Ks3Uploader(context);
        }
        // The object key starts as "bgPath/descPath"; for example "u1" and "v2" with an MP4 file
        // give "u1/v2.mp4".
        StringBuilder sbKey = new StringBuilder(bgPath + "/" + descPath);

        // 根据文件类型补全对象扩展名
        File file = new File(path);
        String mimeType = FileUtils.getMimeType(file);
        if (mimeType.equals(FileUtils.MIME_TYPE_MP4)) {
            sbKey.append(".mp4");
        } else if (mimeType.equals(FileUtils.MIME_TYPE_GIF)) {
            sbKey.append(".gif");
        } else if (mimeType.equals(FileUtils.MIME_TYPE_EXT_MP4)) {
            sbKey.append(".mp4");
        } else {
            // For any other type the subtype becomes the extension, so "image/png" adds ".png"; a
            // type without exactly one slash leaves the key with no extension.
            String[] types = mimeType.split("/");
            if (types.length == 2) {
                KLog.w(TAG, "当前上传类型是：" + types[1]);
                sbKey.append("."+types[1]);
            } else {
                KLog.e(TAG, "未知的上传类型。。。");
            }
        }

        // The same key string is both the KS3 object key and the value that success later reports
        // to the caller, so the caller gets the key rather than a full URL.
        Ks3Uploader.UploadRequest request = new Ks3Uploader.UploadRequest(bucketName, sbKey.toString(), endPoint, accessKey);
        uploader.upload(request, path, new Ks3ResponseHandler(callback,sbKey.toString()), new Ks3Uploader.UploadAction() {
            @Override
            public UploadResult requestSign(String method, String contentMd5, String contentType, String kssHeaders, String resource) {
                // 向后台请求上传签名
                RequestBody body = new JsonRequestBuilder()
                        .withUid(uid)
                        .withMethod(method)
                        .withContentMd5(contentMd5)
                        .withContentType(contentType)
                        .withCanonicalizedKssHeaders(kssHeaders)
                        .withCanonicalizedResource(resource)
                        .build();
                if (null == apiClient) {
                    apiClient = new VideoApi(context);
                }
                return apiClient.fetchUploadSign(new SignCallback(callback), body);
            }
        });
    }

    /**
     * Frees the uploader, cancels pending API calls, then nulls both fields so the next upload
     * builds new instances.
     */
    public void release() {
        if (uploader != null) {
            uploader.release();
        }
        if (apiClient != null) {
            apiClient.disposeAll();
        }
        apiClient = null;
        uploader = null;
    }

    /**
     * Sign failures go straight to the upload callback, so they reach the caller the same way KS3
     * failures do.
     */
    class SignCallback implements VideoApi.ResultCallback {
        private UploadCallback callback;

        SignCallback(UploadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(Object result) {
            // The cast assumes VideoApi delivers an UploadSign for this request.
            UploadSign uploadSign = (UploadSign) result;
            onSignReceived(uploadSign);
        }

        @Override
        public void onFailed(ResponseError error) {
            callback.onFailure(error);
        }

        public void onSignReceived(UploadSign uploadSign) {
        }
    }

    /**
     * Turns KS3 task events into UploadCallback calls; start, finish and cancel are ignored.
     */
    class Ks3ResponseHandler extends PutObjectResponseHandler {
        private UploadCallback callback;
        private String fileUrl;
        Ks3ResponseHandler(UploadCallback callback,String fileUrl) {
            this.callback = callback;
            this.fileUrl = fileUrl;
        }

        @Override
        public void onTaskStart() {
        }

        @Override
        public void onTaskFinish() {

        }

        @Override
        public void onTaskCancel() {

        }

        @Override
        public void onTaskFailure(int statusCode, Ks3Error ks3Error, Header[] headers, String response, Throwable throwable) {
            KLog.e(TAG, "KS3上传失败，失败原因code:"+ statusCode + "，error:" + ks3Error.getErrorMessage() + ",response:" + response + ",paramThrowable:" + throwable);
            // Every KS3 failure is reported with the single code KSVS_KS3_UPLOAD_ERROR, and only
            // the HTTP status goes into the message.
            ResponseError error = new ResponseError();
            error.setCode(String.valueOf(KSVSError.KSVS_KS3_UPLOAD_ERROR));
            error.setMessage("ks3 error code:" + statusCode);
            callback.onFailure(error);
        }

        @Override
        public void onTaskSuccess(int statusCode, Header[] headers) {
            KLog.e(TAG, "KS3上传成功");
            callback.onSuccess(fileUrl);
        }

        @Override
        public void onTaskProgress(double percent) {
            // The cast truncates, so 42.7 percent is reported as 42.
            callback.onProgress((int) percent);
        }
    }

    /**
     * Implemented by the caller; onSuccess receives the object key built in upload().
     */
    interface UploadCallback {
        void onProgress(int percent);
        void onFailure(ResponseError error);
        void onSuccess(String url);
    }
}
