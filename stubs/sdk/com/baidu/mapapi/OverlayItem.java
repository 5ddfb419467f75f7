package com.baidu.mapapi;

// Stand-in for the Baidu map SDK's OverlayItem: a marked point of an ItemizedOverlay.
public class OverlayItem {
	private final GeoPoint point;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
