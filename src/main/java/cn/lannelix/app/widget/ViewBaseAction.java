/*
 * Declares an interface for views that can show and hide a menu.
 */
package cn.lannelix.app.widget;

public interface ViewBaseAction {
	public void showMenu();

	public void hideMenu();
}
