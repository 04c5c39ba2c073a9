/*
 * Lays out the recording controls from control_view and turns their taps into ControlViewListener
 * calls, after first updating its own toggles so the listener sees the new flash, mirror or ratio
 * value. The owner pushes state back in through the setters. setRecordState picks the record
 * button's text and look. setRecording shows the timer and decides whether a tap stops the
 * recording. setCompleteEnable gates that stop. A tap never moves the control into RECORDING
 * itself; only the owner's setRecordState and setRecording calls do.
 */
package com.mivatro.recordvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.shikuang.vlog.R;

import com.mivatro.recordvideo.listener.ControlViewListener;

/**
 * The recording controls in a column at the side: settings, camera switch, flash, aspect ratio,
 * mirror, the record time and the record button. Taps go to the ControlViewListener; the owner
 * reports the recording state back.
 */
public class ControlView extends FrameLayout implements View.OnClickListener {
    /**
     * Index in this array is the aspect ratio code; its length of 3 bounds both the tap cycle and
     * setAspectRatio.
     */
    private static final String[] RATIO_NAMES = {"4:3", "1:1", "16:9"};

    private ControlViewListener mListener;
    /**
     * READY is the counting-down state; this value alone picks the record button's text, selection
     * and activation.
     */
    private RecordState mRecordState = RecordState.STOP;
    /**
     * Set only by the owner through setRecording; onRecordClick checks it before mRecordState, so
     * while true a tap can only stop.
     */
    private boolean mRecording;
    /**
     * Starts true, so a tap stops a recording unless the owner has turned stopping off.
     */
    private boolean mCompleteEnable = true;
    private boolean mMirror;
    /**
     * Starts at 2, which is 16:9 in RATIO_NAMES.
     */
    private int mAspectRatio = 2;
    /**
     * Only stored and returned; no view here reflects it.
     */
    private CameraType mCameraType = CameraType.FRONT;
    private FlashType mFlashType = FlashType.OFF;

    private View mButtons;
    private TextView mRecordBtn;
    private TextView mRecordTime;
    private TextView mFlash;
    private TextView mMirrorBtn;
    private TextView mRatio;

    public ControlView(Context context) {
        this(context, null);
    }

    public ControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with attachToRoot true, so the findViewById calls below search the new
        // children; they must come after this line.
        LayoutInflater.from(context).inflate(R.layout.control_view, this, true);
        mButtons = findViewById(R.id.ll_control_buttons);
        mRecordBtn = findViewById(R.id.tv_record);
        mRecordTime = findViewById(R.id.tv_record_time);
        mFlash = findViewById(R.id.tv_flash);
        mMirrorBtn = findViewById(R.id.tv_mirror);
        mRatio = findViewById(R.id.tv_ratio);
        int[] ids = {R.id.tv_record, R.id.tv_flash, R.id.tv_mirror, R.id.tv_ratio, R.id.tv_switch_camera, R.id.tv_setting};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
        // Gives the button its STOP look: start text, not selected, not activated.
        updateRecordButton();
        setAspectRatio(mAspectRatio);
    }

    @Override
    public void onClick(View v) {
        // With no listener, taps change nothing, not even the local flash, mirror or ratio
        // toggles.
        if (mListener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_record) {
            onRecordClick();
        } else if (id == R.id.tv_switch_camera) {
            mListener.onCameraSwitch();
        } else if (id == R.id.tv_flash) {
            // The new value is set before the listener is told, so onLightSwitch receives the
            // state after the toggle.
            setFlashType(mFlashType == FlashType.ON ? FlashType.OFF : FlashType.ON);
            mListener.onLightSwitch(mFlashType);
        } else if (id == R.id.tv_mirror) {
            setMirror(!mMirror);
            mListener.onMirrorClick(mMirror);
        } else if (id == R.id.tv_ratio) {
            // 16:9 -> 4:3 -> 1:1 -> 16:9
            setAspectRatio((mAspectRatio + 1) % RATIO_NAMES.length);
            mListener.onChangeAspectRatioClick(mAspectRatio);
        } else if (id == R.id.tv_setting) {
            mListener.onSettingClick();
        }
    }

    /**
     * Idle: starts the countdown. Counting down: cancels it. Recording: stops, once stopping is
     * allowed (setCompleteEnable).
     */
    private void onRecordClick() {
        if (mRecording) {
            if (mCompleteEnable) {
                mListener.onStopRecordClick();
            }
        } else if (mRecordState == RecordState.READY) {
            setRecordState(RecordState.STOP);
            mListener.onReadyRecordClick(true);
        } else {
            setRecordState(RecordState.READY);
            mListener.onReadyRecordClick(false);
        }
    }

    /**
     * Text has three cases, while selected marks only RECORDING and activated marks only READY.
     */
    private void updateRecordButton() {
        if (mRecordState == RecordState.RECORDING) {
            mRecordBtn.setText(R.string.control_record_stop);
        } else if (mRecordState == RecordState.READY) {
            mRecordBtn.setText(R.string.control_record_cancel);
        } else {
            mRecordBtn.setText(R.string.control_record_start);
        }
        mRecordBtn.setSelected(mRecordState == RecordState.RECORDING);
        updateCountDownView(mRecordState == RecordState.READY);
    }

    /**
     * Shows the record button in its counting-down look, or not.
     */
    public void updateCountDownView(boolean isCountingDown) {
        mRecordBtn.setActivated(isCountingDown);
    }

    public void setControlViewListener(ControlViewListener listener) {
        // Null is allowed and makes every tap a no-op.
        mListener = listener;
    }

    public void setRecordState(RecordState recordState) {
        mRecordState = recordState;
        updateRecordButton();
    }

    public RecordState getRecordState() {
        return mRecordState;
    }

    /**
     * The record time shows only while recording and starts at 00:00.
     */
    public void setRecording(boolean recording) {
        mRecording = recording;
        if (recording) {
            // Reset before showing, so the previous recording's time never flashes up.
            mRecordTime.setText("00:00");
        }
        // GONE also frees the timer's layout space while not recording.
        mRecordTime.setVisibility(recording ? VISIBLE : GONE);
    }

    public boolean isRecording() {
        return mRecording;
    }

    public void setRecordTime(String time) {
        mRecordTime.setText(time);
    }

    /**
     * The control looks the same with or without recorded pieces; the recording screens still
     * report them.
     */
    public void setHasRecordPiece(boolean hasRecordPiece) {
    }

    /**
     * When false, taps during a recording are ignored; taps while idle or counting down still
     * work.
     */
    public void setCompleteEnable(boolean enable) {
        mCompleteEnable = enable;
    }

    /**
     * The buttons hide while a dialog is over the preview.
     */
    public void setEffectSelViewShow(boolean show) {
        // true hides the buttons but keeps their space (INVISIBLE), so the layout does not shift.
        mButtons.setVisibility(show ? INVISIBLE : VISIBLE);
    }

    public void setCameraType(CameraType cameraType) {
        mCameraType = cameraType;
    }

    public CameraType getCameraType() {
        return mCameraType;
    }

    public void setFlashType(FlashType flashType) {
        mFlashType = flashType;
        // Only updates the look; unlike a tap, it does not call the listener.
        mFlash.setSelected(flashType == FlashType.ON);
    }

    public FlashType getFlashType() {
        return mFlashType;
    }

    public void setMirror(boolean mirror) {
        mMirror = mirror;
        mMirrorBtn.setSelected(mirror);
    }

    public boolean isMirror() {
        return mMirror;
    }

    /**
     * 0 is 4:3, 1 is 1:1 and 2 is 16:9.
     */
    public void setAspectRatio(int ratio) {
        // Out-of-range values such as 3 or -1 are ignored, leaving the old ratio and label in
        // place.
        if (ratio < 0 || ratio >= RATIO_NAMES.length) {
            return;
        }
        mAspectRatio = ratio;
        mRatio.setText(RATIO_NAMES[ratio]);
    }
}
