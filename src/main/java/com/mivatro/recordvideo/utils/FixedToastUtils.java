package com.mivatro.recordvideo.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * One toast reused for every message, so a new message replaces the one on screen instead of
 * queueing behind it.
 */
public class FixedToastUtils {
    private static Toast sToast;

    public static void show(Context context, String message) {
        if (sToast == null) {
            sToast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        } else {
            sToast.setText(message);
        }
        sToast.show();
    }
}
