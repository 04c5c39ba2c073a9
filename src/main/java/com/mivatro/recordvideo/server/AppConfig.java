/*
 * Registers a website that serves static files from the app's assets "/web" folder through the
 * embedded AndServer HTTP server.
 */
package com.mivatro.recordvideo.server;

import android.content.Context;

import com.yanzhenjie.andserver.framework.config.WebConfig;
import com.yanzhenjie.andserver.framework.website.AssetsWebsite;

public class AppConfig implements WebConfig {

    @Override
    public void onConfig(Context context, WebConfig.Delegate delegate) {
        delegate.addWebsite(new AssetsWebsite(context, "/web"));
    }
}
