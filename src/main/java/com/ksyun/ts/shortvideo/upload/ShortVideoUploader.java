/*
 * Saves video copies to the camera folder, probes media info, extracts throttled thumbnails and
 * uploads files using configs fetched through VideoApi. uploadVideo is a chain: the cover bitmap
 * is written to a temp file, the config is fetched, the video is uploaded, then the cover, then
 * the video metadata is posted and the temp cover deleted. uploadOtherFile fetches a config and
 * uploads one file, reporting a URL built from the config's domain. Upload events reach the
 * listener through notifyError, notifyProgress and notifySuccess, which post to a main-looper
 * Handler. After release the handler, listener and API object are null, so a new instance is
 * needed for further uploads.
 */
package com.ksyun.ts.shortvideo.upload;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ksyun.media.shortvideo.utils.ProbeMediaInfoTools;
import com.ksyun.ts.shortvideo.KSVSError;
import com.ksyun.ts.shortvideo.common.model.MediaInfo;
import com.ksyun.ts.shortvideo.common.model.ResponseError;
import com.ksyun.ts.shortvideo.common.model.UploadConfig;
import com.ksyun.ts.shortvideo.common.request.VideoApi;
import com.ksyun.ts.shortvideo.common.util.FileUtil;
import com.ksyun.ts.shortvideo.common.util.KLog;
import com.ksyun.ts.shortvideo.kit.IKSVSShortVideoListener;
import com.ksyun.ts.shortvideo.kit.IKSVSShortVideoUpload;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ShortVideoUploader implements IKSVSShortVideoUpload {

    private Context appContext;
    private VideoApi uploadManager;
    /**
     * While this is set, later config failures are not reported; uploadVideo and uploadOtherFile
     * clear it.
     */
    private ResponseError lastError;//上传文件记录错误
    /**
     * Set by uploadVideo and cleared by stopUpload; the video flow checks it when the config
     * arrives and when an upload succeeds, so results arriving after a stop are dropped.
     * uploadOtherFile neither sets nor reads it.
     */
    private AtomicBoolean uploading = new AtomicBoolean(false);
    private IKSVSShortVideoListener listener;
    private Handler mainHandler;
    private VideoUploader fileUploader;
    private ProbeMediaInfoTools prober;
    /**
     * emitter and disposable are shared by getVideoThumbnail calls; while both are set a throttled
     * stream is live and later calls feed it instead of starting another.
     */
    private ObservableEmitter<Long> emitter;
    private Disposable disposable;
    /**
     * Sent with every progress event; it is read when the posted runnable runs, so it reflects the
     * stage current at delivery.
     */
    private int uploadStage;
    /**
     * Kept from uploadVideo so uploadVideoFile can send it with the metadata.
     */
    private int[] segments;
    /**
     * The video's remote path, stored when the video upload succeeds and read when the cover
     * upload, which starts afterwards, succeeds.
     */
    private String videoRemotePath;

    private ShortVideoUploader(Context context) {

        this.appContext = context;

        mainHandler = new Handler(Looper.getMainLooper());

        uploadManager = new VideoApi(appContext);

        fileUploader = new VideoUploader();
    }

    public static ShortVideoUploader create(Context context) {
        return new ShortVideoUploader(context);
    }

    @Override
    public void saveLocal(final String videoPath, String newFileName) {
        // The name gets ".mp4" appended in the camera folder: "clip" becomes "<camera
        // dir>/clip.mp4".
        final String newSavePath = FileUtil.getCameraDir(appContext) + "/" + newFileName + ".mp4";
        // An empty or null source path returns with no listener call.
        if (TextUtils.isEmpty(videoPath)) return;
        // Captures the listener set at call time; if it is collected before the copy ends, the
        // result is dropped.
        final WeakReference<IKSVSShortVideoListener> listenerRef = new WeakReference<>(listener);
        // fromArray emits on the calling thread, and the observeOn before map moves the copy and
        // broadcast onto the io scheduler.
        Observable.fromArray(videoPath)
                .observeOn(Schedulers.io())
                .map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String source) throws Exception {
                        boolean copied = FileUtil.copyFile(source, newSavePath);
                        // The media scan broadcast is sent whether or not the copy succeeded.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(new File(newSavePath)));
                        appContext.sendBroadcast(intent);//通知刷新系统相册
                        return copied;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isSaved) throws Exception {
                        // A successful copy gives onInfo with UPLOAD_INFO_SAVE_LOCAL and the saved
                        // path; a failed one gives onError with UPLOAD_ERROR_SAVE_LOCAL, in both
                        // cases only while the listener is still reachable.
                        if (isSaved && listenerRef != null && listenerRef.get() != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt(IKSVSShortVideoListener.KSVS_LISTENER_BUNDLE_STATUS_INT, UPLOAD_INFO_SAVE_LOCAL);
                            bundle.putString(IKSVSShortVideoListener.KSVS_LISTENER_BUNDLE_MESSAGE, newSavePath);
                            listenerRef.get().onInfo(IKSVSShortVideoListener.KSVS_LISTENER_TYPE_UPLOAD, bundle);
                        } else if (listenerRef.get() != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString(IKSVSShortVideoListener.KSVS_LISTENER_BUNDLE_MESSAGE, "保存失败，视频路径是:" + newSavePath);
                            listenerRef.get().onError(IKSVSShortVideoListener.KSVS_LISTENER_TYPE_UPLOAD, UPLOAD_ERROR_SAVE_LOCAL, bundle);
                        }
                    }
                });
    }

    @Override
    public void getVideoThumbnail(final String videoPath, final long timeMills, final IKSVSShortVideoInfoListener listener) {
        final WeakReference<IKSVSShortVideoInfoListener> listenerRef = new WeakReference<>(listener);
        if (prober == null) prober = new ProbeMediaInfoTools();
        // throttleLast(200 ms) keeps only the last time seen in each window, so calls at 1000,
        // 1100 and 1200 ms within one window produce a single frame at 1200. Only the listener
        // captured by the call that started the stream is notified; listeners of later calls that
        // feed it are ignored.
        if (emitter != null && disposable != null) {
            emitter.onNext(timeMills);
        } else {
            // subscribe runs during the subscribe call below, so emitter is set before disposable
            // is assigned; the check above needs both to treat the stream as live.
            disposable = Observable.create(new ObservableOnSubscribe<Long>() {
                @Override
                public void subscribe(ObservableEmitter<Long> e) throws Exception {
                    emitter = e;
                    emitter.onNext(timeMills);
                }
            }).throttleLast(200, TimeUnit.MILLISECONDS)//节流
                    .observeOn(Schedulers.computation())
                    .map(new Function<Long, Bitmap>() {
                        @Override
                        public Bitmap apply(Long time) throws Exception {
                            // Runs on the computation scheduler, off the main thread.
                            return prober.getVideoThumbnailAtTime(videoPath, time, 0, 0, true);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Bitmap>() {
                        @Override
                        public void accept(Bitmap bitmap) throws Exception {
                            // Ending the stream and clearing both fields makes the next call start
                            // a new stream.
                            if (disposable != null) disposable.dispose();
                            emitter = null;
                            disposable = null;
                            //拿到最后一个可用的图
                            if (listenerRef.get() != null && bitmap != null)
                                listenerRef.get().onVideoThumbnail(bitmap);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Clearing both fields on error lets the next call start a new stream;
                            // the listener is not told.
                            emitter = null;
                            disposable = null;
                            KLog.e(TAG, "获取图片为空" + throwable.getMessage());
                        }
                    });
        }

    }

    @Override
    public void setIKSVSShortVideoListener(IKSVSShortVideoListener listener) {
        this.listener = listener;
    }

    @Override
    public void release() {
        // Runs first so uploading is false and in-flight video callbacks return early.
        stopUpload();
        if (emitter != null && disposable != null && !disposable.isDisposed()) {
            emitter.onComplete();
            disposable.dispose();
        }
        disposable = null;
        emitter = null;
        // Drops every pending post, so notifications queued before release never reach the
        // listener.
        if (mainHandler != null) mainHandler.removeCallbacksAndMessages(null);
        listener = null;
        mainHandler = null;
        if (uploadManager != null) {
            uploadManager.disposeAll();
            uploadManager = null;
        }
        if (prober != null) {
            prober = null;
        }
        if (fileUploader != null) {
            // Releases the file uploader; stopUpload above already called release on it once.
            fileUploader.release();
        }
        fileUploader = null;
    }


    private void deleteTempCover(final MediaInfo info) {
        // Deletes the temp cover file on the computation scheduler; an empty cover path is
        // skipped.
        Observable.fromArray(info.getCover())
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String path) throws Exception {
                        if (!TextUtils.isEmpty(path)) {
                            KLog.e(TAG, "删除上传临时文件：" + path);//删除首帧图片
                            FileUtil.deleteFile(path);
                        }
                    }
                });
    }

    @Override
    public void getVideoInfo(String path, final IKSVSShortVideoInfoListener listener) {
        if (prober == null) prober = new ProbeMediaInfoTools();
        prober.probeMediaInfo(path, new ProbeMediaInfoTools.ProbeMediaInfoListener() {
            @Override
            public void probeMediaInfoFinished(final ProbeMediaInfoTools.MediaInfo info) {
                // After release mainHandler is null and the info is dropped.
                if (mainHandler != null) mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            // Width, height and rotation stay 0 when the file has no video stream;
                            // only the first stream is read.
                            int videoWidth = 0;
                            int videoHeight = 0;
                            int rotation = 0;
                            if (info.videoStreams != null && info.videoStreams.size() > 0) {
                                videoWidth = info.videoStreams.get(0).getVideoWidth();
                                videoHeight = info.videoStreams.get(0).getVideoHeight();
                                rotation = info.videoStreams.get(0).getRotation();
                            }
                            listener.onVideoInfo(info.duration, videoWidth, videoHeight, rotation);
                        }
                    }
                });

            }
        });
    }


    private void saveCoverBitmap(Bitmap bitmap, final MediaInfo mediaInfo) {
        //新建本地文件地址
        final String coverFile = FileUtil.getTempVideoDir(appContext) + "/" + System.currentTimeMillis() + ".png";
        //保存缩略图到本地
        Observable.fromArray(bitmap).observeOn(Schedulers.io())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) throws Exception {
                        //保存这个缩略图到本地
                        if (FileUtil.saveBitmap(bitmap, coverFile))
                            mediaInfo.setCover(coverFile);
                    }
                });
    }

    @Override
    public void uploadOtherFile(final String type, final String filePath) {
        // The file must exist; otherwise an error is reported before any state changes.
        if (!FileUtil.isFileExists(filePath)) {
            notifyError(KSVSError.KSVS_UPLOAD_NOT_FILE, "目录不存在或者是一个文件");
            return;
        }
        // Stage and lastError are reset before the config fetch so progress is tagged correctly
        // and a fresh failure can be reported.
        uploadStage = UPLOAD_PROGRESS_FILE;
        lastError = null;
        // After release uploadManager is null; this only logs, with no listener call.
        if (uploadManager == null) {
            KLog.e(TAG, "release 后需要重新创建对象");
            return;
        }
        uploadManager.fetchUploadConfig(type, new VideoApi.ResultCallback<UploadConfig>() {
            @Override
            public void onSuccess(UploadConfig uploadConfig) {
                handleConfig(uploadConfig);
            }

            public void handleConfig(UploadConfig config) {
                // A null config is ignored without notifying anyone.
                if (config != null) {
                    fileUploader.upload(appContext, type, filePath,
                            config.getCustomDir(), config.getCustomName(),
                            config.getBucket(), config.getEndpoint(), config.getAcl(), new VideoUploader.UploadCallback() {
                                @Override
                                public void onSuccess(String remotePath) {
                                    ShortVideoUploader.this.notifySuccess("http://" + config.getDomain() + "/" + remotePath);
                                }

                                @Override
                                public void onFailure(ResponseError error) {
                                    ShortVideoUploader.this.reportError(error);
                                }

                                @Override
                                public void onProgress(int progress) {
                                    notifyProgress(progress);
                                }
                            });
                }
            }

            @Override
            public void onFailed(final ResponseError error) {
                // Only the first config failure since lastError was last cleared is reported.
                if (lastError == null) {
                    lastError = error;
                    reportError(lastError);
                }
            }
        });
    }

    /**
     * isCover picks the cover's dir, name and local path instead of the video's. The video upload
     * runs first; its success stores the remote path and calls this again with isCover true, and
     * the cover's success posts the metadata.
     */
    private void uploadFile(final UploadConfig config, final String name, final MediaInfo info, final boolean isCover) {
        String dir = config.getVideoDir();
        String fileName = config.getVideoName();
        String targetFile = info.getUrl();
        if (isCover) {
            dir = config.getCoverDir();
            fileName = config.getCoverName();
            targetFile = info.getCover();
        }
        fileUploader.upload(appContext, name, targetFile, dir, fileName,
                config.getBucket(), config.getEndpoint(), config.getAcl(), new VideoUploader.UploadCallback() {
                    @Override
                    public void onSuccess(String remotePath) {
                        // Successes after stopUpload are dropped; failures below are still
                        // reported.
                        if (!uploading.get()) return;//已取消上传，不处理回调
                        if (isCover) {
                            uploadVideoFile(name, config.getAcl(), videoRemotePath, remotePath, info);
                        } else {
                            videoRemotePath = remotePath;
                            if (!TextUtils.isEmpty(info.getCover())) {
                                uploadFile(config, name, info, true);
                            } else {
                                notifyError(KSVSError.KSVS_UPLOAD_SAVE_BITMAP_ERROR, "保存图片失败");
                            }
                        }
                    }

                    @Override
                    public void onFailure(ResponseError error) {
                        ShortVideoUploader.this.reportError(error);
                    }

                    @Override
                    public void onProgress(int progress) {
                        // Only video progress is reported, so the progress value covers the video
                        // upload alone.
                        if (!isCover)
                            notifyProgress(progress);
                    }
                });
    }

    @Override
    public void uploadVideo(final String name, final MediaInfo info, Bitmap coverBitmap, int[] segments) {
        uploadStage = UPLOAD_PROGRESS_VIDEO;
        lastError = null;
        this.segments = segments;
        // Set before any async step so the config callback and upload successes see the upload as
        // active.
        uploading.set(true);
        // Started before the release check, so the cover is written even when the method then
        // returns.
        saveCoverBitmap(coverBitmap, info);//保存图片
        if (uploadManager == null) {
            KLog.e(TAG, "release 后需要重新创建对象");
            return;
        }
        uploadManager.fetchUploadConfig(name, new VideoApi.ResultCallback<UploadConfig>() {
            @Override
            public void onSuccess(UploadConfig config) {
                handleConfig(config);
            }

            public void handleConfig(UploadConfig config) {
                // A config arriving after stopUpload does not start the upload.
                if (config != null && uploading.get())
                    uploadFile(config, name, info, false);
            }

            @Override
            public void onFailed(final ResponseError error) {
                if (lastError == null) {
                    lastError = error;
                    reportError(lastError);
                }
            }
        });
    }

    @Override
    public void stopUpload() {
        // The flag is cleared before the file uploader is released so callbacks triggered by the
        // release find the upload stopped.
        uploading.set(false);
        if (fileUploader != null) fileUploader.release();
    }

    private void reportError(ResponseError error) {
        KLog.e(TAG, "视频上传失败，失败原因是:" + error.toString());
        // Forwards the code and message from the ResponseError to the listener.
        notifyError(error.getErrorCode(), error.getMessage());
    }

    private void notifyError(final int code, final String message) {
        // Dropped after release, when the handler is null, or when no listener is set when the
        // post runs.
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString(IKSVSShortVideoListener.KSVS_LISTENER_BUNDLE_MESSAGE, message);
                        listener.onError(IKSVSShortVideoListener.KSVS_LISTENER_TYPE_UPLOAD, code, bundle);
                    }
                }
            });
        }
    }

    private void notifyProgress(final int progress) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onProgress(IKSVSShortVideoListener.KSVS_LISTENER_TYPE_UPLOAD, uploadStage, progress);
                    }
                }
            });
        }
    }

    private void uploadVideoFile(final String name, final String acl,
                                 final String videoPath, final String coverPath, final MediaInfo info) {
        if (uploadManager == null)
            KLog.e(TAG, "release 后需要重新创建对象");
        // Posts the upload's name, file name, both remote paths, ACL, segments, width, height and
        // duration.
        uploadManager.postVideoInfo(name, info.getName(), videoPath, acl, coverPath, segments, info.getWidth(), info.getHeight(), info.getDuration(), new VideoApi.ResultCallback<String>() {
            @Override
            public void onSuccess(String s) {
                handleSuccess(s);
            }

            public void handleSuccess(String s) {
                // Passing null leaves the path out of the success bundle; the temp cover is
                // deleted only after the metadata post succeeds.
                notifySuccess(null);
                deleteTempCover(info);
            }

            @Override
            public void onFailed(final ResponseError error) {
                reportError(error);
            }
        });
    }

    private void notifySuccess(final String path) {
        KLog.e(TAG, "上传成功:");
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt(IKSVSShortVideoListener.KSVS_LISTENER_BUNDLE_STATUS_INT, UPLOAD_INFO_COMPLETE);
                        // A path is added only when non-empty, so the video flow's success carries
                        // no path while uploadOtherFile's carries the URL.
                        if (!TextUtils.isEmpty(path))
                            bundle.putString(UPLOAD_INFO_FILE_PATH, path);
                        listener.onInfo(IKSVSShortVideoListener.KSVS_LISTENER_TYPE_UPLOAD, bundle);
                    }
                }
            });
        }
    }
}
