package com.baidu.mapapi;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

// Stand-in for the Baidu map SDK's MKLocationManager: hands on to the platform's LocationManager
// (GPS provider), delivering each fix on the main looper.
public class MKLocationManager {
	private final LocationManager manager;
	private final Map<LocationListener, android.location.LocationListener> wrappers =
			new HashMap<LocationListener, android.location.LocationListener>();

	MKLocationManager(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void requestLocationUpdates(LocationListener listener) {
		android.location.LocationListener wrapper = wrappers.get(listener);
		if (wrapper == null) {
			wrapper = listener::onLocationChanged;
			wrappers.put(listener, wrapper);
		}
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, wrapper,
				Looper.getMainLooper());
	}

	public void removeUpdates(LocationListener listener) {
		android.location.LocationListener wrapper = wrappers.remove(listener);
		if (wrapper != null) {
			manager.removeUpdates(wrapper);
		}
	}
}
