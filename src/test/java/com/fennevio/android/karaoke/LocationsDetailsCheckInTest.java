/*
 * Covers checking in from the venue details screen and the share dialog that follows. The first
 * test answers the jukebox picker and shares to both linked networks. In the second, the account
 * has nothing linked: tapping Facebook leaves for ShareCheckinActivity, and the test follows the
 * app back to LocationsDetails, where the share dialog must reappear. Both tests confirm results
 * in the server's stored user record: last_checkin after the check-in, and the posts array (read
 * through posts()) after sharing.
 */
package com.fennevio.android.karaoke;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Checking in at a venue and sharing the check-in from the dialog that follows. */
@RunWith(RobolectricTestRunner.class)
public class LocationsDetailsCheckInTest extends WithApiServer {

	/** dave (Facebook and Foursquare linked) picks a jukebox at Harbour Tunes, then shares. */
	@Test
	public void checkInPicksAJukeboxAndSharesToTheLinkedNetworks() throws Exception {
		FenneVioActivity start = LocationsTestSupport.login("dave", "harmony4");
		LocationsDetails details = LocationsTestSupport.open(LocationsTestSupport.venues(start, 45.4972, -73.553), "Harbour Tunes Pub");
		details.findViewById(R.id.btn_check_in).performClick();
		// At this venue the check-in first asks which device to use; item 1 of the picker is the
		// back room.
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Back room", picker.getListView().getAdapter().getItem(1));
		shadowOf(picker).clickOnItem(1);

		AppTestSupport.waitFor(() -> ((TextView) details.findViewById(R.id.footerLocationName)).getText().toString().equals("Harbour Tunes Pub"));
		JsonObject checkin = server.user("dave").getAsJsonObject("last_checkin");
		// The chosen device id 3002 and the venue id 3 both reach the server's check-in record.
		assertEquals(3, checkin.get("location_id").getAsInt());
		assertEquals("3002", checkin.get("device_id").getAsString());
		// After the check-in, the credit count reads 5 and the same button now offers to add
		// credits.
		assertEquals("5", ((TextView) details.findViewById(R.id.credit_count)).getText().toString());
		assertEquals(details.getString(R.string.button_add_credits), ((TextView) details.findViewById(R.id.btn_check_in)).getText().toString());

		// The latest dialog is now the post-check-in share dialog, not the picker.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Harbour Tunes Pub", ((TextView) dialog.findViewById(R.id.text_user)).getText().toString());
		// Share only reveals the share layout; Share Again is what posts to every linked network.
		dialog.findViewById(R.id.btnShare).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_for_share).getVisibility());
		dialog.findViewById(R.id.btnShareAgain).performClick();
		AppTestSupport.waitFor(() -> posts("dave").size() == 2);
		JsonArray posts = posts("dave");
		// Posts are stored in the order sent: Facebook first, then Foursquare, which also carries
		// the venue id.
		assertEquals("facebook", posts.get(0).getAsJsonObject().get("platform").getAsString());
		assertEquals("foursquare", posts.get(1).getAsJsonObject().get("platform").getAsString());
		assertEquals(3, posts.get(1).getAsJsonObject().get("location_id").getAsInt());
	}

	/** alice (nothing linked) checks in at The Blue Lantern and shares to Facebook, linking it on the way. */
	@Test
	public void anUnlinkedNetworkIsLinkedAndTheShareDialogComesBack() throws Exception {
		FenneVioActivity start = LocationsTestSupport.login("alice", "karaoke1");
		LocationsDetails details = LocationsTestSupport.open(LocationsTestSupport.venues(start, 45.5088, -73.5617), "The Blue Lantern");
		details.findViewById(R.id.btn_check_in).performClick();
		// No picker is answered here; the test waits for the check-in record to appear on the
		// server.
		AppTestSupport.waitFor(() -> server.user("alice").has("last_checkin"));
		// The share dialog is built after the check-in answers, so the wait is for its Facebook
		// button to exist.
		AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnFacebook) != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.btnShare).performClick();
		dialog.findViewById(R.id.btnFacebook).performClick();

		// Facebook is not linked, so tapping it starts ShareCheckinActivity with share=fb instead
		// of posting.
		Intent intent = shadowOf(details).peekNextStartedActivity();
		assertEquals("fb", intent.getStringExtra("share"));
		ShareCheckinActivity share = AppTestSupport.next(details, ShareCheckinActivity.class);
		// Waits for a dialog other than the share dialog that is showing and has a negative
		// button. Pressing that button leads ShareCheckinActivity to start LocationsDetails again.
		AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE) != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppTestSupport.waitFor(() -> shadowOf(share).peekNextStartedActivity() != null);
		LocationsDetails back = AppTestSupport.next(share, LocationsDetails.class);

		// The returning details screen shows the share dialog already expanded, so Share Again can
		// be tapped without tapping Share first.
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.VISIBLE, again.findViewById(R.id.layout_for_share).getVisibility());
		again.findViewById(R.id.btnShareAgain).performClick();
		AppTestSupport.waitFor(() -> posts("alice").size() == 1);
		assertEquals("facebook", posts("alice").get(0).getAsJsonObject().get("platform").getAsString());
		assertEquals("The Blue Lantern", ((TextView) back.findViewById(R.id.txt_location_name)).getText().toString());
	}

	/**
	 * Returns the user's posts, or an empty array when the record has no posts key yet. This lets
	 * size checks inside waitFor run before the first post exists.
	 */
	private JsonArray posts(String username) {
		JsonObject user = server.user(username);
		return user.has("posts") ? user.getAsJsonArray("posts") : new JsonArray();
	}
}
