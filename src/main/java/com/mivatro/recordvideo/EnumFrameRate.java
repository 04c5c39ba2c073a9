package com.mivatro.recordvideo;

/**
 * Recording frame rates; rate is frames per second.
 */
public enum EnumFrameRate {
    F30(30), F25(25);

    public int rate;

    EnumFrameRate(int rate) {
        this.rate = rate;
    }
}
