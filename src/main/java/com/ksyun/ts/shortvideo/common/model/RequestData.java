package com.ksyun.ts.shortvideo.common.model;

import com.google.gson.annotations.SerializedName;

/**
 * 接口返回数据：成功时带 Data，失败时带 Error
 *
 * @param <T> 数据类型
 */
public class RequestData<T> {
    @SerializedName("Data")
    private T data;
    @SerializedName("Error")
    private ResponseError error;

    public T getData() {
        return data;
    }

    public ResponseError getError() {
        return error;
    }
}
