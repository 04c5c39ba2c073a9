// Stand-in for the media SDK's soft-skin beauty filter: keeps its grind ratio; nothing is drawn.
package com.ksyun.media.streamer.filter.imgtex;

public class ImgBeautySoftFilter extends ImgTexFilterBase {
    private float mGrindRatio;

    public ImgBeautySoftFilter(GLRender glRender) {
        super(glRender);
    }

    public void setGrindRatio(float grindRatio) {
        mGrindRatio = grindRatio;
    }
}
