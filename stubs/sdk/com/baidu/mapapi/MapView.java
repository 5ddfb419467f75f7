package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the Baidu map SDK's MapView: not a map renderer, a plain ViewGroup that keeps a
// centre and zoom, lays its child views out at their GeoPoints and hands taps to its overlays.
public class MapView extends ViewGroup {
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE8E4D8);
	}

	/**
	 * Adds no zoom buttons whatever on is, unlike the Baidu MapView, which shows them when on is
	 * true.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	// Flat projection around the centre: 256 << zoom pixels span 360 degrees.
	Point toPixels(GeoPoint p) {
		double scale = (256 << controller.zoom) / 360e6;
		return new Point(
				getWidth() / 2 + (int) ((p.getLongitudeE6() - controller.center.getLongitudeE6()) * scale),
				getHeight() / 2 - (int) ((p.getLatitudeE6() - controller.center.getLatitudeE6()) * scale));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			double scale = (256 << controller.zoom) / 360e6;
			GeoPoint p = new GeoPoint(
					controller.center.getLatitudeE6() - (int) ((event.getY() - getHeight() / 2) / scale),
					controller.center.getLongitudeE6() + (int) ((event.getX() - getWidth() / 2) / scale));
			for (Overlay overlay : overlays) {
				if (overlay instanceof ItemizedOverlay && ((ItemizedOverlay<?>) overlay).onTap(p, this)) {
					break;
				}
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			Point at = lp.point == null ? new Point(0, 0) : toPixels(lp.point);
			Rect place = new Rect();
			Gravity.apply(lp.alignment, child.getMeasuredWidth(), child.getMeasuredHeight(),
					new Rect(at.x, at.y, at.x, at.y), place);
			child.layout(place.left, place.top, place.right, place.bottom);
		}
	}

	// A child view anchored at a GeoPoint (top left of the map when null); alignment is a Gravity.
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT;
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
