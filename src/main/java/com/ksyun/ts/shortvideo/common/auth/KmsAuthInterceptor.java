/*
 * An OkHttp interceptor that adds fixed X-KMS headers, device and package details, a timestamp and
 * the access token, then signs the request. It appends an Authorization header of the form
 * "KMS-HMAC-SHA256 Credential=..., SignedHeaders=..., Signature=...". When the OtherAuth header is
 * "true", the credential is the MD5 of package name plus app key, the signing key is the app key,
 * and the string-to-sign starts with "KMSSDK". Otherwise the decoded API key and secret from
 * AuthManager are used.
 */
package com.ksyun.ts.shortvideo.common.auth;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ksyun.ts.shortvideo.common.util.SystemUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 签名拦截器
 *
 * @ClassName: KmsAuthInterceptor
 */

public class KmsAuthInterceptor implements Interceptor {

	private Context context;

	public KmsAuthInterceptor(Context context) {
		this.context = context;
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		Request.Builder builder = request.newBuilder()
				.addHeader("X-KMS-OS", "Android")
				.addHeader("X-KMS-OSVersion", String.valueOf(Build.VERSION.SDK_INT))
				.addHeader("X-KMS-DevType", SystemUtil.getDevType())
				.addHeader("X-KMS-PackageName", SystemUtil.getPackageName(context))
				.addHeader("X-KMS-Timestamp", SystemUtil.getTimer())
				.addHeader("X-KMS-Modules", "MediaEditor,SVSDKSet")
				.addHeader("X-KMS-PackageVersion", "1.1.1")
				.addHeader("X-KMS-Version", "2017-12-01");
		//KMS access token
		String accessToken = AuthManager.getInstance(context).getAccessToken();
		// The token is added only when it is non-empty, and only then does it become one of the
		// signed headers.
		if (!TextUtils.isEmpty(accessToken)) {
			builder.addHeader("X-KMS-UserAccessToken", accessToken);
		}
		builder.method(request.method(), request.body());
		Request newRequest = builder.build();
		Headers headers = newRequest.headers();
		// Only the first OtherAuth value is read. The header is not removed, so it is also signed
		// and sent.
		List<String> otherAuthList = headers.values("OtherAuth");
		String otherAuthStr = null;
		if (otherAuthList != null && otherAuthList.size() > 0) {
			otherAuthStr = otherAuthList.get(0);
		}
		String credential = buildCredential(otherAuthStr);
		// The case-insensitive TreeSet sorts the names the same way for SignedHeaders and for the
		// string-to-sign, and collapses names that differ only in case.
		Set<String> headerNames = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		headerNames.addAll(headers.names());
		Set<String> queryNames = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		queryNames.addAll(newRequest.url().queryParameterNames());
		//签名信息
		String authorization = "KMS-HMAC-SHA256 " + credential + ", " + buildSignedHeaders(headerNames) + ", " + buildSignature(headerNames, queryNames, newRequest, otherAuthStr);
		// Authorization is added after the signature is computed, so it is not part of the signed
		// headers.
		builder.addHeader("Authorization", authorization);
		return chain.proceed(builder.build());
	}

	private String buildCredential(String otherAuthStr) {
		String needSignKey = "";
		if (!TextUtils.isEmpty(otherAuthStr) && "true".equals(otherAuthStr)) {
			String newDataStr = SystemUtil.getPackageName(context) + AuthManager.getInstance(context).getAppKey();
			needSignKey = SignUtil.md5(newDataStr).toLowerCase();
		} else {
			needSignKey = AuthManager.getInstance(context).getApiKey();
		}
		String cre = "Credential=" + needSignKey;
		return cre;
	}

	/**
	 * For example, {"OtherAuth", "X-KMS-OS"} gives "SignedHeaders=otherauth;x-kms-os". The set is
	 * never empty here, because eight headers are always added, so the final deleteCharAt has a
	 * separator to remove.
	 */
	private String buildSignedHeaders(Set<String> headerNames) {
		StringBuilder stringBuilder = new StringBuilder();
		for (String headerName : headerNames) {
			stringBuilder.append(headerName);
			stringBuilder.append(";");
		}
		stringBuilder.deleteCharAt(stringBuilder.length() - 1);
		String result = "SignedHeaders=" + stringBuilder.toString().toLowerCase();
		return result;
	}

	/**
	 * The string-to-sign is built as: optional "KMSSDK" line, then upper-case method, lower-case
	 * host, lower-case encoded path, the sorted query string if there is one, and one "name:value"
	 * line per signed header. No trailing newline is added.
	 */
	private String buildSignature(Set<String> headerNames, Set<String> queryNames, Request request, String otherAuthStr) {
		String signingKey;
		StringBuilder stringBuilder = new StringBuilder();
		if (!TextUtils.isEmpty(otherAuthStr) && "true".equals(otherAuthStr)) {
			stringBuilder.append("KMSSDK");
			stringBuilder.append("\n");
			signingKey = AuthManager.getInstance(context).getAppKey();

		} else {
			signingKey = AuthManager.getInstance(context).getApiSecret();
		}
		stringBuilder.append(request.method().toUpperCase());
		stringBuilder.append("\n");
		String host = request.url().host();
		stringBuilder.append(host.toLowerCase());
		stringBuilder.append("\n");
		String path = request.url().encodedPath();
		stringBuilder.append(path.toLowerCase());
		stringBuilder.append("\n");
		StringBuilder sb = new StringBuilder();
		if (queryNames != null && queryNames.size() > 0) {
			HttpUrl httpUrl = request.url();
			Iterator<String> iterator = queryNames.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				// Only the first value of a repeated query key is signed, using OkHttp's decoded
				// form. For example, ?b=2&a=1 signs as "a=1&b=2".
				String value = httpUrl.queryParameterValues(key).get(0);
				sb.append(key);
				sb.append("=");
				sb.append(value);
				sb.append("&");
			}
			sb.deleteCharAt(sb.length() - 1);
			stringBuilder.append(sb.toString());
			stringBuilder.append("\n");
		}

		if (headerNames != null && headerNames.size() > 0) {
			Headers headers = request.headers();
			Iterator<String> iterator = headerNames.iterator();

			while (iterator.hasNext()) {
				String key = iterator.next();
				// Only the first value of a repeated header is signed. Names are lower-cased, but
				// values are kept exactly as sent.
				String value = headers.values(key).get(0);
				stringBuilder.append(key.toLowerCase());
				stringBuilder.append(":");
				stringBuilder.append(value);
				stringBuilder.append("\n");
			}
			stringBuilder.deleteCharAt(stringBuilder.length() - 1);
		}
		// If the signing key is empty, for example when not authorized, hmacSha256Hex gives "" and
		// the header ends in "Signature=".
		String sign = "Signature=" + SignUtil.hmacSha256Hex(signingKey, stringBuilder.toString());
		return sign;
	}
}
