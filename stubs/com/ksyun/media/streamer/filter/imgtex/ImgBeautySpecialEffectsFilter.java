// Stand-in for the media SDK's basic colour effect filter: keeps its effect id; nothing is drawn.
package com.ksyun.media.streamer.filter.imgtex;

import android.content.Context;

public class ImgBeautySpecialEffectsFilter extends ImgTexFilterBase {
    private final int mEffectId;

    public ImgBeautySpecialEffectsFilter(GLRender glRender, Context context, int effectId) {
        super(glRender);
        mEffectId = effectId;
    }
}
