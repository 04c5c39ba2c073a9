// Stand-in for the media SDK's player: hands everything on to android.media.MediaPlayer and maps its
// listeners to the IMediaPlayer ones.
package com.ksyun.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;

public class KSYMediaPlayer implements IMediaPlayer {
    private final MediaPlayer mPlayer = new MediaPlayer();
    private boolean mPrepared;
    private boolean mReleased;
    private boolean mAutoPlay;
    private float mVolume = 1.0f;
    private OnPreparedListener mOnPreparedListener;
    private OnErrorListener mOnErrorListener;

    public static class Builder {
        public Builder(Context context) {
        }

        public KSYMediaPlayer build() {
            return new KSYMediaPlayer();
        }
    }

    KSYMediaPlayer() {
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (mAutoPlay) {
                    mp.start();
                }
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(KSYMediaPlayer.this);
                }
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // the player must be prepared again after an error
                mPrepared = false;
                return mOnErrorListener != null && mOnErrorListener.onError(KSYMediaPlayer.this, what, extra);
            }
        });
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        mPlayer.setOnCompletionListener(listener == null ? null : new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(KSYMediaPlayer.this);
            }
        });
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(final OnInfoListener listener) {
        mPlayer.setOnInfoListener(listener == null ? null : new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return listener.onInfo(KSYMediaPlayer.this, what, extra);
            }
        });
    }

    public void setDataSource(String path) throws IOException {
        mPlayer.setDataSource(path);
    }

    public void setSurface(Surface surface) {
        if (!mReleased) {
            mPlayer.setSurface(surface);
        }
    }

    /**
     * With auto play on, playback starts as soon as the player is prepared.
     */
    public void shouldAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    public void prepareAsync() {
        mPlayer.prepareAsync();
    }

    public void start() {
        if (mPrepared) {
            mPlayer.start();
        }
    }

    public void pause() {
        if (isPlaying()) {
            mPlayer.pause();
        }
    }

    public void stop() {
        if (mPrepared) {
            mPlayer.stop();
            mPrepared = false;
        }
    }

    /**
     * Clears the data source so the player can be given a new one.
     */
    public void reset() {
        mPrepared = false;
        mPlayer.reset();
    }

    public void release() {
        if (!mReleased) {
            mReleased = true;
            mPrepared = false;
            mPlayer.release();
        }
    }

    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    public void setLooping(boolean looping) {
        mPlayer.setLooping(looping);
    }

    public void seekTo(long msec) {
        if (mPrepared) {
            mPlayer.seekTo((int) msec);
        }
    }

    /**
     * Position and duration in milliseconds; 0 until prepared.
     */
    public long getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return mPrepared ? mPlayer.getDuration() : 0;
    }

    public int getVideoWidth() {
        return mPrepared ? mPlayer.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return mPrepared ? mPlayer.getVideoHeight() : 0;
    }

    public void setVolume(float left, float right) {
        mVolume = left;
        if (!mReleased) {
            mPlayer.setVolume(left, right);
        }
    }

    public float getVolume() {
        return mVolume;
    }
}
