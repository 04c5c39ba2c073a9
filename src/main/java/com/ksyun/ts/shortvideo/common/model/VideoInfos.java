package com.ksyun.ts.shortvideo.common.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 视频列表
 */
public class VideoInfos {
    @SerializedName("VideoList")
    private List<MediaInfo> videoList;

    public List<MediaInfo> getVideoList() {
        return videoList;
    }
}
