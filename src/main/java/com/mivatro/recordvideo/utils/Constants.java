package com.mivatro.recordvideo.utils;

import android.content.Context;

import java.io.File;

public class Constants {

    public static class SDCardConstants {
        /**
         * The app's own folder on external storage (internal storage when there is none), where a
         * recording is named before Utils.dcimVideoPath moves the name to the DCIM folder.
         */
        public static String getDir(Context context) {
            File dir = context.getExternalFilesDir(null);
            if (dir == null) {
                dir = context.getFilesDir();
            }
            return dir.getAbsolutePath();
        }
    }
}
