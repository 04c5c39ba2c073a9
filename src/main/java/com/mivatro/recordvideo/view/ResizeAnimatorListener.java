/*
 * When a resize animation ends, hands the target width and height to the owner's recorder so its
 * preview output matches the final view size, then drops the owner's blur overlay reference after
 * a short delay.
 */
package com.mivatro.recordvideo.view;

import android.animation.Animator;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

class ResizeAnimatorListener implements Animator.AnimatorListener {
    final VideoRecordView view;
    final FrameLayout.LayoutParams params;
    /**
     *
     * @param owner
     *          The current VideoRecordView.
     * @param params
     *          The target param.
     */
    ResizeAnimatorListener(VideoRecordView owner, FrameLayout.LayoutParams params) {
        this.view = owner;
        this.params = params;
    }
    @Override
    public void onAnimationStart(Animator animation) {

    }
    @Override
    public void onAnimationEnd(Animator animation) {
        view.recorder.resizePreviewSize(params.width, params.height);
        // A no-arg Handler binds to the looper of the thread that calls onAnimationEnd, so the
        // delayed message is delivered on that thread.
        Handler handler = new Handler() {
            @Override
            public void dispatchMessage(@NonNull Message msg) {
                view.blurImageView = null;
            }
        };
        // The 200 ms delay keeps the overlay reference until shortly after the preview resize is
        // requested.
        handler.sendEmptyMessageDelayed(0, 200);
    }
    @Override
    public void onAnimationCancel(Animator animation) {

    }
    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
