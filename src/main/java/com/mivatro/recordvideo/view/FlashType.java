package com.mivatro.recordvideo.view;

/**
 * Flash state of the control view; the names are matched against the recorder's own flash types.
 */
public enum FlashType {
    ON, OFF
}
