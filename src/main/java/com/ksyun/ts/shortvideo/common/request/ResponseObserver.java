/*
 * Adapts a Retrofit/RxJava response stream to a VideoApi.ResultCallback. Only a body without an
 * error field reaches onSuccess, with its data. A body with an error, a null body, an HTTP failure
 * or a transport exception all end in onFailed with a ResponseError. Each subscription adds itself
 * to a list shared with VideoApi and removes itself when it finishes, under a lock on that list.
 * VideoApi also calls handleError and handleHttpError directly for its synchronous request,
 * without any subscription.
 */
package com.ksyun.ts.shortvideo.common.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ksyun.ts.shortvideo.KSVSError;
import com.ksyun.ts.shortvideo.common.auth.AuthManager;
import com.ksyun.ts.shortvideo.common.model.RequestData;
import com.ksyun.ts.shortvideo.common.model.ResponseError;
import com.ksyun.ts.shortvideo.common.util.KLog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.List;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * 异步网络请求返回处理
 *
 * @param <T> 响应数据类型
 */
class ResponseObserver<T extends RequestData> implements Observer<T> {
    private static final String TAG = ResponseObserver.class.getName();
    /**
     * Used only to reach AuthManager when the server reports one of the authentication error
     * codes.
     */
    private Context context;
    protected VideoApi.ResultCallback callback;
    private Disposable disposable;
    /**
     * Shared with the owning VideoApi and with other observers. Every access here synchronizes on
     * the list itself, as disposeAll does.
     */
    private List<Disposable> disposables;

    @Override
    public void onNext(T t) {
        handleData(t);
    }

    ResponseObserver(Context context, List<Disposable> disposableList, VideoApi.ResultCallback callback) {
        this.context = context;
        this.callback = callback;
        this.disposables = disposableList;
    }

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
        synchronized (disposables) {
            disposables.add(disposable);
        }
    }

    public void handleData(T t) {
        // A subscription cancelled before its value arrives is dropped with only a warning, so the
        // callback gets neither success nor failure.
        if (disposable.isDisposed()) {
            KLog.w(TAG, "onNext手动停止了网络请求");
            return;
        }
        if (null != t) {
            // A parsed body can carry an error object instead of data. That case goes to onFailed
            // and skips onSuccess.
            if (t.getError() != null) {
                ResponseError error = t.getError();
                handleError(error);
                return;
            }
            callback.onSuccess(t.getData());
        } else {
            KLog.e(TAG, "请求结果为空");
            ResponseError responseError = new ResponseError();
            responseError.setCode(String.valueOf(KSVSError.KSVS_REQUEST_ERROR_RESPONSE_NULL));
            responseError.setMessage("Response null");
            handleError(responseError);
        }
    }

    /**
     * The throwable is mapped to a ResponseError. A request cancelled by disposeAll gets no onError,
     * as observeOn delivers nothing once disposed; it marks itself disposed just before it hands on
     * an error, so isDisposed() tells nothing here. The subscription is then disposed and removed so
     * the shared list does not keep finished requests.
     */
    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        handleThrowable(e);
        disposable.dispose();
        synchronized (disposables) {
            if (disposables.contains(disposable)) {
                disposables.remove(disposable);
            }
        }
    }

    @Override
    public void onComplete() {
        // Disposal happens in disposeAll, which also clears the list, so an already disposed
        // subscription has nothing left to remove here.
        if (disposable.isDisposed()) {
            KLog.w(TAG, "onComplete手动停止了网络请求");
            return;
        }
        disposable.dispose();
        synchronized (disposables) {
            if (disposables.contains(disposable)) {
                disposables.remove(disposable);
            }
        }
    }

    public void handleError(ResponseError responseError) {
        KLog.e(VideoApi.class.getName(), "网络请求失败,错误码:" + responseError.getCode()
                + ",错误原因：" + responseError.getMessage());
        callback.onFailed(responseError);
    }

    public void handleHttpError(Response response) {
        Gson gson;
        RequestData responseData;
        ResponseError error = null;
        try {
            // The error body is parsed as RequestData to recover the server's own error object. If
            // reading or parsing fails, or response is null (errorBody() then throws and the last
            // catch takes it), error stays null and the fallbacks below apply.
            String jsonError = response.errorBody().string();
            gson = new Gson();
            responseData = gson.fromJson(jsonError, RequestData.class);
            error = responseData.getError();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fallback when no error object was recovered. For example, a 502 with an unparsable body
        // becomes KSVS_NETWORK_NOT_OK_ERROR with the message "network error code:[502]".
        if (null == error && null != response) {
            error = new ResponseError();
            error.setCode(String.valueOf(KSVSError.KSVS_NETWORK_NOT_OK_ERROR));
            error.setMessage("network error code:[" + response.code() + "]");
        } else if (error == null && response == null) {
            KLog.e(TAG, "response 中拿到的数据为空,并且没有网络请求的错误码");
            error = new ResponseError();
            error.setCode(String.valueOf(KSVSError.KSVS_NETWORK_OTHER_ERROR));
            error.setMessage("Unknown network issues");
        } else {
            // 鉴权相关的错误码需要通知鉴权管理
            switch (error.getErrorCode()) {
                case -260013:
                case -260008:
                case -260007:
                    // Only these three codes notify AuthManager. The callback still receives these
                    // errors too, through handleError below.
                    AuthManager.getInstance(context).notifyFailed(error.getErrorCode(), error.getMessage());
                    break;
            }
        }
        handleError(error);
    }

    private void handleThrowable(Throwable e) {
        if (e instanceof HttpException) {
            // Retrofit's RxJava adapter signals a non-2xx status as HttpException, whose response
            // keeps the error body that handleHttpError parses.
            handleHttpError(((HttpException) e).response());
        } else if (e instanceof ConnectException || e instanceof SocketTimeoutException) {
            // Connection failures and timeouts share KSVS_NETWORK_ERROR. Every other throwable
            // becomes KSVS_NETWORK_OTHER_ERROR.
            ResponseError responseError = new ResponseError();
            responseError.setCode(String.valueOf(KSVSError.KSVS_NETWORK_ERROR));
            responseError.setMessage("network error");
            handleError(responseError);
        } else {
            e.printStackTrace();
            ResponseError responseError = new ResponseError();
            responseError.setCode(String.valueOf(KSVSError.KSVS_NETWORK_OTHER_ERROR));
            responseError.setMessage("Unknown network issues");
            handleError(responseError);
        }
    }
}
