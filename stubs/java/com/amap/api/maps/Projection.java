/*
 * Stand-in for AMap's Projection (com.amap.api.maps): converts between screen pixels of the map
 * view and coordinates, for the camera as it stands when it is asked.
 */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

public class Projection {
	private final AMap mMap;

	Projection(AMap map) {
		mMap = map;
	}

	public LatLng fromScreenLocation(Point point) {
		return mMap.locate(point);
	}

	public VisibleRegion getVisibleRegion() {
		return new VisibleRegion(new LatLngBounds(mMap.locate(new Point(0, mMap.height())),
				mMap.locate(new Point(mMap.width(), 0))));
	}
}
