// Stand-in for the short-video recorder SDK's recorder (no registry serves the SDK). The camera is
// Android's own; as there is no renderer or encoder, each clip writes its output path empty, blank
// NV21 frames of the video size go to the frame callback at the output frame rate, and the record
// callback gets progress, the clip's completion, the maximum and the finish.
package com.aliyun.svideo.recorder.mixrecorder;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.aliyun.recorder.supply.AliyunIClipManager;
import com.aliyun.recorder.supply.RecordCallback;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.aliyun.svideo.sdk.external.struct.recorder.FlashType;
import com.aliyun.svideo.sdk.external.struct.recorder.MediaInfo;
import com.qu.preview.callback.OnAudioCallBack;
import com.qu.preview.callback.OnFrameCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stands in for the SDK's recorder without its pipeline: startRecording marks a clip by its start
 * time, a loop on the main-thread handler hands out frames and progress until stopClip or the
 * maximum duration, and finishRecording only reports the output path and does not join the clips
 * into a video.
 */
public class AlivcRecorder implements AlivcIMixRecorderInterface {
    /** Short side of the video by resolution mode 1 to 5. */
    private static final int[] SHORT_SIDES = {480, 540, 720, 1080, 2160};

    private final Context context;
    /** Every state change and callback runs on the main thread. */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ClipManager clipManager = new ClipManager();
    private final Runnable frameTick = new Runnable() {
        @Override
        public void run() {
            onFrame();
        }
    };
    private SurfaceView displayView;
    private RecordCallback recordCallback;
    private OnFrameCallBack frameCallback;
    private int ratioMode;
    private int resolutionMode = 3;
    private int fps = 30;
    private int cameraId = CameraType.FRONT.getType();
    private FlashType light = FlashType.OFF;
    private Camera camera;
    private String outputPath;
    /** Start of the current clip (elapsed real time), or -1 when not recording. */
    private long clipStart = -1;
    private byte[] frame;

    public AlivcRecorder(Context context) {
        this.context = context;
    }

    @Override
    public void setDisplayView(SurfaceView recorderView, SurfaceView playerView) {
        displayView = recorderView;
    }

    @Override
    public FrameLayout.LayoutParams getLayoutParams() {
        if (ratioMode == 2) {
            return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        int width = context.getResources().getDisplayMetrics().widthPixels;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, ratioMode == 0 ? width * 4 / 3 : width);
        params.gravity = Gravity.CENTER;
        return params;
    }

    @Override
    public AliyunIClipManager getClipManager() {
        return clipManager;
    }

    @Override
    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    @Override
    public void setMediaInfo(MediaInfo inputInfo, MediaInfo outputInfo) {
        if (outputInfo != null && outputInfo.getFps() > 0) {
            fps = outputInfo.getFps();
        }
    }

    @Override
    public void setRatioMode(int ratioMode) {
        this.ratioMode = ratioMode;
    }

    @Override
    public void setResolutionMode(int resolutionMode) {
        this.resolutionMode = resolutionMode;
    }

    @Override
    public int getVideoWidth() {
        return SHORT_SIDES[Math.max(0, Math.min(resolutionMode - 1, SHORT_SIDES.length - 1))];
    }

    @Override
    public int getVideoHeight() {
        int width = getVideoWidth();
        int height = ratioMode == 1 ? width : ratioMode == 0 ? width * 4 / 3 : width * 16 / 9;
        return (height + 1) / 2 * 2;
    }

    // Render, encoder and effect settings: the stand-in draws and encodes nothing, so they change
    // nothing.
    @Override
    public void resizePreviewSize(int width, int height) {
    }

    @Override
    public void setGop(int gop) {
    }

    @Override
    public void setVideoQuality(VideoQuality quality) {
    }

    @Override
    public void useFlip(boolean isUseFlip) {
    }

    @Override
    public void setMute(boolean isMute) {
    }

    @Override
    public void setRotation(int rotation) {
    }

    @Override
    public void setBeautyStatus(boolean on) {
    }

    @Override
    public void setBeautyLevel(int level) {
    }

    @Override
    public void setFocusMode(int mode) {
    }

    @Override
    public void setOnAudioCallback(OnAudioCallBack callback) {
    }

    @Override
    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    @Override
    public void setCamera(CameraType cameraType) {
        onMain(() -> {
            cameraId = cameraType.getType();
            if (camera != null) {
                closeCamera();
                openCamera();
            }
        });
    }

    @Override
    public int switchCamera() {
        CameraType next = cameraId == CameraType.FRONT.getType() ? CameraType.BACK : CameraType.FRONT;
        setCamera(next);
        return next.getType();
    }

    @Override
    public void setLight(FlashType flashType) {
        onMain(() -> {
            light = flashType;
            applyLight();
        });
    }

    @Override
    public void setFocus(float x, float y) {
        // x and y are ignored here: the camera runs one plain auto focus pass, while the SDK
        // focuses on the tapped point of the preview.
        onMain(() -> {
            if (camera != null) {
                try {
                    camera.autoFocus(null);
                } catch (RuntimeException ignored) {
                    // The camera has no auto focus.
                }
            }
        });
    }

    @Override
    public void setZoom(float zoom) {
        onMain(() -> {
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters.isZoomSupported()) {
                    parameters.setZoom(Math.round(zoom * parameters.getMaxZoom()));
                    camera.setParameters(parameters);
                }
            }
        });
    }

    @Override
    public void setOnFrameCallback(OnFrameCallBack callback) {
        frameCallback = callback;
    }

    @Override
    public void setRecordCallback(RecordCallback callback) {
        recordCallback = callback;
    }

    @Override
    public void startPreview() {
        onMain(() -> {
            if (camera == null && openCamera() && recordCallback != null) {
                recordCallback.onInitReady();
            }
        });
    }

    /**
     * Also ends a clip being recorded.
     */
    @Override
    public void stopPreview() {
        onMain(() -> {
            stopClip();
            closeCamera();
        });
    }

    @Override
    public void startRecording() {
        onMain(() -> {
            if (clipStart >= 0) {
                return;
            }
            File file = new File(outputPath);
            file.getParentFile().mkdirs();
            try {
                new FileOutputStream(file).close();
            } catch (IOException e) {
                if (recordCallback != null) {
                    recordCallback.onError(-1);
                }
                return;
            }
            int pixels = getVideoWidth() * getVideoHeight();
            frame = new byte[pixels * 3 / 2];
            // Black: no light, neutral colour.
            Arrays.fill(frame, pixels, frame.length, (byte) 128);
            clipStart = SystemClock.elapsedRealtime();
            onFrame();
        });
    }

    @Override
    public void stopRecording() {
        onMain(this::stopClip);
    }

    @Override
    public int finishRecording() {
        // No clips are joined. Success needs only one recorded clip and an output file on disk,
        // and onFinish is posted to the main thread, so it arrives after this method has returned
        // 0.
        if (clipManager.clips.isEmpty() || outputPath == null || !new File(outputPath).exists()) {
            return -1;
        }
        String path = outputPath;
        handler.post(() -> {
            if (recordCallback != null) {
                recordCallback.onFinish(path);
            }
        });
        return 0;
    }

    @Override
    public boolean isMixRecorder() {
        return false;
    }

    @Override
    public void release() {
        onMain(() -> {
            stopClip();
            closeCamera();
            recordCallback = null;
            frameCallback = null;
        });
    }

    /**
     * One frame of the current clip: the frame callback, the progress and, at the maximum, the
     * clip's end.
     */
    private void onFrame() {
        if (clipStart < 0) {
            return;
        }
        long duration = SystemClock.elapsedRealtime() - clipStart;
        if (frameCallback != null) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            if (cameraId < Camera.getNumberOfCameras()) {
                Camera.getCameraInfo(cameraId, info);
            }
            frameCallback.onFrameBack(frame, getVideoWidth(), getVideoHeight(), info);
        }
        if (recordCallback != null) {
            recordCallback.onProgress(duration);
        }
        if (clipManager.getDuration() + duration >= clipManager.maxDuration) {
            stopClip();
            if (recordCallback != null) {
                recordCallback.onMaxDuration();
            }
        } else {
            handler.postDelayed(frameTick, 1000 / fps);
        }
    }

    private void stopClip() {
        if (clipStart < 0) {
            return;
        }
        handler.removeCallbacks(frameTick);
        long duration = SystemClock.elapsedRealtime() - clipStart;
        clipStart = -1;
        frame = null;
        clipManager.clips.add((int) duration);
        if (recordCallback != null) {
            recordCallback.onComplete(duration >= clipManager.minDuration, duration);
        }
    }

    private boolean openCamera() {
        if (cameraId >= Camera.getNumberOfCameras()) {
            return false;
        }
        try {
            camera = Camera.open(cameraId);
            if (displayView != null) {
                camera.setPreviewDisplay(displayView.getHolder());
            }
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            closeCamera();
            if (frameCallback != null) {
                frameCallback.openFailed();
            }
            return false;
        }
        applyLight();
        return true;
    }

    private void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** FlashType's names in lower case are Camera's flash modes (off, on, torch). */
    private void applyLight() {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(light.name().toLowerCase(Locale.US));
            camera.setParameters(parameters);
        } catch (RuntimeException ignored) {
            // This camera has no flash.
        }
    }

    private void onMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }

    /** The durations of the clips recorded since the last deleteAllPart, in milliseconds. */
    private static class ClipManager implements AliyunIClipManager {
        final List<Integer> clips = new ArrayList<>();
        int maxDuration = Integer.MAX_VALUE;
        int minDuration;

        @Override
        public void setMaxDuration(int maxDuration) {
            this.maxDuration = maxDuration;
        }

        @Override
        public void setMinDuration(int minDuration) {
            this.minDuration = minDuration;
        }

        @Override
        public int getMaxDuration() {
            return maxDuration;
        }

        @Override
        public int getMinDuration() {
            return minDuration;
        }

        @Override
        public int getDuration() {
            int sum = 0;
            for (int clip : clips) {
                sum += clip;
            }
            return sum;
        }

        @Override
        public void deleteAllPart() {
            clips.clear();
        }
    }
}
