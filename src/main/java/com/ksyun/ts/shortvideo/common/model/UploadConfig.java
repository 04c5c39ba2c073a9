package com.ksyun.ts.shortvideo.common.model;

import com.google.gson.annotations.SerializedName;

/**
 * 上传配置：存储桶、域名以及视频、封面和其他文件的目录与文件名
 */
public class UploadConfig {
    @SerializedName("Bucket")
    private String bucket;
    @SerializedName("Endpoint")
    private String endpoint;
    @SerializedName("Domain")
    private String domain;
    @SerializedName("Acl")
    private String acl;
    @SerializedName("VideoDir")
    private String videoDir;
    @SerializedName("VideoName")
    private String videoName;
    @SerializedName("CoverDir")
    private String coverDir;
    @SerializedName("CoverName")
    private String coverName;
    @SerializedName("CustomDir")
    private String customDir;
    @SerializedName("CustomName")
    private String customName;

    public String getBucket() {
        return bucket;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getDomain() {
        return domain;
    }

    public String getAcl() {
        return acl;
    }

    public String getVideoDir() {
        return videoDir;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getCoverDir() {
        return coverDir;
    }

    public String getCoverName() {
        return coverName;
    }

    public String getCustomDir() {
        return customDir;
    }

    public String getCustomName() {
        return customName;
    }
}
