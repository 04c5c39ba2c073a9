package com.mivatro.recordvideo.view;

/**
 * The camera in use; getType() is its camera id.
 */
public enum CameraType {
    FRONT(1), BACK(0);

    private final int type;

    CameraType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
