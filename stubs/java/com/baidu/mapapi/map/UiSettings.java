// Stand-in for the Baidu map SDK's UiSettings: keeps the gesture and compass settings.
package com.baidu.mapapi.map;

/**
 * Flags are only kept; the Baidu SDK applies them to gestures and compass.
 */
public class UiSettings {
	private boolean compassEnabled;
	private boolean overlookingGesturesEnabled;
	private boolean rotateGesturesEnabled;
	private boolean zoomGesturesEnabled;
	private boolean scrollGesturesEnabled;

	UiSettings() {
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setOverlookingGesturesEnabled(boolean enabled) {
		overlookingGesturesEnabled = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		scrollGesturesEnabled = enabled;
	}
}
