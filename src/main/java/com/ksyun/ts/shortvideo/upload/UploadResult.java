package com.ksyun.ts.shortvideo.upload;

/**
 * 上传签名结果：KS3 请求的 Authorization、Date 以及自定义请求头
 */
public class UploadResult {
    private String authorization;
    private String date;
    private String customHeader;

    public UploadResult(String authorization, String date, String customHeader) {
        this.authorization = authorization;
        this.date = date;
        this.customHeader = customHeader;
    }

    public String getAuthorization() {
        return authorization;
    }

    public String getDate() {
        return date;
    }

    public String getCustomheader() {
        return customHeader;
    }
}
