/*
 * Reads one string entry from the application's manifest meta-data by key.
 */
package cn.lannelix.app.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

public class Utils {

	/**
	 * 获取AndroidManifest.xml中application的meta-data值, 没有时返回null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		String value = null;
		try {
			// Without GET_META_DATA, metaData stays null; a key whose value is not a string also
			// gives null from getString.
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				value = ai.metaData.getString(metaKey);
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}
}
