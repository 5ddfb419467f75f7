package com.baidu.mapapi;

import android.content.Context;

// Stand-in for the Baidu map SDK's MyLocationOverlay: the user's position layer; as MapView draws
// no map, it shows nothing (the activities get their fixes through MKLocationManager).
public class MyLocationOverlay extends Overlay {
	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public void enableMyLocation() {
	}

	public void disableMyLocation() {
	}
}
