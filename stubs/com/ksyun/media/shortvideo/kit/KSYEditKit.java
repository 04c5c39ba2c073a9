// Stand-in for the media SDK's edit kit: keeps its settings, previews through KSYMediaPlayer
// (android.media.MediaPlayer) and reports on the main thread. Preview and compose need the licence:
// while AuthInfoManager refuses, both report error -1 instead.
package com.ksyun.media.shortvideo.kit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.ksyun.media.player.KSYMediaPlayer;
import com.ksyun.media.shortvideo.utils.AuthInfoManager;
import com.ksyun.media.shortvideo.utils.ProbeMediaInfoTools;
import com.ksyun.media.streamer.filter.imgtex.GLRender;
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterMgt;
import com.ksyun.media.streamer.filter.imgtex.ImgTexPreview;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class KSYEditKit {
    public static final int SCALE_TYPE_9_16 = 1;
    public static final int SCALE_TYPE_3_4 = 2;
    public static final int SCALE_TYPE_1_1 = 3;

    /** Error: the licence check refused. */
    private static final int ERROR_UNAUTHORIZED = -1;
    /** Error: the video file could not be read or written. */
    private static final int ERROR_FILE = -4001;
    private static final int INFO_COMPOSE_STARTED = 2;
    private static final int INFO_COMPOSE_FINISHED = 3;

    public interface OnErrorListener {
        void onError(int what, long msg);
    }

    public interface OnInfoListener {
        Object onInfo(int what, String... msg);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final KSYMediaPlayer mMediaPlayer;
    private final ImgTexPreview mImgTexPreview = new ImgTexPreview();
    private final GLRender mGLRender = new GLRender();
    private final ImgTexFilterMgt mImgTexFilterMgt = new ImgTexFilterMgt();
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;

    private String mPreviewUrl;
    private boolean mLooping;
    private long mRangeStart;
    private long mRangeEnd;
    private int mScalingMode;
    private int mScaleType;
    /** With no crop set, the whole frame. */
    private RectF mCropRect = new RectF(0, 0, 1, 1);
    private int mTargetResolution;
    private float mVideoFps;
    private int mEncodeMethod;
    private int mVideoCodecId;
    private int mVideoEncodeProfile;
    private int mAudioKBitrate;
    private int mVideoKBitrate;
    private int mProgress;

    public KSYEditKit(Context context) {
        mMediaPlayer = new KSYMediaPlayer.Builder(context.getApplicationContext()).build();
        mMediaPlayer.shouldAutoPlay(true);
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void setDisplayPreview(GLSurfaceView view) {
        mImgTexPreview.setDisplayPreview(view);
    }

    public GLRender getGLRender() {
        return mGLRender;
    }

    public ImgTexFilterMgt getImgTexFilterMgt() {
        return mImgTexFilterMgt;
    }

    public KSYMediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    public void setEditPreviewUrl(String url) {
        mPreviewUrl = url;
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    public void startEditPreview() {
        if (!authorized()) {
            return;
        }
        mMediaPlayer.reset();
        try {
            mMediaPlayer.setDataSource(mPreviewUrl);
            mMediaPlayer.setLooping(mLooping);
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            postError(ERROR_FILE, 0);
        }
    }

    public void pauseEditPreview() {
        mMediaPlayer.pause();
    }

    public void resumeEditPreview() {
        mMediaPlayer.start();
    }

    public void stopEditPreview() {
        mMediaPlayer.stop();
    }

    public void seekTo(long msec) {
        mMediaPlayer.seekTo(msec);
    }

    /** The length of the preview range once one is set, else of the whole video (ms). */
    public long getEditDuration() {
        return mRangeEnd > mRangeStart ? mRangeEnd - mRangeStart : mMediaPlayer.getDuration();
    }

    public long getEditPreviewCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    public void setEditPreviewRanges(long start, long end, boolean accurate) {
        mRangeStart = start;
        mRangeEnd = end;
    }

    public void setScalingMode(int mode) {
        mScalingMode = mode;
    }

    public void setScaleType(int scaleType) {
        mScaleType = scaleType;
    }

    public void setPreviewCrop(float left, float right, float top, float bottom) {
        mCropRect = new RectF(left, top, right, bottom);
    }

    /** The crop set by setPreviewCrop, or the whole frame when there is none. */
    public RectF getPreviewCropRect() {
        return mCropRect;
    }

    /** The cropped share of the width: 1 without a crop. */
    public float getCropScale() {
        return mCropRect.width();
    }

    public boolean getIsLandscape() {
        return mMediaPlayer.getVideoWidth() > mMediaPlayer.getVideoHeight();
    }

    public Bitmap getVideoThumbnailAtTime(long timeMs, int width, int height, boolean accurate) {
        return mPreviewUrl == null ? null
                : new ProbeMediaInfoTools().getVideoThumbnailAtTime(mPreviewUrl, timeMs, width, height, accurate);
    }

    /** The MIME type of the preview video, or null when it cannot be read. */
    public String getVideoCodecMeta() {
        if (mPreviewUrl == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mPreviewUrl);
            return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // already released
            }
        }
    }

    /**
     * This setter and the encode setters after it only store their value: nothing in this stub
     * reads them, so unlike the SDK, where they shape the composed video, they have no effect on
     * the output.
     */
    public void setTargetResolution(int resolution) {
        mTargetResolution = resolution;
    }

    public void setVideoFps(float fps) {
        mVideoFps = fps;
    }

    public void setEncodeMethod(int encodeMethod) {
        mEncodeMethod = encodeMethod;
    }

    public void setVideoCodecId(int codecId) {
        mVideoCodecId = codecId;
    }

    public void setVideoEncodeProfile(int profile) {
        mVideoEncodeProfile = profile;
    }

    public void setAudioKBitrate(int kBitrate) {
        mAudioKBitrate = kBitrate;
    }

    public void setVideoKBitrate(int kBitrate) {
        mVideoKBitrate = kBitrate;
    }

    /**
     * Writes {@code outPath} from the preview video and reports start, then the finished path.
     */
    public void startCompose(String outPath) {
        if (!authorized()) {
            return;
        }
        mProgress = 0;
        postInfo(INFO_COMPOSE_STARTED);
        try {
            // Compose here is a plain byte copy of the preview file, done on the calling thread.
            // The crop, range, filters and encode settings are not applied, and no progress comes
            // between 0 and 100, unlike the SDK, which encodes the edited video.
            Files.copy(Paths.get(mPreviewUrl), Paths.get(outPath), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            postError(ERROR_FILE, 0);
            return;
        }
        mProgress = 100;
        postInfo(INFO_COMPOSE_FINISHED, outPath);
    }

    /** A compose ends within startCompose, so there is nothing left to stop. */
    public void stopCompose() {
    }

    /** Compose progress, 0 to 100. */
    public int getProgress() {
        return mProgress;
    }

    public void release() {
        mMediaPlayer.release();
        mImgTexPreview.release();
        mMainHandler.removeCallbacksAndMessages(null);
    }

    /** Asks AuthInfoManager; a refusal is reported as error -1. */
    private boolean authorized() {
        if (AuthInfoManager.getInstance().getAuthState()) {
            return true;
        }
        postError(ERROR_UNAUTHORIZED, 0);
        return false;
    }

    private void postError(final int what, final long msg) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(what, msg);
                }
            }
        });
    }

    private void postInfo(final int what, final String... msg) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnInfoListener != null) {
                    mOnInfoListener.onInfo(what, msg);
                }
            }
        });
    }
}
