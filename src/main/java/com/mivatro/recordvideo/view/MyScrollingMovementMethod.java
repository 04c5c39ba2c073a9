/*
 * A single shared ScrollingMovementMethod for TextViews. When its TextView gains focus moving
 * backward, it scrolls so the bottom of the last line meets the bottom of the text area. All other
 * focus changes use the parent behavior.
 */
package com.mivatro.recordvideo.view;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.MovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

public class MyScrollingMovementMethod extends ScrollingMovementMethod {

    private static MyScrollingMovementMethod sInstance;
    /**
     * Creates the instance on the first call and returns that same instance after.
     */
    public static MovementMethod getInstance() {
        if (sInstance == null)
            sInstance = new MyScrollingMovementMethod();

        return sInstance;
    }
    @Override
    public void onTakeFocus(TextView widget, Spannable text, int dir) {
        Layout layout = widget.getLayout();
        if (layout != null && (dir & View.FOCUS_BACKWARD) != 0) {
            //上下内边距之和
            int textviewHeight = widget.getTotalPaddingTop() + widget.getTotalPaddingBottom();
            //最后一行
            int lastLine = layout.getLineCount() - 1;
            // getLineTop(lastLine + 1) is the bottom of the last line, and subtracting the visible
            // height gives the offset that shows it at the bottom edge: 900 px of text in a 400 px
            // view with 40 px of padding scrolls to 900 - 360 = 540.
            widget.scrollTo(widget.getScrollX(), layout.getLineTop(lastLine + 1) - (widget.getHeight() - textviewHeight));
        } else {
            super.onTakeFocus(widget, text, dir);
        }
    }
}
