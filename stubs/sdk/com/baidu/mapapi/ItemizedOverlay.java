package com.baidu.mapapi;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the Baidu map SDK's ItemizedOverlay: holds the items a subclass gives through
// size() and createItem(i), and finds the item under a tap by its marker's bounds.
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable marker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable marker) {
		this.marker = marker;
	}

	// The bottom centre of the marker becomes its anchor on the point.
	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	// No marker is drawn, so the focused one looks no different.
	public void setFocus(Item item) {
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	public boolean onSnapToItem(int x, int y, Point snapPoint, MapView mapView) {
		return false;
	}

	protected boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tap = mapView.toPixels(p);
		Rect r = marker.getBounds();
		for (int i = items.size() - 1; i >= 0; i--) {
			Point at = mapView.toPixels(items.get(i).getPoint());
			int x = tap.x - at.x;
			int y = tap.y - at.y;
			if (r.left <= x && x <= r.right && r.top <= y && y <= r.bottom) {
				return onTap(i);
			}
		}
		return false;
	}
}
