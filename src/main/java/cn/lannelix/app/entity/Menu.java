/*
 * One home-grid entry that pairs a drawable resource id with a title. GridViewMenuAdapter unboxes
 * iconResId, so it must be set.
 */
package cn.lannelix.app.entity;

import com.sw.core.entity.base.BaseEntity;

/**
 * 首页菜单项
 */
public class Menu extends BaseEntity {

	/**图标资源ID*/
	private Integer iconResId;
	/**标题*/
	private String title;

	public Integer getIconResId() {
		return iconResId;
	}

	public void setIconResId(Integer iconResId) {
		this.iconResId = iconResId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
