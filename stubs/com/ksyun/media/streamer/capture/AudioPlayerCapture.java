// Stand-in for the media SDK's background-music capture: plays the music through KSYMediaPlayer
// (android.media.MediaPlayer); nothing is mixed into a recording.
package com.ksyun.media.streamer.capture;

import android.content.Context;
import android.util.Log;

import com.ksyun.media.player.KSYMediaPlayer;

public class AudioPlayerCapture {
    private static final String TAG = "AudioPlayerCapture";
    private final KSYMediaPlayer mPlayer;

    public AudioPlayerCapture(Context context) {
        mPlayer = new KSYMediaPlayer.Builder(context).build();
        mPlayer.shouldAutoPlay(true);
    }

    public KSYMediaPlayer getMediaPlayer() {
        return mPlayer;
    }

    public float getVolume() {
        return mPlayer.getVolume();
    }

    /**
     * Plays {@code path} from the start, replacing what was playing; a source the player
     * refuses is only logged.
     */
    public void start(String path, boolean loop) {
        mPlayer.reset();
        try {
            mPlayer.setDataSource(path);
            mPlayer.setLooping(loop);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "cannot play " + path, e);
        }
    }

    public void stop() {
        mPlayer.stop();
    }

    public void release() {
        mPlayer.release();
    }
}
