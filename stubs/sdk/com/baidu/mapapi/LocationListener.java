package com.baidu.mapapi;

import android.location.Location;

// Stand-in for the Baidu map SDK's LocationListener: receives the fixes MKLocationManager hands on.
public interface LocationListener {
	void onLocationChanged(Location location);
}
