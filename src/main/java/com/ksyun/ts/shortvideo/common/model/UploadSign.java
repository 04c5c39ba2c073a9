package com.ksyun.ts.shortvideo.common.model;

import com.google.gson.annotations.SerializedName;

/**
 * 上传文件签名
 */
public class UploadSign {
    @SerializedName("Authorization")
    private String authorization;
    @SerializedName("Date")
    private String date;
    @SerializedName("CustomHeader")
    private String customheader;

    public String getAuthorization() {
        return authorization;
    }

    public String getDate() {
        return date;
    }

    public String getCustomheader() {
        return customheader;
    }
}
