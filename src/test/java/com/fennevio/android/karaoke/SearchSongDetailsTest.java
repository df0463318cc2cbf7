/*
 * Tests the song details screen reached through the type-ahead search. It covers the song's data
 * and lyrics, the key picker, joining the line-up and sharing, and what a user without a usable
 * check-in or without signing in is shown. songFound() takes the first suggestion for the typed
 * text from whatever Home it is given, so each test picks its user by how it logs in. Results are
 * checked in the test API server's user records and by reading the line-up back through
 * FenneVioApi.
 */
package com.fennevio.android.karaoke;

import static com.fennevio.android.karaoke.SearchMusicActivityTest.click;
import static com.fennevio.android.karaoke.SearchMusicActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.fennevio.android.business.Queue;
import com.fennevio.android.command.FenneVioApi;
import com.google.gson.JsonObject;

@RunWith(RobolectricTestRunner.class)
public class SearchSongDetailsTest extends WithApiServer {

	/** From Home through the type-ahead search to the first song found. */
	private SearchSongDetails songFound(FenneVioActivity home, String typed) throws Exception {
		home.findViewById(R.id.find_music).performClick();
		SearchMusicActivity search = AppTestSupport.next(home, SearchMusicActivity.class);
		ListView list = (ListView) search.findViewById(R.id.artists_list);
		((EditText) search.findViewById(R.id.query)).setText(typed);
		// Typing alone fills the suggestions, so the wait is on the adapter having rows rather
		// than on a search click.
		AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		click(list, 0);
		return AppTestSupport.next(search, SearchSongDetails.class);
	}

	@Test
	public void aCheckedInSingerPicksAKeyJoinsTheLineUpAndShares() throws Exception {
		SearchSongDetails details = songFound(LocationsTestSupport.login("bob", "singalong"), "ferry");
		TextView lyrics = (TextView) details.findViewById(R.id.text_lyrics);
		TextView credits = (TextView) details.findViewById(R.id.text_credits);
		// Waits for the lyrics text and the credits view to show before any field is read.
		AppTestSupport.waitFor(() -> lyrics.getText().length() > 0 && credits.getVisibility() == View.VISIBLE);
		assertEquals("Midnight Ferry", text(details, R.id.name_songs));
		assertEquals("Neon Harbor", text(details, R.id.text_songplaying));
		assertEquals("3:18", text(details, R.id.text_time));
		assertEquals("D", text(details, R.id.text_music));
		assertTrue(lyrics.getText().toString().startsWith("Take the midnight ferry"));
		assertEquals("1 Credit", credits.getText().toString());

		details.findViewById(R.id.layout_lyrics).performClick();
		LyricsActivity lyricsScreen = AppTestSupport.next(details, LyricsActivity.class);
		assertEquals("Midnight Ferry", text(lyricsScreen, R.id.header_title));
		assertEquals(lyrics.getText().toString(), text(lyricsScreen, R.id.txt_lyrics));

		// the keys run from four below to four above the song's; the lowest one is taken
		TextView key = (TextView) details.findViewById(R.id.songkey);
		// A touch-up event on the key field opens the list of keys.
		key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		AlertDialog keys = (AlertDialog) ShadowDialog.getLatestDialog();
		// From key D, four below is A# at item 0 and four above is F# at item 8, nine keys in all.
		assertEquals("A#", keys.getListView().getAdapter().getItem(0));
		assertEquals("F#", keys.getListView().getAdapter().getItem(8));
		shadowOf(keys).clickOnItem(0);
		assertEquals("A#", key.getText().toString());

		((EditText) details.findViewById(R.id.stagename)).setText("Bobby Tunes");
		details.findViewById(R.id.addme_linup).performClick();
		// The stage name reaching bob's server record shows the add request went through.
		AppTestSupport.waitFor(() -> "Bobby Tunes".equals(server.user("bob").get("stage_name").getAsString()));
		// bob's balance at venue 1 after paying the 1 Credit shown above.
		assertEquals(1, server.user("bob").getAsJsonObject("credits").get("1").getAsInt());
		FenneVioApi api = FenneVioApi.getInstance(RuntimeEnvironment.getApplication());
		// Reads the line-up back through the API; the entry just added is expected to be the last
		// one.
		ArrayList<Queue> lineUp = api.getKaraokeLocationQueue(details.user, "1", "1001").getLocationsQueue();
		Queue mine = lineUp.get(lineUp.size() - 1);
		assertEquals("Bobby Tunes", mine.getPerformer());
		assertEquals("Midnight Ferry", mine.getSong().getTitle());
		assertEquals("A#", mine.getSongKey());

		// the line-up dialog offers sharing on the linked network (Twitter for bob)
		Dialog lineUpDialog = ShadowDialog.getLatestDialog();
		assertEquals("Midnight Ferry", ((TextView) lineUpDialog.findViewById(R.id.text_user)).getText().toString());
		lineUpDialog.findViewById(R.id.btnShare).performClick();
		String message = ((EditText) lineUpDialog.findViewById(R.id.et_custom_dialoglineup)).getText().toString();
		assertTrue(message, message.contains("Midnight Ferry at The Blue Lantern"));
		lineUpDialog.findViewById(R.id.btnShareAgain).performClick();
		// Sharing adds a posts array to bob's record, so its presence ends the wait.
		AppTestSupport.waitFor(() -> server.user("bob").has("posts"));
		JsonObject post = server.user("bob").getAsJsonArray("posts").get(0).getAsJsonObject();
		assertEquals("twitter", post.get("platform").getAsString());
		assertEquals(message, post.get("message").getAsString());
	}

	@Test
	public void withoutACheckInTheSongLeadsToTheVenuesAndBackAfterCheckingIn() throws Exception {
		SearchSongDetails details = songFound(LocationsTestSupport.login("alice", "karaoke1"), "ferry");
		EditText stageName = (EditText) details.findViewById(R.id.stagename);
		assertEquals("Alice M", stageName.getText().toString());
		// An empty stage name is refused before the check-in is looked at.
		stageName.setText("");
		details.findViewById(R.id.addme_linup).performClick();
		assertEquals("Please Enter a Stage Name", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		stageName.setText("Alice M");
		details.findViewById(R.id.addme_linup).performClick();
		AlertDialog notCheckedIn = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You must Check in to a location to perform this action", shadowOf(notCheckedIn).getMessage().toString());
		// Confirming the alert leads to the venues list; idling the main looper lets pending work
		// from the click run before next() looks for it.
		notCheckedIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		LocationsActivity venues = AppTestSupport.next(details, LocationsActivity.class);
		// A simulated GPS fix feeds the venues list, whose first row for this position is The Blue
		// Lantern.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(45.5088);
		here.setLongitude(-73.5617);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) venues.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		ListView list = (ListView) venues.findViewById(R.id.locationsList);
		AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		click(list, 0);
		LocationsDetails venue = AppTestSupport.next(venues, LocationsDetails.class);
		assertEquals("The Blue Lantern", text(venue, R.id.txt_location_name));

		venue.findViewById(R.id.btn_check_in).performClick();
		// The check-in is done once alice's record has a last_checkin; the dialog with btnClose
		// follows it.
		AppTestSupport.waitFor(() -> server.user("alice").has("last_checkin"));
		AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnClose) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();
		// Closing that dialog returns to the song the flow started from.
		SearchSongDetails back = AppTestSupport.next(venue, SearchSongDetails.class);
		assertEquals("Midnight Ferry", text(back, R.id.name_songs));
	}

	@Test
	public void aCheckInWithoutADeviceAlsoLeadsToTheVenues() throws Exception {
		// Removes device_id from the last check-in of users[1], the record bob's login below
		// relies on.
		server.change(data -> data.getAsJsonArray("users").get(1).getAsJsonObject().getAsJsonObject("last_checkin").remove("device_id"));
		SearchSongDetails details = songFound(LocationsTestSupport.login("bob", "singalong"), "ferry");
		details.findViewById(R.id.addme_linup).performClick();
		assertEquals("You must Check in to a location to perform this action",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The loading view is left hidden after the refusal.
		assertEquals(View.GONE, details.findViewById(R.id.loading).getVisibility());
	}

	@Test
	public void aGuestIsSentHomeToSignIn() throws Exception {
		// startApp logs nobody in, so the details are reached as a guest.
		SearchSongDetails details = songFound(AppTestSupport.startApp(), "ferry");
		details.findViewById(R.id.addme_linup).performClick();
		AlertDialog signIn = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(signIn).getMessage().toString().startsWith("You must sign in to access this feature. Don't have an account?"));
		// The positive button leads to Home; idling the looper lets that start be recorded.
		signIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AppTestSupport.next(details, HomeActivity.class);
	}
}
