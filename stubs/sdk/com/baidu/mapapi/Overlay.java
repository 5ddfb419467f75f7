package com.baidu.mapapi;

// Stand-in for the Baidu map SDK's Overlay: the base of what MapView.getOverlays() holds; it
// draws nothing.
public class Overlay {
}
