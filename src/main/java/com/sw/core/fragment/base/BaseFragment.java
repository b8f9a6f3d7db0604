/*
 * Adds a loading/error page flow on top of the listener callbacks. loadData starts in onCreate,
 * and the subclass later sends any message to mHandler, which builds the header, the views and the
 * data in that order. initLoadingView and initEmptyView switch three optional layouts, and tapping
 * the error layout shows loading and reloads.
 */
package com.sw.core.fragment.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class BaseFragment extends SuperFragment implements BaseFragmentListener {
	/**0第一个加载或刷新页面*/
	protected static final int FIRST = 0;
	/**1刷新数据*/
	protected static final int REFRESH = 1;
	/**2加载更多*/
	protected static final int LOADMORE = 2;
	
	/**加载&错误布局*/
	private RelativeLayout loadRl;
	/**正在加载布局*/
	private RelativeLayout loadingRl;
	/**加载错误布局*/
	private RelativeLayout emptyRl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// loadData runs before the fragment's view exists, so view work belongs in the mHandler
		// path.
		loadData();
	}
	
	/**初始化加载正在中布局*/
	protected void initLoadingView() {
		if (getActivity() == null) {
			return;
		}
		// Each layout is null-checked, so a subclass without these layouts still gets the header
		// refresh.
		if (loadRl != null) loadRl.setVisibility(View.VISIBLE);
		if (loadingRl != null) loadingRl.setVisibility(View.VISIBLE);
		if (emptyRl != null) emptyRl.setVisibility(View.GONE);
		
		initHeaderView();
	}
	
	/**加载错误后的布局*/
	protected void initEmptyView() {
		if (getActivity() == null) {
			return;
		}
		if (loadRl != null) loadRl.setVisibility(View.VISIBLE);
		if (loadingRl != null) loadingRl.setVisibility(View.GONE);
		if (emptyRl != null) {
			emptyRl.setVisibility(View.VISIBLE);
			// Retry on tap: show loading again, then rerun loadData. The listener is replaced on
			// each call, so repeated errors do not stack handlers.
			emptyRl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					initLoadingView();
					loadData();
				}
			});
		}
		
		initHeaderView();
	}
	
	/**
	 * A subclass returns false here to make mHandler ignore its messages.
	 */
	protected boolean isShow(){
		return true;
	}
	
	/**
	 * A message with any what value triggers one full build. The handler is bound to the looper of
	 * the thread that creates the fragment.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(!isShow()){
				return;
			}
			initHeaderView();
			initView();
			setData();
			
			//页面控件初始化结束
			if (getActivity() == null) {
				return;
			}
		};
	};
}
