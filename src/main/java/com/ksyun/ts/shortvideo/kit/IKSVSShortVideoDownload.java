/*
 * Declares local music listing, downloading, deleting and removal. Download events go to the one
 * listener set by setIKSVSShortVideoDownloadListener rather than to a per-call listener, and
 * downloadMusic takes none of its own.
 */
package com.ksyun.ts.shortvideo.kit;

import com.ksyun.ts.shortvideo.common.model.MusicInfo;

import java.util.List;

/**
 * Description: 音乐下载类
 */
public interface IKSVSShortVideoDownload {

    /**
     * onDownloadComplete is the only callback here that returns a value, a MusicInfo; the others
     * return void.
     */
    public interface IKSVSShortVideoDownloadListener<T> {

        void onDownloading(T data,float progress);

        void onDownloadStart(T data);

        MusicInfo onDownloadComplete(T data);

        void onDownloadFailed(T data,int errorCode, String eErrorMsg);
    }

    /**
     * Kept apart from the download listener and passed directly to getLocalMusic.
     */
    public interface IKSVSShortVideoLocalFile<T> {
        void onLocalFile(List<T> data);
    }

    String TAG = IKSVSShortVideoDownload.class.getName();

    /**
     * 获取本地的存储的在线音乐
     *
     * listener  本地音乐数据返回监听接口
     */
    void getLocalMusic(IKSVSShortVideoLocalFile<MusicInfo> localFile);

    /**
     * 下载音乐
     *
     */
    void downloadMusic(MusicInfo musicInfo);

    /**
     * 删除本地音乐文件
     *
     */
    void deleteLocalMusic(MusicInfo musicInfo);

    /**
     * 设置下载监听类
     * @param listener
     */
    void setIKSVSShortVideoDownloadListener(IKSVSShortVideoDownloadListener listener);


    /**
     * 释放实例
     */
    void release();

    /**
     * 删除下载项目
     * @param musicInfo 音乐数据
     */
    void removeDownloadMusic(MusicInfo musicInfo);
}
