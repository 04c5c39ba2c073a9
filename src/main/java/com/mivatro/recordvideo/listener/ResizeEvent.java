package com.mivatro.recordvideo.listener;

import android.view.ViewGroup;

/**
 * Posted on the EventBus with the preview's layout params after an aspect ratio change.
 */
public class ResizeEvent {
    public final ViewGroup.LayoutParams layoutParams;

    public ResizeEvent(ViewGroup.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }
}
