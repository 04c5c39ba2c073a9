// Stand-in for the media SDK's camera hint view: a plain, transparent view (the stand-in camera
// draws no focus or zoom hints).
package com.ksyun.media.streamer.capture.camera;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class CameraHintView extends View implements ICameraHintView {

    public CameraHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setFocused(boolean focused) {
    }

    @Override
    public void startFocus(Rect rect) {
    }

    @Override
    public void updateZoomRatio(float ratio) {
    }
}
