/*
 * Shows a full-width, bottom-anchored dialog of recording settings and keeps it in step with the
 * values read from CameraUtils. showOtherDialog inflates the layout, binds the views through
 * ButterKnife and calls upateView. upateView enables 4K and 1080P according to the camera's sizes
 * and marks the stored resolution, bitrate, frame rate and grid-line choices. Each settings tap
 * writes its value through CameraUtils and reruns upateView, so the display is always read back
 * rather than taken from the tap; the four navigation rows are forwarded to an optional IOnClick
 * listener. A dialog must be shown before onClick or upateView runs, because both use the bound
 * views.
 */
package com.mivatro.recordvideo;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.shikuang.vlog.R;

import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.mivatro.recordvideo.view.VideoRecordView;

import java.util.List;

class CameraSettingDialog {
    /**
     * Filled by CameraSettingDialog_ViewBinding when showOtherDialog binds the layout; null before
     * that.
     */
    @BindView(R.id.tv_record_resolution_4k)
    TextView p4K;
    @BindView(R.id.tv_record_resolution_1080P)
    TextView p1080;
    @BindView(R.id.tv_record_resolution_720P)
    TextView p720;
    @BindView(R.id.tv_record_resolution_540P)
    TextView p540;
    @BindView(R.id.tv_record_resolution_480P)
    TextView p480;
    @BindView(R.id.tv_record_bitrate_high)
    TextView bitH;
    @BindView(R.id.tv_record_bitrate_medium)
    TextView bitM;
    @BindView(R.id.tv_record_bitrate_low)
    TextView bitL;
    @BindView(R.id.tv_record_frame_rate_30)
    TextView frame30;
    @BindView(R.id.tv_record_frame_rate_25)
    TextView frame25;
    @BindView(R.id.tv_record_gridlines_open)
    TextView gridlineOpen;
    @BindView(R.id.tv_record_gridlines_close)
    TextView gridlineClose;

    /**
     * Optional: each navigation branch of onClick checks it for null at click time, so it can be
     * set before or after the dialog is shown.
     */
    IOnClick onClick;


    /**
     * Set only by the two-argument overload; while it is null, supportSize returns false, so 4K
     * and 1080P are disabled whenever a camera of the selected facing is found.
     */
    Camera.Parameters mParameters;

    /**
     * The parameters are kept for later upateView calls, including those triggered by clicks; the
     * one-argument overload leaves any earlier parameters in place.
     */
    public Dialog showOtherDialog(Context context, Camera.Parameters mParameters) {

        this.mParameters = mParameters;
        return showOtherDialog(context);

    }

    public Dialog showOtherDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.DialogTheme);
        view = View.inflate(context, R.layout.dialog_camera_set, null);
        ButterKnife.bind(this, view);
        upateView();
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Both getWindow calls reach the dialog's window, so the BOTTOM gravity set below is the
        // one in effect.
        window.setGravity(Gravity.TOP);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        // setLayout runs after setAttributes, so the dialog ends up full width with its height
        // wrapping the content rather than filling the screen.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        return dialog;
    }

    /**
     * Returns true as soon as any supported size reaches s in either dimension. For example, with
     * s = 1920 a 1920x1080 or 1080x1920 size matches, but a list that tops out at 1280x720 returns
     * false. Each size is logged until a match is found.
     */
    private boolean supportSize(int s) {
        if (mParameters == null) return false;

        List<Camera.Size> cameraSizes = mParameters.getSupportedVideoSizes();
        // Null means the camera has no separate video output: its preview sizes are its video sizes.
        if (cameraSizes == null) cameraSizes = mParameters.getSupportedPreviewSizes();
        int cameraSizesCount = cameraSizes.size();
        for (int i = 0; i < cameraSizesCount; i++) {
            Log.e("SupportedPictureSizes", "SupportedPictureSizes : " +
                    cameraSizes.get(i).width + "x" + cameraSizes.get(i).height);
            if (cameraSizes.get(i).width >= s || cameraSizes.get(i).height >= s) {
                return true;
            }
        }
        return false;
    }

    private View view;

    /**
     * UPDATE UI VIEW
     */
    private void upateView() {
        // Resolution codes 1 to 5 stand for 480P, 540P, 720P, 1080P and 4K, the same codes onClick
        // stores.
        int resolution = CameraUtils.getResolution();

        int defaultColor = view.getResources().getColor(android.R.color.white);
        int selectedColor = view.getResources().getColor(android.R.color.holo_red_light);

        // CAMERAID selects which facing to check; any value other than the back type is handled as
        // the front camera.
        if (VideoRecordView.CAMERAID == CameraType.BACK.getType()) {
            int numberOfCameras = Camera.getNumberOfCameras();
            Camera.CameraInfo info = new Camera.CameraInfo();

            // supportSize ignores i and reads only mParameters, so every matching camera gives the
            // same result. If no camera has that facing, the enabled state of 4K and 1080P is left
            // as it was.
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    CamcorderProfile.hasProfile(Camera.CameraInfo.CAMERA_FACING_BACK, CamcorderProfile.QUALITY_2160P);
                    if (supportSize(3840)) {
                        p4K.setEnabled(true);
                    } else {
                        p4K.setEnabled(false);
                    }
                    CamcorderProfile.hasProfile(Camera.CameraInfo.CAMERA_FACING_BACK, CamcorderProfile.QUALITY_1080P);
                    if (supportSize(1920)) {
                        p1080.setEnabled(true);
                    } else p1080.setEnabled(false);
                }
            }
        } else {
            int numberOfCameras = Camera.getNumberOfCameras();
            Camera.CameraInfo info = new Camera.CameraInfo();

            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    CamcorderProfile.hasProfile(Camera.CameraInfo.CAMERA_FACING_FRONT, CamcorderProfile.QUALITY_2160P);
                    if (supportSize(3840)) {
                        p4K.setEnabled(true);
                    } else {
                        p4K.setEnabled(false);
                    }
                    CamcorderProfile.hasProfile(Camera.CameraInfo.CAMERA_FACING_FRONT, CamcorderProfile.QUALITY_1080P);
                    if (supportSize(1920)) {
                        p1080.setEnabled(true);
                    } else p1080.setEnabled(false);
                }
            }
        }

        // All five rows are cleared first so that only the stored code ends up selected; a code
        // outside 1 to 5 leaves none selected.
        p4K.setSelected(false);
        p1080.setSelected(false);
        p720.setSelected(false);
        p540.setSelected(false);
        p480.setSelected(false);
        switch (resolution) {
            case 1:
                p480.setSelected(true);
                break;
            case 2:
                p540.setSelected(true);
                break;
            case 3:
                p720.setSelected(true);
                break;
            case 4:
                p1080.setSelected(true);
                break;
            case 5:
                p4K.setSelected(true);
                break;
        }

        // Bitrate and frame rate show their choice by text colour instead of selected state; an
        // unrecognized quality, including null, highlights the medium row.
        VideoQuality bitRate = CameraUtils.getBitRateValue();
        bitH.setTextColor(defaultColor);
        bitM.setTextColor(defaultColor);
        bitL.setTextColor(defaultColor);
        if (bitRate == VideoQuality.HD) {
            bitH.setTextColor(selectedColor);
        } else if (bitRate == VideoQuality.SD) {
            bitM.setTextColor(selectedColor);
        } else if (bitRate == VideoQuality.LD) {
            bitL.setTextColor(selectedColor);
        } else {
            bitM.setTextColor(selectedColor);
        }

        // Only F30 and F25 have rows; any other value leaves both rows white.
        EnumFrameRate enumFrameRate = CameraUtils.getFrameRateValue();
        frame25.setTextColor(defaultColor);
        frame30.setTextColor(defaultColor);
        switch (enumFrameRate) {
            case F30:
                frame30.setTextColor(selectedColor);
                break;
            case F25:
                frame25.setTextColor(selectedColor);
                break;
            default:
                break;
        }
        // Exactly one of the two grid-line rows ends up selected.
        if (CameraUtils.gridLinesOpened()) {
            gridlineOpen.setSelected(true);
            gridlineClose.setSelected(false);
        } else {
            gridlineOpen.setSelected(false);
            gridlineClose.setSelected(true);
        }
    }

    /**
     * Handles every id the binding class wires up: settings rows store their value through
     * CameraUtils and redraw, while navigation rows only notify the listener.
     */
    @OnClick({R.id.tv_record_resolution_4k, R.id.tv_record_resolution_1080P, R.id.tv_record_resolution_720P, R.id.tv_record_resolution_540P, R.id.tv_record_resolution_480P, R.id.tv_record_bitrate_high, R.id.tv_record_bitrate_medium, R.id.tv_record_bitrate_low, R.id.tv_record_frame_rate_30, R.id.tv_record_frame_rate_25, R.id.ll_about_us, R.id.ll_feedback, R.id.ll_settings, R.id.tv_record_gridlines_open, R.id.tv_record_gridlines_close, R.id.ll_tcq})
    public void onClick(View view) {
        int i = view.getId();

        if (i == R.id.ll_settings) {
            if (onClick != null) onClick.onSettingsClick();
        } else if (i == R.id.ll_about_us) {
            if (onClick != null) onClick.onAboutClick();
        } else if (i == R.id.ll_feedback) {
            if (onClick != null) onClick.onFeedbackClick();
        } else if (i == R.id.ll_tcq) {
            if (onClick != null) onClick.onTcqClick();
        } else if (i == R.id.tv_record_resolution_4k) {
            CameraUtils.setResolution(5);
            upateView();
        } else if (i == R.id.tv_record_resolution_1080P) {
            CameraUtils.setResolution(4);
            upateView();
        } else if (i == R.id.tv_record_resolution_720P) {
            CameraUtils.setResolution(3);
            upateView();
        } else if (i == R.id.tv_record_resolution_540P) {
            CameraUtils.setResolution(2);
            upateView();
        } else if (i == R.id.tv_record_resolution_480P) {
            CameraUtils.setResolution(1);
            upateView();

        } else if (i == R.id.tv_record_bitrate_high) {
            CameraUtils.setBitRate(VideoQuality.HD);
            upateView();
        } else if (i == R.id.tv_record_bitrate_medium) {
            CameraUtils.setBitRate(VideoQuality.SD);
            upateView();
        } else if (i == R.id.tv_record_bitrate_low) {
            CameraUtils.setBitRate(VideoQuality.LD);
            upateView();

        } else if (i == R.id.tv_record_frame_rate_30) {
            // The frame rate is stored as an index, 0 for the 30 row and 1 for the 25 row.
            CameraUtils.setFrameRate(0);
            upateView();
        } else if (i == R.id.tv_record_frame_rate_25) {
            CameraUtils.setFrameRate(1);
            upateView();

        } else if (i == R.id.tv_record_gridlines_open) {
            CameraUtils.setGridLinesOpened(true);
            upateView();
        } else if (i == R.id.tv_record_gridlines_close) {
            CameraUtils.setGridLinesOpened(false);
            upateView();
        }
    }

    /**
     * Implemented by the caller to act on the about, feedback, settings and tcq rows; the dialog
     * does nothing else for them.
     */
    public interface IOnClick {
        void onAboutClick();

        void onFeedbackClick();

        void onSettingsClick();

        void onTcqClick();
    }

    public void setOnClick(IOnClick onClick) {
        this.onClick = onClick;
    }
}
