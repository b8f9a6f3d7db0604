// Stand-in for the Baidu push SDK's PushManager: keeps each app's tag set and logs what it is asked.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class PushManager {
	private static final String TAG = "PushManager";
	private static final Map<String, Set<String>> tags = new HashMap<String, Set<String>>();

	public static void startWork(Context context, int loginType, String apiKey) {
		Log.i(TAG, "startWork " + context.getPackageName() + " loginType=" + loginType + " apiKey=" + apiKey);
	}

	/**
	 * Tags only change this in-memory set; unlike the Baidu SDK, nothing reaches the push server
	 * and no onSetTags callback follows.
	 */
	public static void setTags(Context context, List<String> newTags) {
		Set<String> set = tagsOf(context);
		synchronized (tags) {
			set.addAll(newTags);
			Log.i(TAG, "setTags " + newTags + " -> " + set);
		}
	}

	public static void delTags(Context context, List<String> oldTags) {
		Set<String> set = tagsOf(context);
		synchronized (tags) {
			set.removeAll(oldTags);
			Log.i(TAG, "delTags " + oldTags + " -> " + set);
		}
	}

	private static Set<String> tagsOf(Context context) {
		synchronized (tags) {
			Set<String> set = tags.get(context.getPackageName());
			if (set == null) {
				set = new TreeSet<String>();
				tags.put(context.getPackageName(), set);
			}
			return set;
		}
	}
}
