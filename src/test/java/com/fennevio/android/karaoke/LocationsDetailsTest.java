/*
 * Checks the venue details screen reached through the venues list. setUp logs in, places the
 * simulated location about 150 m north of The Blue Lantern, and taps that row. The tests then read
 * the address, map, scheduled events and call button, and follow the add-credits path to the
 * wallet transfer.
 */
package com.fennevio.android.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.android.maps.MapView;
import com.fennevio.android.business.Event;

/** Venue details of The Blue Lantern, opened from the venues list by bob, who is checked in there. */
@RunWith(RobolectricTestRunner.class)
public class LocationsDetailsTest extends WithApiServer {

	private LocationsDetails details;

	@Before
	public void setUp() throws Exception {
		FenneVioActivity start = LocationsTestSupport.login("bob", "singalong");
		LocationsActivity venues = LocationsTestSupport.venues(start, 45.51015, -73.5617);
		details = LocationsTestSupport.open(venues, "The Blue Lantern");
	}

	@Test
	public void showsAddressMapScheduledEventsAndCallsTheVenue() throws Exception {
		assertEquals("The Blue Lantern", ((TextView) details.findViewById(R.id.txt_location_name)).getText().toString());
		assertTrue(((TextView) details.findViewById(R.id.txt_location_address)).getText().toString().startsWith("120 Rue Saint-Paul, Montreal, QC"));
		// The MapView is the first child of the map container. Its centre is the venue's latitude
		// in microdegrees, 45.5088 × 1e6 = 45508800, and one overlay holds the venue pin.
		MapView map = (MapView) ((ViewGroup) details.findViewById(R.id.lytLocationsMap)).getChildAt(0);
		assertEquals(45508800, map.getMapCenter().getLatitudeE6());
		assertEquals(1, map.getOverlays().size());

		ListView events = details.findViewById(R.id.karaoke_scheduled_list);
		// Scheduled events load after the screen opens, so the adapter is awaited before counting.
		AppTestSupport.waitFor(() -> events.getAdapter() != null);
		assertEquals(1, events.getAdapter().getCount());
		assertEquals("Tuesday Night Karaoke", ((Event) events.getAdapter().getItem(0)).getEventName());

		Button call = details.findViewById(R.id.btn_call_phone_number);
		assertEquals("514-555-0101", call.getText().toString());
		call.performClick();
		// The button starts ACTION_CALL with the shown number as a tel: URI, which dials directly
		// rather than opening the dialer.
		Intent dial = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:514-555-0101", dial.getDataString());
	}

	@Test
	public void addCreditsAtTheVenueCheckedInAtOpensTheWalletTransfer() throws Exception {
		Button button = details.findViewById(R.id.btn_check_in);
		// At the venue this user is checked in at, the check-in button reads add credits. Tapping
		// it opens the wallet transfer with returnToBase set.
		assertEquals(details.getString(R.string.button_add_credits), button.getText().toString());
		button.performClick();
		WalletTransferActivity transfer = AppTestSupport.next(details, WalletTransferActivity.class);
		assertTrue(transfer.getIntent().getBooleanExtra("returnToBase", false));
	}
}
