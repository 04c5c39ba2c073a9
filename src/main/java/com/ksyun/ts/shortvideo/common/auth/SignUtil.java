/*
 * Hashing and cipher helpers used by the auth package. They provide hex MD5, key derivation from
 * an MD5 slice, an AES Base64 decode wrapper that returns null on failure, and hex HMAC-SHA256 for
 * request signing.
 */
package com.ksyun.ts.shortvideo.common.auth;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密解密工具
 * @ClassName: SignUtil
 */

class SignUtil {
	/**
	 * 对字符串进行MD5加密
	 */
	public static String md5(String text) {
		try {
			// getBytes() uses the platform default charset.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
			return hexOf(digest);
		} catch (NoSuchAlgorithmException ex) {
			throw new IllegalStateException(ex);
		}
	}

	private static String hexOf(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	public static String suffixWithMd5(String content, String name) {
		String str = "SIGN_SALT_PLACEHOLDER" + name;
		String md5Str = md5(str);
		// Appends the four hex characters at indices 14 to 17 of the 32-character digest. For
		// example, Tag "abc" becomes "abc" plus those four characters.
		return content + md5Str.substring(14, 18);
	}

	/**
	 * 安全解密字符串，出现异常时返回null
	 */
	public static String encryptSafely(String encrypted, String key) {
		try {
			// Decodes through AesCrypto. Each of the seven caught exceptions is printed and turned
			// into a null result, which decryptParam passes on to its callers.
			return AesCrypto.decryptBase64(encrypted, key);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	static String hmacSha256Hex(String key, String data) {
		// An empty key or empty data gives "" instead of throwing.
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(data)) {
			return "";
		}
		return bytesToHex(hmacSha256Raw(key, data));
	}

	static String bytesToHex(byte[] array) {
		StringBuilder sb = new StringBuilder(array.length * 2);
		for (byte b : array) {
			// Masking with 0xff keeps each negative byte as two hex characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	static byte[] hmacSha256Raw(String key, String data) {
		try {
			return hmacSha256(key.getBytes("UTF-8"), data);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] hmacSha256(byte[] key, String data) {
		try {
			String algorithm = "HmacSHA256";
			Mac mac = Mac.getInstance(algorithm);
			mac.init(new SecretKeySpec(key, algorithm));
			return mac.doFinal(data.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
