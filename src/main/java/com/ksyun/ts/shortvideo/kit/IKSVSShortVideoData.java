/*
 * Declares the kit's data requests for tags, columns, music, filters, video lists, likes, deletes,
 * thumbnails and local media. Every method except onDestroy returns void and hands its result to
 * an IKSVSShortVideoRequestListener whose type argument matches that result, so callers get data
 * through the listener rather than a return value.
 */
package com.ksyun.ts.shortvideo.kit;

import android.content.Context;
import android.graphics.Bitmap;

import com.ksyun.ts.shortvideo.common.model.ColumnInfo;
import com.ksyun.ts.shortvideo.common.model.FilterInfo;
import com.ksyun.ts.shortvideo.common.model.MediaInfo;
import com.ksyun.ts.shortvideo.common.model.MusicInfo;
import com.ksyun.ts.shortvideo.common.model.TagsInfo;
import com.ksyun.ts.shortvideo.common.model.VideoInfos;

import java.util.List;

/**
 * Support:列表项、数据请求、以及点赞等相关操作
 */
public interface IKSVSShortVideoData {

    String TAG = IKSVSShortVideoData.class.getName();

    /**
     * T fixes the payload for each request, such as List<TagsInfo> for getTagsInfo or Boolean for
     * setVideoLike; onRequestFailed carries a numeric code and message instead.
     */
    public interface IKSVSShortVideoRequestListener<T> {

        void onRequestDate(T data);

        void onRequestFailed(int errorCode, String errorMsg);
    }

    void onDestroy();

    void getTagsInfo(IKSVSShortVideoRequestListener<List<TagsInfo>> listener);

    void getBackgroundMusicInfo(IKSVSShortVideoRequestListener<List<MusicInfo>> listener);

    /**
     * getUploadVideo, getRelatedVideo and getColumnVideoList all take the same pair of int size
     * and page parameters.
     */
    void getUploadVideo(String token, int size, int page, IKSVSShortVideoRequestListener<VideoInfos> listener);

    void getLocalVideo(Context context,IKSVSShortVideoRequestListener<List<MediaInfo>> listener);

    void setVideoLike(String videoId, int like, int code, IKSVSShortVideoRequestListener<Boolean> listener);

    void deleteUploadVideo(String videoId, int code, IKSVSShortVideoRequestListener<Boolean> listener);

    void getThumbnail(Context context,int videoIndex,IKSVSShortVideoRequestListener<Bitmap> listener);

    void getFilterInfo(IKSVSShortVideoRequestListener<List<FilterInfo>> listener);

    void getRelatedVideo(String columnId, int size, int page, IKSVSShortVideoRequestListener<List<MediaInfo>> listener);

    void getColumnInfo(String tagsId, IKSVSShortVideoRequestListener<List<ColumnInfo>> listener);

    void getColumnVideoList(String tagsId, int size, int page, int sort, IKSVSShortVideoRequestListener<List<MediaInfo>> listener);
}
