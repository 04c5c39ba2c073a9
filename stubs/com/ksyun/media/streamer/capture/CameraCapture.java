// Stand-in for the media SDK's camera capture: opens the android.hardware.Camera facing the asked way and
// hands its parameters on; no frames are captured.
package com.ksyun.media.streamer.capture;

import android.hardware.Camera;

public class CameraCapture {
    private Camera mCamera;

    /**
     * Opens the first camera facing {@code facing} (a Camera.CameraInfo constant), closing any
     * open one first. Returns false when there is no such camera or it cannot be opened.
     */
    public boolean start(int facing) {
        stop();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                try {
                    mCamera = Camera.open(id);
                } catch (RuntimeException e) {
                    mCamera = null;
                }
                return mCamera != null;
            }
        }
        return false;
    }

    public void stop() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * The open camera's parameters, or null while no camera is open.
     */
    public Camera.Parameters getCameraParameters() {
        return mCamera == null ? null : mCamera.getParameters();
    }

    public void setCameraParameters(Camera.Parameters parameters) {
        if (mCamera != null && parameters != null) {
            mCamera.setParameters(parameters);
        }
    }
}
