/*
 * Stand-in for AMap's CameraUpdateFactory (com.amap.api.maps).
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdateFactory {

	/** Moves the camera's centre to the point, keeping the zoom. */
	public static CameraUpdate changeLatLng(LatLng latLng) {
		return new CameraUpdate(latLng);
	}
}
