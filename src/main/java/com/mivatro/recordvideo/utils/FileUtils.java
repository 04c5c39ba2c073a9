package com.mivatro.recordvideo.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

    /**
     * A new video file name from the current time to the millisecond, e.g.
     * "VID_20240101_120000_123.mp4".
     */
    public static String getFileName() {
        return "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".mp4";
    }
}
