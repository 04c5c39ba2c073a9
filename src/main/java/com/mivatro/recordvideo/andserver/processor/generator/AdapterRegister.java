/*
 * Maps each server group name to its handler adapters, and only the group "default" is filled,
 * with the app and file controller adapters. When onRegister is called for a group, it adds that
 * group's adapters to the register in list order. A group with no list, or an empty one, adds
 * nothing.
 */
package com.mivatro.recordvideo.andserver.processor.generator;

import android.content.Context;

import com.mivatro.recordvideo.server.AppControllerAdapter;
import com.mivatro.recordvideo.server.FileControllerAdapter;
import com.yanzhenjie.andserver.framework.handler.HandlerAdapter;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers the controller adapters of each server group. AndServer finds this class by its
 * package when the server starts.
 */
@SuppressWarnings("ALL")
public final class AdapterRegister implements OnRegister {
    /**
     * Filled once in the constructor and only read afterwards.
     */
    private Map<String, List<HandlerAdapter>> mMap = new HashMap<>();

    public AdapterRegister() {
        List<HandlerAdapter> defaultList = new ArrayList<>();
        defaultList.add(new AppControllerAdapter());
        defaultList.add(new FileControllerAdapter());
        mMap.put("default", defaultList);
    }

    @Override
    public void onRegister(Context context, String group, Register register) {
        List<HandlerAdapter> list = mMap.get(group);
        if (list != null && !list.isEmpty()) {
            for (HandlerAdapter adapter : list) {
                register.addAdapter(adapter);
            }
        }
    }
}
