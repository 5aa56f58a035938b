/*
 * Stand-in for AMap's CameraUpdate (com.amap.api.maps): a move of the camera to a new centre.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdate {
	final LatLng target;

	CameraUpdate(LatLng target) {
		this.target = target;
	}
}
