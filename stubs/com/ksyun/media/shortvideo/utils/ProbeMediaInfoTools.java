// Stand-in for the media SDK's media probe: hands on to android.media.MediaMetadataRetriever.
package com.ksyun.media.shortvideo.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.ArrayList;
import java.util.List;

public class ProbeMediaInfoTools {

    public interface ProbeMediaInfoListener {
        void probeMediaInfoFinished(MediaInfo info);
    }

    public static class VideoStreamInfo {
        private final int mWidth;
        private final int mHeight;
        private final int mRotation;

        VideoStreamInfo(int width, int height, int rotation) {
            mWidth = width;
            mHeight = height;
            mRotation = rotation;
        }

        public int getVideoWidth() {
            return mWidth;
        }

        public int getVideoHeight() {
            return mHeight;
        }

        /** Degrees clockwise the video is to be turned for display. */
        public int getRotation() {
            return mRotation;
        }
    }

    public static class MediaInfo {
        /** Milliseconds; 0 when unknown. */
        public long duration;
        public List<VideoStreamInfo> videoStreams = new ArrayList<>();
    }

    /**
     * Reads the duration and the video size and rotation of {@code path}; the listener is called before
     * this returns, with an empty info when the file cannot be read.
     */
    public void probeMediaInfo(String path, ProbeMediaInfoListener listener) {
        MediaInfo info = new MediaInfo();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            info.duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            long width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            long height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            long rotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            if (width > 0 && height > 0) {
                info.videoStreams.add(new VideoStreamInfo((int) width, (int) height, (int) rotation));
            }
        } catch (RuntimeException e) {
            // unreadable: the info stays empty
        } finally {
            release(retriever);
        }
        if (listener != null) {
            listener.probeMediaInfoFinished(info);
        }
    }

    /**
     * The frame at {@code timeMs} (the nearest one when {@code accurate}, else the nearest key
     * frame), scaled to width x height when both are above 0; null when there is none.
     */
    public Bitmap getVideoThumbnailAtTime(String path, long timeMs, int width, int height, boolean accurate) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime(timeMs * 1000, accurate
                    ? MediaMetadataRetriever.OPTION_CLOSEST : MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame != null && width > 0 && height > 0) {
                frame = Bitmap.createScaledBitmap(frame, width, height, true);
            }
            return frame;
        } catch (RuntimeException e) {
            return null;
        } finally {
            release(retriever);
        }
    }

    private static long parse(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            // already released
        }
    }
}
