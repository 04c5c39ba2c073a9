/*
 * Hosts a full-size GLSurfaceView preview for a short-video recording instance and adds camera
 * touch focus, a drag-to-set exposure gesture, countdown recording and runtime permission checks.
 * Each constructor builds the surface, creates and initialises the recording through
 * KSVSShortVideoManager, installs a CameraTouchHelper that calls back into this view to show a
 * focus image, and then checks permissions. The host must forward permission results to
 * onRequestPermissionsResult and call resumePreview and pausePreview around its own lifecycle. The
 * listener reaches the recording only through setIKSVSShortVideoListener, and detaching from the
 * window destroys the recording.
 */
package com.ksyun.ts.shortvideo.kit;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ksyun.media.streamer.capture.camera.CameraTouchHelper;
import com.ksyun.media.streamer.capture.camera.ICameraHintView;
import com.ksyun.ts.shortvideo.KSVSShortVideoManager;
import com.ksyun.ts.shortvideo.common.model.MusicInfo;
import com.ksyun.ts.shortvideo.common.util.KLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class KSVSShortVideoRecordView extends FrameLayout implements ICameraHintView {
    private static final String TAG = KSVSShortVideoRecordView.class.getName();
    /**
     * Both permission requests use this code, and onRequestPermissionsResult handles no other.
     */
    private static final int PERMISSION_REQUEST_CAMERA_AUDIOREC = 1;

    private GLSurfaceView mGlSurfaceView;
    private IKSVSShortVideoRecording mVideoRecording;
    private IKSVSShortVideoListener mListener;
    private Disposable mTimerDisposable;
    private Handler mHandler;
    /**
     * Set by pausePreview when it interrupts an active recording, so recording restarts once the
     * camera preview is started again.
     */
    private boolean isResume;
    private Context mContext;
    private MusicInfo mBackMusicInfo;
    /**
     * Counts denied permission results. Once it reaches 3, startCameraPreviewWithPermCheck stops
     * asking and takes its start-preview branch.
     */
    private int mCameraAuthorizeNum;
    private ImageView mFouceView;
    private FrameLayout.LayoutParams mFouceParams;
    /**
     * Gates both the exposure slide in dispatchTouchEvent and the installed touch listener.
     */
    private boolean isTouchGesture = true;
    private CameraTouchHelper mCameraTouchHelper;
    /**
     * Countdown length in seconds. A value of 0 or less makes start record immediately.
     */
    private int mTimerRecord = 0;
    /**
     * Position of the last down event, used as the origin for measuring a slide.
     */
    private float mFirstX;
    private float mFirstY;
    private int mCurrentLocal;
    /**
     * Exposure read at the down event. Each move applies its offset to this baseline rather than
     * to the previous move's value.
     */
    private int mCurrentExposure;
    private boolean isTouchMove = false;
    public KSVSShortVideoRecordView(@NonNull Context context) {
        super(context);
        initView();
    }

    public KSVSShortVideoRecordView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public KSVSShortVideoRecordView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Shared by all three constructors. The surface must be added before openRecord, because
     * setDisplayPreview binds the recording to it.
     */
    private void initView() {
        mContext = getContext();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mGlSurfaceView = new GLSurfaceView(getContext().getApplicationContext());
        addView(mGlSurfaceView, params);
        // Main-looper handler used to post and cancel the delayed hiding of the focus image.
        mHandler = new Handler(Looper.getMainLooper());
        openRecord();
    }

    /**
     * Creates the recording and binds it to the preview surface and to the touch helper. No camera
     * preview is started here; only the permission check runs.
     */
    private void openRecord() {
        //创建录制实例
        mVideoRecording = new KSVSShortVideoManager(mContext).createVideoRecording();
        //初始化录制实例
        mVideoRecording.onInit();
        //设置画布
        mVideoRecording.setDisplayPreview(mGlSurfaceView);
        // The helper drives the recording's camera capture on touch and reports focus areas back
        // through this view's startFocus.
        CameraTouchHelper cameraTouchHelper = new CameraTouchHelper();
        cameraTouchHelper.setCameraCapture(mVideoRecording.getCameraCapture());
        this.setOnTouchListener(cameraTouchHelper);
        mCameraTouchHelper = cameraTouchHelper;
        //设置聚焦View
        cameraTouchHelper.setCameraHintView(this);
        mCameraAuthorizeNum = 0;
        // Permissions are checked while the view is being constructed, before any listener can be
        // set, so an error reported here below API 23 reaches no listener.
        startAllWithPermCheck();
    }

    /**
     * 开始录制
     */
    public void start() {
        //定时录制
        if (mTimerRecord > 0) {
            // A countdown still pending is dropped, so only the new one starts recording.
            if (mTimerDisposable != null) {
                mTimerDisposable.dispose();
            }
            // The first tick arrives after one second. With mTimerRecord=3 the listener receives
            // 2, 1 and 0, and recording starts on the third tick. The count is copied when the
            // countdown subscribes, so a later setTimingRecord does not change a countdown that is
            // already running.
            mTimerDisposable = Observable.interval(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        int timer = mTimerRecord;

                        @Override
                        public void accept(Long aLong) {
                            timer--;
                            if (mListener != null) {
                                mListener.onProgress(
                                        IKSVSShortVideoListener.KSVS_LISTENER_TYPE_RECORD,
                                        IKSVSShortVideoRecording.RECORD_PROGRESS_TIMER, timer);
                            }
                            if (timer <= 0) {
                                mVideoRecording.start();
                                // Stops further ticks so start runs only once per countdown.
                                mTimerDisposable.dispose();
                                mTimerDisposable = null;
                            }
                        }
                    });
        } else {
            mVideoRecording.start();
        }
    }

    /**
     * 停止录制
     */
    public void stop() {
        // A countdown still pending is cancelled, so it starts no recording.
        if (mTimerDisposable != null) {
            mTimerDisposable.dispose();
            mTimerDisposable = null;
        }
        // Stopping is skipped when nothing is recording. compose is the only caller that passes
        // true to stop.
        if (mVideoRecording.isRecording()) {
            mVideoRecording.stop(false);
        }
    }

    public void setTouchGesture(boolean isTouchGesture) {
        this.isTouchGesture = isTouchGesture;
        // false clears the touch listener installed in openRecord, and true puts it back.
        setOnTouchListener(isTouchGesture ? mCameraTouchHelper : null);
    }

    /**
     * Read only when start begins a countdown.
     */
    public void setTimingRecord(int second) {
        mTimerRecord = second;
    }

    /**
     * 设置背景音乐
     *
     * @param musicInfo
     */
    public void setBackgroudMusic(MusicInfo musicInfo) {
        mBackMusicInfo = musicInfo;
        // Kept in mBackMusicInfo as well, because pausePreview clears the recording's music with
        // null and resumePreview reapplies the stored value.
        mVideoRecording.setBackgroudMusic(mBackMusicInfo);
    }

    /**
     * 合成
     */
    public void compose() {
        mVideoRecording.stop(true);
    }

    /**
     * 恢复录制
     */
    public void resumePreview() {
        // Restores the music that pausePreview cleared.
        mVideoRecording.setBackgroudMusic(mBackMusicInfo);
        //调用生命周期操作
        mVideoRecording.onResume();
        //重新启动预览
        startCameraPreviewWithPermCheck();
    }

    /**
     * 暂停录制
     */
    public void pausePreview() {
        mVideoRecording.setBackgroudMusic(null);
        //是否录制中，若在录制则停止
        if (mVideoRecording.isRecording()) {
            // startCameraPreviewWithPermCheck, or the permission result handler, reads this flag
            // to start recording again after the preview is back.
            isResume = true;
            mVideoRecording.stop(false);
        }
        //调用生命周期操作
        mVideoRecording.onPause();
    }

    /**
     * 删除最后录制
     */
    public void deleteLastRecordFile() {
        // An active segment is stopped first so the segment being written is closed before the
        // last file is deleted.
        if (mVideoRecording.isRecording()) {
            mVideoRecording.stop(false);
        }
        mVideoRecording.deleteLastRecordFile();
    }

    /**
     * 获取录制实例
     *
     * @return 录制实例
     */
    public IKSVSShortVideoRecording getVideoRecording() {
        return mVideoRecording;
    }

    /**
     * 退出录制
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Child views are removed and the recording is destroyed, and any countdown is cancelled
        // so no tick calls start on a released recording.
        removeAllViews();
        mGlSurfaceView = null;
        if (mVideoRecording != null) {
            mVideoRecording.onDestroy();
            mVideoRecording = null;
        }
        if (mTimerDisposable != null) {
            mTimerDisposable.dispose();
            mTimerDisposable = null;
        }
    }

    /**
     * 设置监听回调
     *
     * @param listener
     */
    public void setIKSVSShortVideoListener(IKSVSShortVideoListener listener) {
        mListener = listener;
        // Also stored here, because countdown ticks, exposure slides and sendError report to
        // mListener directly.
        mVideoRecording.setIKSVSShortVideoListener(mListener);
    }

    /**
     * 权限授权回调
     *
     * @param requestCode  之前传递的参数
     * @param grantResults 授权结果数组
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CAMERA_AUDIOREC: {
                // Only the first result is checked, which is CAMERA for both requests. A denied
                // microphone alone still starts the preview.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mCameraAuthorizeNum = 0;
                    mVideoRecording.startCameraPreview();
                    if (isResume) {
                        isResume = false;
                        mVideoRecording.start();
                    }
                } else {
                    // An empty result array also counts as a denial.
                    mCameraAuthorizeNum++;
                    KLog.e(TAG, "No CAMERA or AudioRecord permission");
                }
                break;
            }
        }
    }

    /**
     * Packs the status and message under the listener's bundle keys and delivers them as an info
     * event of the record type.
     */
    private void sendStatus(int status, String msg) {
        Bundle bundle = new Bundle();
        bundle.putInt(IKSVSShortVideoListener.KSVS_LISTENER_BUNDLE_STATUS_INT, status);
        bundle.putString(IKSVSShortVideoListener.KSVS_LISTENER_BUNDLE_MESSAGE, msg);
        mListener.onInfo(IKSVSShortVideoListener.KSVS_LISTENER_TYPE_RECORD, bundle);
    }

    private void sendError(int error, String msg) {
        Bundle bundle = new Bundle();
        bundle.putString(IKSVSShortVideoListener.KSVS_LISTENER_BUNDLE_MESSAGE, msg);
        // During construction no listener can be set yet, so the error goes to no one.
        if (mListener != null) {
            mListener.onError(IKSVSShortVideoListener.KSVS_LISTENER_TYPE_RECORD, error, bundle);
        }
    }

    /**
     * Checks only CAMERA. Below API 23 it reports an error without starting the preview. From API
     * 23 it asks for the permission, and onRequestPermissionsResult later starts the preview if it
     * is granted. mContext is cast to Activity, so the view must be created with an Activity
     * context.
     */
    private void startCameraPreviewWithPermCheck() {
        // 开启手机摄像头录制时，需要检查授权信息
        int cameraPermission = ActivityCompat.checkSelfPermission(mContext,
                android.Manifest.permission.CAMERA);
        // With three recorded denials the count test fails, so the else branch starts the preview
        // even without the permission.
        if (cameraPermission != PackageManager.PERMISSION_GRANTED && mCameraAuthorizeNum < 3) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                sendError(IKSVSShortVideoRecording.RECORD_ERROR_CAMERA_NOT_PERMISSION, "No CAMERA permission");
                KLog.e(TAG, "No CAMERA permission,check permission");
            } else {
                final String[] permissions = new String[]{
                        android.Manifest.permission.CAMERA};
                ActivityCompat.requestPermissions((Activity) mContext, permissions,
                        PERMISSION_REQUEST_CAMERA_AUDIOREC);
            }
        } else {
            mVideoRecording.startCameraPreview();
            if (isResume) {
                isResume = false;
                mVideoRecording.start();
            }
        }
    }

    /**
     * Requires both CAMERA and RECORD_AUDIO. When both are already granted it does nothing, and
     * the preview is started later by resumePreview.
     */
    private void startAllWithPermCheck() {
        int audioPermission = ActivityCompat.checkSelfPermission(this.mContext, android.Manifest.permission.RECORD_AUDIO);
        int cameraPermission = ActivityCompat.checkSelfPermission(this.mContext, android.Manifest.permission.CAMERA);
        if (cameraPermission != PackageManager.PERMISSION_GRANTED || audioPermission != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                sendError(IKSVSShortVideoRecording.RECORD_ERROR_CAMERA_NOT_PERMISSION, "No CAMERA or AudioRecord permission");
                KLog.e(TAG, "No AudioRecord permission,check permission");
            } else {
                String[] permissions = new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_EXTERNAL_STORAGE};
                // With PERMISSION_REQUEST_CAMERA_AUDIOREC the result is handled in
                // onRequestPermissionsResult. Only the first result, CAMERA, is checked there.
                ActivityCompat.requestPermissions((Activity) this.mContext, permissions, PERMISSION_REQUEST_CAMERA_AUDIOREC);
            }
        }

    }

    /**
     * 设置聚焦View 非require类型
     *
     * @param bitmap
     */
    public void setFocusingBitmap(Bitmap bitmap) {
        // Only one focus image view exists at a time; a new bitmap replaces the previous view.
        if (mFouceView != null) {
            this.removeView(mFouceView);
        }
        mFouceParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mFouceView = new ImageView(this.getContext());
        mFouceView.setImageBitmap(bitmap);
        mFouceView.setBackgroundColor(Color.TRANSPARENT);
        // Stays hidden until startFocus positions and shows it.
        mFouceView.setVisibility(GONE);
        this.addView(mFouceView, mFouceParams);
    }

    public GLSurfaceView getGlSurfaceView() {
        return mGlSurfaceView;
    }

    @Override
    public void setFocused(boolean b) {

    }

    @Override
    public void startFocus(Rect rect) {
        // Cancels a pending hide, so a new focus area keeps its image for the full delay.
        mHandler.removeCallbacks(mHideFocus);
        // Without setFocusingBitmap there is no hint view to show: mFouceParams and mFouceView
        // are created there.
        if (mFouceView == null) {
            return;
        }
        // The focus rectangle's top-left corner becomes the image's margins inside this
        // FrameLayout.
        mFouceParams.leftMargin = rect.left;
        mFouceParams.topMargin = rect.top;
        mFouceView.setLayoutParams(mFouceParams);
        mFouceView.setVisibility(VISIBLE);
        // The image hides itself 2000 ms after the latest focus request.
        mHandler.postDelayed(mHideFocus, 2000);
    }

    private Runnable mHideFocus = new Runnable() {
        @Override
        public void run() {
            if (mFouceView != null) {
                mFouceView.setVisibility(GONE);
            }
        }
    };

    @Override
    public void updateZoomRatio(float v) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Multi-touch events, and events arriving after detach has released the recording, skip
        // the exposure gesture entirely.
        if (event.getPointerCount() > 1 || mVideoRecording == null) {
            return super.dispatchTouchEvent(event);
        }
        if (!isTouchGesture) {
            return super.dispatchTouchEvent(event);
        }
        // The mask strips the pointer index so down, move and up are matched whatever pointer
        // caused them.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mFirstX = event.getX();
                mFirstY = event.getY();
                isTouchMove = false;
                // Captures the baseline that every following move adjusts.
                mCurrentExposure = mVideoRecording.getExposureCompensation();
                mCurrentLocal = getMapLocal(mFirstY);
                break;
            case MotionEvent.ACTION_MOVE:
                double dy = event.getY() - mFirstY;
                double dx = event.getX() - mFirstX;
                // A drag counts as an exposure slide once vertical travel exceeds horizontal
                // travel by more than 30 px. For example, dx=10 and dy=45 qualifies, and dx=30
                // and dy=2 does not.
                if (Math.abs(dy) > Math.abs(dx) + 30.0) {
                    isTouchMove = true;
                    // Travel is mapped to a percentage of the view height, and upward drags are
                    // negative. With a height of 1000 and a drag of 200 px upward, offset=-20, so
                    // exposure rises by 20 from its value at the down event.
                    int offset = getMapLocal(dy);
                    // The result is clamped to 0..100. With a baseline of 90 and an offset of -20
                    // the raw value is 110, which becomes 100.
                    int exposure = mCurrentExposure - offset;
                    if (exposure < 0) {
                        exposure = 0;
                    }
                    if (exposure > 100) {
                        exposure = 100;
                    }
                    // 曝光
                    mVideoRecording.setExposureCompensation(exposure);
                    if (mListener != null) {
                        mListener.onProgress(
                                IKSVSShortVideoListener.KSVS_LISTENER_TYPE_RECORD,
                                IKSVSShortVideoRecording.RECORD_PROGRESS_EXPOSURE_COMPENSATION, exposure);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Returning without calling super means the touch listener and child views never
                // receive the up event that ends an exposure slide.
                if (isTouchMove) {
                    return isTouchMove;
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Converts a distance in pixels into a truncated percentage of the slide height. For example,
     * 150 px over a height of 600 gives 25, and -200 px over 1000 gives -20.
     */
    private int getMapLocal(double lastY) {
        return (int) (lastY / getSlideHeight() * 100);
    }

    /**
     * Before layout getHeight() returns 0, so the display height is used instead, which keeps
     * getMapLocal from dividing by zero.
     */
    private int getSlideHeight() {
        int slideHeight = getHeight();
        if (slideHeight <= 0) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            slideHeight = wm.getDefaultDisplay().getHeight();
        }
        return slideHeight;
    }
}
