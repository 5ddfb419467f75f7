package com.baidu.mapapi;

// Stand-in for the Baidu map SDK's MKSearchListener: the callbacks the activities implement; only
// onGetAddrResult is answered (MKSearch does address lookups alone).
public interface MKSearchListener {
	void onGetAddrResult(MKAddrInfo res, int error);

	void onGetDrivingRouteResult(MKDrivingRouteResult res, int error);

	void onGetPoiResult(MKPoiResult res, int type, int error);

	void onGetTransitRouteResult(MKTransitRouteResult res, int error);

	void onGetWalkingRouteResult(MKWalkingRouteResult res, int error);

	void onGetBusDetailResult(MKBusLineResult res, int error);

	void onGetSuggestionResult(MKSuggestionResult res, int error);

	void onGetRGCShareUrlResult(String url, int error);

	void onGetPoiDetailSearchResult(int type, int error);
}
