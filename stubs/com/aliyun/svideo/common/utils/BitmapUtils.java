// Stand-in for the recorder SDK's bitmap helper (no registry serves the SDK).
package com.aliyun.svideo.common.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtils {
    /** The bitmap turned clockwise by degrees; the same bitmap when degrees is 0. */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
