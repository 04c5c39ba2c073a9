/*
 * Decrypts Base64 text that was encrypted with AES in CBC mode with PKCS5 padding, turning it back
 * into a UTF-8 string. decryptBase64 decodes the text and the key, decrypt fixes the mode, and
 * crypt builds a new Cipher on each call, so no state is shared between calls.
 */
package com.ksyun.ts.shortvideo.common.auth;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class AesCrypto {

    public static String decryptBase64(String data, String keyword) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
    	// The UTF-8 bytes of keyword become the raw AES key, so its encoded length must be 16, 24
    	// or 32 bytes; a 16-character ASCII keyword gives AES-128.
    	return new String(decrypt(Base64.decode(data, Base64.DEFAULT), keyword.getBytes("UTF-8")),"UTF-8");
    }

    public static byte[] decrypt(byte[] data, byte[] keyWord) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		return crypt(data, keyWord, Cipher.DECRYPT_MODE);
	}
    
    private static byte[] crypt(byte[] data, byte[] keyWord, int option) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
    	SecretKeySpec skeySpec = new SecretKeySpec(keyWord, "AES");
		// The IV is a fixed literal used on every call, so the encrypting side must have used the
		// same IV.
		byte[] iv = "A-16-Byte-String".getBytes("UTF-8");
		IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(option, skeySpec, ivParameterSpec);

		// doFinal strips the PKCS5 padding, and a wrong key or IV usually ends in
		// BadPaddingException.
		return cipher.doFinal(data);
    }
}
