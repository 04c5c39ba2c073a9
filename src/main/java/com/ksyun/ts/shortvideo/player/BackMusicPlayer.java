/*
 * Plays one looping background track through a KSYMediaPlayer, preferring the local file and
 * otherwise the audition address. startBackMusic stops any current player, builds a new one and
 * wires its prepared and error callbacks to the listener. It then prepares asynchronously;
 * playback only begins once preparation completes. stopBackMusic stops, releases and nulls the
 * single player field, which the prepared callback checks before starting.
 */
package com.ksyun.ts.shortvideo.player;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.ksyun.ts.shortvideo.common.model.MusicInfo;
import com.ksyun.ts.shortvideo.kit.IKSVSShortVideoListener;
import com.ksyun.ts.shortvideo.kit.IKSVSShortVideoPlayer;

import java.io.File;
import java.io.IOException;

/**
 * 支持本地背景音乐，或远程试听背景音乐的播放
 *
 */
public class BackMusicPlayer implements IKSVSShortVideoPlayer {
    private Context appContext;
    /**
     * The only player; null before the first start and after stopBackMusic.
     */
    private KSYMediaPlayer mediaPlayer;

    private BackMusicPlayer(Context context) {
        appContext = context.getApplicationContext();
    }

    public static BackMusicPlayer create(Context context) {
        return new BackMusicPlayer(context);
    }

    @Override
    public void startBackMusic(MusicInfo musicInfo, final IKSVSShortVideoListener listener) {
        // A null musicInfo returns silently and leaves any current playback running.
        if (musicInfo == null) {
            return;
        }
        // Tears down the previous player first so only one track plays at a time.
        if (mediaPlayer != null) {
            stopBackMusic();
        }
        mediaPlayer = new KSYMediaPlayer.Builder(appContext).build();
        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // Preparation is asynchronous; if stopBackMusic ran meanwhile the field is null
                // and start is skipped.
                if(mediaPlayer != null){
                    mediaPlayer.start();
                    if (listener != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt(IKSVSShortVideoListener.KSVS_LISTENER_BUNDLE_STATUS_INT, PLAYER_BACK_MUSIC_SUCCESS);
                        listener.onInfo(IKSVSShortVideoListener.KSVS_LISTENER_TYPE_PLAYER, bundle);
                    }
                }

            }
        });
        mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                if (listener != null) {
                    listener.onError(IKSVSShortVideoListener.KSVS_LISTENER_TYPE_PLAYER, what, new Bundle());
                }
                return false;
            }
        });
        String audioPath;
        // Example: an empty path, or a path whose file is gone or is a directory, both fall back
        // to the audition address.
        if (!TextUtils.isEmpty(musicInfo.getPath())) {
            File file = new File(musicInfo.getPath());
            if (file.exists() && file.isFile()) { // path文件存在时，播放path
                audioPath = musicInfo.getPath();
            } else { // path文件丢失时，播放试听地址
                audioPath = musicInfo.getAudition();
            }
        } else {
            audioPath = musicInfo.getAudition();
        }
        try {
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.prepareAsync();
            // Looping is set after prepareAsync has been issued.
            mediaPlayer.setLooping(true);
        } catch (IOException e) {
            // A data-source failure is reported through onInfo with the exception message, not
            // through onError.
            if(listener != null){
                Bundle bundle = new Bundle();
                bundle.putString(IKSVSShortVideoListener.KSVS_LISTENER_BUNDLE_MESSAGE,e.getMessage());
                listener.onInfo(IKSVSShortVideoListener.KSVS_LISTENER_TYPE_PLAYER,bundle);
                e.printStackTrace();
            }
            e.printStackTrace();
        }


    }

    @Override
    public void stopBackMusic() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        // Nulling makes repeated stop calls no-ops and signals pending prepared callbacks not to
        // start.
        mediaPlayer = null;
    }
}
