/*
 * Callbacks driven by BaseFragment: loadData from onCreate, and the other three from its handler.
 */
package com.sw.core.fragment.base;

public interface BaseFragmentListener {
	/**初始化分页Header*/
	public void initHeaderView();
	
	/**初始化控件对象*/
	public void initView();
	
	/**加载数据*/
	public void loadData();
	
	/**设置数据*/
	public void setData();
}
