package com.fennevio.android.karaoke;

import static com.fennevio.android.karaoke.SearchCuratedSongBooksTest.letter;
import static com.fennevio.android.karaoke.SearchMusicActivityTest.click;
import static com.fennevio.android.karaoke.SearchMusicActivityTest.rows;
import static com.fennevio.android.karaoke.SearchMusicActivityTest.text;
import static org.junit.Assert.assertEquals;

import java.util.List;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchCuratedArtistTest extends WithApiServer {

	@Test
	public void artistsAtoZLeadToAnArtistsSongsAndASongsDetails() throws Exception {
		HomeActivity home = AppTestSupport.startApp();
		home.findViewById(R.id.find_music).performClick();
		SearchMusicActivity search = AppTestSupport.next(home, SearchMusicActivity.class);
		search.findViewById(R.id.playlists).performClick();
		SearchCuratedArtist artists = AppTestSupport.next(search, SearchCuratedArtist.class);
		ListView list = (ListView) artists.findViewById(R.id.songs_books_lists);
		AppTestSupport.waitFor(() -> list.getAdapter() != null);
		assertEquals(List.of("E Ember Lane", "J Juniper Kline", "M Marlow & Finch", "N Neon Harbor", "T The Copper Kites",
				"V Velvet Static"), rows(list));

		// the indexer keeps A to Z; a letter scrolls to its artists
		ListView indexer = (ListView) artists.findViewById(R.id.indexer_list);
		assertEquals("N", rows(indexer).get(14));
		letter(indexer, 14).performClick();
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
}
