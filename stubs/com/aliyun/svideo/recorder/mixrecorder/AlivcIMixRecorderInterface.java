// Stand-in for the short-video recorder SDK's recorder interface (no registry serves the SDK): the
// members VideoRecordView calls.
package com.aliyun.svideo.recorder.mixrecorder;

import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.aliyun.recorder.supply.AliyunIClipManager;
import com.aliyun.recorder.supply.RecordCallback;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.aliyun.svideo.sdk.external.struct.recorder.FlashType;
import com.aliyun.svideo.sdk.external.struct.recorder.MediaInfo;
import com.qu.preview.callback.OnAudioCallBack;
import com.qu.preview.callback.OnFrameCallBack;

public interface AlivcIMixRecorderInterface {
    void setDisplayView(SurfaceView recorderView, SurfaceView playerView);

    /** Size of the preview for the current ratio mode. */
    FrameLayout.LayoutParams getLayoutParams();

    AliyunIClipManager getClipManager();

    void setOutputPath(String outputPath);

    void setMediaInfo(MediaInfo inputInfo, MediaInfo outputInfo);

    /** 0 is 3:4, 1 is 1:1, 2 is 9:16. */
    void setRatioMode(int ratioMode);

    /** 1 is 480P, 2 is 540P, 3 is 720P, 4 is 1080P, 5 is 4K. */
    void setResolutionMode(int resolutionMode);

    /** Size the preview is drawn at. */
    void resizePreviewSize(int width, int height);

    int getVideoWidth();

    int getVideoHeight();

    void setGop(int gop);

    void setVideoQuality(VideoQuality quality);

    void useFlip(boolean isUseFlip);

    void setMute(boolean isMute);

    void setRotation(int rotation);

    void setBeautyStatus(boolean on);

    void setBeautyLevel(int level);

    int getCameraCount();

    void setCamera(CameraType cameraType);

    /** Turns to the other camera and returns its id. */
    int switchCamera();

    void setLight(FlashType flashType);

    void setFocusMode(int mode);

    /** x and y as fractions of the preview's size. */
    void setFocus(float x, float y);

    /** 0 (none) to 1 (the camera's largest zoom). */
    void setZoom(float zoom);

    void setOnFrameCallback(OnFrameCallBack callback);

    void setOnAudioCallback(OnAudioCallBack callback);

    void setRecordCallback(RecordCallback callback);

    void startPreview();

    void stopPreview();

    void startRecording();

    void stopRecording();

    /** Joins the clips into the output path; 0 on success. */
    int finishRecording();

    boolean isMixRecorder();

    void release();
}
