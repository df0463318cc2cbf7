/*
 * Lists either every curated song book or the songs of one song book, chosen by whether the
 * launching intent carries a "resultSet" extra. onResume either fetches through
 * GetAllSongsBooksCommand or shows the data already held. The command handler sends the reply to
 * setSongBooksData or setSongsData using the same playlistID test. Both methods build a new
 * SearchAdapter with a pinned header and then rebuild the side letter index from that adapter's
 * names. Tapping a letter scrolls to its section when one exists, and tapping a row matches the
 * row's String tag against the held names to open the next screen.
 */
package com.fennevio.android.karaoke;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.foound.widget.AmazingListView;
import com.fennevio.android.adapter.AlphabetIndexer;
import com.fennevio.android.adapter.SearchAdapter;
import com.fennevio.android.business.CuratedPlaylist;
import com.fennevio.android.business.Song;
import com.fennevio.android.command.CommandHandler;
import com.fennevio.android.command.GetAllSongsBooksCommand;
import com.fennevio.android.command.FenneVioApiResponse;
import com.fennevio.android.utils.FenneVioUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchCuratedSongBooks extends FenneVioActivity {

	private LinearLayout loading;
	private ArrayList<CuratedPlaylist> mSongsBook;
	private AmazingListView mCurateSongBooks;
	private SearchAdapter mSearchAdapter;
	ListView mIndexer;
	private ArrayList<Song> mSongs;
	private AlphabetIndexer mAlphabetIndexer;
	private String playlistID;

	/**
	 * Each letter view carries its letter as a String tag, except the search entry, whose tag is
	 * the search icon's resource id as text; that entry opens SearchMusicActivity and then still
	 * falls through to the section lookup below.
	 */
	private View.OnClickListener mAlphabetClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String letter = (String) v.getTag();
			if (letter
					.equalsIgnoreCase(String.valueOf(R.drawable.search_icon))) {
				Intent searchIntent = new Intent(SearchCuratedSongBooks.this,
						SearchMusicActivity.class);
				startActivity(searchIntent);
			}
			if (mSearchAdapter != null) {
				// A letter with no section gives -1 and is ignored; otherwise the list scrolls to
				// the first row of that section.
				int position = mSearchAdapter.getSectionForWord(letter);
				if (position != -1) {
					int index = mSearchAdapter.getSectionStartPosition(position);
					mCurateSongBooks.setSelection(index);
				}
			}
		}
	};

	private AdapterView.OnItemClickListener mListOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Book mode is tested first; mSongsBook is only assigned when playlistID is null, so
			// in song mode it stays null and the song branch runs.
			if (mSongsBook != null && mSongsBook.size() > 0) {
				invokeActivity(v, true);
			} else if (mSongs != null && mSongs.size() > 0) {
				invokeActivity(v, false);
			}
		}
	};

	private CommandHandler mAllSongBookCommandHandler = new CommandHandler() {

		@Override
		public void onPostExecute(FenneVioApiResponse response) {
			// The spinner is hidden before the result is checked, so it also goes away on an
			// error.
			loading.setVisibility(View.GONE);
			if (!response.isError()) {
				// playlistID is the field onResume set before loading, so the reply is handled in
				// the same mode that asked for it.
				if (playlistID == null) {
					ArrayList<CuratedPlaylist> mSongBooks = response
							.getCuratedPlaylists();
					if (mSongBooks != null) {
						// mSongsBook is assigned before the list is filled, so it is kept even if
						// filling throws and the exception is dropped.
						try {
							mSongsBook = mSongBooks;
							setSongBooksData(mSongBooks);
						} catch (Exception e) {

						}
					}
				} else {
					mSongs = response.getCuratedSongs();
					try {
						if (mSongs != null) {
							setSongsData(mSongs);
						}
					} catch (Exception e) {

					}
				}
			} else {
				showError(response.getErrorMessage());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.songartist);

		mCurateSongBooks = (AmazingListView) findViewById(R.id.songs_books_lists);
		loading = (LinearLayout) findViewById(R.id.loading);
		mIndexer = (ListView) findViewById(R.id.indexer_list);
		mCurateSongBooks.setOnItemClickListener(mListOnItemClickListener);
		ImageButton findMusic = (ImageButton) findViewById(R.id.find_music);
		findMusic.setBackgroundResource(R.drawable.ic_findmusic_hover);
		// mSearchAdapter is still null here, so the index gets only its click listener until data
		// arrives and setSongBooksData or setSongsData calls this again.
		populateIndexer();
	}

	/**
	 * Builds a new AlphabetIndexer on each call and gives it the letters found in the current
	 * adapter's names; with no adapter it is left without letters.
	 */
	private void populateIndexer() {
		mAlphabetIndexer = new AlphabetIndexer(this);
		if (mSearchAdapter != null) {
			mAlphabetIndexer.setAlphabets(FenneVioUtil
					.getCurrentNamesByALPHABETS(mSearchAdapter.getNames()));
			mAlphabetIndexer.notifyDataSetChanged();
		}
		mAlphabetIndexer.setAlphabetClickListener(mAlphabetClickListener);
		mIndexer.setAdapter(mAlphabetIndexer);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (getIntent() != null && getIntent().hasExtra("resultSet")) {
			// The "resultSet" extra holds a playlist id as a String, and its presence puts this
			// screen in song mode.
			playlistID = ((String) getIntent().getExtras().get("resultSet"));

			// Songs already held are shown again on a later resume instead of being fetched again.
			if (mSongs == null) {
				loadCuratedSongBooks(playlistID);
			} else {
				setSongsData(mSongs);
			}

			if (getIntent().hasExtra("searchQuery")) {
				String songName = ((String) getIntent().getExtras().get(
						"searchQuery"));
				TextView title = (TextView) findViewById(R.id.header_title);
				title.setText(songName);
			}

		} else {
			if (mSongsBook == null) {
				loadCuratedSongBooks(null);
			} else {
				setSongBooksData(mSongsBook);
			}
			TextView title = (TextView) findViewById(R.id.header_title);
			title.setText(getString(R.string.quicklink_songbooks));
		}

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared first because this runs before each showing of the menu; without
		// clearing, the items would be added again each time.
		menu.clear();
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.search_menu, menu);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.search_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled;

		switch (item.getItemId()) {

		// The wallet needs a logged-in user, and otherwise a dialog says so; every other item goes
		// to the base activity.
		case R.id.wallet:
			if (user.isLoggedIn()) {
				mActivityHelper.startWalletScreen();
			} else {
				mDialogHandler.showNotLoggedInDialog();
			}
			isHandled = true;
			break;

		default:
			isHandled = super.onOptionsItemSelected(item);
		}

		return isHandled;
	}

	public void setSongBooksData(ArrayList<CuratedPlaylist> mSongBooks) {
		CuratedPlaylistComparator comparator = new CuratedPlaylistComparator();
		// Sorts the passed list in place, so the held mSongsBook is reordered too, because the
		// handler and onResume pass that same list.
		Collections.sort(mSongBooks, comparator);
		ArrayList<String> mNames = new ArrayList<String>();
		for (CuratedPlaylist curatedPlaylist : mSongBooks) {
			// Prefixing "" turns a null name into "null", which matches the comparator and the
			// lookup in invokeActivity.
			mNames.add("" + curatedPlaylist.getName());
		}

		List<Pair<String, List<Object>>> res = FenneVioUtil
				.SortNamesByALPHABETS(mNames);
		mSearchAdapter = new SearchAdapter(res, this);
		// The adapter is replaced on each call and is also given the raw names, which
		// populateIndexer reads to choose the index letters.
		mSearchAdapter.setNames(mNames);
		mCurateSongBooks.setPinnedHeaderView(LayoutInflater.from(this).inflate(
				R.layout.item_search_header, mCurateSongBooks, false));
		mCurateSongBooks.setAdapter(mSearchAdapter);
		// The index is rebuilt only after the new adapter is set, since populateIndexer reads that
		// adapter's names.
		populateIndexer();
	}

	/**
	 * Opens the first held entry whose name (book mode) or title (song mode) equals the row's
	 * String tag ignoring case. For example, a tag "abc" matches a song titled "ABC". A null or
	 * non-String tag, or no match, opens nothing.
	 */
	protected void invokeActivity(View v, boolean isSongBooks) {
		Object mTag = v.getTag();
		if ((mTag != null) && (mTag instanceof String)) {
			if (isSongBooks) {
				for (CuratedPlaylist songBook : mSongsBook) {
					if (("" + songBook.getName()).equalsIgnoreCase((String) mTag)) {
						mActivityHelper.startCuratedSongBooksActivity(""
								+ songBook.getId(), songBook.getName());
						break;
					}
				}
			} else {
				for (Song song : mSongs) {
					if (("" + song.getTitle()).equalsIgnoreCase((String) mTag)) {
						mActivityHelper
								.startSearchSongDetailsActivity(populateSongExtra(song));
						break;
					}
				}
			}
		}
	}

	/**
	 * Unlike setSongBooksData, the songs are not sorted before their names are built.
	 */
	public void setSongsData(ArrayList<Song> mSongs) {
		ArrayList<String> mNames = new ArrayList<String>();
		for (Song song : mSongs) {
			// Each row name is "title*artist", for example "Title*Artist", with "*" separating the
			// two parts; a song without an artist gets its title alone.
			mNames.add(song.getTitle() + (song.getArtist() != null ? "*" + song.getArtist().getName() : ""));
		}

		List<Pair<String, List<Object>>> res = FenneVioUtil
				.SortNamesByALPHABETS(mNames);
		mSearchAdapter = new SearchAdapter(res, this);
		mSearchAdapter.setNames(mNames);
		mCurateSongBooks.setPinnedHeaderView(LayoutInflater.from(this).inflate(
				R.layout.item_search_header, mCurateSongBooks, false));
		mCurateSongBooks.setAdapter(mSearchAdapter);
		populateIndexer();
	}

	private void loadCuratedSongBooks(String playListId) {
		GetAllSongsBooksCommand mAllSongsBooksCommand = new GetAllSongsBooksCommand(
				this, mAllSongBookCommandHandler, user, playListId);

		mAllSongsBooksCommand.execute();
		// The spinner shown here is hidden by mAllSongBookCommandHandler when the reply arrives.
		loading.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Orders by name ignoring case; a null name counts as the text "null", as in the rows.
	 */
	public static class CuratedPlaylistComparator implements
			Comparator<CuratedPlaylist> {
		@Override
		public int compare(CuratedPlaylist lhs, CuratedPlaylist rhs) {
			return ("" + lhs.getName()).compareToIgnoreCase("" + rhs.getName());
		}
	}
}
