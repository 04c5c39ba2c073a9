// Stand-in for the media SDK's texture filter base: keeps the renderer it was built with.
package com.ksyun.media.streamer.filter.imgtex;

public abstract class ImgTexFilterBase {
    protected final GLRender mGLRender;

    protected ImgTexFilterBase(GLRender glRender) {
        mGLRender = glRender;
    }
}
