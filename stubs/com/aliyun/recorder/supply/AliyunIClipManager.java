// Stand-in for the short-video recorder SDK's clip manager (no registry serves the SDK): the
// recorded clips of a take and the duration limits, in milliseconds.
package com.aliyun.recorder.supply;

public interface AliyunIClipManager {
    void setMaxDuration(int maxDuration);

    void setMinDuration(int minDuration);

    int getMaxDuration();

    int getMinDuration();

    /** Sum of the recorded clips. */
    int getDuration();

    void deleteAllPart();
}
