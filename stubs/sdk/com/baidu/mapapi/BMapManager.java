package com.baidu.mapapi;

import android.content.Context;
import android.location.Geocoder;

// Stand-in for the Baidu map SDK's BMapManager: no key is checked; location (MKLocationManager)
// and geocoding (MKSearch) are handed on to the platform's own services, which need no starting.
public class BMapManager {
	final Context context;
	final Geocoder geocoder;
	private MKLocationManager locationManager;

	public BMapManager(Context context) {
		this.context = context;
		geocoder = new Geocoder(context);
	}

	public void init(String key, MKGeneralListener listener) {
	}

	public void start() {
	}

	public void stop() {
	}

	public MKLocationManager getLocationManager() {
		if (locationManager == null) {
			locationManager = new MKLocationManager(context);
		}
		return locationManager;
	}
}
