package com.mivatro.recordvideo.listener;

import com.mivatro.recordvideo.view.FlashType;

/**
 * What the recording controls report to the screen that owns them.
 */
public interface ControlViewListener {
    /**
     * The record control was tapped before recording: false starts the countdown, true means a
     * countdown is running and cancels it.
     */
    void onReadyRecordClick(boolean isCountingDown);

    void onStartRecordClick();

    void onStopRecordClick();

    void onCameraSwitch();

    void onLightSwitch(FlashType flashType);

    /**
     * 0 is 4:3, 1 is 1:1 and 2 is 16:9.
     */
    void onChangeAspectRatioClick(int ratio);

    void onSettingClick();

    void onMirrorClick(boolean isMirror);

    void onFilterEffectClick();

    void onAnimFilterClick();

    void onBeautyFaceClick();
}
