/*
 * A ScrollView that shows text from a marquee layout and moves it upward by lowering the text
 * view's top margin one pixel per handler tick. Width, background alpha, text size and color are
 * set through separate ratio-based setters. setScrollSpeed sets the delay between ticks and starts
 * the tick loop, while a speed of zero stops it. The loop stops on detach and restarts with the
 * last speed on attach.
 */
package com.mivatro.recordvideo.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.shikuang.vlog.R;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;

public class MarqueeView extends ScrollView {
    TextView mContentView;


    private final View view;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With a non-null root, inflate attaches the layout to this view and returns the root, so
        // view refers to this MarqueeView itself.
        view = LayoutInflater.from(context).inflate(R.layout.marquee_view, this);
        mContentView = findViewById(R.id.tv_content);

    }
    public void setWidthRatio(int ratio) {
        // ratio is a percentage of screen width: on a 1080-pixel-wide screen, ratio 50 gives 540
        // pixels.
        int width = ScreenUtils.getScreenWidth() * ratio / 100;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        setLayoutParams(layoutParams);
    }
    public void setAlphaRatio(int ratio) {
        // ratio is in tenths: 5 gives (int)(255 * 0.5) = 127, or 0x7f, so the background becomes
        // #7f000000, half-transparent black; 10 gives opaque black.
        int        alpha = (int) (255 * ((float) ratio / 10));
        setBackgroundColor(Color.parseColor(String.format("#%02x000000", alpha)));
    }

    public void setTextColor(int color){
        mContentView.setTextColor(color);
    }
    public void setTextSizeRatio( int ratio){
        // The size is in sp, 16 plus ratio, so ratio 0 gives 16sp and 4 gives 20sp.
        int size=16+ratio;
        mContentView.setTextSize(size);
    }

    private int mSpeed;
    public void setScrollSpeed(int speed){
        mSpeed=speed;
        // Pending ticks are removed first, so a speed change never leaves two tick chains running.
        handler.removeMessages(0);
        if (mSpeed==0)
            return;
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Scrolling stopped at detach goes on when the view is shown again.
        setScrollSpeed(mSpeed);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The ticks stop with the view, so the handler no longer holds it and its activity.
        handler.removeMessages(0);
    }
     Handler handler= new Handler(){
         @Override
         public void dispatchMessage(@NonNull Message msg) {
             super.dispatchMessage(msg);
             LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
             // Each tick moves the text up by one pixel by making its top margin one lower.
             layoutParams.topMargin--;
             LogUtils.e("height="+mContentView.getMeasuredHeight());
             LogUtils.e("topMargin="+layoutParams.topMargin);
             mContentView.setLayoutParams(layoutParams);
             // Removing before re-posting keeps a single pending tick.
             handler.removeMessages(0);
             // The delay is speed times 500 ms, so speed 2 moves one pixel per second and a larger
             // speed scrolls slower.
             handler.sendEmptyMessageDelayed(0, mSpeed*500);
         }
     };
}
