package com.ksyun.ts.shortvideo.common.util;

import android.util.Log;

/**
 * 短视频SDK日志，输出到 android.util.Log
 */
public class KLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
