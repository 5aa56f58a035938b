/*
 * Stand-in for AMap's AMap (com.amap.api.maps), the 3D map SDK no registry serves. It keeps a
 * camera (the coordinate at the centre of the view and a zoom level), converts screen pixels of
 * its MapView to coordinates for that camera (a flat projection: 256 * 2^zoom pixels span 360
 * degrees), holds the markers, and tells the listeners when the camera moves. It draws no tiles.
 */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	/** The camera a new map starts with, as AMap's own default (Beijing). */
	static final LatLng DEFAULT_TARGET = new LatLng(39.90923, 116.397428);
	static final float DEFAULT_ZOOM = 10f;

	private final MapView mView;
	private CameraPosition mCamera = new CameraPosition(DEFAULT_TARGET, DEFAULT_ZOOM);
	private OnMapLoadedListener mLoadedListener;
	private OnCameraChangeListener mCameraListener;
	private final List<Marker> mMarkers = new ArrayList<Marker>();

	AMap(MapView view) {
		mView = view;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		mLoadedListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mCameraListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, new Marker.Locator() {
			@Override
			public LatLng locate(Point point) {
				return AMap.this.locate(point);
			}
		});
		mMarkers.add(marker);
		return marker;
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public void moveCamera(CameraUpdate update) {
		mCamera = new CameraPosition(update.target, mCamera.zoom);
		if (mCameraListener != null) {
			mCameraListener.onCameraChange(mCamera);
			mCameraListener.onCameraChangeFinish(mCamera);
		}
	}

	/** Degrees per screen pixel at the present zoom. */
	private double degreesPerPixel() {
		return 360.0 / (256.0 * Math.pow(2, mCamera.zoom));
	}

	int width() {
		return mView.getWidth();
	}

	int height() {
		return mView.getHeight();
	}

	LatLng locate(Point point) {
		double dpp = degreesPerPixel();
		return new LatLng(mCamera.target.latitude - (point.y - height() / 2.0) * dpp,
				mCamera.target.longitude + (point.x - width() / 2.0) * dpp);
	}

	/** The finger moved the map by (dx, dy) pixels: the map's content follows it. */
	void pan(float dx, float dy) {
		double dpp = degreesPerPixel();
		mCamera = new CameraPosition(new LatLng(mCamera.target.latitude + dy * dpp,
				mCamera.target.longitude - dx * dpp), mCamera.zoom);
		if (mCameraListener != null) {
			mCameraListener.onCameraChange(mCamera);
		}
	}

	void panFinished() {
		if (mCameraListener != null) {
			mCameraListener.onCameraChangeFinish(mCamera);
		}
	}

	void loaded() {
		if (mLoadedListener != null) {
			mLoadedListener.onMapLoaded();
		}
	}
}
