/*
 * On every animation frame, writes the animated float value, truncated to an int, into the target
 * params' height and applies the same params to the owner's blur overlay and recorder surface, so
 * both change size together while the width stays as set.
 */
package com.mivatro.recordvideo.view;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;

class ResizeAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final VideoRecordView view;
    final FrameLayout.LayoutParams params;
    /**
     *
     * @param owner
     *          The current VideoRecordView.
     * @param params
     *          The target param.
     */
    ResizeAnimatorUpdateListener(VideoRecordView owner, FrameLayout.LayoutParams params) {
        this.view = owner;
        this.params = params;
    }
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        params.height  = (int) value;
        view.blurImageView.setLayoutParams(params);
        view.mRecorderSurfaceView.setLayoutParams(params);
    }
}
