// Stand-in for the media SDK's streamer: keeps its settings, opens the camera through CameraCapture
// and reports to its listeners on the main thread. A renderer and encoder: no frames are drawn or encoded.
package com.ksyun.media.streamer.kit;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.ksyun.media.streamer.capture.AudioPlayerCapture;
import com.ksyun.media.streamer.capture.CameraCapture;
import com.ksyun.media.streamer.filter.imgtex.GLRender;
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterMgt;
import com.ksyun.media.streamer.filter.imgtex.ImgTexPreview;
import com.ksyun.media.streamer.logstats.StatsLogReport;

import java.util.List;

/**
 * Keeps the settings the app passes and opens the camera through CameraCapture, and reports reach
 * the listeners on the main thread through postInfo and postError. Unlike the SDK's streamer,
 * which previews, encodes and streams, it draws, encodes and sends nothing.
 */
public class KSYStreamer {
    /** Info: the camera is open. */
    protected static final int INFO_CAMERA_INIT_DONE = 1000;
    /** Error: the camera facing the asked way is missing or cannot be opened. */
    protected static final int ERROR_CAMERA_OPEN_FAILED = -2001;

    public interface OnInfoListener {
        void onInfo(int what, int msg1, int msg2);
    }

    public interface OnErrorListener {
        void onError(int what, int msg1, int msg2);
    }

    protected final Context mContext;
    protected final Handler mMainHandler = new Handler(Looper.getMainLooper());
    protected ImgTexPreview mImgTexPreview = new ImgTexPreview();
    private final CameraCapture mCameraCapture = new CameraCapture();
    private final GLRender mGLRender = new GLRender();
    private final ImgTexFilterMgt mImgTexFilterMgt = new ImgTexFilterMgt();
    private AudioPlayerCapture mAudioPlayerCapture;
    private OnInfoListener mOnInfoListener;
    private OnErrorListener mOnErrorListener;
    private StatsLogReport.OnLogEventListener mOnLogEventListener;

    /**
     * These settings are stored, but only the rotation, camera facing and voice volume are read
     * again; the SDK applies them to preview and encoding.
     */
    private float mPreviewFps;
    private float mTargetFps;
    private int mVideoKBitrate;
    private int mAudioKBitrate;
    private int mPreviewResolution;
    private int mPreviewWidth;
    private int mPreviewHeight;
    private int mTargetResolution;
    private int mTargetWidth;
    private int mTargetHeight;
    private int mVideoCodecId;
    private int mAudioChannels;
    private int mEncodeMethod;
    private int mVideoEncodeProfile;
    private int mRotateDegrees;
    private boolean mEnableRepeatLastFrame;
    private int mCameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private boolean mFrontCameraMirror;
    private float mVoiceVolume = 1.0f;
    private boolean mPreviewing;

    public KSYStreamer(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setPreviewFps(float fps) {
        mPreviewFps = fps;
    }

    public void setTargetFps(float fps) {
        mTargetFps = fps;
    }

    public void setVideoKBitrate(int kBitrate) {
        mVideoKBitrate = kBitrate;
    }

    public void setAudioKBitrate(int kBitrate) {
        mAudioKBitrate = kBitrate;
    }

    public void setPreviewResolution(int resolution) {
        mPreviewResolution = resolution;
    }

    public void setPreviewResolution(int width, int height) {
        mPreviewWidth = width;
        mPreviewHeight = height;
    }

    public void setTargetResolution(int resolution) {
        mTargetResolution = resolution;
    }

    public void setTargetResolution(int width, int height) {
        mTargetWidth = width;
        mTargetHeight = height;
    }

    public void setVideoCodecId(int codecId) {
        mVideoCodecId = codecId;
    }

    public void setAudioChannels(int channels) {
        mAudioChannels = channels;
    }

    public void setEncodeMethod(int encodeMethod) {
        mEncodeMethod = encodeMethod;
    }

    public void setVideoEncodeProfile(int profile) {
        mVideoEncodeProfile = profile;
    }

    public void setRotateDegrees(int degrees) {
        mRotateDegrees = degrees;
    }

    public int getRotateDegrees() {
        return mRotateDegrees;
    }

    public void setEnableRepeatLastFrame(boolean enable) {
        mEnableRepeatLastFrame = enable;
    }

    /**
     * @param facing a Camera.CameraInfo facing constant; used from the next preview start.
     */
    public void setCameraFacing(int facing) {
        mCameraFacing = facing;
    }

    public boolean isFrontCamera() {
        return mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public void setFrontCameraMirror(boolean mirror) {
        mFrontCameraMirror = mirror;
    }

    public void setVoiceVolume(float volume) {
        mVoiceVolume = volume;
    }

    public float getVoiceVolume() {
        return mVoiceVolume;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    /**
     * The listener is kept but never called, since no statistics are produced.
     */
    public void setOnLogEventListener(StatsLogReport.OnLogEventListener listener) {
        mOnLogEventListener = listener;
    }

    /**
     * The view is only stored and nothing is rendered into it, unlike the SDK, which draws the
     * camera preview there.
     */
    public void setDisplayPreview(GLSurfaceView view) {
        if (mImgTexPreview != null) {
            mImgTexPreview.setDisplayPreview(view);
        }
    }

    public CameraCapture getCameraCapture() {
        return mCameraCapture;
    }

    public GLRender getGLRender() {
        return mGLRender;
    }

    public ImgTexFilterMgt getImgTexFilterMgt() {
        return mImgTexFilterMgt;
    }

    public AudioPlayerCapture getAudioPlayerCapture() {
        if (mAudioPlayerCapture == null) {
            mAudioPlayerCapture = new AudioPlayerCapture(mContext);
        }
        return mAudioPlayerCapture;
    }

    public void startBgm(String path, boolean loop) {
        getAudioPlayerCapture().start(path, loop);
    }

    public void stopBgm() {
        if (mAudioPlayerCapture != null) {
            mAudioPlayerCapture.stop();
        }
    }

    /**
     * Opens the camera facing the set way; reports camera init done, or the open failure.
     */
    public void startCameraPreview() {
        mPreviewing = true;
        if (mCameraCapture.start(mCameraFacing)) {
            postInfo(INFO_CAMERA_INIT_DONE, 0, 0);
        } else {
            postError(ERROR_CAMERA_OPEN_FAILED, 0, 0);
        }
    }

    public void stopCameraPreview() {
        mPreviewing = false;
        mCameraCapture.stop();
    }

    /**
     * Flips between the front and back camera; an open preview moves to the other camera.
     */
    public void switchCamera() {
        mCameraFacing = isFrontCamera() ? Camera.CameraInfo.CAMERA_FACING_BACK
                : Camera.CameraInfo.CAMERA_FACING_FRONT;
        if (mPreviewing) {
            startCameraPreview();
        }
    }

    /**
     * Turns the torch on or off; false when no camera is open or it has no torch.
     */
    public boolean toggleTorch(boolean open) {
        Camera.Parameters parameters = mCameraCapture.getCameraParameters();
        if (parameters == null) {
            return false;
        }
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes == null || !modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            return false;
        }
        parameters.setFlashMode(open ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        mCameraCapture.setCameraParameters(parameters);
        return true;
    }

    /** Nothing is rendered, so there is no render thread to pause. */
    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * Closes the camera and the music player and drops every report not yet delivered.
     */
    public void release() {
        stopCameraPreview();
        if (mAudioPlayerCapture != null) {
            mAudioPlayerCapture.release();
            mAudioPlayerCapture = null;
        }
        mMainHandler.removeCallbacksAndMessages(null);
    }

    /** Delivered on the main thread to the listener set at that time. */
    protected void postInfo(final int what, final int msg1, final int msg2) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnInfoListener != null) {
                    mOnInfoListener.onInfo(what, msg1, msg2);
                }
            }
        });
    }

    protected void postError(final int what, final int msg1, final int msg2) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(what, msg1, msg2);
                }
            }
        });
    }
}
