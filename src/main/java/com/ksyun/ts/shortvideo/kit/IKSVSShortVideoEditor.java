package com.ksyun.ts.shortvideo.kit;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;

import com.ksyun.ts.shortvideo.common.model.FilterInfo;

/**
 * Description: 编辑视频
 */
public interface IKSVSShortVideoEditor {

    /**
     * The tag is the interface's fully qualified class name.
     */
    String TAG = IKSVSShortVideoEditor.class.getName();

    /**
     * Receives values from the editor through getVideoTimer. Both arguments are longs.
     */
    public interface IKSVSShortVideoTimerListener {

        void onTimer(long percent, long total);
    }

    /**
     * The progress code is a small integer. Editor info codes sit in the 20000 range, apart from
     * the other modules' ranges.
     */
    int EDITOR_PROGRESS_VIDEO_PLAYER_TIMER = 10;

    int EDITOR_INFO_COMPOSE_FINISHED = 20000;

    int EDITOR_INFO_RESUME_PLAYER = 20001;

    /**
     * A string key, not an int code like the constants above.
     */
    String EDITOR_INFO_COMPOSE = "EDITOR_INFO_COMPOSE";

    // 居中剪切
    int SCALING_MODE_CROP = 1;
    // 适应屏幕
    int SCALING_MODE_BEST_FIT = 2;

    // 9:16
    int SCALE_TYPE_9_16 = 3;

    // 3:4
    int SCALE_TYPE_3_4 = 4;
    // 1:1
    int SCALE_TYPE_1_1 = 5;


    /**
     * 初始系统相应的处理(目前是音频焦点)
     */
    void onInit();

    /**
     * 设置播放的界面
     * @param glSurfaceView 界面显示
     */
    void setDisplayPreview(GLSurfaceView glSurfaceView);
    /**
     * 编辑播放的列表项
     * @param path 视频地址
     */
    void startPreview(String path);

    /**
     * 停止播放的列表项
     */
    void stopPreview();

    /**
     * 恢复播放的列表项
     */
    void resumePreview();

    /**
     * 播放暂停的列表项
     */
    void pausePreview();

    /**
     * Seek 到指定的时间
     */
    void seekTo(long time);

    void setEditPreviewRanges(long startTime, long endTime, boolean loop);

    void setFilter(FilterInfo filterInfo);

    void setIKSVSShortVideoListener(IKSVSShortVideoListener listener);
    /**
     * 开始合成
     */
    void startCompose();


    /**
     * 停止合成状态中
     */
    void stopCompose();

    /**
     * 获取编辑列表预览时间
     *
     * @return 列表总时长
     */
    long getEditPreviewDuration();

    /*
    * 设置缩放裁剪
    * */
    void setScaleCut(int scaleType, int modeType);


    /**
     * 预览编辑列表的视频取某时刻的缩略图
     *
     * @param positionMs 获取某一时刻的缩略图
     * @param width      缩略图最大宽度
     * @param height     缩略图最大高度
     * @param keyFrameBest 是否选取最佳关键帧
     * @return 对应时间的视频帧缩略图
     */
    Bitmap getVideoThumbnailAtTime(long positionMs, int width, int height, boolean keyFrameBest);

    void getVideoTimer(IKSVSShortVideoTimerListener listener);

    void onDestroy();

    /**
     * KSVSShortVideoEditorView ignores drags while this is zero or less. Otherwise it multiplies
     * the value by the view size to bound the crop offset.
     */
    float getCropScale();

    void onPause();

    void onResume();
    /**
     * 获取合成后的视频信息
     */
    String getVideoCodecMeta();


    /**
     * 获取编辑视频的宽度
     *
     * @return 视频宽度
     */
    int getVideoWidth();

    /**
     * 获取编辑视频的高度
     *
     * @return 视频高度
     */
    int getVideoHeight();


    /**
     * KSVSShortVideoEditorView uses this to choose between horizontal and vertical crop dragging.
     */
    boolean isLandscape();
    /**
     * 设置预览视频移动位置
     *
     * @param startX
     * @param startY
     * @param width
     * @param height
     */
    void setPreviewCrop(float startX, float startY, float width, float height);

    /**
     * 获取预览的裁剪位置
     *
     * @return 位置信息
     */
    RectF getPreviewCropRect();

}
