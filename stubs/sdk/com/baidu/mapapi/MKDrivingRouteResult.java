package com.baidu.mapapi;

// Stand-in for the Baidu map SDK's MKDrivingRouteResult: named by an MKSearchListener callback
// that this stand-in never answers, so it holds nothing.
public class MKDrivingRouteResult {
}
