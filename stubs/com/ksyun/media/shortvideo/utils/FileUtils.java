// Stand-in for the media SDK's file helpers: the MIME type of a file, by its extension.
package com.ksyun.media.shortvideo.utils;

import java.io.File;
import java.net.URLConnection;
import java.util.Locale;

public class FileUtils {
    public static final String MIME_TYPE_MP4 = "video/mp4";
    public static final String MIME_TYPE_EXT_MP4 = "video/ext-mp4";
    public static final String MIME_TYPE_GIF = "image/gif";

    /**
     * The MIME type for the file's extension, or "" when it is unknown.
     */
    public static String getMimeType(File file) {
        String name = file.getName().toLowerCase(Locale.US);
        if (name.endsWith(".mp4")) {
            return MIME_TYPE_MP4;
        }
        if (name.endsWith(".gif")) {
            return MIME_TYPE_GIF;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        return type == null ? "" : type;
    }
}
