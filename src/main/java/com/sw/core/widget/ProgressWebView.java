/*
 * A WebView that opens links inside itself and overlays a thin horizontal progress bar along its
 * top edge. The bar is driven by the chrome client's progress callbacks and is hidden once loading
 * reaches 100.
 */
package com.sw.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 顶部带加载进度条的WebView
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {

	private ProgressBar progressBar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// The AbsoluteLayout params pin the bar at (0,0), full width and 3dp tall; at density 2.0
		// that is 6 px.
		progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (3 * getResources().getDisplayMetrics().density), 0, 0));
		addView(progressBar);
		// 链接在本页面中打开
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar hides, and any lower value shows it again, so the next page load
				// brings it back.
				if (newProgress == 100) {
					progressBar.setVisibility(GONE);
				} else {
					progressBar.setVisibility(VISIBLE);
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}
}
