package com.ksyun.ts.shortvideo.common.model;

import com.google.gson.annotations.SerializedName;
import com.ksyun.ts.shortvideo.KSVSError;

/**
 * 接口错误信息，错误码为服务端的错误名或本地错误码的字符串
 */
public class ResponseError {
    @SerializedName("Code")
    private String code;
    @SerializedName("Message")
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * 错误码对应的 KSVSError 错误码
     */
    public int getErrorCode() {
        return new KSVSError().getErrorCode(code);
    }

    @Override
    public String toString() {
        return "ResponseError{code=" + code + ", message=" + message + "}";
    }
}
