// Stand-in for the recorder SDK's preview frame callback (no registry serves the SDK).
package com.qu.preview.callback;

import android.hardware.Camera;

import java.util.List;

public interface OnFrameCallBack {
    /** One NV21 preview frame. */
    void onFrameBack(byte[] bytes, int width, int height, Camera.CameraInfo info);

    void openFailed();

    Camera.Size onChoosePreviewSize(List<Camera.Size> list, Camera.Size size);
}
