/*
 * Checks the song books A to Z screen reached through the hotNewReleases tile, one book's songs
 * with their artists, and a song's details. letter() is also imported by the artist test; it
 * builds an indexer row view from the adapter so its click can be fired. The second test adds a
 * nameless playlist and songs that lack a title or an artist to the server data.
 */
package com.fennevio.android.karaoke;

import static com.fennevio.android.karaoke.SearchMusicActivityTest.click;
import static com.fennevio.android.karaoke.SearchMusicActivityTest.curated;
import static com.fennevio.android.karaoke.SearchMusicActivityTest.rows;
import static com.fennevio.android.karaoke.SearchMusicActivityTest.text;
import static org.junit.Assert.assertEquals;

import java.util.List;

import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonParser;

@RunWith(RobolectricTestRunner.class)
public class SearchCuratedSongBooksTest extends WithApiServer {

	@Test
	public void songBooksAtoZLeadToABooksSongsAndASongsDetails() throws Exception {
		SearchCuratedSongBooks books = curated(R.id.hotNewReleases, SearchCuratedSongBooks.class);
		ListView list = (ListView) books.findViewById(R.id.songs_books_lists);
		assertEquals(List.of("C Crowd Pleasers", "D Duets", "S Slow Dances"), rows(list));

		// the indexer offers the search and the letters the books start with
		ListView indexer = (ListView) books.findViewById(R.id.indexer_list);
		assertEquals(List.of("", "C", "D", "S"), rows(indexer));
		// Row 0 of the indexer is the search entry, which opens the music search instead of
		// scrolling.
		letter(indexer, 0).performClick();
		AppTestSupport.next(books, SearchMusicActivity.class);

		click(list, 2);
		SearchCuratedSongBooks book = AppTestSupport.next(books, SearchCuratedSongBooks.class);
		ListView songs = (ListView) book.findViewById(R.id.songs_books_lists);
		AppTestSupport.waitFor(() -> songs.getAdapter() != null);
		assertEquals("Slow Dances", text(book, R.id.header_title));
		assertEquals(List.of("M Midnight Ferry Neon Harbor", "P Porchlight Waltz Marlow & Finch", "S Slow Motion Rain Juniper Kline",
				"T Two Chairs, One Song Marlow & Finch"), rows(songs));

		click(songs, 1);
		SearchSongDetails details = AppTestSupport.next(book, SearchSongDetails.class);
		assertEquals("Porchlight Waltz", text(details, R.id.name_songs));
		assertEquals("Marlow & Finch", text(details, R.id.text_songplaying));
	}

	@Test
	public void aBookWithoutANameAndSongsWithoutATitleOrAnArtistAreListed() throws Exception {
		server.change(data -> {
			data.getAsJsonArray("songs").add(JsonParser.parseString("{\"id\": 12, \"title\": \"Quiet Hours\", \"artist_id\": null, \"duration\": 180}"));
			data.getAsJsonArray("songs").add(JsonParser.parseString("{\"id\": 13, \"title\": null, \"artist_id\": 1, \"duration\": 200}"));
			// Playlist 4 holds songs 13, 12 and 1 in that order. The book's screen shows them
			// sorted by title: the null title comes under N, and Quiet Hours has no artist after
			// it.
			data.getAsJsonArray("playlists").add(JsonParser.parseString("{\"id\": 4, \"name\": null, \"song_ids\": [13, 12, 1]}"));
		});
		SearchCuratedSongBooks books = curated(R.id.hotNewReleases, SearchCuratedSongBooks.class);
		ListView list = (ListView) books.findViewById(R.id.songs_books_lists);
		// The nameless book sorts as the text null between D and S, so it takes row 2.
		assertEquals(List.of("C Crowd Pleasers", "D Duets", "N null", "S Slow Dances"), rows(list));

		click(list, 2);
		SearchCuratedSongBooks book = AppTestSupport.next(books, SearchCuratedSongBooks.class);
		ListView songs = (ListView) book.findViewById(R.id.songs_books_lists);
		AppTestSupport.waitFor(() -> songs.getAdapter() != null);
		assertEquals(List.of("L Lanterns on the Water Neon Harbor", "N null Neon Harbor", "Q Quiet Hours"), rows(songs));
		click(songs, 0);
		assertEquals("Lanterns on the Water", text(AppTestSupport.next(book, SearchSongDetails.class), R.id.name_songs));
	}

	/**
	 * Builds a new view for the indexer row at position instead of taking a child of the list, so
	 * the row need not be on screen. A click on it runs whatever listener the adapter sets in
	 * getView.
	 */
	static android.view.View letter(ListView indexer, int position) {
		ListAdapter adapter = indexer.getAdapter();
		return adapter.getView(position, null, indexer);
	}
}
