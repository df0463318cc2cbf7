/*
 * Opens song details in two ways. One walks from the located home screen through the line-up to a
 * past performer's row; the other builds the activity directly from an intent carrying a Queue
 * parsed from JSON. The first checks the shown fields, the lyrics, the applause and the friend
 * request against the test API server. The second checks what the screen does when the entry has
 * no song.
 */
package com.fennevio.android.karaoke;

import static com.fennevio.android.karaoke.SearchMusicActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.fennevio.android.business.Queue;
import com.google.gson.Gson;

@RunWith(RobolectricTestRunner.class)
public class SongDetailsActivityTest extends WithApiServer {

	/** The line-up row of the given performer, with the past performances shown. */
	private static View row(ListView lineUp, String performer) {
		// Each row view is built fresh from the adapter with no convertView, so the search works
		// whether or not the ListView has laid out children. The view returned is not attached to
		// the list, but its click listener still fires.
		for (int i = 0; i < lineUp.getAdapter().getCount(); i++) {
			View row = lineUp.getAdapter().getView(i, null, lineUp).findViewById(R.id.layout_song_queue);
			// Hidden rows are skipped, so a performer is only found once the past performances are
			// shown. The method returns null when no visible row has this performer.
			if (row.getVisibility() == View.VISIBLE && performer.equals(((Queue) row.getTag()).getPerformer())) {
				return row;
			}
		}
		return null;
	}

	@Test
	public void aPastPerformanceShowsItsSingerAndSongAndCanBeApplaudedAndTheSingerBefriended() throws Exception {
		FenneVioActivity home = LocationsTestSupport.login("bob", "singalong");
		home.findViewById(R.id.songs_queue).performClick();
		Lineup lineup = AppTestSupport.next(home, Lineup.class);
		ListView list = (ListView) lineup.findViewById(R.id.songs_books_lists);
		AppTestSupport.waitFor(() -> list.getAdapter() != null);
		// The first row's show button reveals the past performances, which row needs to find the
		// performer.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btnShow).performClick();
		View carol = row(list, "Carol N");
		assertNotNull(carol);
		carol.performClick();

		SongDetailsActivity details = AppTestSupport.next(lineup, SongDetailsActivity.class);
		View applaud = details.findViewById(R.id.btn_applaud);
		View invite = details.findViewById(R.id.btn_invite);
		assertEquals("Carol Nguyen", text(details, R.id.name_performer));
		assertEquals("Kite String", text(details, R.id.name_songs));
		assertEquals("The Copper Kites", text(details, R.id.text_artist));
		assertEquals("G", text(details, R.id.text_songkey));
		assertEquals("2:56", text(details, R.id.text_duration));
		assertEquals(details.getString(R.string.past_performance_display), text(details, R.id.is_performing));
		AppTestSupport.waitFor(() -> text(details, R.id.text_lyrics).length() > 0);
		// carol keeps her song history to herself, so the stand-in counts no songs and no tally shows
		assertEquals("", text(details, R.id.text_songs_locations));
		assertTrue(text(details, R.id.text_lyrics).startsWith("Tie me to a kite string"));
		assertEquals(View.VISIBLE, applaud.getVisibility());
		assertEquals(View.VISIBLE, invite.getVisibility());

		applaud.performClick();
		// The applause is sent in the background. The button hides when it is done, and only then
		// is the count text read.
		AppTestSupport.waitFor(() -> applaud.getVisibility() == View.GONE);
		assertEquals("1 person applauded", text(details, R.id.text_applauding));

		invite.performClick();
		AppTestSupport.waitFor(() -> invite.getVisibility() == View.GONE);
		assertEquals("Friend Request Sent", ShadowToast.getTextOfLatestToast());
		// The request is read from the server's stored record for the signed-in user.
		assertTrue(server.user("bob").getAsJsonArray("requests").toString().contains("3"));
	}

	@Test
	public void aPerformanceWithoutASongShowsItsSingerAndSaysTheSongIsMissing() throws Exception {
		// The JSON sets only an id, an eta and a performer, so the entry carries no song.
		Queue entry = new Gson().fromJson("{\"id\": 9, \"eta\": \"-600\", \"performer\": \"Guest Singer\"}", Queue.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongDetailsActivity.class)
				.putExtra("com.fennevio.android.karaoke.queue", (Parcelable) entry);
		SongDetailsActivity details = Robolectric.buildActivity(SongDetailsActivity.class, intent).setup().get();
		assertEquals("Guest Singer", text(details, R.id.name_performer));
		// The alert is raised during setup, so it is already the latest dialog when setup returns.
		assertEquals("Song does not exist", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		details.findViewById(R.id.layout_lyrics).performClick();
		// Even without a song, the lyrics area still opens LyricsActivity; next asserts that the
		// screen was started.
		AppTestSupport.next(details, LyricsActivity.class);
	}
}
