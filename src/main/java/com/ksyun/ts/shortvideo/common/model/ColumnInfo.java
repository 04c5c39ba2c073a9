package com.ksyun.ts.shortvideo.common.model;

import com.google.gson.annotations.SerializedName;

/**
 * 视频分类
 */
public class ColumnInfo {
    @SerializedName("Id")
    private int id;
    @SerializedName("Name")
    private String name;
}
