/*
 * Tests Home's dashboard after a real login through the test server: the user and check-in panel,
 * a check-out noticed on refresh, events near a fix or near the check-in venue, and applauding the
 * current performer. logIn is also used by other tests. It goes through the social-links step and
 * rebuilds Home from the intent the Home tab starts, then returns the controller so a test can
 * drive Home's lifecycle.
 */
package com.fennevio.android.karaoke;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.fennevio.android.business.Event;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends WithApiServer {

	/** Logs in through Home's own form; the app then offers the social links, whose Home tab goes back home. */
	static ActivityController<HomeActivity> logIn(String username, String password) throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AppTestSupport.logIn(home, username, password);
		AddSocialNetworksActivity links = AppTestSupport.next(home, AddSocialNetworksActivity.class);
		// The Home tab handler is called directly; the Home it starts is rebuilt below from that
		// recorded intent, so it gets the same extras.
		links.onClickHome(null);
		return Robolectric.buildActivity(HomeActivity.class, shadowOf(links).getNextStartedActivity()).setup();
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void dashboardShowsTheCheckInAndNoticesACheckOut() throws Exception {
		ActivityController<HomeActivity> controller = logIn("bob", "singalong");
		HomeActivity home = controller.get();

		assertEquals("Bob Tremblay", text(home, R.id.userfullname));
		assertEquals("The Blue Lantern", text(home, R.id.pub_name));
		// Relies on the check-in time that the test server reports for bob.
		assertEquals("Checked in 45 minutes ago", text(home, R.id.time_ago));
		assertEquals("2", text(home, R.id.creditScore));
		assertEquals("2", text(home, R.id.credit_count));
		assertEquals("The Blue Lantern", text(home, R.id.footerLocationName));
		home.findViewById(R.id.img_user).performClick();
		// Tapping the avatar must start the profile screen; the started intent is read from the
		// shadow rather than running it.
		assertEquals(MyProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// bob leaves the venue; an hour later Home comes back to the front and the refresh notices it
		server.checkOut("bob");
		// last_checkin_verify is set 61 minutes back, just past an hour, which the test relies on
		// to make the resume refresh check the check-in again.
		PreferenceManager.getDefaultSharedPreferences(home).edit()
				.putLong("last_checkin_verify", System.currentTimeMillis() - 61 * 60 * 1000).commit();
		// Pause then resume stands in for Home coming back to the front, which starts the refresh.
		controller.pause().resume();
		// The refresh is asynchronous and ends by starting an activity, so the test polls for that
		// intent.
		AppTestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		// That intent is handed back to the same Home as a new intent; the dialog and the cleared
		// labels are checked after it.
		controller.newIntent(shadowOf(home).getNextStartedActivity());
		assertEquals("You are no longer checked in.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("You are not checked in", text(home, R.id.pub_name));
		assertEquals("Not checked in", text(home, R.id.footerLocationName));
	}

	/**
	 * A GPS fix stamped with the current time and 25 m accuracy.
	 */
	private static Location fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(25);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	@Test
	public void eventsNearTheFixOpenTheirDetails() throws Exception {
		HomeActivity home = logIn("bob", "singalong").get();
		shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(43.6479, -79.4006));
		ListView list = home.findViewById(R.id.eventsFeedList);
		AppTestSupport.waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		TextView name = row.findViewById(R.id.name_events);
		// The row text is filled in after the row is bound, so the test polls for the expected
		// prefix.
		AppTestSupport.waitFor(() -> name.getText().toString().startsWith("Queen Street Karaoke is hosting Queen Street Sing-Off on "));

		list.performItemClick(row, 0, 0);
		EventDetailsActivity details = AppTestSupport.next(home, EventDetailsActivity.class);
		TextView venue = details.findViewById(R.id.venuePlace);
		// The details screen loads the venue line asynchronously.
		AppTestSupport.waitFor(() -> venue.getText().toString().equals("Queen Street Sing-Off at Queen Street Karaoke"));
	}

	@Test
	public void withoutAFixTheEventsAreThoseNearTheCheckInVenue() throws Exception {
		HomeActivity home = logIn("bob", "singalong").get();
		// 30 seconds pass with no fix, so the feed has to use the check-in venue; three events are
		// expected there.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		ListView list = home.findViewById(R.id.eventsFeedList);
		AppTestSupport.waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getCount());
		assertEquals("Tuesday Night Karaoke", ((Event) list.getItemAtPosition(0)).getEventName());
	}

	@Test
	public void nowPerformingAtMyVenueCanBeApplauded() throws Exception {
		HomeActivity home = logIn("bob", "singalong").get();
		View panel = home.findViewById(R.id.layout_now_performing);
		// The panel stays hidden until the current performance has loaded.
		AppTestSupport.waitFor(() -> panel.getVisibility() == View.VISIBLE);
		assertEquals("Bobby T", text(home, R.id.name_events));
		assertEquals("Two Chairs, One Song", text(home, R.id.text_master_puppets));
		assertEquals("Marlow & Finch", text(home, R.id.text_metalica));
		assertEquals("0 people applauding", text(home, R.id.text_no_people_applauding));

		home.findViewById(R.id.btnApplaud).performClick();
		// The count updates asynchronously; afterwards the button is gone, so the same user can't
		// applaud twice from here.
		AppTestSupport.waitFor(() -> text(home, R.id.text_no_people_applauding).equals("1 person applauding"));
		assertEquals(View.GONE, home.findViewById(R.id.btnApplaud).getVisibility());
	}
}
