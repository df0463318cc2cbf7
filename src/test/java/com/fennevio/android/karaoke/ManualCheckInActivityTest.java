/*
 * Tests the manual check-in screen opened from the venues menu, where a jukebox id is typed and
 * searched. setUp loads the venues first because the menu belongs to the venues screen. search()
 * fills the id box and clicks the first Button beside it. A known id leads to that venue's
 * details; an unknown id shows the server's error text in an alert.
 */
package com.fennevio.android.karaoke;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Manual check-in: the venues menu's jukebox id search. */
@RunWith(RobolectricTestRunner.class)
public class ManualCheckInActivityTest extends WithApiServer {

	private ManualCheckInActivity manual;

	@Before
	public void setUp() throws Exception {
		LocationsActivity venues = LocationsTestSupport.venues(LocationsTestSupport.login("alice", "karaoke1"), 45.5088, -73.5617);
		shadowOf(venues).clickMenuItem(R.id.manual_check);
		manual = AppTestSupport.next(venues, ManualCheckInActivity.class);
	}

	@Test
	public void aKnownJukeboxIdOpensItsVenue() throws Exception {
		search("2001");
		// The lookup answers asynchronously. The started activity is only peeked here, leaving it
		// for next() to take.
		AppTestSupport.waitFor(() -> shadowOf(manual).peekNextStartedActivity() != null);
		LocationsDetails details = AppTestSupport.next(manual, LocationsDetails.class);
		assertEquals("Maple Mic Lounge", ((TextView) details.findViewById(R.id.txt_location_name)).getText().toString());
	}

	@Test
	public void anUnknownJukeboxIdShowsTheServersError() throws Exception {
		// The earlier alert is kept so the wait ends only when a new one appears.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		search("9999");
		AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No location has a device with this id.", shadowOf(alert).getMessage().toString());
	}

	/** Types the id and taps the screen's Search button. */
	private void search(String id) {
		EditText box = manual.findViewById(R.id.manual_id);
		box.setText(id);
		// The Search button is found as the first Button among the id box's siblings.
		ViewGroup form = (ViewGroup) box.getParent();
		for (int i = 0; i < form.getChildCount(); i++) {
			View child = form.getChildAt(i);
			if (child instanceof Button) {
				child.performClick();
				return;
			}
		}
		throw new AssertionError("no Search button");
	}
}
