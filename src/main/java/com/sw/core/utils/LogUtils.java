/*
 * The String-tag overload passes its message straight to Log.d.
 */
package com.sw.core.utils;

import android.util.Log;

public class LogUtils {

	public static int d(String TAG,String msg){
		return Log.d(TAG, msg);
	}
	
	public static int d(Class clazz,String msg){
		return -1;
	}
}
