/*
 * Robolectric tests for the events screen, run against the test API server that WithApiServer
 * provides as server. They check that event times show in the device's zone and that the "view
 * all" list depends on a location fix. setUp pins the default zone to GMT-08:00 and tearDown
 * restores the saved one, so the expected clock strings hold on any machine. myEvents logs bob in,
 * opens the screen from Home and waits for the adapter, so each test can read rows straight away.
 */
package com.fennevio.android.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.TimeZone;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fennevio.android.business.Event;

@RunWith(RobolectricTestRunner.class)
public class EventsActivityTest extends WithApiServer {

	/**
	 * The zone in force before the test; tearDown puts it back so later tests in the same JVM
	 * don't inherit GMT-08:00.
	 */
	private TimeZone zone;

	@Before
	public void setUp() {
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("GMT-08:00"));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/**
	 * Builds the row view fresh (null convertView) from the adapter and reads its time label, so
	 * no layout pass is needed.
	 */
	private static String time(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.text_time)).getText().toString();
	}

	/** bob logs in and opens his events from Home, once the "I'm in" list has loaded. */
	private static EventsActivity myEvents() throws Exception {
		HomeActivity home = HomeActivityTest.logIn("bob", "singalong").get();
		home.findViewById(R.id.layout_myevents).performClick();
		EventsActivity events = AppTestSupport.next(home, EventsActivity.class);
		ListView list = events.findViewById(R.id.eventsList);
		AppTestSupport.waitFor(() -> list.getAdapter() != null);
		return events;
	}

	@Test
	public void myEventsAndEventsNearMeShowLocalTimes() throws Exception {
		EventsActivity events = myEvents();
		ListView list = events.findViewById(R.id.eventsList);

		// "I'm in": bob attends Tuesday Night Karaoke, 23:00-03:00 GMT
		assertEquals(1, list.getCount());
		assertEquals("Tuesday Night Karaoke", ((Event) list.getItemAtPosition(0)).getEventName());
		// 23:00 GMT minus eight hours is 15:00, shown as 3:00 PM; 03:00 GMT the next day minus
		// eight is 19:00, shown as 7:00 PM.
		assertEquals("3:00 PM  to 7:00 PM", time(list, 0));

		// "View all" near a fix in Montreal: Open Mic Sunday, 20:00-23:30 GMT, starts at noon here
		events.findViewById(R.id.btnViewall).performClick();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(45.51);
		fix.setLongitude(-73.56);
		shadowOf((LocationManager) events.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// The fix arrives after the click and the list reloads asynchronously, so the test polls
		// until the three nearby events are there.
		AppTestSupport.waitFor(() -> list.getCount() == 3);
		assertEquals("Open Mic Sunday", ((Event) list.getItemAtPosition(1)).getEventName());
		// 20:00 GMT minus eight is 12:00 PM, and 23:30 minus eight is 15:30, shown as 3:30 PM.
		assertEquals("12:00 PM  to 3:30 PM", time(list, 1));
	}

	@Test
	public void viewAllWithoutAFixShowsNoResults() throws Exception {
		EventsActivity events = myEvents();
		events.findViewById(R.id.btnViewall).performClick();
		// No fix is simulated; 30 seconds of main-looper time pass, so anything the screen posted
		// with a shorter delay has already run before the views are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertFalse(events.findViewById(R.id.loading).isShown());
		assertTrue(events.findViewById(R.id.no_results).isShown());
	}
}
