/*
 * A TextView that scrolls its text upward one dp at a time while the start flag is set. A
 * single-thread scheduler runs the thread object as a task every 100 ms. While start is true, each
 * run posts a one-dp scroll to the UI thread and then sleeps between steps. When the layout
 * reports the end, both flags are cleared. Blank lines are added before and after the text, their
 * count taken from the text size, so the text can scroll fully in and out of view.
 */
package com.mivatro.recordvideo.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ThreadUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ScrollTextView extends TextView {

    /**
     * start drives the stepping loop and is flipped by clicks; startScroll records that scrolling
     * was begun through the methods below and gates that click toggle.
     */
    private boolean start;
    Thread  thread = new Thread(){
        @Override
        public void run() {
            super.run();
            while(start) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isScrollEnd()) {
                            // Clearing both flags at the end means clicks do nothing until
                            // startScroll or resumeScroll is called.
                            start = false;
                            startScroll=false;
                        }else{
                            scrollTo(0, getScrollY() + SizeUtils.dp2px(1));
                        }
                    }
                });
                try {
                    // Speed shortens the pause: speed 20 gives 40 ms between steps.
                    Thread.sleep(60-mSpeed);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Count of newlines placed before and after the text; it stays zero until setTextSize is
     * called.
     */
    private int hhCount;
    private String txt;

    public ScrollTextView(Context context) {
        this(context,null);
    }
    private ScheduledExecutorService scheduledExecutorService;
    public ScrollTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ScrollTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMovementMethod(ScrollingMovementMethod.getInstance());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isScrollEnd())return;
                if (!startScroll)return;
                start=!start;
            }
        });
        if (scheduledExecutorService==null) {
            scheduledExecutorService= Executors.newSingleThreadScheduledExecutor();
            // While start is false each scheduled run returns at once; while it is true one run
            // keeps looping, and fixed-rate runs never overlap, so later runs wait for it.
            scheduledExecutorService.scheduleAtFixedRate(thread, 100, 100, TimeUnit.MILLISECONDS);
        }
    }

    public String getRealTxt(){
        return txt;
    }
    @Override
    public void setText(CharSequence text, BufferType type) {
        // The unpadded text is kept so that getRealTxt and setTextSize can use it without the
        // added newlines.
        txt = text.toString();
        String hhChar="";
        for (int i=0;i<hhCount;i++){
            hhChar=hhChar+"\n";
        }
        super.setText(hhChar+txt+hhChar, type);
    }

    @Override
    public void setTextSize(float size) {
        int sp2px = SizeUtils.sp2px(size);
        // The padding fills about 30% of 300 dp: at density 3 and 16sp, (int)(900 * 0.3) = 270 px
        // divided by 48 px gives 5 newlines.
        hhCount = (int) (SizeUtils.dp2px(300)* 0.3)/sp2px;
        super.setTextSize(size);
        // Reapplies the stored text so the new newline count takes effect.
        setText(txt);
    }
    private int mSpeed;
    public void setSpeed(int speed){
        mSpeed=speed;
        // A running scroll is paused first, and a speed of zero or below leaves it paused.
        if (start)
            pauseScroll();
        if (speed>0)
            startScroll();
    }
    public void resetScroll(){
        scrollTo(0,0);
    }
    private int getInnerHeight(TextView tv){
        return tv.getHeight() - tv.getTotalPaddingTop() - tv.getTotalPaddingBottom();
    }
    private int getEndScrollY(){
        Layout layout = this.getLayout();
        // The end offset is the bottom of the last line minus the visible height inside the
        // padding.
        return layout.getLineTop(layout.getLineCount())-getInnerHeight(this);
    }
    private boolean isScrollEnd(){
        int endY;
        try {
            endY = getEndScrollY();
        }catch (Exception e){
            // -1 marks an end that could not be computed, for example before a layout exists, so
            // the view counts as not at the end.
            endY=-1;
        }
        return endY!=-1&& getScrollY()>=endY;
    }
    public void startScroll(){
        // Starting from the end rewinds to the top first; resumeScroll skips this and goes on from
        // where it stopped.
        if (isScrollEnd()){
            scrollTo(0,0);
        }
        start=true;
        startScroll=true;
    }
    private boolean startScroll;
    public void resumeScroll(){
        start=true;
        startScroll=true;
    }
    public void pauseScroll(){
        start=false;
        startScroll=false;
    }
    public void destroy(){
        start=false;
        // Shutting down stops the scheduler from starting further runs.
        scheduledExecutorService.shutdown();

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
