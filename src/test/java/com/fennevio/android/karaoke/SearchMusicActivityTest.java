/*
 * Tests the music search screen opened from Home: type-ahead suggestions, manual searches, the See
 * all rows and the Song and Artist tabs, each leading to the screen it opens. It also holds
 * helpers the other search tests import. curated() walks from Home through a tile to a loaded list
 * screen, click() fires a row's item click, text() reads a TextView, and rows() turns each adapter
 * row into the text it shows. rows() builds every row from the adapter, so it also covers rows
 * that are off screen.
 */
package com.fennevio.android.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchMusicActivityTest extends WithApiServer {

	/**
	 * Screen, query field and results list, set by setUp before each test.
	 */
	private SearchMusicActivity search;
	private EditText query;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		HomeActivity home = AppTestSupport.startApp();
		home.findViewById(R.id.find_music).performClick();
		search = AppTestSupport.next(home, SearchMusicActivity.class);
		query = (EditText) search.findViewById(R.id.query);
		list = (ListView) search.findViewById(R.id.artists_list);
	}

	@Test
	public void typingSuggestsSongsAndArtistsThatOpenTheirScreens() throws Exception {
		query.setText("static");
		AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// Song rows come before artist rows, and a song row reads title, By, then artist.
		assertEquals(List.of("Cassette Summer By Velvet Static", "Static Hearts By Velvet Static", "Velvet Static"), rows(list));

		// Row 1 is the song Static Hearts; row 2 is the artist Velvet Static, whose screen lists
		// its songs.
		click(list, 1);
		SearchSongDetails details = AppTestSupport.next(search, SearchSongDetails.class);
		assertEquals("Static Hearts", text(details, R.id.name_songs));

		click(list, 2);
		SearchCuratedArtist artist = AppTestSupport.next(search, SearchCuratedArtist.class);
		ListView songs = (ListView) artist.findViewById(R.id.songs_books_lists);
		AppTestSupport.waitFor(() -> songs.getAdapter() != null);
		assertEquals("Velvet Static", text(artist, R.id.header_title));
		assertEquals(List.of("C Cassette Summer", "S Static Hearts"), rows(songs));
	}

	@Test
	public void aSearchWithoutMatchesSaysNoResultsAndAnEmptyOneAsksForATerm() throws Exception {
		// The click handler is called directly with a null view; with an empty query it shows a
		// toast.
		search.onManualSearchClick(null);
		assertEquals("Please enter a search term", ShadowToast.getTextOfLatestToast());

		query.setText("zzzz");
		search.onManualSearchClick(null);
		AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// No match gives one No results row for songs and one for artists.
		assertEquals(List.of("No results", "No results"), rows(list));
	}

	@Test
	public void seeAllSongsShowsTheFirstFiveThenPagesInTheRest() throws Exception {
		query.setText("e");
		search.onManualSearchClick(null);
		AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// The first five song matches fill rows 0 to 4, so the See all songs footer is row 5.
		assertEquals("See all songs", rows(list).get(5));

		// scrolled to it, the footer is row 5 of the list but the first row on screen
		list.setSelection(5);
		AppTestSupport.waitFor(() -> list.getFirstVisiblePosition() == 5);
		((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();

		SearchSongsDetailedActivity all = AppTestSupport.next(search, SearchSongsDetailedActivity.class);
		assertEquals("Song results for \"e\"", text(all, R.id.genre_name));
		ListView songs = (ListView) all.findViewById(android.R.id.list);
		// The detailed screen starts with the five songs already shown and loads the rest, so the
		// wait is for more than five rows.
		AppTestSupport.waitFor(() -> songs.getAdapter().getCount() > 5);
		List<String> shown = rows(songs);
		assertEquals(rows(list).subList(0, 5), shown.subList(0, 5));
		assertEquals(List.of("Paper Crown Juniper Kline", "Rooftop Radio The Copper Kites", "Slow Motion Rain Juniper Kline",
				"Static Hearts Velvet Static", "Two Chairs, One Song Marlow & Finch"), shown.subList(5, shown.size()));

		// at the end of the list the next page is asked for; it is empty, so the list stays
		View loadingMore = all.findViewById(R.id.loading_more);
		// Row 9 is the last of the ten songs, and reaching it sends the next page request.
		songs.setSelection(9);
		AppTestSupport.waitFor(() -> text(all, R.id.txt_loading_more).length() > 0 && loadingMore.getVisibility() != View.VISIBLE);
		assertEquals(all.getString(R.string.loading_more_songs), text(all, R.id.txt_loading_more));
		assertEquals(shown, rows(songs));
	}

	@Test
	public void aTapOnTheSeeAllSongsRowOpensTheMatchesAndASongOpensItsDetails() throws Exception {
		query.setText("e");
		search.onManualSearchClick(null);
		AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

		// This time row 5 is tapped through the list's item click, not through the footer's inner
		// view as above.
		click(list, 5);
		SearchSongsDetailedActivity all = AppTestSupport.next(search, SearchSongsDetailedActivity.class);
		assertEquals("Song results for \"e\"", text(all, R.id.genre_name));
		ListView songs = (ListView) all.findViewById(android.R.id.list);
		assertEquals(rows(list).subList(0, 5), rows(songs).subList(0, 5));

		click(songs, 1);
		SearchSongDetails details = AppTestSupport.next(all, SearchSongDetails.class);
		// Song rows show the title and then the artist, so the row starts with the details
		// screen's title followed by a space.
		assertTrue(rows(songs).get(1).startsWith(text(details, R.id.name_songs) + " "));
	}

	@Test
	public void seeAllArtistsListsEveryMatchingArtist() throws Exception {
		query.setText("e");
		search.onManualSearchClick(null);
		AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// Row 11 comes after the five songs, the song footer at 5 and the five artists at 6 to 10.
		assertEquals("See all artists", rows(list).get(11));

		click(list, 11);
		SearchCuratedArtist artists = AppTestSupport.next(search, SearchCuratedArtist.class);
		ListView found = (ListView) artists.findViewById(R.id.songs_books_lists);
		AppTestSupport.waitFor(() -> found.getAdapter() != null);
		assertEquals(List.of("E Ember Lane", "J Juniper Kline", "N Neon Harbor", "T The Copper Kites", "V Velvet Static"), rows(found));
	}

	@Test
	public void theSongsAndArtistsTabsWaitForTheFirstResults() throws Exception {
		query.setText("e");
		search.onManualSearchClick(null);
		// Both tabs are tapped before any results arrive; the list must still show the combined
		// results once they come.
		search.findViewById(R.id.btnSong).performClick();
		search.findViewById(R.id.btnArtist).performClick();
		AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals("See all artists", rows(list).get(11));

		search.findViewById(R.id.btnArtist).performClick();
		// With results present, the Artist tab shows only the artist rows, without section
		// letters, followed by their footer.
		assertEquals(List.of("Ember Lane", "Juniper Kline", "Neon Harbor", "The Copper Kites", "Velvet Static", "See all artists"), rows(list));
	}

	/** A tap on the list's row at this position. */
	/** From Home through the music search's tile to the list screen it opens, loaded. */
	static <T extends Activity> T curated(int tile, Class<T> type) throws Exception {
		HomeActivity home = AppTestSupport.startApp();
		home.findViewById(R.id.find_music).performClick();
		SearchMusicActivity search = AppTestSupport.next(home, SearchMusicActivity.class);
		search.findViewById(tile).performClick();
		T screen = AppTestSupport.next(search, type);
		ListView list = (ListView) screen.findViewById(R.id.songs_books_lists);
		// Waits until the list has an adapter, since callers read rows from it at once.
		AppTestSupport.waitFor(() -> list.getAdapter() != null);
		return screen;
	}

	/**
	 * Builds the row view from the adapter and passes position as both position and id, so no row
	 * needs to be on screen.
	 */
	static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts each row of the list shows. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is a new view from getView, trimmed of the trailing space shown() leaves
			// after its last text.
			rows.add(shown(list.getAdapter().getView(i, null, list)).trim());
		}
		return rows;
	}

	/**
	 * Joins the texts of v's visible TextViews depth first, each followed by a space; a hidden
	 * view drops its whole subtree and an empty TextView adds nothing. A row with E and Ember Lane
	 * gives "E Ember Lane ".
	 */
	private static String shown(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			return ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() + " " : "";
		}
		StringBuilder b = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			b.append(shown(((ViewGroup) v).getChildAt(i)));
		}
		return b.toString();
	}
}
