// Stand-in for the media SDK's camera hint view interface (focus and zoom hints).
package com.ksyun.media.streamer.capture.camera;

import android.graphics.Rect;

public interface ICameraHintView {
    void setFocused(boolean focused);

    void startFocus(Rect rect);

    void updateZoomRatio(float ratio);
}
