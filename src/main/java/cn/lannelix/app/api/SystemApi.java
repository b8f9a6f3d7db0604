/*
 * Wraps three server calls as static helpers that keep no state. Each one puts its arguments into
 * RequestParams under the server's key names, then passes the URL and the caller's handler to
 * HttpClientUtils. The two lookups use GET and feedback uses POST.
 */
package cn.lannelix.app.api;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sw.core.utils.HttpClientUtils;

import java.io.Serializable;

public class SystemApi implements Serializable {

	/**
	 * 城市天气
	 */
	public static void getWeather(String city, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("city", city);
		HttpClientUtils.get("http://www.appserver.example/api/weather", params, responseHandler);
	}

	/**
	 * 周边地点(加油站, 停车场)
	 */
	public static void getLocalList(String keyword, String lon, String lat, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("keyword", keyword);
		// Coordinates are sent as strings under the keys longitude and latitude.
		params.put("longitude", lon);
		params.put("latitude", lat);
		HttpClientUtils.get("http://www.appserver.example/api/localList", params, responseHandler);
	}

	/**
	 * 意见反馈
	 */
	public static void feedback(String userId, String content, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		// The server key is userID, which differs in case from the parameter name.
		params.put("userID", userId);
		params.put("content", content);
		HttpClientUtils.post("http://www.appserver.example/api/feedback", params, responseHandler);
	}
}
