/*
 * Shared steps for the venue tests: log in, simulate a GPS location, open the venues list and tap
 * a row. venues() clicks the header's venues button before simulating the location, so the list
 * searches around it. open() relies on the rows that venues() has already laid out.
 */
package com.fennevio.android.karaoke;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Log-in and location fixes for the venue, check-in and line-up tests. */
class LocationsTestSupport {

	/**
	 * Logs in through Home's login form and returns the screen the app opens next (the page that
	 * offers to link the networks still unlinked), whose header leads on.
	 */
	static FenneVioActivity login(String username, String password) throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AppTestSupport.logIn(home, username, password);
		return AppTestSupport.next(home, AddSocialNetworksActivity.class);
	}

	/** A host location fix at the given place, handed to the listening providers. */
	static void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(20);
		location.setTime(System.currentTimeMillis());
		// simulateLocation passes this Location to listeners registered on the application's
		// LocationManager.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(location);
	}

	/** Opens the venues list from the given screen's header and waits for the venues around the fix. */
	static LocationsActivity venues(FenneVioActivity from, double latitude, double longitude) throws Exception {
		from.findViewById(R.id.venues).performClick();
		LocationsActivity venues = AppTestSupport.next(from, LocationsActivity.class);
		fix(latitude, longitude);
		ListView list = venues.findViewById(R.id.locationsList);
		AppTestSupport.waitFor(() -> list.getAdapter() != null);
		// Laying out the rows here lets open() click them through getChildAt.
		shadowOf(list).populateItems();
		return venues;
	}

	/** Taps the venue row with the given name and returns the venue screen it opens. */
	static LocationsDetails open(LocationsActivity venues, String name) {
		ListView list = venues.findViewById(R.id.locationsList);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are matched by the business Location's name, not the row text. The fully
			// qualified name avoids a clash with android.location.Location, which is imported
			// here.
			if (name.equals(((com.fennevio.android.business.Location) list.getAdapter().getItem(i)).getName())) {
				list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
				return AppTestSupport.next(venues, LocationsDetails.class);
			}
		}
		// A missing venue fails the test at once instead of returning null.
		throw new AssertionError("no row " + name);
	}
}
