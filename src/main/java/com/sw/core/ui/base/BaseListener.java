package com.sw.core.ui.base;

/**
 * @ClassName: BaseListener
 * @Description: 定义基础方法
 */
public interface BaseListener {

	/**
	 * @Description: 初始化页面头部
	 * @return: void
	 */
	void initHeaderView();
	
	/**
	 * @Description: 初始化页面
	 * @return: void
	 */
	void initView();
	
	/**
	 * @Description: 显示数据
	 * @return: void
	 */
	void setData();
	
	/**
	 * @Description: 加载数据
	 * @return: void
	 */
	void loadData();

}
