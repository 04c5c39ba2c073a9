/*
 * info resolves the name inside the directory given by Utils.videoDir. It answers with the file as
 * the body and a Content-Disposition header that makes browsers save it.
 */
package com.mivatro.recordvideo.server;

import com.blankj.utilcode.util.Utils;
import com.yanzhenjie.andserver.error.NotFoundException;
import com.yanzhenjie.andserver.framework.body.FileBody;
import com.yanzhenjie.andserver.http.HttpResponse;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Sends a file of the video directory as a download; a name that is not there answers 404.
 */
public class FileController {

    public void info(String filename, HttpResponse response) throws UnsupportedEncodingException {
        File file = new File(com.mivatro.recordvideo.utils.Utils.videoDir(Utils.getApp()), filename);
        if (!file.isFile()) {
            throw new NotFoundException(filename);
        }
        // URLEncoder turns spaces into +, so they are swapped for %20. For example, "my trip.mp4"
        // becomes my%20trip.mp4.
        String encoded = URLEncoder.encode(filename, "UTF-8").replace("+", "%20");
        response.setHeader("Content-Disposition", "attachment;filename=" + encoded);
        response.setBody(new FileBody(file));
    }
}
