package com.ksyun.ts.shortvideo.common.model;

import com.google.gson.annotations.SerializedName;

/**
 * 滤镜信息：Type 为滤镜名称（见 FilterUtils），Version 为滤镜版本
 */
public class FilterInfo {
    @SerializedName("Type")
    private String type;
    @SerializedName("Version")
    private String version;

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }
}
