package com.sw.core.widget;

/**
 * 菜单显示与隐藏的基本接口
 */
public interface ViewBaseAction {

    // 显示菜单
    public void showMenu();

    // 隐藏菜单
    public void hideMenu();
}
