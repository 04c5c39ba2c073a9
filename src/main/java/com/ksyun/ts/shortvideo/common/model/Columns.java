package com.ksyun.ts.shortvideo.common.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 视频分类列表
 */
public class Columns {
    @SerializedName("Columns")
    private List<ColumnInfo> columns;

    public List<ColumnInfo> getColumns() {
        return columns;
    }
}
