/*
 * Shows one encyclopedia article by loading a server page for the id in EXT_ID into a progress web
 * view with JavaScript enabled, under the shared action-bar header whose back button closes the
 * screen.
 */
package cn.lannelix.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.widget.Button;
import android.widget.TextView;

import cn.lannelix.app.R;

import com.baidu.mobstat.StatService;
import com.sw.core.ui.base.SuperActivity;
import com.sw.core.utils.HttpClientUtils;
import com.sw.core.widget.ProgressWebView;

public class EncyclopediaDetailActivity extends SuperActivity {

	/** 百科ID */
	public final static String EXT_ID = "EXT_ID";

	private ProgressWebView webView;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_encyclopedia_detail);

		// 设置Actionbar样式
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.main_top_bg));
		getSupportActionBar().setCustomView(R.layout.layout_actionbar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		// 设置Actionbar标题文本
		TextView titleTv = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tv_action_title);
		// The title comes from a string resource rather than a fixed literal.
		titleTv.setText(getString(R.string.title_activity_encyclopedia_detail));

		Button backBtn = (Button) getSupportActionBar().getCustomView().findViewById(R.id.btn_action_left);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeActivity();
			}
		});

		initView();
	}

	public void initView() {
		webView = (ProgressWebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// 加载文件处理
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Only plain http download links are handed to another app through ACTION_VIEW;
				// other schemes, including https, are ignored.
				if (url != null && url.startsWith("http://")) { // 下载文件处理
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			}
		});
		// The id is URI-encoded before it is joined into the query string, so characters such as &
		// or spaces cannot break the request; the full address then passes through
		// HttpClientUtils.url.
		webView.loadUrl(HttpClientUtils.url("http://www.carcare.example/api/encyclopediaDetail?encylopediaID=" + Uri.encode(getStringExtra(EXT_ID))));
	}

	/**
	 * 开始统计页面
	 */
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	/**
	 * 停止统计页面
	 */
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
