package com.fennevio.android.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.fennevio.stub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private ApiServer server;

	@Before
	public void setUp() {
		server = AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Logs in through Home's own form; the app then offers the social links, whose Home tab goes back home. */
	static ActivityController<HomeActivity> logIn(String username, String password) throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((EditText) home.findViewById(R.id.username)).setText(username);
		((EditText) home.findViewById(R.id.password)).setText(password);
		home.findViewById(R.id.btn_login).performClick();
		AppTestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		AddSocialNetworksActivity links = AppTestSupport.next(home, AddSocialNetworksActivity.class);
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
		assertEquals("Checked in 45 minutes ago", text(home, R.id.time_ago));
		assertEquals("2", text(home, R.id.creditScore));
		assertEquals("2", text(home, R.id.credit_count));
		assertEquals("The Blue Lantern", text(home, R.id.footerLocationName));
		home.findViewById(R.id.img_user).performClick();
		assertEquals(MyProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// bob leaves the venue; an hour later Home comes back to the front and the refresh notices it
		server.checkOut("bob");
		PreferenceManager.getDefaultSharedPreferences(home).edit()
				.putLong("last_checkin_verify", System.currentTimeMillis() - 61 * 60 * 1000).commit();
		controller.pause().resume();
		AppTestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		controller.newIntent(shadowOf(home).getNextStartedActivity());
		assertEquals("You are no longer checked in.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("You are not checked in", text(home, R.id.pub_name));
		assertEquals("Not checked in", text(home, R.id.footerLocationName));
	}
}
