/*
 * Tests the user's own profile: the stats line, the song history and opening a history entry.
 * logIn signs in on one Home and then builds a fresh HomeActivity, so the header already shows the
 * signed-in user when the profile image is tapped.
 */
package com.fennevio.android.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyProfileActivityTest extends WithApiServer {

	/** Logs in through Home's login form and returns Home as it shows after the login. */
	static HomeActivity logIn(String username, String password) throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AppTestSupport.logIn(home, username, password);
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	@Test
	public void myProfileShowsStatsAndHistoryAndOpensAPerformance() throws Exception {
		HomeActivity home = logIn("alice", "karaoke1");
		home.findViewById(R.id.img_user).performClick();
		MyProfileActivity profile = AppTestSupport.next(home, MyProfileActivity.class);
		TextView sang = (TextView) profile.findViewById(R.id.text_sang);
		// The stats text stays empty until the profile request answers.
		AppTestSupport.waitFor(() -> sang.getText().length() > 0);
		assertEquals("You sang 2 songs in 2 locations", sang.getText().toString());
		ListView history = (ListView) profile.findViewById(R.id.userKaraokeHistory);
		AppTestSupport.waitFor(() -> history.getAdapter() != null);
		assertEquals(2, history.getAdapter().getCount());
		// Rows are built directly with getView rather than laid out. Each reads song, artist and
		// venue, followed by "on" and a date.
		assertTrue(((TextView) history.getAdapter().getView(0, null, history).findViewById(R.id.txt_location_name))
				.getText().toString().startsWith("Lanterns on the Water in the style of Neon Harbor at The Blue Lantern"));
		// an entry the stand-in has no queued time for keeps its row, without a date
		assertEquals("Slow Motion Rain in the style of Juniper Kline at Harbour Tunes Pub on ",
				((TextView) history.getAdapter().getView(1, null, history).findViewById(R.id.txt_location_name)).getText().toString());
		// Clicking entry 0 starts SongDetailsActivity with FromHistory set. Robolectric does not
		// launch it, so that intent is used to build the song screen by hand.
		shadowOf(history).performItemClick(0);
		Intent details = shadowOf(profile).getNextStartedActivity();
		assertEquals(SongDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertTrue(details.getBooleanExtra("FromHistory", false));
		SongDetailsActivity song = Robolectric.buildActivity(SongDetailsActivity.class, details).setup().get();
		assertEquals("Lanterns on the Water", ((TextView) song.findViewById(R.id.name_songs)).getText().toString());
	}
}
