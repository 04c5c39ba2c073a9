/*
 * Saves each AuthInfo field under a fixed key in a PrivatePreferences file named
 * "KSVS_private_data.xml", with the module list stored as Gson JSON. load rebuilds an AuthInfo
 * using defaults for any missing keys. clear2 wipes the whole file. findModule selects a module
 * entry by name, ignoring case.
 */
package com.ksyun.ts.shortvideo.common.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ksyun.ts.shortvideo.common.model.AuthInfo;

import java.util.List;
import java.util.Map;

/**
 * 存储类
 * @ClassName: AuthStorage
 */

class AuthStorage {
	private SharedPreferences prefs;

	AuthStorage(Context context) {
		prefs = new PrivatePreferences(context, "KSVS_private",
				"KSVS_private_data.xml");
	}

	void save(AuthInfo authInfo) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("PackageName", authInfo.getPackageName());
		editor.putString("UserRefer", authInfo.getUserRefer());
		editor.putLong("Interval", authInfo.getInterval());
		editor.putLong("Timeout", authInfo.getTimerOut());
		editor.putString("Modules", authInfo.getModules());
		editor.putString("Message", authInfo.getMessage());
		// The getter and setter spelling LastModiafied must match AuthInfo's own methods.
		editor.putLong("LastModified", authInfo.getLastModiafied());
		Gson gson = new Gson();
		String moduleListStr = gson.toJson(authInfo.getModuleList());
		editor.putString("ModuleList", moduleListStr);
		editor.putLong("Time", authInfo.getTime());
		editor.apply();
	}

	AuthInfo load() {
		AuthInfo authInfo = new AuthInfo();
		authInfo.setPackageName(prefs.getString("PackageName", null));
		authInfo.setUserRefer(prefs.getString("UserRefer", null));
		authInfo.setInterval(prefs.getLong("Interval", -1));
		authInfo.setTimerOut(prefs.getLong("Timeout", -1));
		authInfo.setModules(prefs.getString("Modules", null));
		authInfo.setMessage(prefs.getString("Message", null));
		authInfo.setLastModiafied(prefs.getLong("LastModified", -1));
		// The default "" makes Gson return null, so with nothing stored moduleList is null and
		// findModule finds nothing.
		String moduleListStr = prefs.getString("ModuleList", "");
		Gson gson = new Gson();
		List<Map<String, String>> moduleList = gson.fromJson(moduleListStr, List.class);
		authInfo.setModuleList(moduleList);
		// The default Time of 0 makes a fresh install look expired to both expiry checks in
		// AuthManager.
		authInfo.setTime(prefs.getLong("Time", 0));
		return authInfo;
	}

	void clear2() {
		if (prefs != null) {
			prefs.edit().clear().apply();
		}
	}

	/**
	 * The first entry whose "Module" value matches wins. Entries with no "Module" value never
	 * match, and null is returned when nothing matches.
	 */
	static ModuleConfig findModule(AuthInfo authInfo, String module) {
		ModuleConfig moduleConfig = null;
		if (authInfo != null && authInfo.getModuleList() != null) {
			List<Map<String, String>> list = authInfo.getModuleList();
			for (Map<String, String> item : list) {
				if (module.equalsIgnoreCase(item.get("Module"))) {
					moduleConfig = new ModuleConfig(item, authInfo.getUserRefer());
					break;
				}
			}
		}
		return moduleConfig;
	}
}
