/*
 * Base screen that shows a loading dialog the user cannot cancel, builds the header, then calls
 * loadData from onCreate. A message sent to mHandler later builds the views, fills in the data and
 * dismisses the dialog. The four steps come from BaseListener and are left to subclasses. The
 * dialog is kept in the loadingDialog field inherited from SuperActivity.
 */
package com.sw.core.ui.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public abstract class BaseActivity extends SuperActivity implements BaseListener {
	
	private RelativeLayout emptyRl;
	
	protected static final int FIRST = 0;
	protected static final int REFRESH = 1;
	protected static final int LOADMORE = 2;
	
	/**
	 * Bound to the looper of the thread that builds the activity, so handleMessage runs there. It
	 * ignores what the message holds, and it calls initHeaderView a second time after onCreate.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (isShow()) {
				initHeaderView();
				initView();
				setData();
				hideLoadingView();
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//屏幕方向为竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//软键盘的隐藏,默认隐藏状态
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The dialog goes up before loadData so it covers the whole load.
		showLoadingView();
		//加载页面头部
		initHeaderView();
        //加载数据
        loadData();
	}

	@Override
	protected void onDestroy() {
		// Dismissing before super.onDestroy keeps the dialog window from outliving its activity.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * 显示加载条
	 */
	protected void showLoadingView() {
		loadingDialog = ProgressDialog.show(this, null, "加载中...", true, false);
		loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
				// Back closes the whole screen, and returning true swallows every other key.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					closeActivity();
				}
				return true;
			}
		});
	}
	
	/**
	 * 隐藏加载条
	 */
	protected void hideLoadingView() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 加载数据完成后，是否显示View、初始化控件出来.
	 */
	protected boolean isShow() {
		return true;
	}
	
	/**
	 * Hands results on, so a fragment that started an activity gets its result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
