// Stand-in for the media SDK's stylize filter: keeps its style id; nothing is drawn.
package com.ksyun.media.streamer.filter.imgtex;

import android.content.Context;

public class ImgBeautyStylizeFilter extends ImgTexFilterBase {
    private final int mStyleId;

    public ImgBeautyStylizeFilter(GLRender glRender, Context context, int styleId) {
        super(glRender);
        mStyleId = styleId;
    }
}
