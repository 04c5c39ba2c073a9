package com.ksyun.ts.shortvideo.kit;

import android.graphics.Bitmap;

import com.ksyun.ts.shortvideo.common.model.MediaInfo;

public interface IKSVSShortVideoUpload {

    /**
     * The tag is the interface's fully qualified class name.
     */
    String TAG = IKSVSShortVideoUpload.class.getName();

    /**
     * Progress codes are 30 and 31, and info codes start at 30000.
     */
    int UPLOAD_PROGRESS_VIDEO = 30;

    int UPLOAD_PROGRESS_FILE = 31;

    int UPLOAD_INFO_COMPLETE = 30000;

    int UPLOAD_INFO_SAVE_LOCAL = 30001;


    /**
     * This is the negative of UPLOAD_INFO_SAVE_LOCAL, pairing the failure with the matching info
     * code.
     */
    int UPLOAD_ERROR_SAVE_LOCAL = -30001;

    /**
     * A Bundle key for a file path.
     */
    String UPLOAD_INFO_FILE_PATH = "UPLOAD_INFO_FILE_PATH";

    /**
     * 合并结束后上传处理
     * @param path 视频路径
     */
    void uploadVideo(String path,MediaInfo mediaInfo,Bitmap bitmap, int[] size);

    /**
     * 设置IKSVSShortVideo监听
     *
     * @param listener 监听视频上传状态
     */
    void setIKSVSShortVideoListener(IKSVSShortVideoListener listener);

    /**
     * 保存本地，结束后进行本地保存
     *
     * @param path 视频路径
     */
    void saveLocal(String path,String title);

    /**
     * 获取视频缩略图
     *
     * @param path 视频路径
     * @param update 更新通知
     */
    void getVideoThumbnail(String path, long update,IKSVSShortVideoInfoListener updateListener);

    /**
     * 获取视频信息
     *
     * @param path 视频路径
     */
    void getVideoInfo(String path, IKSVSShortVideoInfoListener listener);


    /**
     * 上传其他文件操作
     * @param token 令牌
     * @param path 文件目录
     */
    void uploadOtherFile(String token, String path);



    /**
     * 释放资源
     */
    void release();

    /**
     * 暂停上传任务
     */
    void stopUpload();

    /**
     * Shared by getVideoThumbnail and getVideoInfo. Each method supplies values from a video path.
     */
    public interface IKSVSShortVideoInfoListener{
        void onVideoThumbnail(Bitmap bitmap);
        void onVideoInfo(long duration, int width, int height, int rotation);
    }
}
