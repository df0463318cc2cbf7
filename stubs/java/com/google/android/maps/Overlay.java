package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Stand-in for the Google Maps v1 add-on's Overlay: something MapView draws over the map and hands
 * touches and taps to. By default it draws nothing and handles nothing.
 */
public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}

	/** A tap at p; true when this overlay handled it. */
	boolean onTap(GeoPoint p, MapView mapView) {
		// onTap is package-private here, while the add-on's Overlay declares it public.
		return false;
	}
}
