/*
 * Client for the short-video service. The constructor builds one OkHttp client carrying the KMS
 * auth interceptor and one Retrofit proxy of ApiService. Each public method maps its arguments to
 * one ApiService call tagged with its action name. Asynchronous calls run on the RxJava io
 * scheduler and deliver results on the Android main thread through a new ResponseObserver, which
 * forwards to the caller's ResultCallback. All those observers share this instance's disposables
 * list, so disposeAll cancels every request still in flight. fetchUploadSign instead runs
 * synchronously on the calling thread and also returns its result.
 */
package com.ksyun.ts.shortvideo.common.request;

import android.content.Context;

import com.ksyun.ts.shortvideo.common.auth.KmsAuthInterceptor;
import com.ksyun.ts.shortvideo.common.model.AuthInfo;
import com.ksyun.ts.shortvideo.common.model.Columns;
import com.ksyun.ts.shortvideo.common.model.GlobalConfig;
import com.ksyun.ts.shortvideo.common.model.MediaInfo;
import com.ksyun.ts.shortvideo.common.model.RequestData;
import com.ksyun.ts.shortvideo.common.model.ResponseError;
import com.ksyun.ts.shortvideo.common.model.UploadConfig;
import com.ksyun.ts.shortvideo.common.model.UploadSign;
import com.ksyun.ts.shortvideo.common.model.VideoInfos;
import com.ksyun.ts.shortvideo.upload.UploadResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 短视频服务接口请求类
 */
public class VideoApi {
    /**
     * The application context, so an Activity passed to the constructor is not kept reachable by
     * this object. It is handed to each ResponseObserver.
     */
    private Context context;
    private ApiService service;
    /**
     * Subscriptions still in flight. ResponseObserver adds and removes entries under a lock on
     * this list, and disposeAll empties it.
     */
    private List<Disposable> disposables;

    public VideoApi(Context context) {
        this.context = context.getApplicationContext();

        // The interceptor is attached to every request made through this client, including the
        // synchronous upload-sign call.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(new KmsAuthInterceptor(this.context))
                .build();

        // All endpoints share the root path, and the X-KMS-Action header picks the operation (see
        // ApiService). The system property ksvs.api.url points the service at another server.
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .baseUrl(System.getProperty("ksvs.api.url", "https://kms.api.ksyun.com/"))
                .build();
        service = retrofit.create(ApiService.class);
        disposables = new ArrayList<>();
    }


    /**
     * For the asynchronous methods these callbacks arrive on the Android main thread. For
     * fetchUploadSign they run on the thread that called it.
     */
    public interface ResultCallback<T> {
        void onSuccess(T data);

        void onFailed(ResponseError error);
    }

    /**
     * 获取录制配置
     *
     * @param callback 结果回调函数
     */
    public void fetchRecordConfig(final ResultCallback<GlobalConfig> callback) {
        // This pattern is shared by every asynchronous method: the subscription is recorded in
        // disposables as soon as it starts, and the observer removes it once the request completes
        // or fails.
        service.getRecordConfig(ApiService.GET_RECORD_CONFIG).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                new ResponseObserver<RequestData<GlobalConfig>>(context, disposables, callback));
    }

    /**
     * 获取上传配置
     *
     * @param uid      用户ID
     * @param callback 结果回调函数
     */
    public void fetchUploadConfig(String uid, final ResultCallback<UploadConfig> callback) {
        service.getUploadConfig(ApiService.GET_UPLOAD_CONFIG, uid).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                new ResponseObserver<RequestData<UploadConfig>>(context, disposables, callback));
    }

    /**
     * 获取推荐的视频列表
     *
     * @param uid       用户ID
     * @param columnId  视频分类ID
     * @param action    加载动作
     * @param size      加载的视频数量
     * @param cursor    LoadCursor 参数
     * @param nextRefId RefreshCursor 参数
     * @param callback  结果回调函数
     */
    public void listRecommendedVideos(String uid, int columnId, String action, int size,
                                      Number cursor, Number nextRefId, final ResultCallback<VideoInfos> callback) {
        // Retrofit leaves out a @Query parameter whose value is null, so a null cursor or
        // nextRefId omits LoadCursor or RefreshCursor from the URL.
        service.listRecommendedVideos(ApiService.LIST_RECOMMENDED_VIDEO,
                uid, columnId, action, size, cursor, nextRefId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                new ResponseObserver<RequestData<VideoInfos>>(context, disposables, callback));
    }

    /**
     * 获取相关的视频列表，每次加载 10 个
     *
     * @param uid      用户ID
     * @param id       视频ID
     * @param columnId 视频分类ID
     * @param callback 结果回调函数
     */
    public void listRelatedVideos(String uid, int id, int columnId, final ResultCallback<VideoInfos> callback) {
        // The service takes columnId before id, the reverse of this method's parameter order, and
        // the page size is fixed at 10.
        service.listRelatedVideos(ApiService.LIST_RELATED_VIDEO, uid, columnId, id, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                new ResponseObserver<RequestData<VideoInfos>>(context, disposables, callback));
    }

    /**
     * 获取用户相关的视频列表
     *
     * @param uid           用户ID
     * @param page          页码
     * @param numberPerPage 此页加载的视频数量
     * @param callback      结果回调函数
     */
    public void listUserVideos(String uid, int page, int numberPerPage, final ResultCallback<VideoInfos> callback) {
        service.listUserVideos(ApiService.LIST_USER_VIDEO, uid, page, numberPerPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                new ResponseObserver<RequestData<VideoInfos>>(context, disposables, callback));
    }

    /**
     * 删除用户相关的视频
     *
     * @param uid      用户ID
     * @param id       视频ID
     * @param callback 结果回调函数
     */
    public void deleteUserVideo(String uid, int id, final ResultCallback<String> callback) {
        // Sent as a JSON POST body holding Uid and Id, not as query parameters like the read
        // operations.
        RequestBody body = new JsonRequestBuilder().withUid(uid).withId(id).build();
        service.deleteUserVideo(ApiService.DELETE_USER_VIDEO, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                new ResponseObserver<RequestData<String >>(context, disposables, callback));
    }
    /**
     * 获取视频详情
     *
     * @param uid       用户ID
     * @param videoId   视频ID
     * @param callback  结果回调函数
     */
    public void fetchVideoInfo(String uid, int videoId, final ResultCallback<MediaInfo> callback) {
        service.getVideoInfo(ApiService.GET_VIDEO_INFO, uid, videoId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                new ResponseObserver<RequestData<MediaInfo>>(context, disposables, callback));
    }

    /**
     * 用户喜欢视频
     *
     * @param uid       用户ID
     * @param videoId   视频ID
     * @param columnId  视频分类ID
     * @param callback  结果回调函数
     */
    public void likeVideo(String uid, int videoId, int columnId, final ResultCallback<String> callback) {
        // Sent as a GET with query parameters, and the success data is a plain string.
        service.behaviorLikeUp(ApiService.BEHAVIOR_LIKE_UP, uid, videoId, columnId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                new ResponseObserver<RequestData<String>>(context, disposables, callback));
    }

    /**
     * 获取视频分类列表
     *
     * @param uid           用户ID
     * @param callback      结果回调函数
     */
    public void listVideoColumns(String uid, final ResultCallback<Columns> callback) {
        service.listVideoColumns(ApiService.LIST_VIDEO_COLUMN, uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                new ResponseObserver<RequestData<Columns>>(context, disposables, callback));
    }

    /**
     * 提交视频信息
     *
     * @param uid           用户ID
     * @param title         视频标题
     * @param videoPath     视频路径
     * @param videoAcl      视频访问权限，同时用作封面的访问权限
     * @param coverPath     视频封面路径
     * @param tags          视频标签
     * @param callback      结果回调函数
     */
    public void postVideoInfo(String uid, String title, String videoPath, String videoAcl,
                              String coverPath, int[] tags, int width, int height, long duration, final ResultCallback<String> callback) {
        // videoAcl is written to both VideoAcl and CoverAcl, so the cover always gets the video's
        // access setting. The height lands under the builder's "Hight" key.
        RequestBody body = new JsonRequestBuilder().withUid(uid).withTitle(title)
                .withVideoPath(videoPath).withVideoAcl(videoAcl).withCoverPath(coverPath).withCoverAcl(videoAcl)
                .withTags(tags).withWidth(width).withHeight(height).withDuration(duration).build();
        service.postVideoInfo(ApiService.POST_VIDEO_INFO, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                new ResponseObserver<RequestData<String>>(context, disposables, callback));
    }

    /**
     * 获取鉴权信息
     *
     * @param callback      结果回调函数
     */
    public void fetchAuthInfo(final ResultCallback<AuthInfo> callback) {
        // The OtherAuth header is always sent as true, and no query parameters or body go with it.
        service.getAuthInfo(ApiService.GET_AUTH_INFO, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                new ResponseObserver<RequestData<AuthInfo>>(context, disposables, callback));
    }

    /**
     * 同步请求上传文件签名
     *
     * @param callback      结果回调函数
     */
    public UploadResult fetchUploadSign(final ResultCallback<UploadSign> callback, RequestBody body) {
        // Stays null unless the server returns data. A failed request therefore returns null after
        // calling callback.onFailed, and an IOException returns null without calling the callback
        // at all.
        UploadResult uploadResult = null;
        try {
            // execute() blocks the calling thread until the response arrives. Android rejects
            // network calls on the main thread, so this method must run on a worker thread.
            Response<RequestData<UploadSign>> response = service.getUploadFileSign(ApiService.GET_UPLOAD_FILE_SIGN, body).execute();
            RequestData<UploadSign> result = response.body();
            // Used only for its error handling. It never subscribes, so it is never added to the
            // disposables list, and disposeAll cannot cancel this request.
            ResponseObserver<RequestData<UploadSign>> observer = new ResponseObserver<>(context, disposables, callback);
            if (result != null) {
                if (result.getData() != null) {
                    UploadSign uploadSign = result.getData();
                    if (uploadSign != null) {
                        uploadResult = new UploadResult(uploadSign.getAuthorization(), uploadSign.getDate(), uploadSign.getCustomheader());
                        callback.onSuccess(uploadSign);
                    }
                } else {
                    observer.handleError(result.getError());
                }
            } else {
                // A null body comes from a non-2xx status or a reply with no body. handleHttpError
                // then parses the error body, which also notifies AuthManager for the auth error
                // codes.
                observer.handleHttpError(response);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uploadResult;
    }

    /**
     * Cancels every request still tracked, and their observers then get no further callbacks
     * because observeOn delivers nothing after disposal. Calling it again on an empty list does
     * nothing.
     */
    public void disposeAll() {
        synchronized (disposables) {
            if (disposables.size() > 0) {
                for (Disposable disposable : disposables) {
                    disposable.dispose();
                }
            }
            disposables.clear();
        }
    }
}
