/*
 * Declares background music playback and the player's info codes; the listener is passed on each
 * startBackMusic call.
 */
package com.ksyun.ts.shortvideo.kit;

import com.ksyun.ts.shortvideo.common.model.MusicInfo;

/**
 * Description: 视频列表项播放
 */
public interface IKSVSShortVideoPlayer {

    String TAG = IKSVSShortVideoPlayer.class.getName();

    /**
     * Info codes run from 50001 to 50005, apart from progress code 51 and from other kit ranges
     * such as the editor's 20000.
     */
    int PLAYER_BACK_MUSIC_SUCCESS = 50001;

    int PLAYER_VIDEO_COMPLETION = 50002;

    int PLAYER_VIDEO_PREPARED = 50003;

    int PLAYER_UPLOAD_INFO = 50004;

    int PLAYER_RETRY_INFO = 50005;

    int PLAYER_PROGRESS_TIMER = 51;

    String PLAYER_GET_MEDIA_INFO = "PLAYER_GET_MEDIA_INFO";

    /**
     * 设置背景音乐
     *
     * @param musicInfo 背景音乐
     */
    void startBackMusic(MusicInfo musicInfo, IKSVSShortVideoListener listener);

    /**
     * 停止播放背景音乐
     */
    void stopBackMusic();


}
