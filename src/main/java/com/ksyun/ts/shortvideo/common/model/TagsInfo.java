package com.ksyun.ts.shortvideo.common.model;

import com.google.gson.annotations.SerializedName;

/**
 * 视频标签，上传时以 Id 提交
 */
public class TagsInfo {
    @SerializedName("Id")
    private int id;
    @SerializedName("Name")
    private String name;
}
