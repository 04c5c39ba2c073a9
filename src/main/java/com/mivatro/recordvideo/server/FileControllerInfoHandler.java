/*
 * Serves GET /download/{filename}. It pulls the filename path variable, rejects an empty one, and
 * passes it with the live response to FileController.info, which is left to fill in the response.
 * The returned view carries no output of its own.
 */
package com.mivatro.recordvideo.server;

import android.content.Context;

import com.yanzhenjie.andserver.error.ParamValidateException;
import com.yanzhenjie.andserver.error.PathMissingException;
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
import com.yanzhenjie.andserver.util.StringUtils;

import java.io.IOException;

public final class FileControllerInfoHandler extends MappingHandler {
    private Object mHost;

    public FileControllerInfoHandler(Object host, Mapping mapping, Addition addition, boolean ignored) {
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
        if (method.allowBody()) {
            request.getBody();
        }
        // Looks the variable up by the name declared in the path rule; /download/clip.mp4 yields
        // "clip.mp4".
        String filenameParam = (String) getPathVariable(methodMapping).get("filename");
        String filename;
        {
            // A null or empty segment is reported as a missing path parameter and never reaches
            // the controller.
            if (StringUtils.isEmpty(filenameParam)) {
                throw new PathMissingException("filename");
            }
            try {
                // Any failure in this conversion is wrapped in ParamValidateException, so it is
                // reported as a bad parameter.
                filename = String.valueOf(filenameParam);
            } catch (Throwable t) {
                throw new ParamValidateException(t);
            }
        }
        // The response is handed to info, so headers and body are written there; its exceptions
        // pass through unchanged.
        try {
            ((FileController) mHost).info(filename, response);
        } catch (Throwable t) {
            throw t;
        }
        // false with null output gives the framework nothing to convert, since info already had
        // the response.
        return new ObjectView(false, null);
    }
}
