package com.google.android.maps;

import android.graphics.Point;

/**
 * Stand-in for the Google Maps v1 add-on's MapController: moves its MapView's centre and zoom at
 * once (no animation).
 */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		mapView.moveTo(point, mapView.zoom);
	}

	/** Returns the zoom level set, kept within 1 to 21. */
	public int setZoom(int zoomLevel) {
		mapView.moveTo(mapView.center, Math.max(1, Math.min(MapView.MAX_ZOOM, zoomLevel)));
		return mapView.zoom;
	}

	/** Zooms in one level keeping the map point under pixel (x, y) in place. */
	public boolean zoomInFixing(int x, int y) {
		if (mapView.zoom >= MapView.MAX_ZOOM) {
			return false;
		}
		GeoPoint fixed = mapView.fromPixels(x, y);
		mapView.zoom++;
		Point now = mapView.toPixels(fixed);
		mapView.moveTo(mapView.fromPixels(mapView.getWidth() / 2 + now.x - x, mapView.getHeight() / 2 + now.y - y), mapView.zoom);
		return true;
	}
}
