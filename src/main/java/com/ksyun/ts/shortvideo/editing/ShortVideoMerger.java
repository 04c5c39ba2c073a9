/*
 * Joins several video files into one MP4 through a KSYMergeKit; with one file and a listener set
 * it instead checks that file and hands back a playable path, remuxing m3u8 input to MP4 first.
 * onInit applies the fixed encode settings from EncodeConfig and creates the main-thread handler.
 * start polls the kit every 500 ms for progress; the non-null progressDisposable doubles as the
 * in-progress flag and is cleared by the completion, error, stop and destroy paths. Results reach
 * the listener as merge-type info or error bundles posted through the handler.
 */
package com.ksyun.ts.shortvideo.editing;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ksyun.media.shortvideo.kit.KSYMergeKit;
import com.ksyun.media.shortvideo.kit.KSYRemuxKit;
import com.ksyun.ts.shortvideo.common.util.FileUtil;
import com.ksyun.ts.shortvideo.common.util.KLog;
import com.ksyun.ts.shortvideo.common.util.UriUtil;
import com.ksyun.ts.shortvideo.kit.IKSVSShortVideoListener;
import com.ksyun.ts.shortvideo.kit.IKSVSShortVideoMerge;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 短视频合成
 *
 * Call onInit before start or stop. The kit and the handler are created there, and stop uses
 * the kit without a null check.
 */
public class ShortVideoMerger implements IKSVSShortVideoMerge {
    private Context context;
    private IKSVSShortVideoListener listener;
    private KSYMergeKit mergeKit;
    private EncodeConfig config;
    private Handler handler;
    /**
     * Non-null while a run is active; start refuses a second run until completion, error, stop or
     * onDestroy clears it.
     */
    private Disposable progressDisposable;

    //支持的类型格式
    private String[] supportedMimeTypes = new String[]{"video/mp4", "video/ext-mp4", "video/3gpp", "video/quicktime"};

    public ShortVideoMerger(Context context) {
        this.context = context;
        // One config per object, applied to the kit in onInit.
        config = new EncodeConfig();
    }

    public static ShortVideoMerger create(Context context) {
        return new ShortVideoMerger(context);
    }

    @Override
    public void onInit() {
        mergeKit = new KSYMergeKit(context);
        mergeKit.setOnErrorListener(errorListener);
        mergeKit.setOnInfoListener(infoListener);
        //编码方式
        mergeKit.setEncodeMethod(config.encodeMethod);
        //输出分辨率
        mergeKit.setTargetResolution(config.videoWidth, config.videoHeight);
        //视频码率
        mergeKit.setVideoBitrate(config.videoBitrate);
        //设置视频输出缩放模式
        mergeKit.setScaleMode(2);
        //音频码率
        mergeKit.setAudioBitrate(config.audioBitrate);
        //声道数
        mergeKit.setAudioChannels(config.audioChannels);
        //设置音频采样率
        mergeKit.setAudioSampleRate(config.audioSampleRate);
        //设置输出视频帧率
        mergeKit.setVideoFps(config.videoFps);
        // Created last; before onInit it is null, so postMergeInfo and postMergeError post
        // nothing.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onDestroy() {
        if (mergeKit != null) {
            mergeKit.release();
        }
        // Ends the progress poll and clears the in-progress flag.
        if (progressDisposable != null) {
            progressDisposable.dispose();
            progressDisposable = null;
        }
        if (handler != null) {
            //清除任务
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public int start(final List<String> files) {
        // Returns -1 for an empty list, -2 while an earlier run is still flagged, and 0 once work
        // has started.
        if (files.size() <= 0) {
            return -1;
        }
        if (progressDisposable != null) {
            KLog.e(TAG, "上次合成还在进行中");
            return -2;
        }
        //获取合成进度
        progressDisposable = Observable.interval(500, 500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                int currTranscodeFileId = 0;
                int currTranscodeProgress = 0;
                if (mergeKit != null) {
                    // Read on the main thread every 500 ms; both values stay 0 when the kit is
                    // null.
                    currTranscodeProgress = (int) mergeKit.getTranscodeProgress();
                    currTranscodeFileId = mergeKit.getCurrentTransFileId();
                }
                if (listener != null) {
                    // Each file owns an equal share of 100: with 3 files, file id 2 at 50 gives 1
                    // × 33.3 + 50 / 3, about 50; results above 100 are capped.
                    int finalProgress = (int) ((currTranscodeFileId - 1) * (100.0f / files.size()) + (float) currTranscodeProgress / files.size());
                    if (finalProgress > 100) {
                        finalProgress = 100;
                    }
                    //进度监听
                    listener.onProgress(IKSVSShortVideoListener.KSVS_LISTENER_TYPE_MERGE, MERGE_PROGRESS, finalProgress);
                }
            }
        });

        //只有一个文件
        if (files.size() == 1 && listener != null) {
            // A single file is not merged: its URI is checked and its path reported, and that
            // report also stops the poll started above.
            String path = files.get(0);
            handleUri(Uri.parse(path));
        } else {
            // Merged output goes to a new time-stamped mergedFile<millis>.mp4 in the temp video
            // directory; completion comes back as info code 100.
            String outputFile = FileUtil.getTempVideoDir(context) + "/mergedFile" + System.currentTimeMillis() + ".mp4";
            //开始合成文件
            mergeKit.start(files, outputFile, null, true);
        }
        return 0;
    }

    /**
     * 处理路径
     *
     * @param uri 路径
     */
    private void handleUri(final Uri uri) {
        KLog.i(TAG, "Uri = " + uri.toString());
        try {
            //根据uri获取path路径
            final String path = UriUtil.getPath(context, uri);
            String mimeType = UriUtil.getMimeType(context, uri);
            // An empty or unlisted MIME type is still accepted when the path ends in m3u8, after
            // remuxing.
            if (TextUtils.isEmpty(mimeType) || !isSupportedMime(mimeType)) {
                if (path.endsWith("m3u8")) {
                    //m3u8文件需先转封装为mp4
                    final String remuxTmpName = "newRemux.mp4";
                    final String remuxFilePath = FileUtil.getTempVideoDir(context) + "/" + remuxTmpName;
                    KSYRemuxKit ksyRemuxKit = new KSYRemuxKit();
                    ksyRemuxKit.setOnInfoListener(new KSYRemuxKit.OnInfoListener() {
                        @Override
                        public void onInfo(KSYRemuxKit ksyRemuxKit, int what, String msg) {
                            // Only info 101 counts as done: the remux kit is released and the
                            // remuxed MP4 path reported.
                            if (what == 101) {
                                ksyRemuxKit.release();
                                postMergeInfo(false, remuxFilePath);
                            }
                        }
                    });
                    ksyRemuxKit.setOnErrorListener(new KSYRemuxKit.OnErrorListener() {
                        @Override
                        public void onError(KSYRemuxKit ksyRemuxKit, int what, long msg) {
                            ksyRemuxKit.release();
                            postMergeError(what, String.valueOf(msg));
                        }
                    });
                    // Returns at once; the result arrives later through the two remux listeners.
                    ksyRemuxKit.start(path, remuxFilePath);
                    return;
                }
                KLog.e(TAG, "Do not support this file, please select other File ");
                // Neither a supported MIME type nor m3u8, so the file is rejected with -1000.
                postMergeError(-1000, "Do not support this file, please select other File ");
                return;
            }
            //是支持的格式
            postMergeInfo(false, path);
        } catch (Exception e) {
            KLog.e(TAG, "File select error:" + e);
            postMergeError(-1001, e.getMessage());
        }
    }

    /**
     * 是否是支持的文件MIME
     *
     * @param mime 文件MIME
     * @return true 是  false 否
     */
    private boolean isSupportedMime(String mime) {
        boolean supported = false;
        for (int i = 0; i < supportedMimeTypes.length; i++) {
            // Exact, case-sensitive comparison against the listed types.
            if (mime.equals(supportedMimeTypes[i])) {
                supported = true;
                break;
            }
        }
        return supported;
    }

    @Override
    public void stop() {
        if (progressDisposable != null) {
            // Disposed before stopping the kit, so no progress tick follows the stop request.
            progressDisposable.dispose();
            progressDisposable = null;
        }
        mergeKit.stop();
    }

    @Override
    public void setIKSVSShortVideoListener(IKSVSShortVideoListener listener) {
        this.listener = listener;
    }

    private void postMergeInfo(final boolean isReady, final String message) {
        // Disposing here ends the progress ticks before the completion event; in handleUri the
        // message is the usable file path.
        if (progressDisposable != null) {
            //合成完毕 去除定时任务
            progressDisposable.dispose();
            progressDisposable = null;
        }
        // Skipped when no listener is set or after onDestroy, though the poll is still cleared.
        if (handler != null && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putInt(IKSVSShortVideoListener.KSVS_LISTENER_BUNDLE_STATUS_INT, MERGE_INFO_COMPLETE);
                    bundle.putString(IKSVSShortVideoListener.KSVS_LISTENER_BUNDLE_MESSAGE, message);
                    listener.onInfo(IKSVSShortVideoListener.KSVS_LISTENER_TYPE_MERGE, bundle);
                }
            });
        }
    }

    public void postMergeError(final int errorId, final String message) {
        // Clears the poll the same way as postMergeInfo, so after a failure start can run again.
        if (progressDisposable != null) {
            //合成失败 去除定时任务
            progressDisposable.dispose();
            progressDisposable = null;
        }
        if (handler != null && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putString(IKSVSShortVideoListener.KSVS_LISTENER_BUNDLE_MESSAGE, message);
                    listener.onError(IKSVSShortVideoListener.KSVS_LISTENER_TYPE_MERGE, errorId, bundle);
                }
            });
        }
    }

    private KSYMergeKit.OnErrorListener errorListener = new KSYMergeKit.OnErrorListener() {
        @Override
        public void onError(int what, int msg1, long msg2) {
            KLog.e(TAG, "Transcode failed: " + what + "， reason:" + msg1);
            // Only codes -100 and 101 end the run and reach the listener; any other code is just
            // logged and the poll keeps going.
            if (what == -100 || what == 101) {
                postMergeError(what, String.valueOf(msg1));
            }
        }
    };

    private KSYMergeKit.OnInfoListener infoListener = new KSYMergeKit.OnInfoListener() {
        @Override
        public void onInfo(int what, String msg) {
            // Code 1 is only logged, 100 reports completion with msg as the message, and 2 reports
            // a stop; other codes are ignored.
            switch (what) {
                case 1:
                    KLog.d(TAG, "onInfo: " + msg);
                    break;
                case 100:
                    postMergeInfo(false, msg);
                    break;
                case 2:
                    KLog.d(TAG, "onInfo: stopped by user");
                    // Status 40003 goes to the listener directly on the calling thread, not
                    // through the handler.
                    Bundle bundle = new Bundle();
                    bundle.putInt(IKSVSShortVideoListener.KSVS_LISTENER_BUNDLE_STATUS_INT, MERGE_INFO_STOP);
                    bundle.putString(IKSVSShortVideoListener.KSVS_LISTENER_BUNDLE_MESSAGE, msg);
                    if (listener != null) {
                        listener.onInfo(IKSVSShortVideoListener.KSVS_LISTENER_TYPE_MERGE, bundle);
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
