// Stand-in for the Baidu navigation SDK's BaiduNaviManager: the engine starts at once; its key check
// always refuses (a non-zero status with a message), which the app only notes, so navigation goes on;
// launching a route hands both points to the caller's navigator as a Bundle
// (start_lon, start_lat, start_name, end_lon, end_lat, end_name).
package com.baidu.navisdk;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;

public class BaiduNaviManager {
	public interface OnStartNavigationListener {
		void onJumpToNavigator(Bundle configParams);

		void onJumpToDownloader();
	}

	private static BaiduNaviManager instance;

	public static synchronized BaiduNaviManager getInstance() {
		if (instance == null) {
			instance = new BaiduNaviManager();
		}
		return instance;
	}

	public void initEngine(Activity activity, String sdcardDir, BNaviEngineManager.NaviEngineInitListener initListener,
			LBSAuthManagerListener authListener) {
		initListener.engineInitStart();
		initListener.engineInitSuccess();
		authListener.onAuthResult(-1, "本机无key校验服务");
	}

	public void launchNavigator(Activity activity, BNaviPoint start, BNaviPoint end, int mode, boolean realGps,
			int strategy, OnStartNavigationListener listener) {
		Bundle bundle = new Bundle();
		bundle.putDouble("start_lon", start.longitude);
		bundle.putDouble("start_lat", start.latitude);
		bundle.putString("start_name", start.name);
		bundle.putDouble("end_lon", end.longitude);
		bundle.putDouble("end_lat", end.latitude);
		bundle.putString("end_name", end.name);
		listener.onJumpToNavigator(bundle);
	}
}
