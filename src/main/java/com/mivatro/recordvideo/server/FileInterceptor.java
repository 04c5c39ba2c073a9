/*
 * Interceptor that lets every request through: onIntercept always returns false, so the dispatcher
 * goes on to the matched handler.
 */
package com.mivatro.recordvideo.server;

import com.yanzhenjie.andserver.framework.HandlerInterceptor;
import com.yanzhenjie.andserver.framework.handler.RequestHandler;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;

public class FileInterceptor implements HandlerInterceptor {

    @Override
    public boolean onIntercept(HttpRequest request, HttpResponse response, RequestHandler handler) throws Exception {
        return false;
    }
}
