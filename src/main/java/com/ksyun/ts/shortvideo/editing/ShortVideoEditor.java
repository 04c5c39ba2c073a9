/*
 * Drives preview, filtering and composing of one local video through a KSYEditKit, and turns the
 * kit's callbacks into editor-type events on an IKSVSShortVideoListener. onInit builds the kit and
 * wires errorListener and infoListener; preview calls, seeks, crops and filters then go straight
 * to the kit. startCompose writes to a time-stamped file in the temp video directory. The kit's
 * info codes start and stop a once-a-second progress poll, and on code 3 the output is probed and
 * reported with its size and duration. Errors and info go through postError and postInfo on the
 * main-thread handler, so they are dropped once onDestroy clears it.
 */
package com.ksyun.ts.shortvideo.editing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ksyun.media.player.KSYMediaPlayer;
import com.ksyun.media.shortvideo.kit.KSYEditKit;
import com.ksyun.media.shortvideo.utils.ProbeMediaInfoTools;
import com.ksyun.media.streamer.filter.imgtex.ImgBeautySoftFilter;
import com.ksyun.media.streamer.filter.imgtex.ImgBeautySpecialEffectsFilter;
import com.ksyun.media.streamer.filter.imgtex.ImgBeautyStylizeFilter;
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterBase;
import com.ksyun.ts.shortvideo.KSVSError;
import com.ksyun.ts.shortvideo.common.auth.AuthManager;
import com.ksyun.ts.shortvideo.common.model.FilterInfo;
import com.ksyun.ts.shortvideo.common.model.MediaInfo;
import com.ksyun.ts.shortvideo.common.util.FileUtil;
import com.ksyun.ts.shortvideo.common.util.KLog;
import com.ksyun.ts.shortvideo.kit.IKSVSShortVideoEditor;
import com.ksyun.ts.shortvideo.kit.IKSVSShortVideoListener;
import com.ksyun.ts.shortvideo.thumbnail.FilterUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedList;
import java.util.List;

/**
 * 短视频编辑；支持滤镜，截取合成、GIF格式
 *
 * Wraps one KSYEditKit. Call onInit before anything else. The kit, mediaInfo and the filter
 * state are created there, and most methods use them without a null check.
 */
public class ShortVideoEditor implements IKSVSShortVideoEditor {
    private Context context;
    private KSYEditKit editKit;
    private IKSVSShortVideoListener listener;
    /**
     * Receives position ticks from timerRunnable; it is set by getVideoTimer, and the chain stops
     * while it is null.
     */
    private IKSVSShortVideoTimerListener timerListener;
    /**
     * Main-looper handler for the timers and listener posts; postError, postInfo and timerRunnable
     * check it for null, so after onDestroy they post nothing.
     */
    private Handler handler;
    /**
     * Target of the most recent startCompose; onDestroy deletes the file at this path.
     */
    private String outputPath;
    /**
     * Sent with the compose-finished event; its duration is also overwritten by
     * setEditPreviewRanges and by timerRunnable, so it holds whichever of them wrote last.
     */
    private MediaInfo mediaInfo;
    private EncodeConfig encodeConfig;
    /**
     * Created lazily on the first code-3 info and reused for later composes.
     */
    private ProbeMediaInfoTools probeTools;
    private String previewUrl;
    /**
     * True only between pausePreview and a later resumePreview or startPreview; setScaleCut reads
     * it to restart playback.
     */
    private boolean paused;

    //滤镜
    private int filterId = 0;
    //美颜
    private boolean beautyEnabled;

    public ShortVideoEditor(Context context) {
        this.context = context;
        // Built on the main looper so every timer tick and listener post runs on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public static ShortVideoEditor create(Context context) {
        return new ShortVideoEditor(context);
    }

    @Override
    public void onInit() {
        editKit = new KSYEditKit(context);
        // Listeners are attached right after the kit is built, so errors from any later call reach
        // errorListener.
        editKit.setOnErrorListener(errorListener);
        editKit.setOnInfoListener(infoListener);
        mediaInfo = new MediaInfo();
        // -1 means no filter; applyFilter adds one only for ids above zero.
        filterId = -1;
        beautyEnabled = false;
    }

    @Override
    public void onResume() {
        editKit.onResume();
    }

    @Override
    public void onPause() {
        editKit.onPause();
    }

    @Override
    public void onDestroy() {
        //删除临时文件
        deleteTempFile();
        //退出预览
        editKit.stopEditPreview();
        //注销
        editKit.release();
        // Nulling the kit ends the timerRunnable chain at its next run and turns the null-checked
        // methods into no-ops.
        editKit = null;
        if (handler != null) {
            //清除任务
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * 删除临时文件
     */
    private void deleteTempFile() {
        // Nothing was composed yet, so there is no file to delete.
        if (TextUtils.isEmpty(outputPath)) {
            return;
        }
        // Deletion runs on the computation scheduler, so onDestroy does not wait on file I/O.
        Observable.fromArray(new String[]{outputPath}).subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String file) throws Exception {
                KLog.e(TAG, "删除编辑临时文件：" + file);
                FileUtil.deleteFile(file);
            }
        });
    }

    @Override
    public void setDisplayPreview(GLSurfaceView mCameraPreviewView) {
        editKit.setDisplayPreview(mCameraPreviewView);
    }

    @Override
    public void startPreview(String localFileUrl) {
        // Cleared even when the URL is empty and nothing starts.
        paused = false;
        if (TextUtils.isEmpty(localFileUrl)) {
            return;
        }
        previewUrl = localFileUrl;
        editKit.setEditPreviewUrl(localFileUrl);
        //循环
        editKit.setLooping(true);
        //开始预览
        editKit.startEditPreview();
    }

    @Override
    public void stopPreview() {
        if (editKit != null) {
            editKit.stopEditPreview();
        }
    }

    @Override
    public void resumePreview() {
        paused = false;
        editKit.resumeEditPreview();
    }

    @Override
    public void pausePreview() {
        paused = true;
        editKit.pauseEditPreview();
    }

    //播放时长/位置记录
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // A missing listener or kit ends the chain here without reposting; getVideoTimer
            // starts it again.
            if (timerListener == null || editKit == null) {
                return;
            }
            KSYMediaPlayer player = editKit.getMediaPlayer();
            //总时长
            long totalTime = editKit.getEditDuration();
            // Ticks are sent only while the player is playing; when it is paused the runnable
            // still reposts but reports nothing.
            if (player != null && player.isPlaying()) {
                //当前位置
                long current = editKit.getEditPreviewCurrentPosition();
                //记录时长
                mediaInfo.setDuration(current);
                // The raw position was stored before clamping; it is then clamped into 0..total,
                // e.g. total 10000 and position 10200 reports 10000, and a negative total becomes
                // 0.
                if (totalTime < 0) {
                    totalTime = 0;
                }
                if (current < 0) {
                    current = 0;
                }
                if (current > totalTime) {
                    current = totalTime;
                }
                timerListener.onTimer(current, totalTime);
            }
            if (handler != null) {
                // Reposts itself about once a second for as long as the handler exists.
                handler.postDelayed(timerRunnable, 1 * 1000);
            }
        }
    };

    @Override
    public void getVideoTimer(IKSVSShortVideoTimerListener listener) {
        // A new listener takes over at the next tick; removing before posting keeps only one chain
        // running when this is called repeatedly.
        timerListener = listener;
        if (handler != null) {
            //先移除，再执行任务
            handler.removeCallbacks(timerRunnable);
            handler.post(timerRunnable);
        }
    }

    @Override
    public void seekTo(long progress) {
        if (editKit != null) {
            editKit.seekTo(progress);
        }
    }

    @Override
    public void setFilter(FilterInfo filterInfo) {
        // The id must be stored first, because applyFilter reads it together with the same
        // FilterInfo.
        filterId = FilterUtils.getFilterId(filterInfo);
        //应用到编辑端
        applyFilter(filterInfo);
    }

    /**
     * 设置缩放模式和输出画面比例
     *
     * @param scaleCut 缩放模式 1或2
     * @param dpiId    画面比例 3为9:16，4为3:4，5为1:1
     */
    @Override
    public void setScaleCut(int scaleCut, int dpiId) {
        // Crop maps to kit mode 3 and best fit to mode 1; any other scaleCut leaves 0.
        int ksyScalingMode = 0;
        switch (scaleCut) {
            case SCALING_MODE_CROP:
                ksyScalingMode = 3;
                break;
            case SCALING_MODE_BEST_FIT:
                ksyScalingMode = 1;
                break;
            default:
                break;
        }
        editKit.setScalingMode(ksyScalingMode);
        // An unknown dpiId leaves 0, which is still passed to setScaleType below.
        int scaleType = 0;
        switch (dpiId) {
            case SCALE_TYPE_9_16:
                scaleType = KSYEditKit.SCALE_TYPE_9_16;
                break;
            case SCALE_TYPE_3_4:
                scaleType = KSYEditKit.SCALE_TYPE_3_4;
                break;
            case SCALE_TYPE_1_1:
                scaleType = KSYEditKit.SCALE_TYPE_1_1;
                break;
            default:
                break;
        }
        //暂停状态下恢复预览
        if (paused) {
            Bundle info = new Bundle();
            // The listener hears about the resume before it happens, and this call reaches it on
            // the caller's thread rather than through postInfo.
            info.putInt(IKSVSShortVideoListener.KSVS_LISTENER_BUNDLE_STATUS_INT, EDITOR_INFO_RESUME_PLAYER);
            info.putString(IKSVSShortVideoListener.KSVS_LISTENER_BUNDLE_MESSAGE, "恢复预览");
            if (listener != null) {
                listener.onInfo(IKSVSShortVideoListener.KSVS_LISTENER_TYPE_EDITOR, info);
            }
            resumePreview();
        }
        //设置输出画面比例
        editKit.setScaleType(scaleType);
    }

    @Override
    public int getVideoWidth() {
        int width = 0;
        // Returns 0 when the kit or its player is null; the height, crop, scale and landscape
        // getters below fall back to 0, null or false the same way.
        if (editKit != null && editKit.getMediaPlayer() != null) {
            width = editKit.getMediaPlayer().getVideoWidth();
        }
        return width;
    }

    @Override
    public int getVideoHeight() {
        int height = 0;
        if (editKit != null && editKit.getMediaPlayer() != null) {
            height = editKit.getMediaPlayer().getVideoHeight();
        }
        return height;
    }

    @Override
    public RectF getPreviewCropRect() {
        RectF rectF = null;
        if (editKit != null) {
            //裁剪区域
            rectF = editKit.getPreviewCropRect();
        }
        return rectF;
    }

    @Override
    public float getCropScale() {
        float cropScale = 0f;
        if (editKit != null) {
            cropScale = editKit.getCropScale();
        }
        return cropScale;
    }

    @Override
    public boolean isLandscape() {
        boolean isLan = false;
        if (editKit != null) {
            isLan = editKit.getIsLandscape();
        }
        return isLan;
    }

    @Override
    public void setPreviewCrop(float left, float right, float top, float bottom) {
        if (editKit != null) {
            editKit.setPreviewCrop(left, right, top, bottom);
        }
    }

    @Override
    public void setIKSVSShortVideoListener(IKSVSShortVideoListener listener) {
        this.listener = listener;
    }

    @Override
    public long getEditPreviewDuration() {
        // Unlike the other getters there is no null check, so calling this after onDestroy throws
        // a NullPointerException.
        return editKit.getEditDuration();
    }

    @Override
    public void setEditPreviewRanges(long previewStartTime, long previewEndTime, boolean accurate) {
        // The range length is recorded even when the kit is gone, e.g. 2000 to 7000 stores 5000;
        // mediaInfo must exist, so onInit has to have run.
        mediaInfo.setDuration(previewEndTime - previewStartTime);
        if (editKit != null) {
            editKit.setEditPreviewRanges(previewStartTime, previewEndTime, accurate);
        }
    }

    @Override
    public Bitmap getVideoThumbnailAtTime(long timeUs, int width, int height, boolean accurate) {
        Bitmap bitmap = null;
        if (editKit != null) {
            bitmap = editKit.getVideoThumbnailAtTime(timeUs, width, height, accurate);
        }
        return bitmap;
    }

    @Override
    public String getVideoCodecMeta() {
        String meta = null;
        if (editKit != null) {
            meta = editKit.getVideoCodecMeta();
        }
        return meta;
    }

    @Override
    public void startCompose() {
        // Silently ignored after onDestroy.
        if (editKit == null) {
            return;
        }
        //编码配置
        encodeConfig = new EncodeConfig();
        outputPath = FileUtil.getTempVideoDir(context);
        //编辑部分
        //输出分辨率
        editKit.setTargetResolution(encodeConfig.targetResolution);
        //帧率
        editKit.setVideoFps(encodeConfig.videoFps);
        //编码方式
        editKit.setEncodeMethod(encodeConfig.encodeMethod);
        //视频格式
        editKit.setVideoCodecId(encodeConfig.codecId);
        //编码等级
        editKit.setVideoEncodeProfile(encodeConfig.encodeProfile);
        //音频码率
        editKit.setAudioKBitrate(encodeConfig.audioBitrate);
        //视频码率
        editKit.setVideoKBitrate(encodeConfig.videoBitrate);
        //合成路径
        outputPath = outputPath + "/" + System.currentTimeMillis();
        // Only codecId 3 gives .gif; with the default codecId 1 the path becomes the temp dir plus
        // "/<millis>.mp4".
        if (encodeConfig.codecId == 3) {
            outputPath += ".gif";//直接输出GIF
        } else {
            outputPath += ".mp4";//输出MP4
        }
        //开始合成
        try {
            // Anything thrown synchronously reaches the listener as KSVS_EDITOR_COMPOSE_ERROR with
            // the exception message.
            editKit.startCompose(outputPath);
        } catch (Exception e) {
            e.printStackTrace();
            postError(KSVSError.KSVS_EDITOR_COMPOSE_ERROR, "视频合成失败，错误：" + e.getMessage());
        }
    }

    @Override
    public void stopCompose() {
        //停止合成
        if (editKit != null) {
            editKit.stopCompose();
        }
    }

    /**
     * 应用到编辑端
     *
     * @param info 滤镜
     */
    private void applyFilter(FilterInfo info) {
        // Rebuilt on every call and handed to setFilter as a whole, so it replaces whatever filter
        // chain was set before.
        List filters = new LinkedList<>();
        //开了美颜添加美颜滤镜
        if (beautyEnabled) {
            ImgBeautySoftFilter beautyFilter = new ImgBeautySoftFilter(editKit.getGLRender());
            beautyFilter.setGrindRatio(0.5f);
            filters.add(beautyFilter);
        }
        //选了滤镜，添加相应的滤镜
        if (filterId > 0 && info != null) {
            //基础滤镜
            if (FilterUtils.isBasicFilter(info)) {
                // Basic filters use the special-effects filter and all others the stylize filter,
                // both keyed by filterId.
                filters.add(new ImgBeautySpecialEffectsFilter(editKit.getGLRender(), context, filterId));
            } else {
                filters.add(new ImgBeautyStylizeFilter(editKit.getGLRender(), context, filterId));
            }
        }
        if (filters.size() > 0) {
            editKit.getImgTexFilterMgt().setFilter(filters);
        } else {
            // An empty list clears the filters by passing null.
            editKit.getImgTexFilterMgt().setFilter((ImgTexFilterBase) null);
        }
    }

    /**
     * 编辑 监听
     */
    private KSYEditKit.OnErrorListener errorListener = new KSYEditKit.OnErrorListener() {
        @Override
        public void onError(int what, long msg) {
            // -1 is treated as an authorization failure and also reported to AuthManager with
            // -230001; the error still falls through to postError below.
            if (what == -1) {
                KLog.d(TAG, "短视频编辑鉴权失败：" + what + ",附加信息：" + msg);
                //鉴权失败
                AuthManager mAuthManager = AuthManager.getInstance(context);
                mAuthManager.notifyFailed(-230001, "视频合成失败");
            }
            KLog.d(TAG, "短视频编辑失败，错误码：" + what + ",附加信息：" + msg);
            // msg is a long, so the listener gets its decimal text.
            postError(what, String.valueOf(msg));
        }
    };

    /**
     * 合成进度监听
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Rescheduled before doing any work, so the poll keeps running once a second until
            // code 3's probe result or code 4 removes it.
            handler.postDelayed(progressRunnable, 1000);

            if (listener != null && editKit != null) {
                //获取编辑进度
                int progress = editKit.getProgress();
                // Clamped into 0..100, e.g. -1 becomes 0 and 120 becomes 100.
                if (progress < 0) {
                    progress = 0;
                }
                if (progress > 100) {
                    progress = 100;
                }
                //进度监听
                listener.onProgress(IKSVSShortVideoListener.KSVS_LISTENER_TYPE_EDITOR, 10, progress);
            }
        }
    };

    private KSYEditKit.OnInfoListener infoListener = new KSYEditKit.OnInfoListener() {
        @Override
        public Object onInfo(int what, final String... msg) {
            // Code 2 starts the progress poll, code 3 probes the output, and code 4 stops the
            // poll; every code except 3 is then forwarded with its number as status.
            switch (what) {
                case 2:
                    //开始定时任务
                    handler.post(progressRunnable);
                    break;
                case 3: {
                    if (probeTools == null) {
                        probeTools = new ProbeMediaInfoTools();
                    }
                    // msg[0] is probed as the output path; the finished event is posted from this
                    // callback, not from onInfo.
                    probeTools.probeMediaInfo(msg[0], new ProbeMediaInfoTools.ProbeMediaInfoListener() {
                        @Override
                        public void probeMediaInfoFinished(ProbeMediaInfoTools.MediaInfo msgInfo) {
                            mediaInfo.setUrl(msg[0]);
                            // Width and height come from the first video stream only; a file with
                            // none keeps the earlier values.
                            if (msgInfo.videoStreams != null && msgInfo.videoStreams.size() > 0) {
                                mediaInfo.setWidth(msgInfo.videoStreams.get(0).getVideoWidth());
                                mediaInfo.setHeight(msgInfo.videoStreams.get(0).getVideoHeight());
                            }
                            // Duration is replaced only when the probe gives a positive value;
                            // otherwise the value from the preview range or the timer stays.
                            if (msgInfo.duration > 0) {
                                mediaInfo.setDuration(msgInfo.duration);
                            }
                            //去除定时任务
                            if (handler != null) {
                                handler.removeCallbacks(progressRunnable);
                            }
                            //合成完成
                            Bundle bundle = new Bundle();
                            bundle.putInt(IKSVSShortVideoListener.KSVS_LISTENER_BUNDLE_STATUS_INT, EDITOR_INFO_COMPOSE_FINISHED);
                            bundle.putSerializable(EDITOR_INFO_COMPOSE, mediaInfo);
                            postInfo(bundle);
                        }
                    });
                }
                // Returning here keeps code 3 from also posting the generic status bundle below.
                return null;
                case 4:
                    //去除定时任务
                    handler.removeCallbacks(progressRunnable);
                    break;
                default:
                    break;
            }
            Bundle bundle = new Bundle();
            bundle.putInt(IKSVSShortVideoListener.KSVS_LISTENER_BUNDLE_STATUS_INT, what);
            postInfo(bundle);
            return null;
        }
    };

    /**
     * 发送错误信息
     *
     * @param what 错误码
     * @param msg  错误信息
     */
    private void postError(final int what, final String msg) {
        // Dropped after onDestroy; listener is read when the post runs, so a listener set in
        // between still receives it.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString(IKSVSShortVideoListener.KSVS_LISTENER_BUNDLE_MESSAGE, msg);
                        listener.onError(IKSVSShortVideoListener.KSVS_LISTENER_TYPE_EDITOR, what, bundle);
                    }
                }
            });
        }
    }

    /**
     * 发送信息
     *
     * @param msg 消息
     */
    private void postInfo(final Bundle msg) {
        // Same main-thread hop as postError, with the caller's bundle passed through unchanged.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onInfo(IKSVSShortVideoListener.KSVS_LISTENER_TYPE_EDITOR, msg);
                    }
                }
            });
        }
    }

}
