/*
 * Shares one Gson instance among all callers.
 */
package com.sw.core.utils;

import com.google.gson.Gson;

/**
 * Gson单例. JSON数字解析到Map中时为Double.
 */
public class GsonUtils {

	/**
	 * Gson instances are thread-safe, so one shared instance serves every thread.
	 */
	private static final Gson gson = new Gson();

	public static Gson getInstance() {
		return gson;
	}
}
