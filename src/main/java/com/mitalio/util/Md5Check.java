/*
 * Hashes a file with MD5, read in LibConfig.BUFFER_SIZE chunks, and returns the digest as
 * lowercase hex.
 */
package com.mitalio.util;

import com.mitalio.LibConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Check {

	// lowercase hex MD5 of a file, "" if it can't be read
	public static String md5sum(File file) {
		try (InputStream is = new FileInputStream(file)) {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[LibConfig.BUFFER_SIZE];
			int len;
			while ((len = is.read(buf)) > 0) {
				md.update(buf, 0, len);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				// The 0xff mask stops negative bytes from sign-extending, so each byte gives two
				// hex digits and the result is 32 characters long.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
