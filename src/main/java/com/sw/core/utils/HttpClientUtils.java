/*
 * Routes each GET and POST through one shared AsyncHttpClient. Before each request it resets the
 * socket timeout to 20 seconds and rewrites the URL with url(), and afterward it logs the URL as
 * given. The server system property, when set, replaces the scheme, host and port of each address.
 */
package com.sw.core.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpClientUtils {
	
	private static AsyncHttpClient client = new AsyncHttpClient();
	
	private static final String TAG = "HttpRequest";
	
	private static final String GET = "getUrl:";
	
	private static final String POST = "postUrl:";
	
	private static final String QUERY_SEPARATOR = "?";

	/** 服务器地址设置: 为空时使用代码中写的地址, 否则替换其协议和主机部分 (如 http://127.0.0.1:8080) */
	public static String server = System.getProperty("server.url");

	public static String url(String address) {
		if (server == null) {
			return address;
		}
		return server + address.substring(address.indexOf('/', address.indexOf("//") + 2));
	}

	public static void get(String url, AsyncHttpResponseHandler responseHandler) {
		client.getHttpClient().getParams().setParameter("http.socket.timeout", new Integer(20000)); // 设置20秒超时时间
		client.get(url(url), responseHandler);
		LogUtils.d(TAG, GET + url);
	}
	
	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.getHttpClient().getParams().setParameter("http.socket.timeout", new Integer(20000)); // 设置20秒超时时间
		client.get(url(url), params, responseHandler);
		// The log line shows the address before url() rewrites it, followed by the params.
		LogUtils.d(TAG, GET + url + QUERY_SEPARATOR + params.toString());
	}
	
	public static void post(String url, AsyncHttpResponseHandler responseHandler) {
		client.getHttpClient().getParams().setParameter("http.socket.timeout", new Integer(20000)); // 设置20秒超时时间
		client.post(url(url), responseHandler);
		LogUtils.d(TAG, POST + url);
	}
	
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.getHttpClient().getParams().setParameter("http.socket.timeout", new Integer(20000)); // 设置20秒超时时间
		client.post(url(url), params, responseHandler);
		LogUtils.d(TAG, POST + url + QUERY_SEPARATOR + params.toString());
	}

}
