package com.fennevio.android.karaoke;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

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
		((EditText) home.findViewById(R.id.username)).setText(username);
		((EditText) home.findViewById(R.id.password)).setText(password);
		home.findViewById(R.id.btn_login).performClick();
		AppTestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		return AppTestSupport.next(home, AddSocialNetworksActivity.class);
	}

	/** A host location fix at the given place, handed to the listening providers. */
	static void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(20);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(location);
	}
}
