package com.ksyun.ts.shortvideo.common.model;

import com.google.gson.annotations.SerializedName;

/**
 * 背景音乐：Download 为下载地址，Audition 为试听地址，Path 为下载后的本地路径
 */
public class MusicInfo {
    @SerializedName("Id")
    private int id;
    @SerializedName("Name")
    private String name;
    @SerializedName("Download")
    private String download;
    @SerializedName("Audition")
    private String audition;
    private String path;
    private int status;
    private float progress;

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

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public String getAudition() {
        return audition;
    }

    public void setAudition(String audition) {
        this.audition = audition;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    @Override
    public String toString() {
        return "MusicInfo{id=" + id + ", name=" + name + ", path=" + path + "}";
    }
}
