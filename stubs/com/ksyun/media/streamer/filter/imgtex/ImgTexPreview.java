// Stand-in for the media SDK's preview output: holds the view the preview is shown in; nothing is drawn.
package com.ksyun.media.streamer.filter.imgtex;

import android.opengl.GLSurfaceView;

public class ImgTexPreview {
    private GLSurfaceView mDisplayView;

    public void setDisplayPreview(GLSurfaceView view) {
        mDisplayView = view;
    }

    public void release() {
        mDisplayView = null;
    }
}
