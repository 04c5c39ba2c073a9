/*
 * Entry point that hands out the short-video feature objects: recording, merging, data, music
 * download, background music playback, editing and upload. Each create method passes the
 * application context stored at construction to that type's create factory. The authentication
 * object comes from a static method that needs no manager instance.
 */
package com.ksyun.ts.shortvideo;

import android.content.Context;

import com.ksyun.ts.shortvideo.common.auth.AuthManager;
import com.ksyun.ts.shortvideo.common.data.ShortVideoDataManager;
import com.ksyun.ts.shortvideo.common.download.MusicDownloadManager;
import com.ksyun.ts.shortvideo.editing.ShortVideoEditor;
import com.ksyun.ts.shortvideo.editing.ShortVideoMerger;
import com.ksyun.ts.shortvideo.kit.IKSVSShortVideoAuth;
import com.ksyun.ts.shortvideo.kit.IKSVSShortVideoData;
import com.ksyun.ts.shortvideo.kit.IKSVSShortVideoDownload;
import com.ksyun.ts.shortvideo.kit.IKSVSShortVideoEditor;
import com.ksyun.ts.shortvideo.kit.IKSVSShortVideoMerge;
import com.ksyun.ts.shortvideo.kit.IKSVSShortVideoPlayer;
import com.ksyun.ts.shortvideo.kit.IKSVSShortVideoRecording;
import com.ksyun.ts.shortvideo.kit.IKSVSShortVideoUpload;
import com.ksyun.ts.shortvideo.thumbnail.ShortVideoRecorder;
import com.ksyun.ts.shortvideo.upload.ShortVideoUploader;
import com.ksyun.ts.shortvideo.player.BackMusicPlayer;

/**
 * 短视频服务管理类
 *
 */
public class KSVSShortVideoManager {

    /**
     * Holds the application context rather than the caller's, so the manager and the objects it
     * creates do not keep an Activity alive.
     */
    private Context mContext;

    /**
     * 短视频服务管理类
     *
     * @param context 申请使用的Context
     */
    public KSVSShortVideoManager(Context context) {
        // context must be non-null; calling getApplicationContext on null throws
        // NullPointerException.
        mContext = context.getApplicationContext();
    }

    /**
     * 用于录像
     *
     * @return 录像对象
     * @see IKSVSShortVideoRecording
     */
    public IKSVSShortVideoRecording createVideoRecording() {
        // The recording object comes from ShortVideoRecorder in the thumbnail package.
        return ShortVideoRecorder.create(mContext);
    }

    /**
     * 用于合并多个视频
     *
     * @return 视频合并对象
     * @see IKSVSShortVideoMerge
     */
    public IKSVSShortVideoMerge createVideoMerge() {
        return ShortVideoMerger.create(mContext);
    }

    /**
     * 获取鉴权对象
     *
     * @param context 申请使用的Context
     * @return 鉴权对象
     * @see IKSVSShortVideoAuth
     */
    public static IKSVSShortVideoAuth getInstance(Context context) {
        // Static and independent of mContext; it converts the given context to the application
        // context itself before asking AuthManager.
        return AuthManager.getInstance(context.getApplicationContext());
    }

    /**
     * 获取数据
     *
     * @return 数据获取对象
     * @see IKSVSShortVideoData
     */
    public IKSVSShortVideoData createKSVSData(){
        return ShortVideoDataManager.create(mContext);
    }

    /**
     * 用于下载音乐
     *
     * @return 音乐下载对象
     * @see IKSVSShortVideoDownload
     */
    public IKSVSShortVideoDownload createKSVSDownload(){
        return MusicDownloadManager.create(mContext);
    }

    /**
     * 用于播放背景音乐
     *
     * @return 播放背景音乐对象
     * @see IKSVSShortVideoPlayer
     */
    public IKSVSShortVideoPlayer createVideoPlayer() {
        return BackMusicPlayer.create(mContext);
    }

    /**
     * 用于视频编辑
     *
     * @return 视频编辑对象
     * @see IKSVSShortVideoEditor
     */
    public IKSVSShortVideoEditor createVideoEditor() {
        return ShortVideoEditor.create(mContext);
    }

    /**
     * 用于上传文件
     *
     * @return 上传对象
     * @see IKSVSShortVideoUpload
     */
    public IKSVSShortVideoUpload createVideoUpload() {
        return ShortVideoUploader.create(mContext);
    }
}
