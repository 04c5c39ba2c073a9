/*
 * Maps each server group to its interceptors, with only FileInterceptor under "default".
 * onRegister adds the requested group's list to the register in order, and does nothing for an
 * unknown group or an empty list.
 */
package com.mivatro.recordvideo.andserver.processor.generator;

import android.content.Context;

import com.mivatro.recordvideo.server.FileInterceptor;
import com.yanzhenjie.andserver.framework.HandlerInterceptor;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers the request interceptors of each server group.
 */
@SuppressWarnings("ALL")
public final class InterceptorRegister implements OnRegister {
    private Map<String, List<HandlerInterceptor>> mMap = new HashMap<>();

    public InterceptorRegister() {
        List<HandlerInterceptor> defaultList = new ArrayList<>();
        defaultList.add(new FileInterceptor());
        mMap.put("default", defaultList);
    }

    @Override
    public void onRegister(Context context, String group, Register register) {
        // Lookup is by exact group name, and a null result means the group has no interceptors.
        List<HandlerInterceptor> list = mMap.get(group);
        if (list != null && !list.isEmpty()) {
            for (HandlerInterceptor interceptor : list) {
                register.addInterceptor(interceptor);
            }
        }
    }
}
