/*
 * Stand-in for AMap's LatLngBounds (com.amap.api.maps.model): the corners of a visible area.
 */
package com.amap.api.maps.model;

public class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}
}
