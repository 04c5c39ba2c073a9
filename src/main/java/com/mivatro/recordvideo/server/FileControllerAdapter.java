/*
 * Registers GET /download/{filename} for FileController and hands it to FileControllerInfoHandler.
 * No response type is declared, so the handler decides what is written. A single FileController,
 * created with the adapter, backs both the handler and getHost.
 */
package com.mivatro.recordvideo.server;

import com.yanzhenjie.andserver.framework.handler.MappingAdapter;
import com.yanzhenjie.andserver.framework.handler.RequestHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.mapping.Method;
import com.yanzhenjie.andserver.framework.mapping.Path;

import java.util.LinkedHashMap;
import java.util.Map;

@SuppressWarnings("ALL")
public final class FileControllerAdapter extends MappingAdapter {
    private FileController mHost = new FileController();
    private Map<Mapping, RequestHandler> mMappingMap = new LinkedHashMap<>();

    public FileControllerAdapter() {
        {
            Mapping mapping = new Mapping();
            {
                Path path = new Path();
                // {filename} captures one path segment, which the handler reads as the "filename"
                // variable; for example, /download/a.mp4 gives "a.mp4".
                path.addRule("/download/{filename}");
                mapping.setPath(path);
            }
            {
                Method method = new Method();
                method.addRule("GET");
                mapping.setMethod(method);
            }
            Addition addition = new Addition();
            mMappingMap.put(mapping, new FileControllerInfoHandler(mHost, mapping, addition, false));
        }
    }

    @Override
    protected Map<Mapping, RequestHandler> getMappingMap() {
        return mMappingMap;
    }

    @Override
    protected FileController getHost() {
        return mHost;
    }
}
