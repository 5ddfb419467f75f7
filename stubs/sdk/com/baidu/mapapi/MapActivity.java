package com.baidu.mapapi;

import android.app.Activity;

// Stand-in for the Baidu map SDK's MapActivity: a plain Activity that hosts a MapView.
public abstract class MapActivity extends Activity {
	public void initMapActivity(BMapManager manager) {
	}

	protected abstract boolean isRouteDisplayed();
}
