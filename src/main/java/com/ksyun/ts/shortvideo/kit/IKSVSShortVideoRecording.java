package com.ksyun.ts.shortvideo.kit;

import android.opengl.GLSurfaceView;

import com.ksyun.media.streamer.capture.CameraCapture;
import com.ksyun.ts.shortvideo.common.model.FilterInfo;
import com.ksyun.ts.shortvideo.common.model.MusicInfo;

public interface IKSVSShortVideoRecording {

    /**
     * The tag is the interface's fully qualified class name.
     */
    String TAG = IKSVSShortVideoRecording.class.getName();

    /**
     * Progress codes are small integers, kept apart from the 10000-range info codes below.
     */
    int RECORD_PROGRESS_EXPOSURE_COMPENSATION = 1;

    int RECORD_PROGRESS_TIMER = 2;

    int RECORD_INFO_RECORDING = 10000;

    int RECORD_INFO_RECORDED = 10001;

    int RECORD_INFO_RECORD_COMPLETE = 10002;

    /**
     * A Bundle key string, not an int code.
     */
    String RECORD_INFO_RECORD_VIDEO_PATH = "record_info_record_video_path";


    /**
     * A Bundle key for error detail text.
     */
    String RECORD_ERROR_DETAILED_INFO = "RECORD_ERROR_DETAILED_INFO";

    /**
     * The error code is the negative of the info range base, so the sign alone separates errors
     * from info.
     */
    int RECORD_ERROR_CAMERA_NOT_PERMISSION = -10000;
    /**
     * 初始化录制视频
     */
    void onInit();

    /**
     * 设置音乐
     *
     * @param musicInfo 音乐数据
     */
    void setBackgroudMusic(MusicInfo musicInfo);

    /**
     * 设置录制相机的预览界面
     *
     * @param glSurfaceView 界面显示
     */
    void setDisplayPreview(GLSurfaceView glSurfaceView);

    /**
     * 设置滤镜效果
     *
     * @param filterInfo 滤镜类型
     */
    void setFilter(FilterInfo filterInfo);


    /**
     * Exposes the capture object itself, for camera control this interface does not wrap.
     */
    CameraCapture getCameraCapture();

    /**
     * 启动相机预览
     */
    void startCameraPreview();


    /**
     * 设置录制美颜
     *
     * @param enable 是否美颜
     */
    void enableBeauty(boolean enable);

    /**
     * 设置IKSVSShortVideo监听
     *
     * @param listener 监听视频录制状态
     */
    void setIKSVSShortVideoListener(IKSVSShortVideoListener listener);

    /**
     * 设置录制闪光灯
     *
     * @param enable 是否开启
     */
    void setFlash(boolean enable);

    /**
     * 切换前后相机
     */
    boolean switchCamera();

    /**
     * 获取录制视频的所有片段数据
     */
    int getRecordedFilesCount();

    /**
     * 删除最近一段录制片段
     */
    void deleteLastRecordFile();

    /**
     * 设置曝光调整
     *
     * @param exposureCompensation 曝光调整
     */
    void setExposureCompensation(int exposureCompensation);

    /**
     * 获取曝光调整
     *
     * @return 当前最新获取的曝光调整值
     */
    int getExposureCompensation();

    /**
     * 设置背景音量
     *
     * @param volume 背景音量
     */
    void setMuiscVolume(float volume);


    /**
     * 获取背景音量
     */
    float getMuiscVolume();


    /**
     * 设置人声音量
     *
     * @param volume 人声音量
     */
    void setVoiceVolume(float volume);


    /**
     * 获取人声音量
     */
    float getVoiceVolume();


    /**
     * 开始录制
     */
    void start();


    /**
     * 停止和结束
     *
     * @param isEnd 非强制性停止为false
     *              强制停止为true
     */
    void stop(boolean isEnd);

    /**
     * 录制状态中
     *
     * @return 是否正在录制
     */
    boolean isRecording();

    /**
     * 速度调整效果
     *
     * @param fSpeed 0.25x--4x
     */
    void onSpeedClick(float fSpeed);

    /**
     * 释放和销毁资源,停止响应录制信息
     */
    void onDestroy();

    /**
     * 暂停录制相关资源
     */
    void onPause();


    /**
     * 重新注册音频焦点
     */
    void onResume();
}
