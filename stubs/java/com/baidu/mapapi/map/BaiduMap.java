// Stand-in for the Baidu map SDK's BaiduMap: keeps the overlays and shows each marker as a tappable
// label (its title) in the MapView, and the shown info window's view below them.
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView mapView;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private OnMarkerClickListener markerClickListener;
	private View infoWindowView;
	private LatLng centre;
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private float maxZoomLevel;
	private float minZoomLevel;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public void setMaxAndMinZoomLevel(float max, float min) {
		maxZoomLevel = max;
		minZoomLevel = min;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void addOverlay(OverlayOptions options) {
		// Non-marker overlays are dropped here, while the Baidu SDK draws them.
		if (!(options instanceof MarkerOptions)) {
			return;
		}
		MarkerOptions markerOptions = (MarkerOptions) options;
		final Marker marker = new Marker(markerOptions.position, markerOptions.title);
		float density = mapView.getResources().getDisplayMetrics().density;
		TextView label = new TextView(mapView.getContext());
		label.setText(marker.getTitle());
		label.setSingleLine(true);
		label.setGravity(Gravity.CENTER_VERTICAL);
		label.setPadding((int) (8 * density), 0, (int) (8 * density), 0);
		if (markerOptions.icon != null) {
			label.setCompoundDrawablesWithIntrinsicBounds(markerOptions.icon.resId, 0, 0, 0);
		}
		label.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (markerClickListener != null) {
					markerClickListener.onMarkerClick(marker);
				}
			}
		});
		int height = (int) (40 * density);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, height,
				Gravity.TOP | Gravity.LEFT);
		// Labels stack in adding order rather than at their positions: the third marker, with 40
		// dp rows, gets an 80 dp top margin.
		params.topMargin = markers.size() * height;
		markers.add(marker);
		mapView.addView(label, params);
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		if (infoWindowView != null) {
			mapView.removeView(infoWindowView);
		}
		infoWindowView = infoWindow.view;
		if (infoWindowView.getParent() != null) {
			((ViewGroup) infoWindowView.getParent()).removeView(infoWindowView);
		}
		// The given position and yOffset are ignored here, while the Baidu SDK places the window
		// at that point.
		mapView.addView(infoWindowView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	}

	public void animateMapStatus(MapStatusUpdate update) {
		centre = update.target;
	}
}
