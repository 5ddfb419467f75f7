package com.baidu.mapapi;

// Stand-in for the Baidu map SDK's MapController: keeps the MapView's centre and zoom; moves are
// not animated.
public class MapController {
	private final MapView map;
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 12;

	MapController(MapView map) {
		this.map = map;
	}

	public void setCenter(GeoPoint point) {
		center = point;
		map.requestLayout();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setZoom(int level) {
		zoom = level;
		map.requestLayout();
	}
}
