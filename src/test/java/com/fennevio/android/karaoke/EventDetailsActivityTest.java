/*
 * Tests the event details screen against the test server: venue, map, attending friends, attending
 * the event, sharing by e-mail or SMS, and a venue the server doesn't know. setUp gives Home a GPS
 * fix, waits for its events feed, opens the first event and waits for the venue to arrive. The
 * tests then read views and the latest dialogs through Robolectric shadows.
 */
package com.fennevio.android.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcelable;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.fennevio.android.business.Event;
import com.fennevio.android.business.User;

@RunWith(RobolectricTestRunner.class)
public class EventDetailsActivityTest extends WithApiServer {

	private EventDetailsActivity details;

	/** alice logs in, gets a fix in Montreal and opens the first event near her (Tuesday Night Karaoke). */
	@Before
	public void setUp() throws Exception {
		HomeActivity home = HomeActivityTest.logIn("alice", "karaoke1").get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(45.51);
		fix.setLongitude(-73.56);
		// A simulated GPS fix; the feed list gets its adapter only once events have loaded.
		shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		ListView events = home.findViewById(R.id.eventsFeedList);
		AppTestSupport.waitFor(() -> events.getAdapter() != null);
		events.performItemClick(null, 0, 0);
		details = AppTestSupport.next(home, EventDetailsActivity.class);
		// The venue arrives after the screen opens, so tests start only once its title is shown.
		AppTestSupport.waitFor(() -> text(R.id.venuePlace).equals("Tuesday Night Karaoke at The Blue Lantern"));
	}

	private String text(int id) {
		return ((TextView) details.findViewById(id)).getText().toString();
	}

	private static User friendShown(android.app.Activity from) {
		// Consumes the next started intent and reads the user passed under friend_intent.
		return shadowOf(from).getNextStartedActivity().getParcelableExtra(from.getString(R.string.friend_intent));
	}

	@Test
	public void detailsMapAttendingFriendsAndCountMeIn() throws Exception {
		assertEquals("DJ Nova", text(R.id.text_theme));
		// Only the first 18 characters, the street part, are compared; the rest of the address
		// isn't checked.
		assertEquals("120 Rue Saint-Paul", text(R.id.venueAddress).substring(0, 18));
		GeoPoint centre = ((MapView) details.findViewById(R.id.mapview1)).getMapCenter();
		// Microdegrees: 45.5088 degrees times 1,000,000 is 45508800, and -73.5617 gives -73561700.
		assertEquals(45508800, centre.getLatitudeE6());
		assertEquals(-73561700, centre.getLongitudeE6());

		// bob, alice's friend, attends: inline and on the attending friends screen, each opening his profile
		ListView inline = details.findViewById(R.id.attendingFriendsList);
		AppTestSupport.waitFor(() -> inline.getAdapter() != null);
		inline.performItemClick(null, 0, 0);
		assertEquals("bob", friendShown(details).getUsername());
		details.findViewById(R.id.myAttendingFriends).performClick();
		MyAttendingFriendsActivity friends = AppTestSupport.next(details, MyAttendingFriendsActivity.class);
		ListView list = friends.findViewById(R.id.attendingFriendsList);
		AppTestSupport.waitFor(() -> list.getAdapter() != null);
		list.performItemClick(null, 0, 0);
		UserInfoActivity bob = AppTestSupport.next(friends, UserInfoActivity.class);
		assertEquals("Bob Tremblay", ((TextView) bob.findViewById(R.id.header_title)).getText().toString());

		// count me in, confirmed: the event comes back with alice attending
		details.findViewById(R.id.countMeIn).performClick();
		// In this confirmation, the negative button is the one that goes ahead with attending.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppTestSupport.waitFor(() -> "You are now attending this event.".equals(message()));
		details.findViewById(R.id.countMeIn).performClick();
		// Asked again, the screen answers at once without a wait, since it already knows the user
		// attends.
		assertEquals("You are already scheduled to attend this event", message());
	}

	@Test
	public void shareByEmailOrSms() throws Exception {
		String text = "The Blue Lantern is hosting Tuesday Night Karaoke";
		shadowOf(details).clickMenuItem(R.id.share);
		// Item 0 of the share dialog is e-mail, started as a chooser that wraps the mail intent.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent chooser = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertEquals("Karaoke event invitation", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body names the venue and the event.
		assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(details).clickMenuItem(R.id.share);
		// Item 1 opens the SMS dialog, prefilled with the same text.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Dialog sms = ShadowDialog.getLatestDialog();
		assertEquals(text, ((EditText) sms.findViewById(R.id.smsText)).getText().toString());
		sms.findViewById(R.id.btn_send).performClick();
		// An empty phone number is checked before the text.
		assertEquals("Please enter a phone number.", message());
		((EditText) sms.findViewById(R.id.smsPhoneNo)).setText("5145550199");
		((EditText) sms.findViewById(R.id.smsText)).setText("");
		sms.findViewById(R.id.btn_send).performClick();
		// With a number present, an empty message is refused next.
		assertEquals("Please enter a message.", message());
		((EditText) sms.findViewById(R.id.smsText)).setText(text);
		sms.findViewById(R.id.btn_send).performClick();
		// Only with both filled is the text sent through SmsManager, whose shadow records it.
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("5145550199", sent.getDestinationAddress());
		assertEquals(text, sent.getText());
	}

	private static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert has shown yet; String.valueOf turns a missing message into the text
		// "null" instead of throwing.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** An event at a venue the server doesn't know, without attending friends: the error, then no results. */
	@Test
	public void aVenueThatCantBeLoadedEndsTheLoading() throws Exception {
		Intent intent = new Intent(details.getIntent());
		// A copy of the event from the real intent, changed to a venue id the server doesn't have
		// and given no attending friends.
		Event event = intent.getParcelableExtra("com.fennevio.android.karaoke.event");
		event.setLocationId(99);
		event.setAttending_friends(new String[0]);
		intent.putExtra("com.fennevio.android.karaoke.event", (Parcelable) event);
		// Built directly from the intent, skipping Home.
		EventDetailsActivity unknown = Robolectric.buildActivity(EventDetailsActivity.class, intent).setup().get();
		// A failed venue load leaves the na string as the title.
		AppTestSupport.waitFor(() -> ((TextView) unknown.findViewById(R.id.venuePlace)).getText().toString().equals(unknown.getString(R.string.na)));
		assertEquals("This location does not exist.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(unknown.findViewById(R.id.loading).isShown());
		// Loading ends with the spinner hidden and the no-results view shown.
		assertTrue(unknown.findViewById(R.id.no_results).isShown());
	}
}
