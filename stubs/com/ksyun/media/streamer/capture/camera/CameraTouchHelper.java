// Stand-in for the media SDK's camera touch helper: a tap shows the focus hint at the touched point.
package com.ksyun.media.streamer.capture.camera;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.ksyun.media.streamer.capture.CameraCapture;

/**
 * Each finger lift shows a focus square on the hint view only; unlike the SDK's helper, the camera
 * is never focused.
 */
public class CameraTouchHelper implements View.OnTouchListener {
    private static final int FOCUS_SIZE = 100;
    private CameraCapture mCameraCapture;
    private ICameraHintView mCameraHintView;

    public void setCameraCapture(CameraCapture cameraCapture) {
        mCameraCapture = cameraCapture;
    }

    public void setCameraHintView(ICameraHintView cameraHintView) {
        mCameraHintView = cameraHintView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mCameraHintView != null) {
            int left = Math.max(0, (int) event.getX() - FOCUS_SIZE / 2);
            int top = Math.max(0, (int) event.getY() - FOCUS_SIZE / 2);
            mCameraHintView.startFocus(new Rect(left, top, left + FOCUS_SIZE, top + FOCUS_SIZE));
        }
        return true;
    }
}
