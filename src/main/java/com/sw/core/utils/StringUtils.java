/*
 * Null-safe emptiness checks, plus an MD5 digest rendered as lowercase hex.
 */
package com.sw.core.utils;

import java.security.MessageDigest;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * null或""
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * MD5加密, 32位小写十六进制
	 */
	public static String md5Hex(String str) {
		try {
			// The text is hashed as UTF-8 bytes, giving a 16-byte digest. A null str fails at
			// getBytes, and that failure is rethrown wrapped in a RuntimeException.
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask b & 0xff turns the signed byte into 0–255, so -1 prints as ff. Sixteen
				// bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always available
			throw new RuntimeException(e);
		}
	}
}
