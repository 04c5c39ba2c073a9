// Stand-in for GSYVideoPlayer's manager (not served by any registry): the app only sets its log
// level, which it keeps.
package com.shuyu.gsyvideoplayer;

public class GSYVideoManager {
    private static final GSYVideoManager sInstance = new GSYVideoManager();
    private int mLogLevel;

    public static GSYVideoManager instance() {
        return sInstance;
    }

    public void setLogLevel(int logLevel) {
        mLogLevel = logLevel;
    }
}
