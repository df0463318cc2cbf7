/*
 * Drives the venues list screen end to end. Each test logs in, taps the header's venues button,
 * feeds a simulated GPS location through LocationsTestSupport, then checks what the list, loading
 * and no-results views show. The venue search runs against the WithApiServer server, so results
 * are polled with AppTestSupport.waitFor rather than read at once. The last test depends on two
 * things: the location listener's 30 s limit, and the late location being kept for the next
 * request.
 */
package com.fennevio.android.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.DecimalFormat;
import java.time.Duration;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fennevio.android.business.Location;

/** Venues near me: the list screen opened from the header's venues button. */
@RunWith(RobolectricTestRunner.class)
public class LocationsActivityTest extends WithApiServer {

	@Test
	public void listsTheVenuesAroundTheFixWithNextEventAndDistance() throws Exception {
		FenneVioActivity start = LocationsTestSupport.login("bob", "singalong");
		start.findViewById(R.id.venues).performClick();
		LocationsActivity venues = AppTestSupport.next(start, LocationsActivity.class);
		// 150 m north of The Blue Lantern
		LocationsTestSupport.fix(45.51015, -73.5617);
		ListView list = venues.findViewById(R.id.locationsList);
		// The adapter appears once the search has answered, so a non-null adapter marks the
		// results as loaded.
		AppTestSupport.waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		// Robolectric does not lay out list rows by itself; populateItems creates the child views
		// so getChildAt returns real rows.
		shadowOf(list).populateItems();
		View row = list.getChildAt(0);
		assertEquals("The Blue Lantern", ((TextView) row.findViewById(R.id.txt_location_name)).getText().toString());
		// The next-event text is filled in after the row itself, so it is polled instead of read
		// once.
		AppTestSupport.waitFor(() -> ((TextView) row.findViewById(R.id.text_time)).getText().toString().startsWith("Next Event: "));
		// below one km the distance shows in feet
		double metres = ((Location) list.getAdapter().getItem(0)).getDistance();
		// The simulated location is 0.00135° of latitude north of the venue at 45.5088, about 150
		// m, so 140 to 160 m leaves room for the distance calculation.
		assertTrue(metres > 140 && metres < 160);
		// Example: 150 m × 3.2808399 = 492.13, shown as "492.13 feet". The expected text uses the
		// same #.## format, so it matches whatever exact distance comes back.
		assertEquals(new DecimalFormat("#.##").format(metres * 3.2808399) + " feet",
				((TextView) row.findViewById(R.id.text_distance)).getText().toString());
		// The second venue is more than one km away, so its distance switches to km.
		assertEquals("Harbour Tunes Pub", ((TextView) list.getChildAt(1).findViewById(R.id.txt_location_name)).getText().toString());
		assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.text_distance)).getText().toString().endsWith(" km"));
	}

	@Test
	public void aFailedSearchEndsTheLoadingWithNoResults() throws Exception {
		FenneVioActivity start = LocationsTestSupport.login("bob", "singalong");
		start.findViewById(R.id.venues).performClick();
		LocationsActivity venues = AppTestSupport.next(start, LocationsActivity.class);
		// Stopping the server before the location arrives makes the venue search fail. The screen
		// must still drop its spinner and show no-results instead of the list.
		server.stop();
		LocationsTestSupport.fix(45.51015, -73.5617);
		AppTestSupport.waitFor(() -> !venues.findViewById(R.id.loading).isShown());
		assertTrue(venues.findViewById(R.id.no_results).isShown());
		assertFalse(venues.findViewById(R.id.locationsList).isShown());
	}

	@Test
	public void aFixAfterTheTimeoutIsKeptForTheNextAskNotDeliveredAgain() throws Exception {
		FenneVioActivity start = LocationsTestSupport.login("bob", "singalong");
		start.findViewById(R.id.venues).performClick();
		LocationsActivity venues = AppTestSupport.next(start, LocationsActivity.class);
		// no fix within the listener's 30 s: no results
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(View.VISIBLE, venues.findViewById(R.id.no_results).getVisibility());
		LocationsTestSupport.fix(45.51015, -73.5617);
		shadowOf(Looper.getMainLooper()).idle();
		// A location arriving after the timeout must not start a search by itself, so runningTask
		// stays null.
		assertNull(venues.runningTask);
		// the list button asks again and gets the fix
		venues.findViewById(R.id.btnLocationList).performClick();
		ListView list = venues.findViewById(R.id.locationsList);
		AppTestSupport.waitFor(() -> list.getAdapter() != null);
		// All three nearby venues are listed, which shows the late location was kept and used.
		assertEquals(3, list.getAdapter().getCount());
	}
}
