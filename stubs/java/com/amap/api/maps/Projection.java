/*
 * Stand-in for AMap's Projection (com.amap.api.maps): the area the map view shows, for the camera as
 * it stands when it is asked.
 */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

public class Projection {
	private final AMap mMap;

	Projection(AMap map) {
		mMap = map;
	}

	public VisibleRegion getVisibleRegion() {
		return new VisibleRegion(new LatLngBounds(mMap.locate(new Point(0, mMap.height())),
				mMap.locate(new Point(mMap.width(), 0))));
	}
}
