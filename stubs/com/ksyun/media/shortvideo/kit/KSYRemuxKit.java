// Stand-in for the media SDK's remux kit: writes the output file from the input's bytes (no
// repackaging) and reports on the main thread.
package com.ksyun.media.shortvideo.kit;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class KSYRemuxKit {
    /** Info: the output is written; carries its path. */
    private static final int INFO_FINISHED = 101;
    /** Error: the input could not be read or the output written. */
    private static final int ERROR_FAILED = -1;

    public interface OnInfoListener {
        void onInfo(KSYRemuxKit kit, int what, String msg);
    }

    public interface OnErrorListener {
        void onError(KSYRemuxKit kit, int what, long msg);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnInfoListener mOnInfoListener;
    private OnErrorListener mOnErrorListener;

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void start(String inPath, final String outPath) {
        boolean written;
        try {
            Files.copy(Paths.get(inPath), Paths.get(outPath), StandardCopyOption.REPLACE_EXISTING);
            written = true;
        } catch (IOException e) {
            written = false;
        }
        final boolean ok = written;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ok && mOnInfoListener != null) {
                    mOnInfoListener.onInfo(KSYRemuxKit.this, INFO_FINISHED, outPath);
                } else if (!ok && mOnErrorListener != null) {
                    mOnErrorListener.onError(KSYRemuxKit.this, ERROR_FAILED, 0);
                }
            }
        });
    }

    /** Drops a report not yet delivered. */
    public void release() {
        mMainHandler.removeCallbacksAndMessages(null);
    }
}
