// Stand-in for the short-video recorder SDK's record callback (no registry serves the SDK).
package com.aliyun.recorder.supply;

import android.graphics.Bitmap;

public interface RecordCallback {
    /** One clip ended; clipDuration in milliseconds. */
    void onComplete(boolean validClip, long clipDuration);

    /** The clips were joined into outputPath. */
    void onFinish(String outputPath);

    /** Milliseconds recorded in the current clip. */
    void onProgress(long currentDuration);

    void onMaxDuration();

    void onError(int errorCode);

    void onInitReady();

    void onDrawReady();

    void onPictureBack(Bitmap bitmap);

    void onPictureDataBack(byte[] data);
}
