/*
 * Drives the countdown with one Runnable posted to a main-looper Handler. start shows 3 and
 * schedules the tick a second later; each tick lowers the count, then either shows it and
 * reschedules itself or ends. So 3 shows at once, 2 after one second, 1 after two, and onFinish
 * runs after three. cancle stops the pending tick and hides the view without calling the listener.
 */
package com.mivatro.recordvideo.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Counts 3, 2, 1 over the preview, one second each, then hides and calls onFinish. It is visible
 * only while counting.
 */
public class AlivcCountDownView extends TextView {
    private static final int COUNT = 3;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnCountDownFinishListener mListener;
    private int mCount;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mCount--;
            if (mCount > 0) {
                setText(String.valueOf(mCount));
                mHandler.postDelayed(this, 1000);
            } else {
                setVisibility(GONE);
                if (mListener != null) {
                    mListener.onFinish();
                }
            }
        }
    };

    public AlivcCountDownView(Context context) {
        this(context, null);
    }

    public AlivcCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 96);
        setVisibility(GONE);
    }

    /**
     * Starts again from 3 when already counting.
     */
    public void start() {
        // Removing any pending tick first keeps two ticks from being scheduled at once, which
        // would make the count drop twice a second.
        mHandler.removeCallbacks(mTick);
        mCount = COUNT;
        setText(String.valueOf(mCount));
        setVisibility(VISIBLE);
        mHandler.postDelayed(mTick, 1000);
    }

    public void cancle() {
        mHandler.removeCallbacks(mTick);
        setVisibility(GONE);
    }

    public void setOnCountDownFinishListener(OnCountDownFinishListener listener) {
        mListener = listener;
    }

    public interface OnCountDownFinishListener {
        void onFinish();
    }
}
