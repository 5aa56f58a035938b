/*
 * Stand-in for AMap's BitmapDescriptor (com.amap.api.maps.model): a marker's icon.
 */
package com.amap.api.maps.model;

public class BitmapDescriptor {
	final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}
}
