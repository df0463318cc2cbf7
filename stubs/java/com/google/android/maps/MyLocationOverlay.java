package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Stand-in for the Google Maps v1 add-on's MyLocationOverlay: while enabled it follows the
 * device's location providers and draws a dot at the last fix.
 */
public class MyLocationOverlay extends Overlay {
	private final LocationManager manager;
	private final MapView mapView;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Location fix;
	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			fix = location;
			mapView.postInvalidate();
		}
	};

	public MyLocationOverlay(Context context, MapView mapView) {
		this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.mapView = mapView;
		paint.setColor(Color.BLUE);
	}

	/** Returns false when no enabled provider could be listened to. */
	public boolean enableMyLocation() {
		boolean enabled = false;
		for (String provider : manager.getProviders(true)) {
			try {
				manager.requestLocationUpdates(provider, 0, 0, listener);
				enabled = true;
			} catch (SecurityException e) {
			}
		}
		return enabled;
	}

	public void disableMyLocation() {
		manager.removeUpdates(listener);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (!shadow && fix != null) {
			// Only a fixed-size dot is drawn here; the add-on's overlay also draws the fix's
			// accuracy circle.
			Point p = mapView.toPixels(new GeoPoint((int) (fix.getLatitude() * 1E6), (int) (fix.getLongitude() * 1E6)));
			canvas.drawCircle(p.x, p.y, 8 * mapView.getResources().getDisplayMetrics().density, paint);
		}
	}
}
