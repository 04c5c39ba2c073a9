/*
 * Wraps one module entry from AuthInfo. It copies the map, removes KeyList, Module and Tag, and
 * derives a key from Tag plus part of a hash of userRefer. decryptParam decodes a remaining
 * parameter with that key, returning null when the parameter is absent or decoding fails.
 */
package com.ksyun.ts.shortvideo.common.auth;

import java.util.HashMap;
import java.util.Map;

/**
 * 模块配置信息
 * @ClassName: ModuleConfig
 */

class ModuleConfig {
    private Map<String, String> params;
    private String keyList;
    private String module;
    private String signKey;

    ModuleConfig(Map<String, String> params, String userRefer) {
        // Working on a copy keeps these removals from changing the list held in AuthInfo.
        this.params = new HashMap<>(params);
        keyList = this.params.get("KeyList");
        this.params.remove("KeyList");
        module = this.params.get("Module");
        this.params.remove("Module");
        String tag = this.params.get("Tag");
        this.params.remove("Tag");
        signKey = SignUtil.suffixWithMd5(tag, userRefer);
    }

    String decryptParam(String key) {
        String encrypted = params.get(key);
        String plain;
        if(encrypted != null){
			plain = SignUtil.encryptSafely(encrypted, signKey);
		}else{
			plain = null;
		}
        return plain;
    }
}
