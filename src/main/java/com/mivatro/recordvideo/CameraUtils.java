package com.mivatro.recordvideo;

import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.blankj.utilcode.util.SPUtils;

/**
 * The recording settings chosen in CameraSettingDialog, kept in SPUtils.
 */
public class CameraUtils {
    private static final String KEY_RESOLUTION = "camera_resolution";
    private static final String KEY_BITRATE = "camera_bitrate";
    private static final String KEY_FRAME_RATE = "camera_frame_rate";
    private static final String KEY_GRID_LINES = "camera_grid_lines";
    private static final String KEY_BEAUTY_LEVEL = "camera_beauty_level";

    /**
     * 1 is 480P, 2 is 540P, 3 is 720P (the default), 4 is 1080P and 5 is 4K.
     */
    public static int getResolution() {
        return SPUtils.getInstance().getInt(KEY_RESOLUTION, 3);
    }

    public static void setResolution(int resolution) {
        SPUtils.getInstance().put(KEY_RESOLUTION, resolution);
    }

    public static VideoQuality getBitRateValue() {
        return VideoQuality.valueOf(SPUtils.getInstance().getString(KEY_BITRATE, VideoQuality.HD.name()));
    }

    public static void setBitRate(VideoQuality quality) {
        SPUtils.getInstance().put(KEY_BITRATE, quality.name());
    }

    /**
     * 0 is 30 fps (the default), 1 is 25 fps.
     */
    public static void setFrameRate(int frameRate) {
        SPUtils.getInstance().put(KEY_FRAME_RATE, frameRate);
    }

    public static EnumFrameRate getFrameRateValue() {
        return SPUtils.getInstance().getInt(KEY_FRAME_RATE, 0) == 1 ? EnumFrameRate.F25 : EnumFrameRate.F30;
    }

    public static boolean gridLinesOpened() {
        return SPUtils.getInstance().getBoolean(KEY_GRID_LINES, false);
    }

    public static void setGridLinesOpened(boolean opened) {
        SPUtils.getInstance().put(KEY_GRID_LINES, opened);
    }

    public static int getBeautyLevel() {
        return SPUtils.getInstance().getInt(KEY_BEAUTY_LEVEL, 0);
    }
}
