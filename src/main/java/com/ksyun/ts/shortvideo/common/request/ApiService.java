package com.ksyun.ts.shortvideo.common.request;

import com.ksyun.ts.shortvideo.common.model.AuthInfo;
import com.ksyun.ts.shortvideo.common.model.Columns;
import com.ksyun.ts.shortvideo.common.model.GlobalConfig;
import com.ksyun.ts.shortvideo.common.model.MediaInfo;
import com.ksyun.ts.shortvideo.common.model.RequestData;
import com.ksyun.ts.shortvideo.common.model.UploadConfig;
import com.ksyun.ts.shortvideo.common.model.UploadSign;
import com.ksyun.ts.shortvideo.common.model.VideoInfos;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit interface for the short-video service. Every endpoint targets the root path, and the
 * operation is chosen only by the X-KMS-Action header value passed as the first argument.
 */
interface ApiService {
    /**
     * 各个接口 X-KMS-Action 请求头的取值
     */
    final String GET_RECORD_CONFIG = "GetRecordConfigInfo";
    final String GET_UPLOAD_CONFIG = "GetUploadConfigInfo";
    /**
     * The recommended-video request takes LoadCursor and RefreshCursor as Number so either may be
     * null. Retrofit leaves out a query parameter whose value is null.
     */
    final String LIST_RECOMMENDED_VIDEO = "ListRecommendedVideo";
    /**
     * listRelatedVideos takes ColumnId before Id. Callers must keep this order, because both are
     * int and a swap would still compile.
     */
    final String LIST_RELATED_VIDEO = "ListRelatedVideo";
    final String DELETE_USER_VIDEO = "DeleteUserVideo";
    final String LIST_USER_VIDEO = "ListUserVideo";
    final String GET_VIDEO_INFO = "GetVideoInfo";
    final String BEHAVIOR_LIKE_UP = "BehaviorLikeUp";
    final String LIST_VIDEO_COLUMN = "ListVideoColumn";
    final String POST_VIDEO_INFO = "PostVideoInfo";
    /**
     * GetAuthInfo is the only request that also sends the OtherAuth header.
     */
    final String GET_AUTH_INFO = "GetAuthInfo";
    /**
     * GetUploadFileSign is the only operation returned as a Call and run synchronously. All others
     * return an Observable.
     */
    final String GET_UPLOAD_FILE_SIGN = "GetUploadFileSign";

    /**
     * 获取录制配置信息
     *
     * @return 配置信息
     */
    @GET("/")
    Observable<RequestData<GlobalConfig>> getRecordConfig(@Header("X-KMS-Action") String actionType);

    /**
     * 获取上传配置信息
     *
     * @param userId 用户 ID
     * @return 上传配置信息
     */
    @GET("/")
    Observable<RequestData<UploadConfig>> getUploadConfig(@Header("X-KMS-Action") String actionType, @Query("Uid") String userId);

    /**
     * 获取推荐视频列表
     *
     * @param userId      用户 ID
     * @param columnId    视频分类 ID
     * @param action      加载动作
     * @param size        加载视频数量
     * @param cursor      LoadCursor 参数
     * @param refreshCursor RefreshCursor 参数
     * @return 推荐视频信息
     */
    @GET("/")
    Observable<RequestData<VideoInfos>> listRecommendedVideos(@Header("X-KMS-Action") String actionType,
                                                              @Query("Uid") String userId, @Query("ColumnId") int columnId,
                                                              @Query("Action") String action, @Query("Size") int size,
                                                              @Query("LoadCursor") Number cursor, @Query("RefreshCursor") Number refreshCursor);

    /**
     * 获取相关视频列表
     *
     * @param userId    用户 ID
     * @param columnId  视频分类 ID
     * @param id        视频 ID
     * @param size      加载视频数量
     * @return 相关视频信息
     */
    @GET("/")
    Observable<RequestData<VideoInfos>> listRelatedVideos(@Header("X-KMS-Action") String actionType,
                                                          @Query("Uid") String userId, @Query("ColumnId") int columnId,
                                                          @Query("Id") int id, @Query("Size") int size);
    /**
     * 获取用户视频列表
     *
     * @param userId    用户 ID
     * @param page      页码
     * @param size      页大小
     * @return 用户视频信息
     */
    @GET("/")
    Observable<RequestData<VideoInfos>> listUserVideos(@Header("X-KMS-Action") String actionType, @Query("Uid") String userId,
                                                       @Query("Page") int page, @Query("Size") int size);

    /**
     * 获取视频详情
     *
     * @param userId    用户 ID
     * @param id        视频 ID
     * @return 视频信息
     */
    @GET("/")
    Observable<RequestData<MediaInfo>> getVideoInfo(@Header("X-KMS-Action") String actionType,
                                                    @Query("Uid") String userId, @Query("Id") int id);

    /**
     * Registers a like for video Id in column ColumnId as a GET request. The response data is a
     * plain String.
     */
    @GET("/")
    Observable<RequestData<String>> behaviorLikeUp(@Header("X-KMS-Action") String actionType,
                                                   @Query("Uid") String userId, @Query("Id") int id, @Query("ColumnId") int columnId);
    /**
     * 获取视频分类列表
     *
     * @param userId 用户 ID
     * @return 视频分类信息
     */
    @GET("/")
    Observable<RequestData<Columns>> listVideoColumns(@Header("X-KMS-Action") String actionType, @Query("Uid") String userId);

    /**
     * 发布视频
     *
     * @param body 提交参数
     * @return 发布结果
     */
    @POST("/")
    Observable<RequestData<String>> postVideoInfo(@Header("X-KMS-Action") String actionType, @Body RequestBody body);

    /**
     * 删除用户视频
     *
     * @param body 提交参数
     * @return 删除结果
     */
    @POST("/")
    Observable<RequestData<String>> deleteUserVideo(@Header("X-KMS-Action") String actionType, @Body RequestBody body);

    /**
     * 获取鉴权信息
     *
     * @param other OtherAuth 请求头的取值
     * @return 鉴权信息
     */
    @GET("/")
    Observable<RequestData<AuthInfo>> getAuthInfo(@Header("X-KMS-Action") String actionType, @Header("OtherAuth") boolean other);

    /**
     * 获取上传文件签名，同步调用
     *
     * @param body 提交参数
     * @return 签名结果
     */
    @POST("/")
    Call<RequestData<UploadSign>> getUploadFileSign(@Header("X-KMS-Action") String actionType, @Body RequestBody body);
}
