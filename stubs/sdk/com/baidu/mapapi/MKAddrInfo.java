package com.baidu.mapapi;

// Stand-in for the Baidu map SDK's MKAddrInfo: an address found by MKSearch.
public class MKAddrInfo {
	public String strAddr;
	public GeoPoint geoPt;
	public final AddressComponents addressComponents = new AddressComponents();

	public static class AddressComponents {
		public String city;
	}
}
