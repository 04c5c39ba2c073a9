// Stand-in for the media SDK's merge kit: keeps its encode settings and writes the output file from
// its inputs, one after another (no transcoding); reports on the main thread.
package com.ksyun.media.shortvideo.kit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class KSYMergeKit {
    private static final int INFO_STARTED = 1;
    private static final int INFO_STOPPED = 2;
    /** Info: the output is written; carries its path. */
    private static final int INFO_FINISHED = 100;
    /** Error: an input could not be read or the output written; msg1 is the file id. */
    private static final int ERROR_FAILED = -100;

    public interface OnInfoListener {
        void onInfo(int what, String msg);
    }

    public interface OnErrorListener {
        void onError(int what, int msg1, long msg2);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnInfoListener mOnInfoListener;
    private OnErrorListener mOnErrorListener;
    private Runnable mPendingFinish;
    private int mCurrentFileId;
    private float mTranscodeProgress;

    private int mEncodeMethod;
    private int mTargetWidth;
    private int mTargetHeight;
    private int mVideoBitrate;
    private int mScaleMode;
    private int mAudioBitrate;
    private int mAudioChannels;
    private int mAudioSampleRate;
    private float mVideoFps;

    public KSYMergeKit(Context context) {
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setEncodeMethod(int encodeMethod) {
        mEncodeMethod = encodeMethod;
    }

    public void setTargetResolution(int width, int height) {
        mTargetWidth = width;
        mTargetHeight = height;
    }

    public void setVideoBitrate(int bitrate) {
        mVideoBitrate = bitrate;
    }

    public void setScaleMode(int scaleMode) {
        mScaleMode = scaleMode;
    }

    public void setAudioBitrate(int bitrate) {
        mAudioBitrate = bitrate;
    }

    public void setAudioChannels(int channels) {
        mAudioChannels = channels;
    }

    public void setAudioSampleRate(int sampleRate) {
        mAudioSampleRate = sampleRate;
    }

    public void setVideoFps(float fps) {
        mVideoFps = fps;
    }

    /**
     * Writes {@code outFile} from {@code files}; reports start, then the output path (or error
     * -100). A music track is not mixed in.
     */
    public void start(List<String> files, final String outFile, String musicPath, boolean keepAudio) {
        postInfo(INFO_STARTED, outFile);
        try (OutputStream out = new FileOutputStream(outFile)) {
            for (int i = 0; i < files.size(); i++) {
                mCurrentFileId = i + 1;
                mTranscodeProgress = 0;
                Files.copy(Paths.get(files.get(i)), out);
                mTranscodeProgress = 100;
            }
        } catch (IOException e) {
            postError(ERROR_FAILED, mCurrentFileId);
            return;
        }
        mPendingFinish = new Runnable() {
            @Override
            public void run() {
                mPendingFinish = null;
                if (mOnInfoListener != null) {
                    mOnInfoListener.onInfo(INFO_FINISHED, outFile);
                }
            }
        };
        mMainHandler.post(mPendingFinish);
    }

    /** A merge not yet reported as finished is reported as stopped instead. */
    public void stop() {
        if (mPendingFinish != null) {
            mMainHandler.removeCallbacks(mPendingFinish);
            mPendingFinish = null;
            postInfo(INFO_STOPPED, "stopped");
        }
    }

    /** Progress of the current file, 0 to 100. */
    public float getTranscodeProgress() {
        return mTranscodeProgress;
    }

    /** The file being merged, counted from 1. */
    public int getCurrentTransFileId() {
        return mCurrentFileId;
    }

    public void release() {
        mPendingFinish = null;
        mMainHandler.removeCallbacksAndMessages(null);
    }

    private void postInfo(final int what, final String msg) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnInfoListener != null) {
                    mOnInfoListener.onInfo(what, msg);
                }
            }
        });
    }

    private void postError(final int what, final int msg1) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(what, msg1, 0);
                }
            }
        });
    }
}
