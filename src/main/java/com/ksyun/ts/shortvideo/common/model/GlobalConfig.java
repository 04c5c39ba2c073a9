package com.ksyun.ts.shortvideo.common.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 录制配置：视频标签、背景音乐和滤镜
 */
public class GlobalConfig {
    @SerializedName("Tags")
    private List<TagsInfo> tags;
    @SerializedName("BackgroundMusic")
    private List<MusicInfo> backgroundMusic;
    @SerializedName("Filters")
    private List<FilterInfo> filters;

    public List<TagsInfo> getTags() {
        return tags;
    }

    public List<MusicInfo> getBackgroundMusic() {
        return backgroundMusic;
    }

    public List<FilterInfo> getFilters() {
        return filters;
    }
}
