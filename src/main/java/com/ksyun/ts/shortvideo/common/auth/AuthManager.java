/*
 * Holds one shared authorization state for the short-video SDK. authorize stores the app key and
 * access token, then either reuses the cached AuthInfo or fetches a new one through VideoApi; a
 * fetched AuthInfo is stamped with the current time and saved through AuthStorage. Both paths end
 * in applyAuthAndNotify, which passes the decoded MediaEditor token to AuthInfoManager and reports
 * its check to the registered listeners. Every failure path clears the stored data.
 * KmsAuthInterceptor reads the access token, the app key and the decoded SVSDKSet key and secret
 * through the package-private getters while signing requests.
 */
package com.ksyun.ts.shortvideo.common.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ksyun.media.shortvideo.utils.AuthInfoManager;
import com.ksyun.ts.shortvideo.common.model.AuthInfo;
import com.ksyun.ts.shortvideo.common.model.ResponseError;
import com.ksyun.ts.shortvideo.common.request.VideoApi;
import com.ksyun.ts.shortvideo.common.util.KLog;
import com.ksyun.ts.shortvideo.kit.IKSVSShortVideoAuth;

import java.util.ArrayList;
import java.util.List;

/**
 * 鉴权管理
 *
 * @ClassName: AuthManager
 */

public class AuthManager implements IKSVSShortVideoAuth {
	private static AuthManager instance;

	private Handler mainHandler;
	private List<IKSVSShortVideoAuthListener> listeners;
	private VideoApi authClient;
	private AuthInfo authInfo;
	private AuthStorage storage;

	private Context appContext;
	private String accessToken;
	private String appKey;

	/**
	 * Only the application context from the first call is kept, and later contexts are ignored.
	 * After release() clears the instance, the next call builds a new manager.
	 */
	public static AuthManager getInstance(Context context) {
		if (instance == null) {
			synchronized (AuthManager.class) {
				if (instance == null) {
					instance = new AuthManager(context);
				}
			}
		}
		return instance;
	}

	private AuthManager(Context context) {
		this.appContext = context.getApplicationContext();
		this.mainHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public void authorize(String appKey, String accessToken) {
		this.appKey = appKey;
		this.accessToken = accessToken;
		// The cache is reused only if the entry is within its timeout (checked inside
		// isAuthorized) and also within its refresh interval. For example, with Interval 3600 and
		// Time saved at 10:00, the entry is reused until 11:00 and refetched after that, even if
		// the timeout has not passed.
		if (isAuthorized() && !isIntervalExpired(authInfo)) {
			applyAuthAndNotify();
		} else {
			if (authClient == null) {
				authClient = new VideoApi(appContext);
			}
			VideoApi.ResultCallback callback = new VideoApi.ResultCallback() {

				@Override
				public void onSuccess(Object data) {
					authInfo = (AuthInfo) data;
					if (storage == null) {
						storage = new AuthStorage(appContext);
					}
					authInfo.setTime(System.currentTimeMillis());
					storage.save(authInfo);
					applyAuthAndNotify();
				}

				@Override
				public void onFailed(ResponseError err) {
					KLog.e(IKSVSShortVideoAuth.TAG, "鉴权失败：" + err.toString());
					if (storage == null) {
						storage = new AuthStorage(appContext);
					}
					storage.clear2();

					// For these three codes the stored data is already cleared, but listeners
					// receive no callback at all.
					switch (err.getErrorCode()) {
						case -260013:
						case -260008:
						case -260007:
							break;
						default:
							notifyFailed(err.getErrorCode(), err.getMessage());
							break;
					}
				}

			};
			authClient.fetchAuthInfo(callback);
		}
	}

	private void applyAuthAndNotify() {
		// The token is "" when there is no MediaEditor module, and null when the parameter is
		// missing or cannot be decoded.
		AuthInfoManager.getInstance().setAuthInfo(this.getMediaEditorToken());
		AuthInfoManager.getInstance().checkAuth();
		if (AuthInfoManager.getInstance().getAuthState()) {
			synchronized (AuthManager.class) {
				if (listeners != null) {
					// A copy, so a listener may remove itself from within its callback.
					for (IKSVSShortVideoAuthListener listener : new ArrayList<>(listeners)) {
						listener.onSuccess();
					}
				}
			}
		} else {
			// This fixed code is reported when AuthInfoManager rejects the token, even though the
			// fetch itself succeeded.
			notifyFailed(-230001, "短视频SDK鉴权失败");
		}
	}

	@Override
	public void release() {

		if (authClient != null) {
			authClient.disposeAll();
		}
		if (listeners != null) {
			listeners.clear();
		}
		listeners = null;
		authClient = null;
		if (mainHandler != null) {
			mainHandler.removeCallbacksAndMessages(null);
		}
		mainHandler = null;
		instance = null;
	}

	@Override
	public void addKSVSShortVideoAuthListener(IKSVSShortVideoAuthListener listener) {
		synchronized (AuthManager.class) {
			if (listeners == null) {
				listeners = new ArrayList<>();
			}
			// Null listeners and listeners already registered are ignored, so each listener is
			// called at most once per event.
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	@Override
	public void removeKSVSShortVideoAuthListener(IKSVSShortVideoAuthListener listener) {
		synchronized (AuthManager.class) {
			if (listeners != null && listener != null && listeners.contains(listener)) {
				listeners.remove(listener);
			}
		}
	}

	@Override
	public boolean isAuthorized() {
		ensureAuthInfo(appContext);
		return authInfo != null && !isTimedOut(authInfo);
	}

	private boolean isTimedOut(AuthInfo authInfo) {
		// An entry expires once now is later than Time + Timeout seconds. With nothing stored,
		// load() gives Timeout -1 and Time 0, so the value is now + 1000 > 0 and the entry counts
		// as timed out.
		long time = System.currentTimeMillis() - (authInfo.getTimerOut() * 1000L) - authInfo.getTime();
		// Times are compared in 10-second buckets. If the clock now reads earlier than the saved
		// time's bucket, the entry is treated as expired.
		if ((System.currentTimeMillis() / 10000) < (authInfo.getTime()/ 10000)) {
			KLog.e(TAG,"本地时间进行过修改");
			return true ;
		}
		return time > 0;
	}

	private boolean isIntervalExpired(AuthInfo authInfo) {
		if (authInfo == null) {
			return true;
		}
		long time = System.currentTimeMillis() - (authInfo.getInterval() * 1000L) - authInfo.getTime();
		if ((System.currentTimeMillis() / 10000) < (authInfo.getTime() / 10000)) {
			KLog.e(TAG,"本地时间进行过修改");
			return true ;
		}
		return time > 0;
	}

	String getAccessToken() {
		return accessToken;
	}

	String getApiKey() {
		// Returns "" unless authorized. If authorized, it may still return null when the APIKey
		// parameter is absent or fails to decode.
		if (!isAuthorized()) {
			return "";
		}
		String apiKey;
		ensureAuthInfo(appContext);
		ModuleConfig config = AuthStorage.findModule(authInfo, "SVSDKSet");
		if (config != null) {
			apiKey = config.decryptParam("APIKey");
		} else {
			apiKey = "";
		}
		return apiKey;
	}

	String getApiSecret() {
		if (!isAuthorized()) {
			return "";
		}
		String apiSecret;
		ModuleConfig config = AuthStorage.findModule(authInfo, "SVSDKSet");
		if (config != null) {
			apiSecret = config.decryptParam("APISecret");
		} else {
			apiSecret = "";
		}
		return apiSecret;
	}

	private String getMediaEditorToken() {
		ensureAuthInfo(appContext);
		String token;
		ModuleConfig config = AuthStorage.findModule(authInfo, "MediaEditor");
		if (config != null) {
			token = config.decryptParam("MediaEditorToken");
		} else {
			token = "";
		}
		return token;
	}

	/**
	 * Storage is read only while authInfo is null. Because load() always returns an object, the
	 * in-memory copy then stays until a fetch replaces it.
	 */
	private void ensureAuthInfo(Context context) {
		if (authInfo == null) {
			if (storage == null) {
				storage = new AuthStorage(context);
			}
			authInfo = storage.load();
		}
	}

	/**
	 * Clears the stored data first, then notifies a copy of the listeners. If none are registered,
	 * it only logs.
	 */
	public void notifyFailed(final int result, final String msg) {
		if (storage == null) {
			storage = new AuthStorage(appContext);
		}
		storage.clear2();
		synchronized (AuthManager.class) {
			if (listeners != null) {
				for (IKSVSShortVideoAuthListener listener : new ArrayList<>(listeners)) {
					listener.onFailed(result, msg);
				}
			} else {
				KLog.e(TAG,"短视频SDK鉴权失败了。。。。");
			}
		}
	}

	String getAppKey() {
		return appKey;
	}
}
