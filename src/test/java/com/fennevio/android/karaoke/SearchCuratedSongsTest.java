/*
 * Checks the all-songs screen reached through the genres tile: its first page of 11 songs, the
 * request for another page when the list reaches its end, and a song's details. The other two
 * tests build the screen directly after startApp. One stops the server so a page request fails.
 * The other holds AsyncTask work in a list so the screen can be destroyed while its load is still
 * queued, and follows that load through the activity's runningTask.
 */
package com.fennevio.android.karaoke;

import static com.fennevio.android.karaoke.SearchMusicActivityTest.click;
import static com.fennevio.android.karaoke.SearchMusicActivityTest.curated;
import static com.fennevio.android.karaoke.SearchMusicActivityTest.rows;
import static com.fennevio.android.karaoke.SearchMusicActivityTest.text;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SearchCuratedSongsTest extends WithApiServer {

	@Test
	public void allSongsComeInPagesOf200AndOpenTheirDetails() throws Exception {
		SearchCuratedSongs all = curated(R.id.genres, SearchCuratedSongs.class);
		ListView list = (ListView) all.findViewById(R.id.songs_books_lists);
		List<String> shown = rows(list);
		assertEquals(11, shown.size());
		assertEquals("Cassette Summer Velvet Static", shown.get(0));
		assertEquals("Two Chairs, One Song Marlow & Finch", shown.get(10));

		// at the end of the first page the next 200 are asked for; there are none, so the list stays
		View loadingMore = all.findViewById(R.id.loading_more);
		list.setSelection(10);
		// The loading text being set and the loading view no longer visible show the page request
		// has ended; the rows are then compared with those shown before it.
		AppTestSupport.waitFor(() -> text(all, R.id.txt_loading_more).length() > 0 && loadingMore.getVisibility() != View.VISIBLE);
		assertEquals(shown, rows(list));

		click(list, 10);
		SearchSongDetails details = AppTestSupport.next(all, SearchSongDetails.class);
		assertEquals("Two Chairs, One Song", text(details, R.id.name_songs));
	}

	@Test
	public void aPageThatFailsCanBeAskedForAgain() throws Exception {
		AppTestSupport.startApp();
		SearchCuratedSongs all = Robolectric.buildActivity(SearchCuratedSongs.class).setup().get();
		ListView list = (ListView) all.findViewById(R.id.songs_books_lists);
		AppTestSupport.waitFor(() -> list.getAdapter() != null);

		// With the server stopped, the next page request fails and raises an alert newer than
		// before.
		server.stop();
		View loadingMore = all.findViewById(R.id.loading_more);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		list.setSelection(10);
		AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		assertEquals(View.INVISIBLE, loadingMore.getVisibility());

		// scrolled to the end again, the page is asked for again
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		// Going back to the top first makes the next setSelection(10) a fresh arrival at the end,
		// which must send the request again.
		list.setSelection(0);
		AppTestSupport.waitFor(() -> list.getFirstVisiblePosition() == 0);
		list.setSelection(10);
		AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != failed);
	}

	@Test
	public void leavingTheListWhileItLoadsIsNoCrash() throws Exception {
		AppTestSupport.startApp();
		List<Runnable> held = new ArrayList<>();
		// Work handed to the AsyncTask executor is collected here instead of run, so the load is
		// still pending when the screen is destroyed.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ActivityController<SearchCuratedSongs> screen = Robolectric.buildActivity(SearchCuratedSongs.class).setup();
		AsyncTask<?, ?, ?> load = screen.get().runningTask;
		screen.destroy();
		// The held work runs only after destroy, so the task finishes after its activity is gone.
		held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
		AppTestSupport.waitFor(() -> load.getStatus() == AsyncTask.Status.FINISHED);
	}
}
