// Stand-in for the recorder SDK's camera type (not served by any registry); getType() is the
// camera id.
package com.aliyun.svideo.sdk.external.struct.recorder;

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
