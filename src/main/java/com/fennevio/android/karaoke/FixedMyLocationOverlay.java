/*
 * Adds no behavior of its own: it only passes the context and map view to MyLocationOverlay's
 * constructor.
 */
package com.fennevio.android.karaoke;

import android.content.Context;

import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

/**
 * The "my location" overlay of the locations map. It keeps the library's own drawing; the map
 * screen turns it on and off with enableMyLocation and disableMyLocation.
 */
public class FixedMyLocationOverlay extends MyLocationOverlay {

	public FixedMyLocationOverlay(Context context, MapView mapView) {
		super(context, mapView);
	}
}
