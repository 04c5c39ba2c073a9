/*
 * Keeps one WebConfig per server group, with only AppConfig under "default". onRegister lets that
 * config fill a fresh Delegate, then copies out what it set: every website is added as a handler
 * adapter, and a multipart setting, when present, is handed to the register. A group without a
 * config is left untouched.
 */
package com.mivatro.recordvideo.andserver.processor.generator;

import android.content.Context;

import com.mivatro.recordvideo.server.AppConfig;
import com.yanzhenjie.andserver.framework.config.Delegate;
import com.yanzhenjie.andserver.framework.config.Multipart;
import com.yanzhenjie.andserver.framework.config.WebConfig;
import com.yanzhenjie.andserver.framework.website.Website;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Applies the web config of each server group: its websites become adapters, its multipart
 * settings go to the server.
 */
@SuppressWarnings("ALL")
public final class ConfigRegister implements OnRegister {
    private Map<String, WebConfig> mMap = new HashMap<>();

    public ConfigRegister() {
        mMap.put("default", new AppConfig());
    }

    @Override
    public void onRegister(Context context, String group, Register register) {
        WebConfig config = mMap.get(group);
        if (config == null) {
            return;
        }
        // A new Delegate is made on each call, so websites from one registration never carry into
        // another.
        Delegate delegate = Delegate.newInstance();
        config.onConfig(context, delegate);
        List<Website> websites = delegate.getWebsites();
        if (websites != null) {
            for (Website website : websites) {
                register.addAdapter(website);
            }
        }
        Multipart multipart = delegate.getMultipart();
        if (multipart != null) {
            register.setMultipart(multipart);
        }
    }
}
