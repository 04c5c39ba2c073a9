package com.ksyun.ts.shortvideo.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 视频信息：本地视频、编辑结果或服务端视频，时长单位为毫秒
 */
public class MediaInfo implements Serializable {
    @SerializedName("Id")
    private int id;
    @SerializedName("Title")
    private String name;
    @SerializedName("Url")
    private String url;
    @SerializedName("UrlExpire")
    private long urlExpire;
    @SerializedName("Cover")
    private String cover;
    @SerializedName("Duration")
    private long duration;
    @SerializedName("Width")
    private int width;
    @SerializedName(value = "Height", alternate = {"Hight"})
    private int height;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getUrlExpire() {
        return urlExpire;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
