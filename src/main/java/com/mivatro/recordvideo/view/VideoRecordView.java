/*
 * A full-screen camera recording view that builds its own child views and returns each finished
 * take to an OnFinishListener. setRecorder configures the recorder and clip manager and adds the
 * preview surface, then the control, countdown, focus and top-bar views that startPreview and
 * startRecord rely on. The flow runs from countdown finish to startRecord, which clears earlier
 * parts and sets a fresh output path. stopRecord shows a blocking dialog, stops the preview on a
 * worker thread and queues a 3 s fallback message; either that message or the recorder's
 * onComplete callback runs finalizeTake(), which renames the output and reports it. Flags such as
 * isStopToCompleteDuration, mIsStoping, isMaxDuration and mIsBackground are shared between UI and
 * callback threads and block re-entry while a stop is in progress.
 */
package com.mivatro.recordvideo.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.shikuang.vlog.R;

import com.aliyun.recorder.supply.AliyunIClipManager;
import com.aliyun.recorder.supply.RecordCallback;
import com.aliyun.svideo.base.widget.ProgressDialog;
import com.aliyun.svideo.common.utils.BitmapUtils;
import com.aliyun.svideo.common.utils.ToastUtils;
import com.aliyun.svideo.recorder.mixrecorder.AlivcIMixRecorderInterface;
import com.aliyun.svideo.recorder.view.dialog.DialogVisibleListener;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;
import com.aliyun.svideo.sdk.external.struct.recorder.MediaInfo;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.LogUtils;
import com.mivatro.recordvideo.CameraUtils;
import com.mivatro.recordvideo.MainActivity;
import com.mivatro.recordvideo.OrientationDetector;
import com.mivatro.recordvideo.RecordActivity;
import com.mivatro.recordvideo.listener.ControlViewListener;
import com.mivatro.recordvideo.listener.ResizeEvent;
import com.mivatro.recordvideo.utils.Constants;
import com.mivatro.recordvideo.utils.FileUtils;
import com.mivatro.recordvideo.utils.FixedToastUtils;
import com.mivatro.recordvideo.utils.PermissionUtils;
import com.mivatro.recordvideo.utils.ThreadUtils;
import com.mivatro.recordvideo.utils.Utils;
import com.qu.preview.callback.OnAudioCallBack;
import com.qu.preview.callback.OnFrameCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能：视频录制View
 */

public class VideoRecordView extends FrameLayout implements DialogVisibleListener, ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Package-visible so RecordCompleteRunnable and the resize listeners in this package can log
     * under the same tag.
     */
    static final String TAG = VideoRecordView.class.getSimpleName();
    /**
     * Static, so it is shared by every instance; onCameraSwitch overwrites it with the numeric
     * type of the camera now in use.
     */
    public static int CAMERAID = com.aliyun.svideo.sdk.external.struct.recorder.CameraType.FRONT.getType();
    /**
     * 摄像头类型
     */
    private com.aliyun.svideo.sdk.external.struct.recorder.CameraType cameraType = com.aliyun.svideo.sdk.external.struct.recorder.CameraType.FRONT;
    /**
     * UI 组件
     */
    //录制按钮View
    private ControlView mControlView;
    //对焦View.
    private com.aliyun.svideo.recorder.view.focus.FocusView mFocusView;
    //倒计时View
    private AlivcCountDownView mCountDownView;
    //顶部view
    private MainTopBarView mTopBarView;

    /**
     * 录制相关
     */
    //录制组件
    AlivcIMixRecorderInterface recorder;
    // 录制分段管理
    AliyunIClipManager clipManager;
    //尺寸切换动画使用的遮罩
    ImageView blurImageView;
    //拍摄View
    SurfaceView mRecorderSurfaceView;

    //预览view
    private SurfaceView mPlayerSurfaceView;
    //屏幕旋转方向检测
    private OrientationDetector orientationDetector;
    //Camera旋转角度
    private int rotation;
    //视频高斯模糊处理缓存bitmap
    private Bitmap blurBitmap;

    /**
     * Holds the detector's cumulative factor from the previous callback, so onScale adds only the
     * change since then.
     */
    private float lastScaleFactor;
    /**
     * Zoom level sent to the recorder; onScale keeps it within 0 to 1.
     */
    private float scaleFactor;

    /**
     * Cancelled and set to null by destroyRecorder when non-null.
     */
    private AsyncTask<Void, Void, Void> faceTrackPathTask;
    //合成异步任务
    private AsyncTask<Void, Integer, Integer> finishRecodingTask;

    /**
     * 录制时间相关
     */
    //是否正在停止录制
    boolean isStopToCompleteDuration;

    //当前录制时间
    private int recordTime = 0;
    /**
     * Both limits are in milliseconds and go to the clip manager in initRecorder; onProgress
     * disables the complete button while the total is outside them, so below 3000 ms or above
     * 7,200,000 ms (two hours).
     */
    private int minRecordTime = 3 * 1000;
    private int maxRecordTime = 2 * 60 * 60 * 1000;

    /**
     * 录制配置
     */
    private int mGop = 5;
    /**
     * Read once when the view is built; updateCameraPrameter reads bitrate and resolution again
     * before each take.
     */
    private VideoQuality mVideoQuality = CameraUtils.getBitRateValue();
    private int mResolutionMode = CameraUtils.getResolution();
    /**
     * Passed to the recorder in initRecorder and reported with every finished take;
     * setReSizeRatioMode replaces it.
     */
    int mRatioMode = 2;
    private VideoCodecs mVideoCodec = VideoCodecs.H264_HARDWARE;
    private boolean mIsUseFlip = false;
    private MediaInfo mOutputInfo;

    /**
     * 录制控制 组件
     */
    private boolean isTakeComplete = true;
    /**
     * Set fresh by each startRecord and cleared once finalizeTake() hands the take on. Its ".mp4" suffix
     * is swapped to build the ".png" cover path and the name prefix used to find the output file.
     */
    String videoPath;
    /**
     * Built on first use in stopRecord and reused after that. While it is showing, stopRecord
     * returns early and startPreview does not restart the preview.
     */
    ProgressDialog progressBar;
    /**
     * 录制结果回调
     */
    OnFinishListener mCompleteListener;
    private OnStopListener mOnStopListener;
    private OnSettingListener mOnSettingListener;
    private MainTopBarView.OnMenuListener mMenuListener;
    /**
     * All four must be granted before startRecord records; otherwise they are requested through
     * mActivity with RecordActivity.PERMISSION_REQUEST_CODE.
     */
    String[] permission = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Used to request permissions, and by RecordCompleteRunnable as the context for its toast.
     */
    FragmentActivity mActivity;
    /**
     * Set by stopRecord and cleared by the recorder's onComplete callback; startRecord does
     * nothing while it is set.
     */
    private boolean mIsStoping;
    /**
     * Set by onPause, which stopRecord also calls, and cleared by onResume. startRecord refuses to
     * record while it is set, so after a stop, something must call onResume before the next take.
     */
    private boolean mIsBackground;
    /**
     * Holds an onFinish result that arrived while activityStoped was true; the next startPreview
     * runs it once and clears it.
     */
    private Runnable pendingCompseFinishRunnable;
    /**
     * True from stopPreview until startPreview; stopRecord's worker also clears it after stopping
     * the preview.
     */
    private boolean activityStoped;

    /**
     * None of the constructors builds child views or touches a recorder; setRecorder does both.
     */
    public VideoRecordView(@NonNull Context context) {
        super(context);
    }

    public VideoRecordView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoRecordView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 初始化各个View
     */
    private void initVideoView() {
        // Each addSubView draws above the views added before it. Because initRecorder adds the
        // preview surface first, these controls sit over the camera image.
        initControlView();
        initCountDownView();
        initFocusView();
        initTopBarView();
    }

    private void initTopBarView() {
        mTopBarView = new MainTopBarView(getContext());
        // Only menu clicks are forwarded, and only when mMenuListener is set; eye clicks are
        // ignored.
        mTopBarView.setListener(new MainTopBarView.OnMenuListener() {
            @Override
            public void onMenuClick() {
                if (mMenuListener != null) {
                    mMenuListener.onMenuClick();
                }
            }

            @Override
            public void onEyeClick(boolean isOpened) {
            }
        });
        addSubView(mTopBarView);
    }

    /**
     * mTopBarView exists only after setRecorder, so both setTitle overloads need that call first.
     */
    public void setTitle(String title) {
        mTopBarView.setTitle(title);
    }

    public void setTitle(int title) {
        mTopBarView.setTitle(title);
    }

    private void initFocusView() {
        mFocusView = new com.aliyun.svideo.recorder.view.focus.FocusView(getContext());
        mFocusView.setPadding(10, 10, 10, 10);
        addSubView(mFocusView);
    }

    /**
     * onPause and onResume change only the mIsBackground flag; they do not pause or resume the
     * recorder or preview.
     */
    public void onPause() {
        mIsBackground = true;
    }

    public void onResume() {
        mIsBackground = false;
    }

    public void onStop() {
        if (mFocusView != null) {
            mFocusView.activityStop();
        }
    }

    /**
     * 是否使用镜像
     */
    public void isUseFlip(boolean isUseFlip) {
        mIsUseFlip = isUseFlip;
    }

    /**
     * 初始化倒计时View
     */
    private void initCountDownView() {
        // The null check keeps repeated calls from adding a second countdown overlay.
        if (mCountDownView == null) {
            mCountDownView = new AlivcCountDownView(getContext());
            LayoutParams countDownViewLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            countDownViewLayoutParams.gravity = Gravity.CENTER;
            addView(mCountDownView, countDownViewLayoutParams);
        }
    }

    /**
     * 初始化拍摄预览View
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initRecorderSurfaceView() {
        // Requires recorder to be set, because the surface is attached to it and sized from its
        // layout params.
        mRecorderSurfaceView = new SurfaceView(getContext());
        final ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(getContext(), this);
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                if (recorder == null) {
                    return true;
                }
                // The tap is turned into fractions of the surface size for the recorder; for
                // example, a tap at x=540 on a 1080-pixel-wide surface gives 0.5. The focus ring
                // is placed at raw screen coordinates.
                float focusX = motionEvent.getX() / mRecorderSurfaceView.getWidth();
                float focusY = motionEvent.getY() / mRecorderSurfaceView.getHeight();
                recorder.setFocus(focusX, focusY);
                mFocusView.showView();
                mFocusView.setLocation(motionEvent.getRawX(), motionEvent.getRawY());
                return true;
            }
        });
        mRecorderSurfaceView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Two or more pointers go to pinch zoom and a single pointer goes to tap focus.
                // The listener always returns true, so the surface consumes every touch.
                int pointerCount = event.getPointerCount();
                // 如果是多点触摸，调用scaleDetector
                if (pointerCount >= 2) {
                    scaleGestureDetector.onTouchEvent(event);
                } else if (pointerCount == 1) {
                    gestureDetector.onTouchEvent(event);
                }
                return true;
            }
        });
        recorder.setDisplayView(mRecorderSurfaceView, mPlayerSurfaceView);
        addSubView(mRecorderSurfaceView);
        // Set after addSubView, so the recorder's layout params replace the MATCH_PARENT params
        // given there.
        mRecorderSurfaceView.setLayoutParams(recorder.getLayoutParams());
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initPlayerSurfaceView() {
        mPlayerSurfaceView = new SurfaceView(getContext());
        addSubView(mPlayerSurfaceView);
    }

    /**
     * 初始化录制控制界面。
     */
    private void initControlView() {
        mControlView = new ControlView(getContext());
        mControlView.setControlViewListener(new ControlViewListener() {
            @Override
            public void onCameraSwitch() {
                // 切换摄像头
                if (recorder != null) {
                    // switchCamera returns the new camera's numeric id, which is matched by type
                    // value against both the SDK camera enum and the control view's own
                    // CameraType.
                    int cameraId = recorder.switchCamera();
                    com.aliyun.svideo.sdk.external.struct.recorder.CameraType[] cameraTypes = com.aliyun.svideo.sdk.external.struct.recorder.CameraType.values();
                    for (com.aliyun.svideo.sdk.external.struct.recorder.CameraType type : cameraTypes) {
                        if (type.getType() == cameraId) {
                            cameraType = type;
                            CAMERAID = cameraType.getType();
                        }
                    }
                    if (mControlView != null) {
                        CameraType[] controlCameraTypes = CameraType.values();
                        for (CameraType type : controlCameraTypes) {
                            if (type.getType() == cameraId) {
                                mControlView.setCameraType(type);
                            }
                        }

                        // If the flash is ON after switching to the back camera, it is switched to
                        // TORCH so the light stays on.
                        if (mControlView.getFlashType() == FlashType.ON) {
                            if (mControlView.getCameraType() == CameraType.BACK) {
                                recorder.setLight(com.aliyun.svideo.sdk.external.struct.recorder.FlashType.TORCH);
                            }
                        }
                    }
                }
            }

            @Override
            public void onLightSwitch(FlashType flash) {
                if (recorder != null) {
                    com.aliyun.svideo.sdk.external.struct.recorder.FlashType[] flashTypes = com.aliyun.svideo.sdk.external.struct.recorder.FlashType.values();
                    for (com.aliyun.svideo.sdk.external.struct.recorder.FlashType type : flashTypes) {
                        // The control view's flash enum and the SDK's are matched by their
                        // toString names, and the matching value is applied.
                        if (flash.toString().equals(type.toString())) {
                            recorder.setLight(type);
                        }
                    }
                }
                // Runs after the chosen mode is applied, so ON on the back camera ends up as
                // TORCH. This block runs even when recorder is null.
                if (mControlView.getFlashType() == FlashType.ON) {
                    if (mControlView.getCameraType() == CameraType.BACK) {
                        recorder.setLight(com.aliyun.svideo.sdk.external.struct.recorder.FlashType.TORCH);
                    }
                }
            }

            @Override
            public void onReadyRecordClick(boolean isCountingDown) {
                // Ignored while a stop is finishing. Otherwise the same button cancels a running
                // countdown or starts a new one.
                if (isStopToCompleteDuration) {
                    return;
                }
                if (isCountingDown) {
                    cancelReadyRecord();
                } else {
                    showReadyRecordView();
                }
            }

            //录制
            @Override
            public void onStartRecordClick() {
                // Ignored unless isTakeComplete is true; recording itself starts only when the
                // countdown finishes.
                if (!isTakeComplete) {
                    return;
                }
                showReadyRecordView();
            }

            //停止录制
            @Override
            public void onStopRecordClick() {
                if (!isTakeComplete) {
                    return;
                }
                // Set before stopping, so startRecord only resets the button to STOP until finalizeTake()
                // or onFinish clears it.
                isMaxDuration = true;
                stopRecord();
            }

            @Override
            public void onChangeAspectRatioClick(int ratioMode) {
                // The surface is resized first, so the ResizeEvent posted on EventBus carries the
                // surface's new layout params.
                setReSizeRatioMode(ratioMode);
                EventBus.getDefault().post(new ResizeEvent(mRecorderSurfaceView.getLayoutParams()));
            }

            @Override
            public void onSettingClick() {
                if (mOnSettingListener != null) {
                    mOnSettingListener.onSetting();
                }
            }

            @Override
            public void onMirrorClick(boolean isMirror) {
            }

            @Override
            public void onFilterEffectClick() {
            }

            @Override
            public void onAnimFilterClick() {
            }

            @Override
            public void onBeautyFaceClick() {
            }
        });
        addSubView(mControlView);
        // Shows the starting ratio mode, which is the same value initRecorder passes to the
        // recorder.
        mControlView.setAspectRatio(mRatioMode);

    }


    /**
     * 开始录制
     */
    public void startRecord() {
        // The guards run in this order: permissions, at least 50,000,000 bytes of free storage, no
        // stop in progress, no max-duration latch, a recorder present, and not in the background.
        // Each one returns without recording.
        if (!PermissionUtils.checkPermissionsGroup(getContext(), permission) && mActivity != null) {
            PermissionUtils.requestPermissions(mActivity, permission, RecordActivity.PERMISSION_REQUEST_CODE);
            return;
        }
        long freeSize = Utils.SDFreeSize();
        if (freeSize < 50 * 1000 * 1000) {
            FixedToastUtils.show(getContext(), getResources().getString(R.string.alivc_music_no_free_memory));
            return;
        }
        if (mIsStoping) {
            return;
        }
        // While the latch is set, a countdown finish only resets the button to STOP.
        if (isMaxDuration) {
            mControlView.setRecordState(RecordState.STOP);
            return;
        }

        if (recorder == null) {
            return;
        }
        if (mIsBackground) {
            return;
        }

        // Each take starts with an empty clip manager, and the resolution, frame rate, bitrate and
        // beauty settings are refreshed from CameraUtils.
        deleteAllPart();
        updateCameraPrameter();

        mTopBarView.setVisibility(View.GONE);
        mControlView.setHasRecordPiece(true);
        mControlView.setRecordState(RecordState.RECORDING);
        mControlView.setRecording(true);

        // The generated name is placed in the app's SD card folder and then passed through
        // Utils.dcimVideoPath. Its final value is the output path, the base of the .png cover, and
        // the prefix that finalizeTake() searches for.
        videoPath = Constants.SDCardConstants.getDir(getContext().getApplicationContext()) + File.separator + FileUtils.getFileName();
        videoPath = Utils.dcimVideoPath(getContext().getApplicationContext(), videoPath);
        recorder.setOutputPath(videoPath);
        recorder.startRecording();
        // Enables cover capture in onFrameBack for this take.
        isRecording = true;
        Log.d(TAG, "startRecording    isStopToCompleteDuration:" + isStopToCompleteDuration);
    }


    /**
     * 停止录制
     */
    public void stopRecord() {
        //当倒计时没完成，直接点击完成按钮，则取消倒计时
        if (mCountDownView != null) {
            // A countdown still running is cancelled first, so a stop during the countdown never
            // starts a recording.
            mCountDownView.cancle();
        }
        Log.e(TAG, "stopRecord");
        if (recorder == null) {
            return;
        }
        // Repeated stops do nothing until finalizeTake() or RecordCompleteRunnable clears this
        // flag. It is set before the dialog check, so the flag stays set even when the dialog is
        // already showing.
        if (isStopToCompleteDuration) {
            return;
        }
        if (!mControlView.isRecording()) {
            return;
        }
        isStopToCompleteDuration = true;
        Log.e(TAG, "stopRecord11111");
        if (progressBar != null && progressBar.isShowing()) {
            return;
        }
        // The dialog is built once and cannot be cancelled, so the user cannot dismiss it while
        // the take is being saved.
        if (progressBar == null) {
            progressBar = new ProgressDialog(getContext());
            progressBar.setMessage("视频保存中，请耐心等待");
            progressBar.setCanceledOnTouchOutside(false);
            progressBar.setCancelable(false);
            progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }

        progressBar.show();
        mIsStoping = true;
        isRecording = false;
        // Sets mIsBackground, so startRecord refuses to record until onResume is called again.
        onPause();
        // 结束
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                // Stops the preview off the UI thread. The 3 s message is the fallback that
                // finalizes the take if the recorder's onComplete has not done so first;
                // onComplete looks for message 0 and removes it.
                recorder.stopPreview();
                activityStoped = false;
                LogUtils.e("stopRecording.......");
                handler.sendEmptyMessageDelayed(0, 3000);
            }
        });
    }

    /**
     * A no-arg Handler binds to the looper of the thread that builds the view. Every message,
     * whatever its what, ends in finalizeTake().
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(@NonNull Message msg) {
            // Normal dispatch runs first. Any message then finalizes the take on the handler's
            // looper.
            super.dispatchMessage(msg);
            finalizeTake();
        }
    };

    private void finalizeTake() {
        // Set at once on the calling thread; the rest is posted to the UI thread.
        isTakeComplete = true;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "test onComplete    isStopToCompleteDuration:" + isStopToCompleteDuration);
                // If destroyed return.
                if (recorder == null) {
                    // startPreview returns at once when the recorder is null, so in effect this
                    // only clears mIsBackground.
                    onResume();
                    startPreview();
                    return;
                }
                isStopToCompleteDuration = false;
                // Resets the record button to STOP, marks the control view as not recording, and
                // shows the top bar again.
                handleStopCallback(true, 1);
                //关闭进度条
                if (progressBar != null && progressBar.isShowing()) {
                    progressBar.dismiss();
                }

                // A take is handed on once; with no take (or one already handed on) nothing is.
                if (mCompleteListener != null && videoPath != null) {
                    //使用分段的总时长
                    int duration = clipManager.getDuration();
                    // If the clip manager reports no recorded length, the last total from
                    // onProgress is used; for example, 0 from the clip manager and a recordTime of
                    // 5300 reports 5300 ms.
                    if (duration <= 0) {
                        duration = recordTime;
                    }
                    // For a path like /d/v1.mp4, the prefix is /d/v1 and the folder is /d. The
                    // first listed file that contains .mp4 and starts with /d/v1, such as
                    // /d/v1_0.mp4, is renamed to v1.mp4.
                    String path = videoPath.replace(".mp4", "");
                    File file = new File(videoPath.substring(0, videoPath.lastIndexOf("/")));
                    for (File f : com.blankj.utilcode.util.FileUtils.listFilesInDir(file)){
                        if (f.getAbsolutePath().lastIndexOf(".mp4") != -1){
                            if (f.getAbsolutePath().startsWith(path)){
                                com.blankj.utilcode.util.FileUtils.rename(f,new File(videoPath).getName());
                                break;
                            }
                        }
                    }
                    // The path is cleared before the listener is called, so a finalizeTake()
                    // triggered from inside onComplete finds no take to report.
                    String take = videoPath;
                    videoPath = null;
                    mCompleteListener.onComplete(take, duration, mRatioMode);
                }
                // Clears the max-duration latch, so startRecord can begin a new take.
                isMaxDuration = false;
            }
        });
    }

    /**
     * 取消倒计时
     */
    public void cancelReadyRecord() {
        if (mCountDownView != null) {
            mCountDownView.cancle();
        }
    }

    /**
     * 启动录制前必须显示倒计时界面结束后才能开始录制
     */
    public void showReadyRecordView() {
        ((MainActivity) getContext()).startBluetoothSco();
        // Bluetooth SCO is started through the hosting MainActivity first, and the cast above
        // fails for any other context. The countdown's finish listener, set in startPreview, then
        // calls startRecord.
        if (mCountDownView != null) {
            mCountDownView.start();
            mTopBarView.setVisibility(GONE);
        }
    }

    /**
     * initRecorder must run before initVideoView: it adds the preview surface beneath the
     * controls, and it creates the clip manager that the control callbacks use.
     */
    public void setRecorder(AlivcIMixRecorderInterface recorder) {
        this.recorder = recorder;
        initRecorder();
        initVideoView();
    }

    /**
     * 初始化回调
     */
    private void initRecorder() {
        //录制相关配置
        // Size
        recorder.setGop(mGop);
        recorder.setVideoQuality(mVideoQuality);
        recorder.setRatioMode(mRatioMode);
        recorder.useFlip(mIsUseFlip);
        recorder.setResolutionMode(mResolutionMode);
        // Set clip manager.
        clipManager = recorder.getClipManager();
        // The clip manager enforces the same 3 s to 2 h bounds that onProgress uses for the
        // complete button.
        clipManager.setMaxDuration(getMaxRecordTime());
        clipManager.setMinDuration(minRecordTime);
        recorder.setFocusMode(0);

        // A device that reports only one camera always uses the back camera, whatever cameraType
        // held.
        cameraType = recorder.getCameraCount() == 1 ? com.aliyun.svideo.sdk.external.struct.recorder.CameraType.BACK : cameraType;
        recorder.setCamera(cameraType);
        // Beauty
        recorder.setBeautyStatus(false);
        // Orientation
        initOrientationDetector();
        // The surface is attached before setMediaInfo reads the recorder's video width and height.
        initRecorderSurfaceView();
        setMediaInfo();
        recorder.setOnAudioCallback(new OnAudioCallBack() {
            @Override
            public void onAudioDataBack(byte[] data, int size) {
            }
        });
        recorder.setOnFrameCallback(new OnFrameCallBack() {
            @Override
            public void onFrameBack(byte[] bytes, int width, int height, Camera.CameraInfo info) {
                // Writes the cover once per take: once saveImage has filled the file, later
                // frames skip decoding; while it is missing or empty, the next frame tries again.
                if (isRecording) {
                    File file = new File(videoPath.replace(".mp4", ".png"));
                    if (file.length() == 0) {
                        try {
                            file.createNewFile();
                            decodeToBitMap(bytes, width, height);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void openFailed() {
                // Only logs; the recorder state and controls are not changed here.
                Log.e("AliYunLog", "openFailed----------");
            }

            @Override
            public Camera.Size onChoosePreviewSize(List<Camera.Size> list, Camera.Size size) {
                return null;
            }
        });
        recorder.setRecordCallback(new RecordCallback() {
            @Override
            public void onComplete(final boolean validClip, final long clipDuration) {
                LogUtils.e("onComplete33333333333333333333");
                // If the 3 s fallback is still pending, the take is finalized now. Otherwise
                // finalizeTake() has already run, and a broadcast is sent instead.
                mIsStoping = false;
                if (handler.hasMessages(0)) {
                    Log.e(TAG, "onComplete   duration : " + clipDuration + ", clipManager.getDuration() = " + clipManager.getDuration());
                    handler.removeMessages(0);
                    finalizeTake();
                }else {
                    Log.e(TAG, "1111111111111");
                    // Sent when onComplete arrives after the take was already finalized.
                    getContext().sendBroadcast(new Intent("com.mivatro.vlog.videoplayactivity.complete"));
                }
            }

            //合成
            @Override
            public void onFinish(final String outputPath) {
                Log.e(TAG, "onFinish:" + outputPath);
                //取消进度条
                if (progressBar != null && progressBar.isShowing()) {
                    progressBar.dismiss();
                }
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mCompleteListener != null) {
                            //使用分段的总时长
                            final int duration = clipManager.getDuration();
                            // While the activity is stopped, the result is kept for the next
                            // startPreview instead of being reported now.
                            if (activityStoped) {
                                pendingCompseFinishRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isStopToCompleteDuration) {
                                            mCompleteListener.onComplete(outputPath, duration, mRatioMode);
                                        }
                                    }
                                };
                            } else {
                                if (!isStopToCompleteDuration) {
                                    mCompleteListener.onComplete(outputPath, duration, mRatioMode);
                                }
                            }
                        }
                        isMaxDuration = false;
                    }
                });
            }

            //录制进度
            @Override
            public void onProgress(final long currentDuration) {
                // The duration of completed parts is read on the callback thread. Adding the
                // current part gives the total; for example, 4000 + 1500 = 5500 ms, which is
                // within 3000 to 7,200,000, so the complete button is enabled.
                final int currentDu = clipManager.getDuration();
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recordTime = (int) (currentDu + currentDuration);
                        if (recordTime > clipManager.getMaxDuration() || recordTime < clipManager.getMinDuration()) {
                            mControlView.setCompleteEnable(false);
                        } else {
                            mControlView.setCompleteEnable(true);
                        }
                        // Once the button shows STOP, the time label stops updating, but the
                        // complete-button check above still runs.
                        if (mControlView != null && mControlView.getRecordState().equals(RecordState.STOP)) {
                            return;
                        }
                        if (mControlView != null) {
                            mControlView.setRecordTime(Utils.formatTime(recordTime));
                        }
                    }
                });

            }


            //录制达到最大时长
            @Override
            public void onMaxDuration() {
                Log.e(TAG, "onMaxDuration:");
                // Set on the callback thread before the UI update, so a startRecord that runs at
                // the same moment already sees the latch.
                isMaxDuration = true;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mControlView != null) {
                            mControlView.setCompleteEnable(false);
                            mControlView.setRecordState(RecordState.STOP);
                            mControlView.updateCountDownView(false);
                        }

                    }
                });
            }

            @Override
            public void onError(int errorCode) {
                Log.e(TAG, "onError:" + errorCode);
                // For error code -4, the camera is switched twice; on a two-camera device this
                // ends on the camera it started from.
                if (errorCode == -4) {
                    recorder.switchCamera();
                    recorder.switchCamera();
                }
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the save dialog is showing, it is closed and the complete button is
                        // re-enabled. Otherwise the record controls are reset to STOP.
                        isTakeComplete = true;
                        if (progressBar != null && progressBar.isShowing()) {
                            progressBar.dismiss();
                            mControlView.setCompleteEnable(true);
                        } else {
                            handleStopCallback(false, 0);
                        }
                    }

                });
            }

            @Override
            public void onInitReady() {
                Log.e(TAG, "onInitReady");
            }

            @Override
            public void onDrawReady() {

            }

            @Override
            public void onPictureBack(Bitmap bitmap) {
                // Writes to the same .png cover path that onFrameBack fills, replacing whatever is
                // there.
                ImageUtils.save(bitmap, new File(videoPath.replace(".mp4", ".png")), Bitmap.CompressFormat.PNG);
            }

            @Override
            public void onPictureDataBack(byte[] data) {
            }
        });
    }

    public Bitmap bytes2Bitmap(byte[] b) {
        // An empty array gives null instead of being decoded.
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        } else {
            return null;
        }
    }

    public Bitmap decodeToBitMap(byte[] data, int width, int height) {
        try {
            // 17 = NV21
            YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, width, height), 100, stream);
            Bitmap bmp = bytes2Bitmap(stream.toByteArray());
            saveImage(bmp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void saveImage(Bitmap bitmap) {
        // The frame is rotated by the last orientation-derived rotation. For the front camera it
        // is also passed through Utils.horverImage before being written as a PNG over the cover
        // file.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraType.getType(), info);
        Bitmap rotated = BitmapUtils.rotateBitmap(bitmap, rotation);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotated = Utils.horverImage(rotated, true, false);
        }
        /**保存图片到sd卡上*/
        File file = new File(videoPath.replace(".mp4", ".png"));
        try {
            FileOutputStream out = new FileOutputStream(file);
            rotated.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置静音
     */
    public void setRecordMute(final boolean isMute) {
        if (recorder != null) {
            recorder.setMute(isMute);
        }
    }


    private void initOrientationDetector() {
        orientationDetector = new OrientationDetector(getContext().getApplicationContext());
        orientationDetector.setOrientationChangedListener(new OrientationDetector.OrientationChangedListener() {
            @Override
            public void onOrientationChanged() {
                // Updates the rotation saveImage uses for covers, and pushes it to the recorder
                // each time the device orientation changes.
                rotation = getCameraRotation();
                recorder.setRotation(rotation);
            }
        });
    }

    private int getCameraRotation() {
        // 竖屏拍摄时，需要对预览图像做旋转处理
        int orientation = orientationDetector.getOrientation();
        // Maps device orientation to camera rotation: [45,135) gives 180, [135,225) gives 270,
        // [225,315) gives 0, and anything else gives 90. The front camera then uses 360 minus any
        // nonzero value; for example, 100 gives 180 and stays 180, while 200 gives 270 and becomes
        // 90.
        int rotation = 90;
        if (orientation >= 45 && orientation < 135) {
            rotation = 180;
        }
        if (orientation >= 135 && orientation < 225) {
            rotation = 270;
        }
        if (orientation >= 225 && orientation < 315) {
            rotation = 0;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraType.getType(), info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            if (rotation != 0) {
                rotation = 360 - rotation;
            }
        }
        return rotation;
    }

    /**
     * start preview
     */
    public void startPreview() {
        // Does nothing without a recorder or while the save dialog is showing.
        if (recorder == null) {
            return;
        }
        if (progressBar != null && progressBar.isShowing()) {
            return;
        }
        activityStoped = false;
        // A deferred onFinish report runs here once and is then dropped.
        if (pendingCompseFinishRunnable != null) {
            pendingCompseFinishRunnable.run();
        }
        pendingCompseFinishRunnable = null;
        recorder.startPreview();
        // The complete button is enabled only when the recorded length reaches the minimum or the
        // max-duration latch is set.
        if (clipManager.getDuration() < clipManager.getMinDuration() && !isMaxDuration) {
            mControlView.setCompleteEnable(false);
        } else {
            mControlView.setCompleteEnable(true);
        }
        if (orientationDetector != null && orientationDetector.canDetectOrientation()) {
            orientationDetector.enable();
        }
        // The countdown's finish listener is set here, so a countdown started before the first
        // startPreview does not start a recording.
        mCountDownView.setOnCountDownFinishListener(new AlivcCountDownView.OnCountDownFinishListener() {
            @Override
            public void onFinish() {
                startRecord();
            }
        });
    }

    public void stopPreview() {
        if (recorder == null) {
            return;
        }
        // Marks the activity as stopped, so onFinish defers its report until startPreview.
        activityStoped = true;
        //进入后台倒计时没结束，取消倒计时
        if (mControlView != null && mCountDownView != null && mControlView.getRecordState().equals(RecordState.READY)) {
            mCountDownView.cancle();
            mControlView.setRecordState(RecordState.STOP);
            mControlView.setRecording(false);
        }
        isRecording = false;
        //进入后台结束录制
        if (mControlView != null && mControlView.getRecordState().equals(RecordState.RECORDING)) {
            // An active recording is stopped before the preview, and finalizeTake() then reports
            // any take still held in videoPath.
            recorder.stopRecording();
        }
        recorder.stopPreview();
        finalizeTake();
        // The orientation detector should be disabled when camera is stop.
        if (orientationDetector != null) {
            orientationDetector.disable();
        }
        //切换到后台后，关闭闪光灯
        if (mControlView != null && mControlView.getFlashType() == FlashType.ON) {
            if (mControlView.getCameraType() == CameraType.BACK) {
                mControlView.setFlashType(FlashType.OFF);
            }
        }

    }

    public void destroyRecorder() {
        // Parts are deleted while recorder is still non-null, because deleteSliceFile reads them
        // through the recorder.
        deleteSliceFile();
        if (finishRecodingTask != null) {
            finishRecodingTask.cancel(true);
            finishRecodingTask = null;
        }
        if (faceTrackPathTask != null) {
            faceTrackPathTask.cancel(true);
            faceTrackPathTask = null;
        }

        if (recorder != null) {
            recorder.release();
            // Null marks the view as destroyed; finalizeTake() and RecordCompleteRunnable check for it.
            recorder = null;
            Log.i(TAG, "recorder destroy");
        }
        if (orientationDetector != null) {
            orientationDetector.setOrientationChangedListener(null);
        }
    }

    /**
     * Set by onMaxDuration and by the stop click, and cleared by finalizeTake(), onFinish and
     * RecordCompleteRunnable. startRecord and startPreview both read it.
     */
    boolean isMaxDuration = false;

    private void deleteSliceFile() {
        if (recorder != null) {
            recorder.getClipManager().deleteAllPart();
        }
    }

    /**
     * True from startRecord until stopRecord or stopPreview; it gates cover capture and is
     * returned by isRecording().
     */
    private boolean isRecording;

    /**
     * The effect selection view is shown only while a dialog is visible.
     */
    @Override
    public void onDialogDismiss() {
        if (mControlView != null) {
            mControlView.setEffectSelViewShow(false);
        }
    }

    @Override
    public void onDialogShow() {
        if (mControlView != null) {
            mControlView.setEffectSelViewShow(true);
        }
    }

    /**
     * delete all part
     */
    public void deleteAllPart() {
        // After the parts are deleted, the duration falls below the minimum, so the complete
        // button is disabled.
        if (clipManager != null) {
            clipManager.deleteAllPart();
            if (clipManager.getDuration() < clipManager.getMinDuration()) {
                if (mControlView != null) {
                    mControlView.setCompleteEnable(false);
                }
            }
        }
    }


    /**
     * Start to finish Recording
     */
    private void finishRecording() {
        // The complete button stays disabled while FinishRecodingTask runs on the shared thread
        // pool.
        mControlView.setCompleteEnable(false);
        finishRecodingTask = new FinishRecodingTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class FinishRecodingTask extends AsyncTask<Void, Integer, Integer> {

        /**
         * Held weakly, so a running task does not keep the view alive; doInBackground and
         * onPostExecute both check for it.
         */
        WeakReference<VideoRecordView> weakReference;

        FinishRecodingTask(VideoRecordView view) {
            weakReference = new WeakReference<>(view);
        }

        @Override
        protected Integer doInBackground(Void... values) {
            if (weakReference == null) {
                return -1;
            }
            VideoRecordView view = weakReference.get();
            if (view != null) {
                Log.e(TAG, "finishRecording begin");
                // Runs the recorder's finishRecording on the worker thread; 0 means success. The
                // view's preview is then resumed on the same thread.
                int ret = view.recorder.finishRecording();
                Log.e(TAG, "finishRecording end");
                VideoRecordView.this.onResume();
                VideoRecordView.this.startPreview();
                return ret;
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer code) {
            if (weakReference == null) {
                return;
            }
            // A nonzero code shows a failure toast and, if the save dialog is up, closes it and
            // re-enables the complete button.
            if (code != 0) {
                Log.e(TAG, "合成失败" + " 错误码 : " + code);
                VideoRecordView view = weakReference.get();
                if (view != null) {
                    ToastUtils.show(view.getContext(), R.string.alivc_record_mix_compose_failure);
                    //取消进度条
                    if (view.progressBar != null && view.progressBar.isShowing()) {
                        view.progressBar.dismiss();
                        view.mControlView.setCompleteEnable(true);
                    }
                }
            }
        }
    }

    /**
     * 设置录制输出视频信息
     */
    private void setMediaInfo() {
        mOutputInfo = new MediaInfo();
        mOutputInfo.setFps(CameraUtils.getFrameRateValue().rate);
        // Width and height come from the recorder after its resolution mode is set in
        // initRecorder, so the output matches that mode.
        mOutputInfo.setVideoWidth(recorder.getVideoWidth());
        mOutputInfo.setVideoHeight(recorder.getVideoHeight());
        mOutputInfo.setVideoCodec(mVideoCodec);
        recorder.setMediaInfo(null, mOutputInfo);
    }

    private void updateCameraPrameter() {
        // The resolution is set first, so the width and height read next reflect the current
        // CameraUtils setting.
        recorder.setResolutionMode(CameraUtils.getResolution());
        mOutputInfo = new MediaInfo();
        mOutputInfo.setVideoWidth(recorder.getVideoWidth());
        mOutputInfo.setVideoHeight(recorder.getVideoHeight());
        mOutputInfo.setVideoCodec(mVideoCodec);
        mOutputInfo.setFps(CameraUtils.getFrameRateValue().rate);
        recorder.setMediaInfo(null, mOutputInfo);
        recorder.setVideoQuality(CameraUtils.getBitRateValue());
        recorder.setBeautyLevel(CameraUtils.getBeautyLevel());
        // Beauty is turned on only for a level above 0; this method never turns it off.
        if (CameraUtils.getBeautyLevel() > 0) {
            recorder.setBeautyStatus(true);
        }
    }

    final void handleStopCallback(boolean isOk, long duration) {
        // Puts the controls back in their idle state and shows the top bar that startRecord and
        // showReadyRecordView hid.
        mControlView.setRecordState(RecordState.STOP);
        if (mControlView != null) {
            mControlView.setRecording(false);
        }
        mTopBarView.setVisibility(View.VISIBLE);
    }


    /**
     * 添加子View，全屏显示。
     *
     * @param view 待添加的View
     */
    private void addSubView(View view) {
        // Every child fills the whole view; stacking order follows the order of the calls.
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public interface OnFinishListener {
        /**
         * The duration is in milliseconds, and ratioMode is the mRatioMode value at the time of
         * the report.
         */
        void onComplete(String outputPath, int duration, int ratioMode);

    }

    public interface OnSettingListener {
        void onSetting();
    }

    public interface OnStopListener {
        void onStop();
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Because onScale returns false, the detector keeps accumulating the factor from the
        // gesture's start, so only the change is added. For example, a previous factor of 1.0, a
        // current factor of 1.2 and a zoom of 0.5 give 0.7, which is then clamped to the range 0
        // to 1.
        float scale = detector.getScaleFactor() - lastScaleFactor;
        scaleFactor += scale;
        lastScaleFactor = detector.getScaleFactor();
        if (scaleFactor < 0) {
            scaleFactor = 0;
        }
        if (scaleFactor > 1) {
            scaleFactor = 1;
        }
        recorder.setZoom(scaleFactor);
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Stores the gesture's starting factor as the baseline and returns true so that onScale
        // calls follow.
        lastScaleFactor = detector.getScaleFactor();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    public void setOnSettingListener(OnSettingListener listener) {
        this.mOnSettingListener = listener;
    }


    public void setMenuListener(MainTopBarView.OnMenuListener mMenuListener) {
        this.mMenuListener = mMenuListener;
    }

    /**
     * 设置完成录制回调
     */
    public void setCompleteListener(OnFinishListener listener) {
        this.mCompleteListener = listener;
    }


    public void setmOnStopListener(OnStopListener mOnStopListener) {
        this.mOnStopListener = mOnStopListener;
    }

    public void setActivity(FragmentActivity activity) {
        this.mActivity = activity;
    }

    public int getMaxRecordTime() {
        return maxRecordTime;
    }

    public void setReSizeRatioMode(final int ratioMode) {
        int height;
        int width = RecordActivity.getRealWidth(getContext());
        switch (mRatioMode) {
            case 1:
                height = width;
                break;
            case 0:
                height = width * 4 / 3;
                break;
            case 2:
                int realHeight = RecordActivity.getRealHeight(getContext());
                if ((float) width / (realHeight) >= (float) 9 / 16) {
                    height = width * 16 / 9;
                }
                Log.e("RealHeight","height:" + realHeight + "width:" + width);
                break;
            default:
                height = width * 16 / 9;
                break;
        }
        // The new mode is stored and given to the recorder before its layout params are read, so
        // the surface takes the size for the new mode.
        mRatioMode = ratioMode;
        recorder.setRatioMode(ratioMode);
        FrameLayout.LayoutParams layoutParams = recorder.getLayoutParams();
        mRecorderSurfaceView.setLayoutParams(layoutParams);

    }

    public boolean isCountDown() {
        // The countdown counts as running whenever its overlay is visible.
        return mCountDownView != null && mCountDownView.getVisibility() == VISIBLE;
    }

    public boolean isRecording() {
        return isRecording;
    }
}
