package com.baidu.mapapi;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

// Stand-in for the Baidu map SDK's MKSearch: address lookups are handed on to the BMapManager's
// platform Geocoder; the answer reaches the listener on the main looper, error 0 when found.
public class MKSearch {
	private Geocoder geocoder;
	private MKSearchListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void init(BMapManager manager, MKSearchListener listener) {
		geocoder = manager.geocoder;
		this.listener = listener;
	}

	public void reverseGeocode(GeoPoint pt) {
		geocoder.getFromLocation(pt.getLatitudeE6() / 1e6, pt.getLongitudeE6() / 1e6, 1, new Answer(pt));
	}

	public void geocode(String address, String city) {
		geocoder.getFromLocationName(city + address, 1, new Answer(null));
	}

	class Answer implements Geocoder.GeocodeListener {
		private final GeoPoint asked;

		Answer(GeoPoint asked) {
			this.asked = asked;
		}

		@Override
		public void onGeocode(List<Address> found) {
			MKAddrInfo info = null;
			Address a = found.isEmpty() ? null : found.get(0);
			GeoPoint pt = a != null && a.hasLatitude() && a.hasLongitude() ? new GeoPoint(
					(int) (a.getLatitude() * 1e6), (int) (a.getLongitude() * 1e6)) : asked;
			if (a != null && pt != null) {
				info = new MKAddrInfo();
				info.geoPt = pt;
				info.addressComponents.city = a.getLocality();
				info.strAddr = a.getAddressLine(0);
			}
			answer(info);
		}

		@Override
		public void onError(String message) {
			answer(null);
		}
	}

	private void answer(final MKAddrInfo info) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetAddrResult(info, info == null ? 1 : 0);
			}
		});
	}
}
