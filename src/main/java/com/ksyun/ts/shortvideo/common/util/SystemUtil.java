package com.ksyun.ts.shortvideo.common.util;

import android.content.Context;
import android.os.Build;

/**
 * 设备与应用信息，用于请求头
 */
public class SystemUtil {

    /**
     * 设备型号，如 "Pixel 5"
     */
    public static String getDevType() {
        return Build.MODEL;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 当前时间戳（秒）
     */
    public static String getTimer() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
