/*
 * Serves GET /init by calling init on the AppController host and returning its JSON text as the
 * response body. The request's context, converter, multipart form and path variables are read just
 * as in the download handler. init takes no arguments, so the result depends only on the video
 * directory.
 */
package com.mivatro.recordvideo.server;

import android.content.Context;

import com.yanzhenjie.andserver.framework.MessageConverter;
import com.yanzhenjie.andserver.framework.handler.MappingHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.view.ObjectView;
import com.yanzhenjie.andserver.framework.view.View;
import com.yanzhenjie.andserver.http.HttpMethod;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.multipart.MultipartRequest;

import java.io.IOException;

public final class AppControllerInitHandler extends MappingHandler {
    /**
     * Same object that is given to the superclass; it is cast to AppController on each call, so
     * any other host type fails with ClassCastException.
     */
    private Object mHost;

    public AppControllerInitHandler(Object host, Mapping mapping, Addition addition, boolean ignored) {
        super(host, mapping, addition, ignored);
        mHost = host;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) throws IOException {
        Context context = ((Context) request.getAttribute("android.context"));
        String methodMapping = request.getPath();
        HttpMethod method = request.getMethod();
        Object msgConverterObject = request.getAttribute("http.message.converter");
        MessageConverter messageConverter = null;
        if (msgConverterObject != null && (msgConverterObject instanceof MessageConverter)) {
            messageConverter = (MessageConverter) msgConverterObject;
        }
        MultipartRequest multipartRequest = null;
        if (request instanceof MultipartRequest) {
            multipartRequest = (MultipartRequest) request;
        }
        // The body is fetched only for methods that permit one; on this GET route the branch is
        // skipped.
        if (method.allowBody()) {
            request.getBody();
        }
        getPathVariable(methodMapping);
        String result;
        try {
            result = ((AppController) mHost).init();
        } catch (Throwable t) {
            throw t;
        }
        // true marks the string as body content, so it is written out rather than resolved as a
        // view path.
        return new ObjectView(true, result);
    }
}
