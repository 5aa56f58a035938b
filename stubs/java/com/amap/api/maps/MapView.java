/*
 * Stand-in for AMap's MapView (com.amap.api.maps), the 3D map SDK no registry serves: a plain View
 * that owns an AMap, forwards the activity's lifecycle, reports the map loaded once it has a size,
 * and pans the camera when a finger drags it.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {

	private final AMap mMap = new AMap(this);
	private float mLastX, mLastY;
	private boolean mCreated, mLoaded;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onCreate(Bundle savedInstanceState) {
		mCreated = true;
	}

	/** The map is loaded once it has a size: then the listener hears of it. */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mCreated && !mLoaded && w > 0 && h > 0) {
			mLoaded = true;
			post(new Runnable() {
				@Override
				public void run() {
					mMap.loaded();
				}
			});
		}
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}

	public AMap getMap() {
		return mMap;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			mMap.pan(event.getX() - mLastX, event.getY() - mLastY);
			mLastX = event.getX();
			mLastY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mMap.panFinished();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
