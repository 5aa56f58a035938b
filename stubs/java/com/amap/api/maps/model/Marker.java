/*
 * Stand-in for AMap's Marker (com.amap.api.maps.model). A marker either stands at a coordinate or,
 * after setPositionByPixels, is pinned to a point of the screen, so that its coordinate is
 * whatever the map shows under that point.
 */
package com.amap.api.maps.model;

import android.graphics.Point;

public class Marker {

	/** Converts a screen point to the coordinate the map shows there. */
	public interface Locator {
		LatLng locate(Point point);
	}

	private final Locator mLocator;
	private LatLng mPosition;
	private Point mPinned;

	public Marker(MarkerOptions options, Locator locator) {
		mPosition = options.position;
		mLocator = locator;
	}

	public void setPositionByPixels(int x, int y) {
		mPinned = new Point(x, y);
	}

	public LatLng getPosition() {
		return mPinned != null ? mLocator.locate(mPinned) : mPosition;
	}
}
