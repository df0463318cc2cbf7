/*
 * Exercises the map tab of the venues screen. setUp opens it from the list screen and takes the
 * MapView inside lytLocationsMap. The tests then simulate a location or let time pass, and drive
 * the map with synthetic taps (tap) and software redraws (redraw), because Robolectric neither
 * draws nor sends input on its own. A toast shows while locating and searching; its cancellation
 * signals that the venues have loaded.
 */
package com.fennevio.android.karaoke;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

/** Venue map: the map tab of the venues screen. */
@RunWith(RobolectricTestRunner.class)
public class LocationsMapActivityTest extends WithApiServer {

	private LocationsMapActivity map;
	private MapView mapView;

	@Before
	public void setUp() throws Exception {
		FenneVioActivity start = LocationsTestSupport.login("bob", "singalong");
		start.findViewById(R.id.venues).performClick();
		LocationsActivity venues = AppTestSupport.next(start, LocationsActivity.class);
		venues.findViewById(R.id.btnLocationMap).performClick();
		map = AppTestSupport.next(venues, LocationsMapActivity.class);
		mapView = (MapView) ((ViewGroup) map.findViewById(R.id.lytLocationsMap)).getChildAt(0);
	}

	@Test
	public void pinsTheVenuesAroundTheFixAndABubbleOpensTheVenue() throws Exception {
		// at The Blue Lantern: its pin sits at the map centre
		LocationsTestSupport.fix(45.5088, -73.5617);
		AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null && shadowOf(ShadowToast.getLatestToast()).isCancelled());
		// 45.5088 × 1e6 = 45508800: the map has recentred on the simulated location.
		assertEquals(45508800, mapView.getMapCenter().getLatitudeE6());
		// the three Montreal venues (Toronto's is beyond the search radius)
		assertEquals(3, ((ItemizedOverlay<?>) mapView.getOverlays().get(0)).size());

		// Five pixels above centre lands on the pin drawn at the centre. That opens its info
		// bubble, the map's only child view.
		tap(mapView.getWidth() / 2, mapView.getHeight() / 2 - 5);
		View bubble = mapView.getChildAt(0);
		assertEquals("The Blue Lantern", ((TextView) bubble.findViewById(R.id.txtEventName)).getText().toString());
		bubble.performClick();
		LocationsDetails details = AppTestSupport.next(map, LocationsDetails.class);
		assertEquals("The Blue Lantern", ((TextView) details.findViewById(R.id.txt_location_name)).getText().toString());
	}

	/** A slow drag from The Blue Lantern to Maple Mic Lounge, redrawn every 450 m: the venues reload (the bubble goes), one pin overlay stays. */
	@Test
	public void aSlowDragReloadsTheVenuesOnceFarEnough() throws Exception {
		LocationsTestSupport.fix(45.5088, -73.5617);
		AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null && shadowOf(ShadowToast.getLatestToast()).isCancelled());
		// the first redraw searches again, measured from where the map started
		tap(mapView.getWidth() / 2, mapView.getHeight() / 2 - 5);
		// The first redraw after the location arrives searches again, measured from the starting
		// centre. The reload removes the bubble.
		redraw();
		AppTestSupport.waitFor(() -> mapView.getChildCount() == 0);

		tap(mapView.getWidth() / 2, mapView.getHeight() / 2 - 5);
		// The bubble is reopened so that its later disappearance proves a second reload.
		assertEquals(1, mapView.getChildCount());
		for (int step = 1; step <= 5; step++) {
			// Each step moves the centre 2860 µ° north and 4000 µ° west, about 318 m and 312 m at
			// this latitude, so roughly 445 m per redraw. Five steps cover about 2.2 km.
			mapView.getController().setCenter(new GeoPoint(45508800 + step * 2860, -73561700 - step * 4000));
			redraw();
		}
		AppTestSupport.waitFor(() -> mapView.getChildCount() == 0);
		assertEquals(3, mapView.getOverlays().size());
	}

	private void redraw() {
		// A 1×1 bitmap is enough: nothing needs to be visible, only the draw pass that lets the
		// map notice its centre has moved.
		mapView.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void withoutAFixTheMapFallsBackToItsDefaultPlaceAndSearchesThere() throws Exception {
		// With no location for 2.5 s, the map stops waiting and moves to its default centre.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		GeoPoint centre = mapView.getMapCenter();
		assertEquals(40725405, centre.getLatitudeE6());
		assertEquals(-73997898, centre.getLongitudeE6());
		// The search at that default centre has finished once its toast is cancelled.
		AppTestSupport.waitFor(() -> shadowOf(ShadowToast.getLatestToast()).isCancelled());
	}

	private void tap(float x, float y) {
		// A down and an up at the same point, 50 ms apart and sharing one down time, make a single
		// tap.
		long now = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
