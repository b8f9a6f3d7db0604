/*
 * Same list menu as LeftFilterView under its own type, with no added behaviour.
 */
package cn.lannelix.app.widget;

import android.content.Context;

/**
 * 筛选栏右侧菜单: 排序方式 (与左侧菜单相同的列表)
 */
public class RightFilterView extends LeftFilterView {

	public RightFilterView(Context context, final String[] items) {
		super(context, items);
	}
}
