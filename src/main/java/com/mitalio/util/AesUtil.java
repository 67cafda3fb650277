/*
 * Decrypts Base64 text with AES in ECB mode with PKCS5 padding, under a key fixed in the class,
 * and returns the plaintext as UTF-8.
 */
package com.mitalio.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

	private static final String KEY = "pelriren20130818";

	// Base64 -> AES/ECB/PKCS5Padding -> UTF-8
	public static String decrypt(String data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The key is the UTF-8 bytes of KEY, so init throws if that byte count is not a valid AES
		// key length.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
		return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
	}
}
