/*
 * Checks the artists A to Z screen reached through the search screen's playlists tile. The same
 * SearchCuratedArtist class, reopened for one artist, lists that artist's songs, and a song leads
 * on to its details. rows() joins each row's visible texts, so each row starts with its section
 * letter. The second test adds an artist and a song with null names to the server data, to show
 * they are listed as "null" and the others still open.
 */
package com.fennevio.android.karaoke;

import static com.fennevio.android.karaoke.SearchCuratedSongBooksTest.letter;
import static com.fennevio.android.karaoke.SearchMusicActivityTest.click;
import static com.fennevio.android.karaoke.SearchMusicActivityTest.curated;
import static com.fennevio.android.karaoke.SearchMusicActivityTest.rows;
import static com.fennevio.android.karaoke.SearchMusicActivityTest.text;
import static org.junit.Assert.assertEquals;

import java.util.List;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonParser;

@RunWith(RobolectricTestRunner.class)
public class SearchCuratedArtistTest extends WithApiServer {

	@Test
	public void artistsAtoZLeadToAnArtistsSongsAndASongsDetails() throws Exception {
		SearchCuratedArtist artists = curated(R.id.playlists, SearchCuratedArtist.class);
		ListView list = (ListView) artists.findViewById(R.id.songs_books_lists);
		assertEquals(List.of("E Ember Lane", "J Juniper Kline", "M Marlow & Finch", "N Neon Harbor", "T The Copper Kites",
				"V Velvet Static"), rows(list));

		// the indexer offers the search and the letters the artists start with; a letter scrolls to its artists
		ListView indexer = (ListView) artists.findViewById(R.id.indexer_list);
		assertEquals(List.of("", "E", "J", "M", "N", "T", "V"), rows(indexer));
		// Indexer position 4 is N, because position 0 is the search entry; N Neon Harbor is list
		// row 3, which the list must scroll to.
		letter(indexer, 4).performClick();
		AppTestSupport.waitFor(() -> list.getFirstVisiblePosition() == 3);

		click(list, 3);
		SearchCuratedArtist artist = AppTestSupport.next(artists, SearchCuratedArtist.class);
		ListView songs = (ListView) artist.findViewById(R.id.songs_books_lists);
		AppTestSupport.waitFor(() -> songs.getAdapter() != null);
		assertEquals("Neon Harbor", text(artist, R.id.header_title));
		assertEquals(List.of("L Lanterns on the Water", "M Midnight Ferry"), rows(songs));

		click(songs, 1);
		SearchSongDetails details = AppTestSupport.next(artist, SearchSongDetails.class);
		assertEquals("Midnight Ferry", text(details, R.id.name_songs));
	}

	@Test
	public void anArtistWithoutANameOrASongWithoutATitleLeavesTheOthersToOpen() throws Exception {
		server.change(data -> {
			// Artist 7 has a null name; it sorts under N as the text null, just before Neon
			// Harbor, which moves Neon Harbor to row 4.
			data.getAsJsonArray("artists").add(JsonParser.parseString("{\"id\": 7, \"name\": null}"));
			// A song of artist 1 without a title; Neon Harbor's song list below still holds only
			// its two titled songs.
			data.getAsJsonArray("songs").add(JsonParser.parseString("{\"id\": 12, \"title\": null, \"artist_id\": 1, \"duration\": 200}"));
		});
		SearchCuratedArtist artists = curated(R.id.playlists, SearchCuratedArtist.class);
		ListView list = (ListView) artists.findViewById(R.id.songs_books_lists);
		assertEquals(List.of("N null", "Neon Harbor"), rows(list).subList(3, 5));

		click(list, 4);
		SearchCuratedArtist artist = AppTestSupport.next(artists, SearchCuratedArtist.class);
		ListView songs = (ListView) artist.findViewById(R.id.songs_books_lists);
		AppTestSupport.waitFor(() -> songs.getAdapter() != null);
		assertEquals(List.of("L Lanterns on the Water", "M Midnight Ferry"), rows(songs));
		click(songs, 1);
		assertEquals("Midnight Ferry", text(AppTestSupport.next(artist, SearchSongDetails.class), R.id.name_songs));
	}
}
