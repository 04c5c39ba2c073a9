/*
 * Runs the camera recording screen. It sets up a KSYRecordKit for preview and encoding, runs a
 * countdown before each recording, times the recording against a two-hour limit, and on stop has
 * the kit merge into a new file, then saves a VideoModel, scans the file into the media store and
 * plays it. Preview size and target resolution come from mRatioMode and mResolutionMode, using
 * portrait or landscape formulas chosen by the kit's rotate degrees, which the orientation
 * detector drives through mRotation and onConfigurationChanged. Bluetooth A2DP state feeds the top
 * bar title and App's stored device, SCO audio starts with the countdown, and an EventBus event
 * from a named device toggles recording. A scrolling teleprompter overlay with saved size, speed,
 * color and background alpha is rebuilt each time the layout is inflated.
 */
package com.mivatro.recordvideo;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.shikuang.vlog.R;

import com.mivatro.recordvideo.utils.PermissionUtils;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ksy.statlibrary.db.DBManager;
import com.ksyun.media.shortvideo.kit.KSYRecordKit;
import com.ksyun.media.streamer.capture.camera.ICameraHintView;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.ksyun.ts.shortvideo.common.util.KLog;
import com.mivatro.recordvideo.listener.ControlViewListener;
import com.mivatro.recordvideo.model.VideoModel;
import com.mivatro.recordvideo.pages.AboutUsActivity;
import com.mivatro.recordvideo.pages.AgreementActivity;
import com.mivatro.recordvideo.pages.FeedbackActivity;
import com.mivatro.recordvideo.pages.PartListActivity;
import com.mivatro.recordvideo.pages.SettingActivity;
import com.mivatro.recordvideo.utils.Constants;
import com.mivatro.recordvideo.utils.FileUtils;
import com.mivatro.recordvideo.utils.FixedToastUtils;
import com.mivatro.recordvideo.utils.ThreadUtils;
import com.mivatro.recordvideo.utils.Utils;
import com.mivatro.recordvideo.view.AgreementTipView;
import com.mivatro.recordvideo.view.AlivcCountDownView;
import com.mivatro.recordvideo.view.CameraType;
import com.mivatro.recordvideo.view.ControlView;
import com.mivatro.recordvideo.view.FlashType;
import com.mivatro.recordvideo.view.MainTopBarView;
import com.mivatro.recordvideo.view.RecordState;
import com.mivatro.recordvideo.view.ScrollTextView;
import com.tencent.bugly.beta.Beta;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 录制界面
 */

public class RecordActivity extends Activity {
    private static final String TAG = RecordActivity.class.getName();
    /**
     * Fallback video bitrate in kbps, 10 * 1024 = 10240. Both init and updateCameraPrameter divide
     * it by 2 for SD and by 4 for LD, and updateCameraPrameter uses it only when no
     * CamcorderProfile was chosen.
     */
    public static final int VideoKBitrate = 10 * 1024;// 视频码率,也可以根据实际需求是设置码率
    public static final int AudioKBitrate = 65;// 音频码率
    /**
     * Countdown start in seconds: mRunnable takes one from mTime each second, so a recording stops
     * itself after 7200 ticks, two hours.
     */
    private final int MAX_RECORD_TIME = 7200; // 视频最大时长（秒）
    /**
     * Aspect ratio code read by the layout and size helpers: 0 is 1:1, 1 is 4:3 and 2 is 16:9.
     * updateResolution writes it from a ratio string.
     */
    private int mRatioMode = 2;//分辨率比例
    /**
     * Resolution code 1 to 5, mapped to 480, 540, 720, 1080 and 2160 by getVideoWidth and
     * getLandscapeVideoHeight. updateCameraPrameter reloads it from CameraUtils before each
     * recording.
     */
    private int mResolutionMode = 3;// 视频分辨率（480，540，720，1080，4K）

    private GLSurfaceView mCameraPreviewView; //主摄像头预览view

    /**
     * Static, so the chosen camera outlives a recreated activity. onCameraSwitch flips it, and
     * updateCameraPrameter passes its type to the CamcorderProfile lookups.
     */
    public static CameraType CAMERAID = CameraType.FRONT; //摄像头类型，前置和后置

    private KSYRecordKit mKSYRecordKit;  //录制相关功能的主要操作类



    private ControlView mControlView;  //右侧按钮区域

    /**
     * Seconds left before the automatic stop; startRecord resets it to MAX_RECORD_TIME.
     */
    private int mTime = MAX_RECORD_TIME;

    private AlivcCountDownView mCountDownView;  //录制前倒计时

    private MainTopBarView mTopBarView;  //顶部工具栏

    private AudioManager mAudioManager;

    /**
     * Posts mRunnable once a second while recording. It is created in onCreate, so the ticks run
     * on the main thread.
     */
    private Handler mHandler;  //录制计时handler

    public static final int PERMISSION_REQUEST_CODE = 1000;
    /**
     * All four must be granted before startRecord proceeds. onCreate and startRecord both request
     * the whole group when any of them is missing.
     */
    String[] permission = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private ICameraHintView mCameraHintView;

    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Custom broadcast action. mReceiver answers it by calling startBlueTooth instead of
     * re-querying A2DP.
     */
    public static final String ACTION_CLICK_CONNECT_BLUETOOTH = "ACTION_CLICK_CONNECT_BLUETOOTH";
    /**
     * Path of the current recording. startRecord sets it, stopRecord takes the merge directory
     * from it, and mMergeListener saves the VideoModel with it.
     */
    private String videoPath;



    /**
     * Teleprompter views. initTcq looks them up again after every setContentView, so these
     * references change when the layout is re-inflated.
     */
    private ScrollTextView scrollTextView;
    ScrollView mTcqRoot;
    SeekBar sb_text_size;
    RecyclerView rv_color;
    TextView tv_text_size, tv_text_speed, tv_bg_alpha;
    SeekBar sb_text_speed, sb_bg_alpha;
    LinearLayout ll_text_size_color_root, ll_bg_alpha_root;
  View  v_text_color;

    /**
     * Opens this screen for a result under the caller's request code.
     */
    public static final void startActivityForResult(Activity activity, int code) {
        activity.startActivityForResult(new Intent(activity, RecordActivity.class), code);
    }



    /**
     * Full display height in pixels. On API 17 and later getRealMetrics includes the system
     * decorations; on older releases getMetrics reports only the app area.
     */
    public static int getRealHeight(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(dm);
            return dm.heightPixels;
        } else {
            display.getMetrics(dm);
            return dm.heightPixels;
        }
    }


    /**
     * Width counterpart of getRealHeight.
     */
    public static int getRealWidth(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(dm);
            return dm.widthPixels;
        } else {
            display.getMetrics(dm);
            return dm.widthPixels;
        }
    }

    /**
     * Portrait preview box for the current ratio. For 16:9 the box is fitted to the screen: 1080 x
     * 1920 passes the 9/16 test and gets 1080 x 1920, while 1080 x 2340 fails it and gets 1316 x
     * 2340, centered. For 4:3 and 1:1 the width is the screen width and the top margin is a
     * quarter of the unused height, so 4:3 on 1080 x 1920 gives 1080 x 1440 with a margin of 120.
     */
    public FrameLayout.LayoutParams getLayoutParams() {
        FrameLayout.LayoutParams params;
        int realWidth = getRealWidth(this);
        int realHeight = getRealHeight(this);
        // Height starts at 0 and is filled in at the end from realHeight, which every case
        // overwrites.
        params = new FrameLayout.LayoutParams(realWidth, 0);

        /**
         * 根据比例设置预览区域的宽高
         *    RatioMode.RATIO_MODE_16_9=2;
         *    RatioMode.RATIO_MODE_4_3 = 1;
         *     RatioMode.RATIO_MODE_1_1=0;
         */
        switch (mRatioMode) {
            case 2: {
                int height;
                if ((float) realWidth / realHeight >= 9f / 16f) {
                    params.width = realWidth;
                    height = realWidth * 16 / 9;
                } else {
                    params.width = realHeight * 9 / 16;
                    height = realHeight;
                }
                Log.e("RealHeight", "height:" + realHeight + "width:" + realWidth);
                params.gravity = Gravity.CENTER;
                realHeight = height;
                break;
            }
            case 1:
                realHeight = realWidth * 4 / 3;
                // getRealHeight is called again here because realHeight already holds the box
                // height.
                params.setMargins(0, (getRealHeight(this) - realHeight) / 4, 0, 0);
                break;
            case 0:
                realHeight = realWidth;
                params.setMargins(0, (getRealHeight(this) - realHeight) / 4, 0, 0);
                break;
            default:
                realHeight = realWidth * 16 / 9;
                break;
        }
        params.height = realHeight;
        return params;
    }


    /**
     * Landscape preview box: the height is the full screen height and the width follows the ratio,
     * centered. On a 2340 x 1080 landscape screen, 16:9 gives 1920 x 1080, 4:3 gives 1440 x 1080
     * and 1:1 gives 1080 x 1080.
     */
    public FrameLayout.LayoutParams getLandscapeLayoutParams() {
        FrameLayout.LayoutParams params;
        int realWidth = getRealWidth(this);
        int realHeight = getRealHeight(this);

        params = new FrameLayout.LayoutParams(realWidth, realHeight);
        /**
         * 根据比例设置预览区域的宽高
         *    RatioMode.RATIO_MODE_16_9=2;
         *    RatioMode.RATIO_MODE_4_3 = 1;
         *     RatioMode.RATIO_MODE_1_1=0;
         */

        params.gravity = Gravity.CENTER;
        switch (mRatioMode) {
            case 2:
                params.width = realHeight * 16 / 9;
                break;
            case 1:
                params.width = realHeight * 4 / 3;
                break;
            case 0:
                params.width = realHeight;
                break;
            default:
                break;
        }
        return params;
    }

    /**
     * 获取视频的宽
     */
    public int getLandscapeVideoWidth() {
        //这一步很重要，视频按照横屏采集,录制的时候旋转度数会给测测对应的播放角度

        int videoWidth = getLandscapeVideoHeight();
        // Landscape target: the long side is the width. For example, mode 3 in 16:9 gives 1280,
        // paired with height 720 from getLandscapeVideoHeight.
        switch (mRatioMode) {
            case 2:
                videoWidth = videoWidth * 16 / 9;
                break;
            case 1:
                videoWidth = videoWidth * 4 / 3;
                break;
            // Ratio 0 (1:1) keeps the video square, for example 720 x 720.
            default:
                break;
        }

        return videoWidth;
    }

    /**
     * 获取视频的宽
     */
    public int getVideoWidth() {
        //这一步很重要，视频按照横屏采集,录制的时候旋转度数会给测测对应的播放角度

        int videoWidth = 0;
        // Resolution modes map 1→480, 2→540, 3→720, 4→1080, 5→2160. Any other mode returns 0, and
        // so does every size derived from it.
        switch (mResolutionMode) {
            case 1:
                videoWidth = 480;
                break;
            case 2:
                videoWidth = 540;
                break;
            case 3:

                videoWidth = 720;
                break;
            case 4:
                videoWidth = 1080;
                break;
            case 5:
                videoWidth = 2160;
                break;
            default:
                break;
        }
        return videoWidth;
    }

    /**
     * 获取视频的高
     */
    public int getVideoHeight() {
        // Portrait height is the long side, derived from the width. Mode 3 gives 1280 for 16:9 and
        // 960 for 4:3, while for 1:1 the default case keeps it at 720.
        int VideoHeight = getVideoWidth();
        switch (mRatioMode) {
            case 2:
                VideoHeight = (VideoHeight * 16) / 9;
                break;
            case 1:
                VideoHeight = (VideoHeight * 4) / 3;
                break;
            default:
                break;
        }

        return VideoHeight;
    }

    /**
     * Landscape short side. It uses the same code-to-pixel table as getVideoWidth, and
     * getLandscapeVideoWidth stretches it by the ratio.
     */
    public int getLandscapeVideoHeight(){
        //这一步很重要，视频按照横屏采集,录制的时候旋转度数会给测测对应的播放角度

        int VideoHeight1 = 0;
        switch (mResolutionMode) {
            case 1:
                VideoHeight1 = 480;
                break;
            case 2:
                VideoHeight1 = 540;
                break;
            case 3:

                VideoHeight1 = 720;
                break;
            case 4:
                VideoHeight1 = 1080;
                break;
            case 5:
                VideoHeight1 = 2160;
                break;
            default:
                break;
        }
        return VideoHeight1;
    }


    /**
     * 初始化
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Locks portrait, full screen and keep-screen-on before the layout is set. It then finds
        // the views, wires the listeners and only afterwards calls init, so the control and top
        // bar listeners exist while mKSYRecordKit is still null and must check for it.
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_record);

        //初始化相机预览view宽度
        mCameraPreviewView = (GLSurfaceView) findViewById(R.id.gl_surface);
        mCameraHintView = (ICameraHintView) findViewById(R.id.camera_hint);
        mCountDownView = (AlivcCountDownView) findViewById(R.id.countdownview);

        mControlView = (ControlView) findViewById(R.id.controlview);
        mTopBarView = (MainTopBarView) findViewById(R.id.topbarview);

        scrollTextView = (ScrollTextView) findViewById(R.id.tv_text);
        // The teleprompter starts paused; startRecord resets it and starts the scroll.
        scrollTextView.setSpeed(10);
        scrollTextView.pauseScroll();

        //录制界面，开始，摄像头切换，闪光灯，录制时长等
        initControlView();
        initTopBarView();
        initTcq();

        //录制前倒计时监听
        mCountDownView.setOnCountDownFinishListener(new AlivcCountDownView.OnCountDownFinishListener() {

            @Override
            public void onFinish() {
                // A finished countdown is the only path into startRecord.
                startRecord();
            }
        });


        // Uses reflection to set the private mDatabase field of the DBManager singleton to null.
        // If the field is missing or inaccessible, only a stack trace is printed and onCreate
        // continues.
        try {
            DBManager instance = DBManager.getInstance(this);
            Field mDatabase = instance.getClass().getDeclaredField("mDatabase");
            mDatabase.setAccessible(true);
            mDatabase.set(DBManager.getInstance(this), null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }

        mHandler = new Handler();

        //申请权限
        if (!PermissionUtils.checkPermissionsGroup(this, permission)) {
            com.mivatro.recordvideo.utils.PermissionUtils.requestPermissions(this, permission, PERMISSION_REQUEST_CODE);
        }
        //init sdk
        init();


        // The agreement overlay stays until message 2 stores the agreement flag and removes it.
        // Messages 0 and 1 open AgreementActivity pages and leave the overlay in place. The
        // overlay is added to the preview's parent and brought to the front, so it covers the
        // camera and the controls.
        if (!SPUtils.getInstance().getBoolean("agreement", false)) {
            AgreementTipView v = new AgreementTipView(this);
            ViewGroup root = (ViewGroup) mCameraPreviewView.getParent();
            root.addView(v);
            v.bringToFront();

            v.setCallback(new Handler.Callback() {
                @Override
                public boolean handleMessage(@NonNull Message message) {
                    switch (message.what) {
                        case 0:
                            AgreementActivity.go(0, RecordActivity.this);
                            break;
                        case 1:
                            AgreementActivity.go(1, RecordActivity.this);
                            break;
                        case 2:
                            SPUtils.getInstance().put("agreement", true);
                            ((ViewGroup) mCameraPreviewView.getParent()).removeView(v);
                            break;
                    }
                    return false;
                }
            });
        }

        // Registers onRecordEvent and onEvent; onDestroy unregisters them.
        EventBus.getDefault().register(this);

        //更新
        try {
            // A failed upgrade check is caught, so it cannot stop onCreate.
            Beta.checkUpgrade();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by startRecord just before recording, so the latest CameraUtils choices apply. The
     * target size comes from the portrait helpers when the rotate degrees are 0 and from the
     * landscape helpers otherwise.
     */
    private void updateCameraPrameter() {
        //同步采集分辨率选项
        mResolutionMode = CameraUtils.getResolution();
        //视频按照横屏采集,录制的时候旋转度数会给测测对应的播放角度
        if (mKSYRecordKit.getRotateDegrees() == 0) {
            mKSYRecordKit.setTargetResolution(getVideoWidth(), getVideoHeight());
        } else {
            mKSYRecordKit.setTargetResolution(getLandscapeVideoWidth(), getLandscapeVideoHeight());
        }
        //同步采集帧率选项
        mKSYRecordKit.setPreviewFps(CameraUtils.getFrameRateValue().rate);
        mKSYRecordKit.setTargetFps(CameraUtils.getFrameRateValue().rate);

        CamcorderProfile camcorderProfile = null;
        // Codes 2 and 3 use the 720p profile and code 4 uses 1080p. Code 5 uses 2160p when the
        // camera has that profile and 1080p otherwise. Code 1 selects no profile and falls back to
        // VideoKBitrate below.
        switch (mResolutionMode) {
            case 2:
            case 3:
                camcorderProfile = CamcorderProfile.get(CAMERAID.getType(), CamcorderProfile.QUALITY_720P);
                break;
            case 4:
                camcorderProfile = CamcorderProfile.get(CAMERAID.getType(), CamcorderProfile.QUALITY_1080P);
                break;
            case 5:
                if (CamcorderProfile.hasProfile(CAMERAID.getType(), CamcorderProfile.QUALITY_2160P)) {
                    camcorderProfile = CamcorderProfile.get(CAMERAID.getType(), CamcorderProfile.QUALITY_2160P);
                }
                if (camcorderProfile == null) {
                    camcorderProfile = CamcorderProfile.get(CAMERAID.getType(), CamcorderProfile.QUALITY_1080P);
                }
                break;
            default:
                break;
        }
        int devide;
        switch (CameraUtils.getBitRateValue()) {
            case SD:
                devide = 2;
                break;
            case LD:
                devide = 4;
                break;
            default:
                devide = 1;
                break;
        }
        if (camcorderProfile != null) {
            // CamcorderProfile.videoBitRate is in bits per second, so dividing by 1000 gives kbps.
            // A profile of 17000000 becomes 17000, or 8500 with the SD divisor and 4250 with LD.
            mKSYRecordKit.setVideoKBitrate(camcorderProfile.videoBitRate / 1000 / devide);//同步码率
        } else {
            // Without a profile the bitrate is 10240, 5120 or 2560 kbps.
            mKSYRecordKit.setVideoKBitrate(VideoKBitrate / devide);//同步码率
        }


    }

    /**
     * 开始录制
     */
    private void startRecord() {
        // If any permission is missing, this requests permissions instead of recording. Otherwise
        // it checks free space, applies the camera parameters, switches the controls to recording
        // and starts the kit. The timer and the teleprompter start only when the kit's startRecord
        // returns true.
        if (mKSYRecordKit == null) {
            return;
        }
        //未授权时先申请权限
        if (!com.mivatro.recordvideo.utils.PermissionUtils.checkPermissionsGroup(this, permission)) {
            com.mivatro.recordvideo.utils.PermissionUtils.requestPermissions(this, permission,
                    PERMISSION_REQUEST_CODE);
        } else {
            long freeSize = Utils.SDFreeSize();
            // When Utils.SDFreeSize returns less than 50,000,000, the recording is refused with a
            // toast before any state has changed.
            if (freeSize < 50 * 1000 * 1000) {
                FixedToastUtils.show(this, getResources().getString(R.string.alivc_music_no_free_memory));
                return;
            }

            mControlView.setRecordState(RecordState.STOP);


            updateCameraPrameter();
            mTopBarView.setVisibility(View.VISIBLE);
            mTopBarView.hidden(true);
            mControlView.setHasRecordPiece(true);
            mControlView.setRecordState(RecordState.RECORDING);
            mControlView.setRecording(true);
            //开始录制
            videoPath = Constants.SDCardConstants.getDir(getApplicationContext())
                    + File.separator + FileUtils.getFileName();
            videoPath = Utils.dcimVideoPath(getApplicationContext(), videoPath);
            // duration and mTime are reset before the kit starts, so the first tick reports one
            // second.
            duration = 0;
            mTime = MAX_RECORD_TIME;
            if (mKSYRecordKit.startRecord(videoPath)) {
                // The first tick comes after one second, and mRunnable reposts itself after that.
                mHandler.postDelayed(mRunnable, 1000);
                scrollTextView.resetScroll();
                scrollTextView.startScroll();
                // Teleprompter settings are hidden while recording; stopRecord shows them again.
                ll_text_size_color_root.setVisibility(View.GONE);
                ll_bg_alpha_root.setVisibility(View.GONE);
            }


        }
    }


    /**
     * 停止录制
     */
    private void stopRecord() {
        // Cancels any countdown, returns the controls to idle and stops the tick before asking the
        // kit to stop. The merged output goes into the folder of videoPath, named merger_ followed
        // by System.currentTimeMillis() and .mp4.
        if (mCountDownView != null) {
            mCountDownView.cancle();
        }
        mControlView.setRecordState(RecordState.STOP);
        if (mControlView != null) {
            mControlView.setRecording(false);
        }
        mTopBarView.hidden(false);
        mHandler.removeCallbacks(mRunnable);

        //生成合成文件路径
        String fpath = null;
        File file = new File(videoPath);
        File parentFile = file.getParentFile();
        // Recreates the recording folder if it no longer exists, so the merge target has a
        // directory.
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        fpath = parentFile.getAbsolutePath() + "/merger_" + System.currentTimeMillis() + ".mp4";
        try {
            scrollTextView.pauseScroll();
            ll_text_size_color_root.setVisibility(View.VISIBLE);
            ll_bg_alpha_root.setVisibility(View.VISIBLE);
            // The kit reports completion to mMergeListener. Any exception here is printed, and the
            // UI keeps its stopped state.
            mKSYRecordKit.stopRecord(fpath, mMergeListener); //停止录制,并合成分段文件
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each second it decrements mTime and shows the elapsed time. It then stops the recording at
     * zero or reposts itself. After three ticks mTime is 7197 and the label shows 3000 ms,
     * formatted.
     */
    private final Runnable mRunnable = new Runnable() {
        public void run() {
            mTime--;
            mControlView.setRecordTime(getRecordTime());
            if (mTime <= 0) {
                //时间到，停止录制
                stopRecord();
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Elapsed milliseconds of the current recording. getRecordTime updates it on each tick and
     * mMergeListener saves it.
     */
    private int duration;

    /**
     * Elapsed time is derived from the countdown: after one minute it is (7200 - 7140) * 1000 =
     * 60000 ms. The int product is at most 7,200,000, and the value is also stored in duration.
     */
    private String getRecordTime() {
        long elapsed = (MAX_RECORD_TIME - mTime) * 1000;
        duration = (int) elapsed;
        return Utils.formatTime(elapsed);
    }

    //根据比例更新预览和录制分辨率
    private void updateResolution(String Ratio) {
        // Maps the ratio string to mRatioMode, resizes the preview view and sets the kit's preview
        // and target sizes. An unknown string, such as the empty one onResume builds for a mode
        // outside 0 to 2, leaves mRatioMode unchanged but still reapplies the sizes. Rotate
        // degrees of 0 select the portrait helpers, and any other value selects the landscape
        // ones. The kit is read first, so it must exist.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        if (mKSYRecordKit.getRotateDegrees() == 0) {
            if (Ratio.equals("1:1")) {
                mRatioMode = 0;
            } else if (Ratio.equals("4:3")) {
                mRatioMode = 1;
            } else if (Ratio.equals("16:9")) {
                mRatioMode = 2;
            }
            layoutParams = getLayoutParams();
            mCameraPreviewView.setLayoutParams(layoutParams);
            // The preview resolution is the on-screen box in pixels, for example 1080 x 1920 for
            // 16:9 on a screen of that size.
            mKSYRecordKit.setPreviewResolution(layoutParams.width, layoutParams.height);
            mKSYRecordKit.setTargetResolution(getVideoWidth(), getVideoHeight());
        } else {
            if (Ratio.equals("1:1")) {
                mRatioMode = 0;
            } else if (Ratio.equals("4:3")) {
                mRatioMode = 1;
            } else if (Ratio.equals("16:9")) {
                mRatioMode = 2;
            }
            layoutParams = getLandscapeLayoutParams();
            mCameraPreviewView.setLayoutParams(layoutParams);
            mKSYRecordKit.setPreviewResolution(layoutParams.width, layoutParams.height);
            mKSYRecordKit.setTargetResolution(getLandscapeVideoWidth(), getLandscapeVideoHeight());
        }
    }


    /**
     * 初始化
     */
    private void init() {
        // Sets up audio, then Bluetooth, then the recording kit. It then applies 16:9 and starts
        // orientation detection 300 ms later.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // SCO availability only decides between a warning toast and setting the audio mode to
        // normal; init continues either way.
        if (!mAudioManager.isBluetoothScoAvailableOffCall()) {
            ToastUtils.showLong("系统不支持蓝牙录音");
        } else {
            //设置为正常状态
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
        }
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter the receiver is never registered, which is why onDestroy unregisters
        // only when mBluetoothAdapter is non-null.
        if (mBluetoothAdapter == null) {
            Log.e(MainActivity.class.getSimpleName(), "说明此设备不支持蓝牙操作");
            mTopBarView.setTitle("此设备不支持蓝牙操作");
        } else {
            if (mBluetoothAdapter.isEnabled()) {
                Log.e(MainActivity.class.getSimpleName(), "开始蓝牙");
                Log.e(MainActivity.class.getSimpleName(), mBluetoothAdapter.getName() + "\n" + mBluetoothAdapter.getAddress());
            }
            updateBlueTooth();

            // The custom click action and the A2DP connection and playing changes all reach
            // mReceiver.
            IntentFilter intentFilter = new IntentFilter(ACTION_CLICK_CONNECT_BLUETOOTH);
            intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
            intentFilter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
            registerReceiver(mReceiver, intentFilter);

        }
        // The kit starts with 30 fps and the quality-divided fallback bitrate.
        // updateCameraPrameter later overrides the fps, the target size and the bitrate from
        // CameraUtils before each recording.
        mKSYRecordKit = new KSYRecordKit(this);
        //同步码率
        mKSYRecordKit.setPreviewFps(30);
        mKSYRecordKit.setTargetFps(30);
        // The divisor of updateCameraPrameter: 1 for HD, 2 for SD and 4 for LD.
        VideoQuality quality = CameraUtils.getBitRateValue();
        mKSYRecordKit.setVideoKBitrate(VideoKBitrate / (quality == VideoQuality.SD ? 2 : quality == VideoQuality.LD ? 4 : 1));//同步码率
        mKSYRecordKit.setAudioKBitrate(AudioKBitrate);
        mKSYRecordKit.setPreviewResolution(4);
        mKSYRecordKit.setTargetResolution(4);
        mKSYRecordKit.setVideoCodecId(1); //视频编码格式，支持264，265
        mKSYRecordKit.setAudioChannels(2); //设置音频通道数
        mKSYRecordKit.setEncodeMethod(2);
        mKSYRecordKit.setVideoEncodeProfile(0);//同步参数
        // Starts at 0, so the first updateResolution takes the portrait branch. onResume and
        // onConfigurationChanged later apply mRotation.
        mKSYRecordKit.setRotateDegrees(0); //设置视频的旋转角度：水平旋转（人像视频需要旋转 90 度）
        mKSYRecordKit.setEnableRepeatLastFrame(false);
        mKSYRecordKit.setCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);//前置摄像头
        mKSYRecordKit.setFrontCameraMirror(false);//采样镜像，关闭
        mKSYRecordKit.setOnInfoListener(new KSYStreamer.OnInfoListener() {
            @Override
            public void onInfo(int what, int msg1, int msg2) {
                KLog.e(TAG, "ONINFO:" + what + "," + msg1 + "," + msg2);
                LogUtils.e("22222");
            }
        });
        mKSYRecordKit.setOnErrorListener(new KSYStreamer.OnErrorListener() {
            @Override
            public void onError(int what, int msg1, int msg2) {
                KLog.e(TAG, "onError:" + what + "," + msg1 + "," + msg2);
            }
        });
        /**
         * 分辨率比例默认为16：9
         */
        updateResolution("16:9");

        // The delayed message only serves to run initOrientationDetector 300 ms after init. The
        // override runs it when any message is dispatched, and only one is sent.
        Handler handler = new Handler() {
            @Override
            public void dispatchMessage(@NonNull Message msg) {
                super.dispatchMessage(msg);
                LogUtils.e("11111");
                //初始化转屏感应器
                initOrientationDetector();
            }
        };
        handler.sendEmptyMessageDelayed(0, 300);

    }

    /**
     * Asks for the A2DP proxy and updates the title and App's stored device from it. With several
     * connected devices the loop leaves the last one's name and device in place. With none it
     * clears the device and stops SCO. The no-device title is a string resource when mRotation is
     * 0 and a literal otherwise.
     */
    private void updateBlueTooth() {
        mBluetoothAdapter.getProfileProxy(this, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceDisconnected(int profile) {

                if (mRotation == 0) {
                    mTopBarView.setTitle(R.string.title_no_bluetooth_connected);
                } else {
                    mTopBarView.setTitle("无设备连接");
                }
                App.setBluetoothDevice(null);


            }

            @Override
            public void onServiceConnected(int profile, final BluetoothProfile proxy) {
                List<BluetoothDevice> devices = proxy.getConnectedDevices();

                if (devices != null && devices.size() > 0) {
                    for (final BluetoothDevice device : devices) {
                        mTopBarView.setTitle(device.getName());
                        App.setBluetoothDevice(device);


                    }
                } else {

                    if (mRotation == 0) {
                        mTopBarView.setTitle(R.string.title_no_bluetooth_connected);
                    } else {
                        mTopBarView.setTitle("无设备连接");
                    }
                    App.setBluetoothDevice(null);
                    stopBluetoothSco();
                }

            }
        }, BluetoothProfile.A2DP);//A2DP方式获取已连接的设备
    }

    /**
     * Triggered by the custom click broadcast. Without off-call SCO support it only warns. With
     * Bluetooth off it asks the system to enable it, using request code 10. Otherwise it opens the
     * system Bluetooth settings.
     */
    private void startBlueTooth() {
        if (!mAudioManager.isBluetoothScoAvailableOffCall()) {

            ToastUtils.showLong("系统不支持蓝牙录音");
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, 10);
        } else {
            //打开系统蓝牙设置
            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            startActivity(intent);
        }

    }

    /**
     * Called again after every re-inflation, because the top bar instance changes.
     */
    private void initTopBarView() {
        //跳转到视频作品列表
        mTopBarView.setListener(new MainTopBarView.OnMenuListener() {
            @Override
            public void onMenuClick() {
                startActivity(new Intent(RecordActivity.this, WorksActivity.class));
            }

            @Override
            public void onEyeClick(boolean isShow) {
                // Showing the teleprompter resumes scrolling only while the kit is recording, so
                // the text stays still before a recording starts.
                if (isShow) {
                    scrollTextView.setVisibility(View.VISIBLE);
                    mTcqRoot.setVisibility(View.VISIBLE);
                    if (mKSYRecordKit.isRecording() || mKSYRecordKit.isFileRecording()) {
                        scrollTextView.resumeScroll();
                    }
                } else {
                    scrollTextView.pauseScroll();
                    scrollTextView.setVisibility(View.GONE);
                    mTcqRoot.setVisibility(View.GONE);
                }
            }
        });
    }


    //初始化右侧控制按钮
    private void initControlView() {
        //设置相关响应监听
        mControlView.setControlViewListener(new ControlViewListener() {
            // The flash toggle maps straight to the kit's torch.
            @Override
            public void onLightSwitch(FlashType flashType) {
                mKSYRecordKit.toggleTorch(flashType == FlashType.ON);
            }

            @Override
            public void onAnimFilterClick() {
            }

            @Override
            public void onBeautyFaceClick() {
            }

            @Override
            public void onFilterEffectClick() {
            }

            @Override
            public void onCameraSwitch() {
                // Switching flips the static CAMERAID in step with the kit. If the flash was on
                // and the camera is now the back one, the flash is turned off in both the kit and
                // the UI.
                if (null != mKSYRecordKit) {
                    mKSYRecordKit.switchCamera();
                    if (CAMERAID == CameraType.FRONT) {
                        CAMERAID = CameraType.BACK;
                    } else {
                        CAMERAID = CameraType.FRONT;
                    }
                    if (mControlView != null) {
                        mControlView.setCameraType(CAMERAID);
                        //UI取消闪光灯选中
                        if (mControlView.getFlashType() == FlashType.ON
                                && mControlView.getCameraType() == CameraType.BACK) {
                            //关闭闪光灯，切换UI
                            mKSYRecordKit.toggleTorch(false);
                            mControlView.setFlashType(FlashType.OFF);
                        }
                    }
                }
            }

            @Override
            public void onReadyRecordClick(boolean isCountingDown) {
                if (mKSYRecordKit == null) {
                    return;
                }
                // The same button cancels a running countdown or starts a new one, depending on
                // the state the control reports.
                if (isCountingDown) {
                    cancelReadyRecord();
                } else {
                    showReadyRecordView();
                }
            }

            @Override
            public void onStartRecordClick() {

                if (mKSYRecordKit == null) {
                    return;
                }
                showReadyRecordView();

            }

            @Override
            public void onChangeAspectRatioClick(int ratio) {
                // The control numbers ratios differently from mRatioMode: 0 is 4:3, 1 is 1:1 and 2
                // is 16:9. Any other value keeps the 16:9 default.
                if (mKSYRecordKit == null) {
                    return;
                }
                String strRatioMode = "16:9";
                if (ratio == 1) {
                    strRatioMode = "1:1";
                } else if (ratio == 0) {
                    strRatioMode = "4:3";
                } else if (ratio == 2) {
                    strRatioMode = "16:9";
                }
                updateResolution(strRatioMode);
            }

            @Override
            public void onStopRecordClick() {
                if (mKSYRecordKit != null) {
                    stopRecord();
                }
            }

            @Override
            public void onSettingClick() {
                //显示中间设置界面
                onSetting();
            }

            @Override
            public void onMirrorClick(boolean isMirror) {
                // Shows a HUD message for the new state and sets front camera mirroring on the
                // kit.
                String s = isMirror ? "录的视频和你看到的是一样的" : "录的视频和你看到的是相反的";
                new SVProgressHUD(RecordActivity.this).showSuccessWithStatus(s);
                mKSYRecordKit.setFrontCameraMirror(isMirror);
            }
        });


        //初始化分辨率比例显示UI
        // The control numbers the ratios as onChangeAspectRatioClick does: 0 4:3, 1 1:1, 2 16:9.
        mControlView.setAspectRatio(mRatioMode == 0 ? 1 : mRatioMode == 1 ? 0 : mRatioMode);


    }


    /**
     * 旋转屏幕configuration改变导致
     */
    private void configurationChangedWork() {
        // Re-inflates the layout after a rotation and rebinds every view field. The top bar title,
        // the mirror flag and the teleprompter text are carried over from the old views before
        // they are replaced. The preview is paused, and stopped unless recording, then attached to
        // the new GLSurfaceView and restarted at the end.
        setContentView(R.layout.activity_record);
        if (mKSYRecordKit == null) {
            return;
        }
        // The field still holds the old top bar here, so its title can be carried over.
        String title = mTopBarView.getTitle();

        mKSYRecordKit.onPause();

        // 录制时不关闭预览
        if (!mKSYRecordKit.isRecording() && !mKSYRecordKit.isFileRecording()) {
            mKSYRecordKit.stopCameraPreview();
        }

        mCameraPreviewView = (GLSurfaceView) findViewById(R.id.gl_surface);
        mCameraHintView = (ICameraHintView) findViewById(R.id.camera_hint);
        mCountDownView = (AlivcCountDownView) findViewById(R.id.countdownview);


        // The mirror state is read from the old control before the field is replaced.
        boolean mirror = mControlView.isMirror();
        mControlView = (ControlView) findViewById(R.id.controlview);
        mControlView.setMirror(mirror);
        mTopBarView = (MainTopBarView) findViewById(R.id.topbarview);



        mTopBarView.setTitle(title);

        // getRealTxt of the old view is copied, so the teleprompter text survives the
        // re-inflation.
        String realTxt = scrollTextView.getRealTxt();
        scrollTextView = (ScrollTextView) findViewById(R.id.tv_text);
        scrollTextView.setText(realTxt);
        scrollTextView.setSpeed(10);
        scrollTextView.pauseScroll();

        initControlView();

        // Applies the same flash-off rule as onCameraSwitch to the new control.
        if (mControlView != null) {
            mControlView.setCameraType(CAMERAID);
            if (mControlView.getFlashType() == FlashType.ON && mControlView.getCameraType() == CameraType.BACK) {
                mKSYRecordKit.toggleTorch(false);
                mControlView.setFlashType(FlashType.OFF);
            }
        }

        //跳转到视频作品列表
        initTopBarView();
        initTcq();

        //录制前倒计时监听
        mCountDownView.setOnCountDownFinishListener(new AlivcCountDownView.OnCountDownFinishListener() {

            @Override
            public void onFinish() {
                startRecord();
            }
        });

        // The kit is pointed at the new GLSurfaceView before resuming, because the old one left
        // the view hierarchy with the previous layout.
        mKSYRecordKit.setDisplayPreview(mCameraPreviewView);
        //resume camera preview
        mKSYRecordKit.onResume();

        mKSYRecordKit.startCameraPreview();
    }


    /**
     * 旋转屏幕回调方法
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Applies mRotation to the kit before rebuilding, so updateResolution below picks the
        // landscape or portrait helpers for the new orientation, and then re-applies the current
        // ratio. mKSYRecordKit must already exist here.
        super.onConfigurationChanged(newConfig);
        LogUtils.e("onConfigurationChanged");
        mKSYRecordKit.setRotateDegrees(mRotation);
        configurationChangedWork();

        String strRatioMode = "";
        if (mRatioMode == 0) {
            strRatioMode = "1:1";
        } else if (mRatioMode == 1) {
            strRatioMode = "4:3";
        } else if (mRatioMode == 2) {
            strRatioMode = "16:9";
        }
        updateResolution(strRatioMode);
    }


    // ########## 手机旋转方向处理 #############
    private int mRotation = 0;
    /**
     * Built in initOrientationDetector and disabled in onDestroy.
     */
    private OrientationDetector orientationDetector;

    /**
     * Requests a screen orientation when the sensor angle is within 10 degrees of a quarter turn,
     * and records the matching kit rotation in mRotation. Angles between the windows change
     * nothing. For example, 85 gives reverse landscape with 270, 275 gives landscape with 90, and
     * 180 gives reverse portrait with 0, the same rotation as portrait. mRotation is also read by
     * onResume, onConfigurationChanged and updateBlueTooth.
     */
    private void requestedOrientation(int orientation) {
        if (orientation < 10 || orientation > 350) {
            mRotation = 0;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation < 90 + 10 && orientation > 90 - 10) {
            mRotation = 270;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else if (orientation < 180 + 10 && orientation > 180 - 10) {
            mRotation = 0;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else if (orientation < 270 + 10 && orientation > 270 - 10) {
            mRotation = 90;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Orientation is followed only while the kit exists and is not file recording, so the screen
     * stays put during a recording. The detector is enabled only when it reports that it can
     * detect orientation.
     */
    private void initOrientationDetector() {
        orientationDetector = new OrientationDetector(getApplicationContext());
        orientationDetector.setOrientationChangedListener(new OrientationDetector.OrientationChangedListener() {
            @Override
            public void onOrientationChanged() {
                if (mKSYRecordKit != null && !mKSYRecordKit.isFileRecording()) {
                    requestedOrientation(orientationDetector.getOrientation());


                }
            }
        });
        if (orientationDetector != null && orientationDetector.canDetectOrientation()) {
            orientationDetector.enable();
        }
    }


    /**
     * 取消录制前倒计时
     */
    public void cancelReadyRecord() {
        if (mCountDownView != null) {
            mCountDownView.cancle();
        }
    }


    /**
     * 显示录制倒计时
     */
    public void showReadyRecordView() {
        // SCO starts when the countdown starts, ahead of startRecord, and mMergeListener stops it
        // after saving. The top bar stays hidden until startRecord shows it again.
        startBluetoothSco();
        if (mCountDownView != null) {
            mCountDownView.start();
            mTopBarView.setVisibility(View.GONE);
        }
    }


    /**
     * 启用蓝牙无线通道
     */
    public void startBluetoothSco() {

        //启动蓝牙录音
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Fetches the AudioManager again into the shared field and turns SCO on; stopBluetoothSco
        // reverses both steps.
        mAudioManager.setBluetoothScoOn(true);
        mAudioManager.startBluetoothSco();

        // The cast requires the application object to be App.
        App app = (App) com.blankj.utilcode.util.Utils.getApp();
        app.getInfo();


    }


    /**
     * 断开蓝牙无线通道
     */
    private void stopBluetoothSco() {
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mAudioManager.setBluetoothScoOn(false);
        mAudioManager.stopBluetoothSco();
    }

    /**
     * 显示中间设置dialog
     */
    public void onSetting() {
        // Passes the live camera parameters when the kit exists and null otherwise. When the
        // dialog closes, the grid overlay is refreshed to follow the dialog's choice.
        Dialog shownDialog = showSettingDialog(this,
                mKSYRecordKit != null ? mKSYRecordKit.getCameraCapture().getCameraParameters() : null);
        shownDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                updateGridLines();
            }
        });
    }

    /**
     * Shows the settings dialog over activity; its rows open their pages from there. MainActivity
     * shows it too.
     */
    static Dialog showSettingDialog(final Activity activity, Camera.Parameters parameters) {
        // Each row starts its page from the given activity and then dismisses the dialog. The
        // settings page also receives App.bluetoothDevice as the device extra.
        CameraSettingDialog dialog = new CameraSettingDialog();
        Dialog shownDialog = dialog.showOtherDialog(activity, parameters);
        dialog.setOnClick(new CameraSettingDialog.IOnClick() {

            @Override
            public void onSettingsClick() {
                Intent intent = new Intent(activity, SettingActivity.class);
                intent.putExtra("device", App.bluetoothDevice);
                activity.startActivity(intent);

                shownDialog.dismiss();

            }

            @Override
            public void onTcqClick() {

                Intent intent = new Intent(activity, PartListActivity.class);
                activity.startActivity(intent);
                shownDialog.dismiss();

            }

            @Override
            public void onFeedbackClick() {
                activity.startActivity(new Intent(activity, FeedbackActivity.class));
                shownDialog.dismiss();
            }

            @Override
            public void onAboutClick() {
                activity.startActivity(new Intent(activity, AboutUsActivity.class));
                shownDialog.dismiss();
            }
        });
        return shownDialog;
    }

    /**
     * Built once and reused, and shown again only when it is not already showing.
     */
    private AlertDialog openAppDetDialog = null;

    /**
     * The dialog cannot be cancelled. The positive button opens this app's details page in the
     * system settings as a new task excluded from recents; the negative one only closes the
     * dialog.
     */
    private void showPermissionDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.app_name)
                + getResources().getString(R.string.alivc_recorder_record_dialog_permission_remind));

        builder.setPositiveButton(getResources().getString(R.string.alivc_record_request_permission_positive_btn_text), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                RecordActivity.this.startActivity(intent);
            }
        });
        builder.setCancelable(false);
        builder.setNegativeButton(getResources().getString(R.string.alivc_recorder_record_dialog_not_setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        if (openAppDetDialog == null) {
            openAppDetDialog = builder.create();
        }
        if (openAppDetDialog != null && !openAppDetDialog.isShowing()) {
            openAppDetDialog.show();
        }

    }

    /**
     * Acts only when the stored Bluetooth device has the exact name compared here, the process is
     * in the foreground and this activity is on top. It then ignores the event during a visible
     * countdown, starts the countdown when idle, and stops when recording, so one button runs the
     * whole cycle.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordEvent(MainActivity.RecordEvent event) {
        if (App.bluetoothDevice != null && "V-Mic".equals(App.bluetoothDevice.getName())) {
            LogUtils.e(isAppForeground());
            if (isAppForeground() && ActivityUtils.getTopActivity() == this) {
                if (mCountDownView != null && mCountDownView.getVisibility() == View.VISIBLE) {
                    LogUtils.e("倒计时中。。。。");
                } else if (!mKSYRecordKit.isRecording() && !mKSYRecordKit.isFileRecording()) {
                    showReadyRecordView();
                } else {
                    stopRecord();
                }
            }
        }
    }

    //应用进程是否在前台
    private boolean isAppForeground() {
        // Looks for a running process named like the package with foreground importance. A null
        // process list counts as background.
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
            if (processInfo.processName.equals(AppUtils.getAppPackageName())
                    && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied result brings up the settings dialog. An empty result array, as when the
        // request is interrupted, leaves isAllGranted true and shows nothing.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            boolean isAllGranted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }
            if (!isAllGranted) {
                showPermissionDialog();
            }
        }
    }

    /**
     * True between onPause and onResume; mMergeListener skips playback while it is set.
     */
    private boolean isBackground;

    /**
     * Shows the grid over the preview when grid lines are turned on in the settings dialog.
     */
    private void updateGridLines() {
        // Called from onResume and after the settings dialog closes.
        findViewById(R.id.grid_lines).setVisibility(CameraUtils.gridLinesOpened() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        // Reattaches and restarts the preview and applies mRotation. It then re-applies the
        // current ratio, which needs the rotation set first because updateResolution branches on
        // it.
        super.onResume();
        isBackground = false;
        updateGridLines();
        if (mKSYRecordKit == null) {
            return;
        }
        mKSYRecordKit.setDisplayPreview(mCameraPreviewView);
        //resume camera preview
        mKSYRecordKit.onResume();
        mKSYRecordKit.startCameraPreview();
        mKSYRecordKit.setRotateDegrees(mRotation);

        String strRatioMode = "";
        if (mRatioMode == 0) {
            strRatioMode = "1:1";
        } else if (mRatioMode == 1) {
            strRatioMode = "4:3";
        } else if (mRatioMode == 2) {
            strRatioMode = "16:9";
        }
        updateResolution(strRatioMode);


    }

    /**
     * Restores the teleprompter from Utils, where -1 means no saved value and leaves the view's
     * own default. It then builds the color swatches and wires the three seek bars, each of which
     * updates the view and saves its progress. It runs on create and after every re-inflation.
     */
    private void initTcq() {



        final int tiqiciTextColor = Utils.getTiqiciTextColor();
        v_text_color = findViewById(R.id.v_text_color);
        if (tiqiciTextColor != -1) {
            v_text_color.setBackgroundColor(tiqiciTextColor);
        }

        int tiqiciTextSize = Utils.getTiqiciTextSize();
        sb_text_size = (SeekBar) findViewById(R.id.sb_text_size);
        if (tiqiciTextSize != -1) {
            sb_text_size.setProgress(tiqiciTextSize);
        }

        String str_tiqici_text_size = String.valueOf(tiqiciTextSize);
        tv_text_size = (TextView) findViewById(R.id.tv_text_size);
        // The size label is compared as a string against "-1", the same sentinel used above.
        if (!str_tiqici_text_size.equals("-1")) {
            tv_text_size.setText(str_tiqici_text_size);
        }
        rv_color = (RecyclerView) findViewById(R.id.rv_color);

        int tiqiciTextSpeed = Utils.getTiqiciTextSpeed();
        sb_text_speed = (SeekBar) findViewById(R.id.sb_text_speed);
        if (tiqiciTextSpeed != -1) {
            sb_text_speed.setProgress(tiqiciTextSpeed);
        }

        tv_text_speed = (TextView) findViewById(R.id.tv_text_speed);
        if (tiqiciTextSpeed != -1) {
            tv_text_speed.setText(String.valueOf(tiqiciTextSpeed));
        }


        final int tiqiciBgColor = Utils.getTiqiciBgColor();
        sb_bg_alpha = (SeekBar) findViewById(R.id.sb_bg_alpha);
        if (tiqiciBgColor != -1) {
            sb_bg_alpha.setProgress(tiqiciBgColor);
        }
        tv_bg_alpha = (TextView) findViewById(R.id.tv_bg_alpha);

        if (tiqiciBgColor != -1) {
            tv_bg_alpha.setText(String.valueOf(tiqiciBgColor));
        }
        mTcqRoot = (ScrollView) findViewById(R.id.tcq_root);

        ll_text_size_color_root = (LinearLayout) findViewById(R.id.ll_text_size_color_root);
        ll_bg_alpha_root = (LinearLayout) findViewById(R.id.ll_bg_alpha_root);

        // Cleared first because initTcq runs again after a rotation and would otherwise add the
        // swatches twice.
        colors.clear();
        //白=-1,黑=-16777216
        colors.add(Color.WHITE);
        colors.add(0xff000000);

        colors.add(0xffff0000);
        colors.add(0xffff8800);
        colors.add(0xffffbb33);
        colors.add(0xffffff00);

        colors.add(0xff00ff00);
        colors.add(0xff00ddff);

        colors.add(Color.parseColor("#ff33b5e5"));
        colors.add(Color.parseColor("#ff0099cc"));
        colors.add(Color.parseColor("#ffaa66cc"));
        colors.add(Color.parseColor("#ffff32fb"));
        colors.add(Color.parseColor("#ff941890"));


        rv_color.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv_color.setAdapter(new RecyclerView.Adapter<VH>() {


            @Override
            public VH onCreateViewHolder(ViewGroup parent, int viewType) {
                return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color, parent, false));
            }


            @Override
            public void onBindViewHolder(final VH vh, final int position) {
                // Each swatch shows colors at its position and, when tapped, applies that color to
                // the marker and the text and saves it.
                vh.itemView.setBackgroundColor(colors.get(position));
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v_text_color.setBackgroundColor(colors.get(position));
                        scrollTextView.setTextColor(colors.get(position));
                        Utils.setTiqiciTextColor(colors.get(position));
                    }
                });
            }


            @Override
            public int getItemCount() {
                return colors.size();
            }
        });

        sb_text_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LogUtils.e("sb_text_size"+progress);
                // Text size is 16 plus progress, so progress 0 gives 16 and 20 gives 36. The raw
                // progress is what gets saved and shown.
                scrollTextView.setTextSize(16 + progress);
                tv_text_size.setText(String.valueOf(progress));
                Utils.setTiqiciTextSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sb_text_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_text_speed.setText(String.valueOf(progress));
                scrollTextView.setSpeed(progress);
                Utils.setTiqiciTextSpeed(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sb_bg_alpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_bg_alpha.setText(String.valueOf(progress));

                // Progress becomes an alpha byte over black: progress 5 gives 0.5 * 255 = 127,
                // which is 0x7f and yields #7f000000, and progress 10 yields #ff000000.
                float p = progress / 10f;
                int a = (int) (p * 255.0f);


                String hex = String.format("#%x000000", a);

                // Only an alpha below 16 formats to a single hex digit. Progress 0 gives #0000000,
                // and inserting a 0 turns it into the eight-digit #00000000 that parseColor
                // accepts.
                if (hex.length() == 8) {
                    hex = hex.replace("#", "#0");
                }

                scrollTextView.setBackgroundColor(Color.parseColor(hex));

                // Saved as progress rather than as a color, which is why initTcq feeds the value
                // back into sb_bg_alpha.
                Utils.setTiqiciBgColor(progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Saved teleprompter text replaces the layout's text only when it is non-empty.
        String ticiqiContent = Utils.getTiciqiContent();
        if (!ticiqiContent.equals("")) {
            scrollTextView.setText(ticiqiContent);
        }

        // Applied from the seek bars after they are restored, so the view matches the bars even
        // when nothing was saved.
        scrollTextView.setTextSize(16 + sb_text_size.getProgress());
        tv_text_size.setText(String.valueOf(sb_text_size.getProgress()));
        scrollTextView.setSpeed(sb_text_speed.getProgress());

        scrollTextView.pauseScroll();


        // Same progress-to-alpha conversion as the background seek bar listener.
        float v = sb_bg_alpha.getProgress() / 10f;
        int a = (int) (v * 255.0f);

        String hex = String.format("#%x000000", a);

        if (hex.length() == 8) {
            hex = hex.replace("#", "#0");
        }

        scrollTextView.setBackgroundColor(Color.parseColor(hex));

        if (tiqiciTextColor != -1) {
            scrollTextView.setTextColor(tiqiciTextColor);
        }

        // Overall visibility follows the saved on flag, not the last state of the eye button.
        if (Utils.isTiciqiOn()) {
            mTcqRoot.setVisibility(View.VISIBLE);
            scrollTextView.setVisibility(View.VISIBLE);
        } else {
            mTcqRoot.setVisibility(View.GONE);
            scrollTextView.setVisibility(View.GONE);
        }


    }

    /**
     * Marks the activity as background for mMergeListener and pauses the kit. The camera preview
     * keeps running while recording.
     */
    @Override
    public void onPause() {
        super.onPause();
        isBackground = true;
        if (mKSYRecordKit == null) {
            return;
        }
        mKSYRecordKit.onPause();
        // 录制时不关闭预览
        if (!mKSYRecordKit.isRecording() && !mKSYRecordKit.isFileRecording()) {
            mKSYRecordKit.stopCameraPreview();
        }
    }

    /**
     * Tears down what onCreate and init set up. The receiver is unregistered only if init
     * registered it; EventBus, the orientation detector and the tick are released before super,
     * and the kit's listeners, display and resources after it.
     */
    @Override
    public void onDestroy() {

        if (mBluetoothAdapter != null) {
            unregisterReceiver(mReceiver);
        }
        EventBus.getDefault().unregister(this);
        if (orientationDetector != null) {
            orientationDetector.disable();
        }
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
        if (mKSYRecordKit != null) {
            mKSYRecordKit.setOnInfoListener(null);
            mKSYRecordKit.setOnErrorListener(null);
            mCameraPreviewView = null;
            // Passing the nulled field detaches the preview view from the kit before release.
            mKSYRecordKit.setDisplayPreview(mCameraPreviewView);
            mKSYRecordKit.setOnLogEventListener(null);
            mKSYRecordKit.release();
            mKSYRecordKit = null;
        }
    }

    /**
     * 广播接收器
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Every action except the custom click re-queries A2DP through updateBlueTooth, so
        // connection and playing changes refresh the title. The click action opens Bluetooth setup
        // instead and returns early.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            Log.e(MainActivity.class.getSimpleName(), action);
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.e(MainActivity.class.getSimpleName(), device.getName() + "\n" + device.getAddress());
                //搜索蓝牙设备会回调此广播

            } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {

                //蓝牙连接状态更改
            } else if (ACTION_CLICK_CONNECT_BLUETOOTH.equals(action)) {
                startBlueTooth();
                return;
            }
            updateBlueTooth();
        }
    };
    /**
     * 合成文件监听
     */
    private KSYRecordKit.MergeFilesFinishedListener mMergeListener = new KSYRecordKit.MergeFilesFinishedListener() {
        // When the kit finishes stopping, this clears the List in the kit's private field l
        // through reflection. On a worker thread it then saves a VideoModel for videoPath with the
        // tracked duration, stops SCO, writes a cover and registers the file with the media
        // scanner. The result toast and the playback go back to the UI thread, and playback is
        // skipped while the activity is in the background.
        @Override
        public void onFinished(String path) {
            try {
                Field fileListField = mKSYRecordKit.getClass().getDeclaredField("l");
                fileListField.setAccessible(true);
                List<String> fileList = (List<String>) fileListField.get(mKSYRecordKit);
                fileList.clear();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            ThreadUtils.runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    final VideoModel videoModel = new VideoModel();
                    videoModel.setVideoPath(videoPath);
                    videoModel.setDuration(duration);
                    // A file named clip.mp4 gets the name clip; replace removes every occurrence
                    // of .mp4 in the name.
                    videoModel.setName(new File(videoPath).getName().replace(".mp4",""));
                    // The result of save decides which toast text is shown later.
                    final boolean save = videoModel.save();
                    stopBluetoothSco();

                    try {
                        MediaUtils.saveVideoCover(videoPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The null callback means completion of the scan is not observed.
                    MediaScannerConnection.scanFile(getApplicationContext(), new String[]{videoPath},
                            new String[]{"video/mp4"}, null);

                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            ToastUtils.showLong(save?"视频保存成功":"视频保存失败");
                            if (!isBackground) {
                                MediaUtils.playVideo(RecordActivity.this, videoModel);
                            }
                        }
                    });


                }
            });
        }
    };
    /**
     * Time of the last back press that showed the exit toast; it is 0 until then.
     */
    long exitTime = 0L;

    /**
     * Back needs two presses within 2000 ms. A press at time t shows the toast; a second press at
     * t + 1500 finishes and exits the process, while one at t + 2500 shows the toast again and
     * restarts the window. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Receives new teleprompter text on the main thread, resets the scroll and saves the text, so
     * initTcq restores it later.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event event) {
        scrollTextView.resetScroll();
        scrollTextView.setText(event.content);
        Utils.setTiciqiContent(event.content);
    }

    /**
     * Plain holder for a swatch; the adapter sets the color and the click handler directly on
     * itemView.
     */
    class VH extends RecyclerView.ViewHolder {

        public VH(View itemView) {
            super(itemView);
        }
    }

    /**
     * EventBus payload that carries new teleprompter text to onEvent.
     */
    public static class Event {
        public Event(String content) {
            this.content = content;
        }

        String content;
    }

    /**
     * Swatch colors, filled by initTcq and indexed by adapter position.
     */
    List<Integer> colors = new ArrayList<>();

}
