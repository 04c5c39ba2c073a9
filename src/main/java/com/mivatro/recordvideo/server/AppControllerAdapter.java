/*
 * Registers the single route GET /init for AppController, declares a UTF-8 JSON response type, and
 * exposes the route to AndServer through getMappingMap. One AppController, created with the
 * adapter, is shared by the handler and returned by getHost, so each request runs against the same
 * object.
 */
package com.mivatro.recordvideo.server;

import com.yanzhenjie.andserver.framework.handler.MappingAdapter;
import com.yanzhenjie.andserver.framework.handler.RequestHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.mapping.Method;
import com.yanzhenjie.andserver.framework.mapping.Mime;
import com.yanzhenjie.andserver.framework.mapping.Path;

import java.util.LinkedHashMap;
import java.util.Map;

@SuppressWarnings("ALL")
public final class AppControllerAdapter extends MappingAdapter {
    private AppController mHost = new AppController();
    /**
     * Insertion-ordered map from request mapping to handler; the constructor puts one entry in it.
     */
    private Map<Mapping, RequestHandler> mMappingMap = new LinkedHashMap<>();

    public AppControllerAdapter() {
        {
            Mapping mapping = new Mapping();
            {
                Path path = new Path();
                path.addRule("/init");
                mapping.setPath(path);
            }
            {
                Method method = new Method();
                method.addRule("GET");
                mapping.setMethod(method);
            }
            {
                Mime mime = new Mime();
                mime.addRule("application/json;charset=UTF-8");
                mapping.setProduce(mime);
            }
            Addition addition = new Addition();
            // The handler is given the same mHost instance, so init runs on this adapter's
            // controller.
            mMappingMap.put(mapping, new AppControllerInitHandler(mHost, mapping, addition, true));
        }
    }

    @Override
    protected Map<Mapping, RequestHandler> getMappingMap() {
        return mMappingMap;
    }

    @Override
    protected AppController getHost() {
        return mHost;
    }
}
