/*
 * Declares merging a list of video paths; start returns an int, and status goes to the
 * IKSVSShortVideoListener set on it.
 */
package com.ksyun.ts.shortvideo.kit;

import java.util.List;

public interface IKSVSShortVideoMerge {

    String TAG = IKSVSShortVideoMerge.class.getName();

    /**
     * Has the same value, 30, as UPLOAD_PROGRESS_VIDEO, so only the type string tells merge
     * progress apart from upload progress.
     */
    int MERGE_PROGRESS = 30;

    int MERGE_INFO_COMPLETE = 40002;

    int MERGE_INFO_STOP = 40003;

    /**
     * 初始合并类，注册相应的处理
     */
    void onInit();


    /**
     * 开始合并
     *
     * @param videoPath 多个视频路径
     */
    int start(List<String> videoPath);

    /**
     * 设置IKSVSShortVideo监听
     *
     * @param listener 监听视频合并状态
     */
    void setIKSVSShortVideoListener(IKSVSShortVideoListener listener);

    /**
     * 停止合并
     */
    void stop();

    /**
     * 释放资源
     */
    void onDestroy();
}
