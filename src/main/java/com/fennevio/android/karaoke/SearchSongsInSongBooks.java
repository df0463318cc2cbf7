/*
 * Loads every song book through GetAllSongsBooksCommand each time the screen resumes and shows
 * their names in a sectioned list with a pinned header. The command's handler hides the spinner
 * and, on success, passes the books to setSongBooksData. That method sorts the books, takes their
 * names and groups them by letter into a SearchAdapter. onCreate binds the list and the spinner
 * that onResume and the handler later use.
 */
package com.fennevio.android.karaoke;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.foound.widget.AmazingListView;
import com.fennevio.android.adapter.SearchAdapter;
import com.fennevio.android.business.CuratedPlaylist;
import com.fennevio.android.command.CommandHandler;
import com.fennevio.android.command.GetAllSongsBooksCommand;
import com.fennevio.android.command.FenneVioApiResponse;
import com.fennevio.android.utils.FenneVioUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists all song books, grouped alphabetically by name.
 */
public class SearchSongsInSongBooks extends  FenneVioActivity {
	
private AmazingListView mCurateSongBooks;
private LinearLayout loading;
	/**
	 * Adapter for the song book names grouped by their first letter.
	 */
	SearchAdapter mSearchAdapter;

	
	/**
	 * Handles the result of loading all song books.
	 */
	private CommandHandler mAllSongBookCommandHandler = new CommandHandler() {

		@Override
		public void onPostExecute(FenneVioApiResponse response) {
			loading.setVisibility(View.GONE);
			if (response.isError() == false) {
				ArrayList<CuratedPlaylist> mSongBooks = response
						.getCuratedPlaylists();
				if (mSongBooks != null) {
					try {
						setSongBooksData(mSongBooks);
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
		mCurateSongBooks.setOnItemClickListener(mListOnItemClickListener);
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so coming back to the screen fetches the books again; a null
		// playlist id is passed.
		loadCuratedSongBooks(null);
		super.onResume();
	}

	private void loadCuratedSongBooks(String playListId) {
		GetAllSongsBooksCommand mAllSongsBooksCommand = new GetAllSongsBooksCommand(
				this, mAllSongBookCommandHandler, user,
				playListId);
		// Running the command
		mAllSongsBooksCommand.execute();
		// The spinner is shown after the command starts and is hidden by
		// mAllSongBookCommandHandler.
		loading.setVisibility(View.VISIBLE);
	}

	public void setSongBooksData(ArrayList<CuratedPlaylist> mSongBooks) {

		SearchCuratedSongBooks.CuratedPlaylistComparator comparator = new SearchCuratedSongBooks.CuratedPlaylistComparator();
		// Sorts the response's list in place with the comparator from SearchCuratedSongBooks
		// before the names are taken.
		Collections.sort(mSongBooks, comparator);
		ArrayList<String> mNames = new ArrayList<String>();

		for (CuratedPlaylist curatedPlaylist : mSongBooks) {
			// Concatenation turns a null name into the text "null" rather than leaving a null in
			// the list.
			mNames.add(curatedPlaylist.getName() + "");
		}
		// FenneVioUtil groups the ordered names into (header, items) pairs, which are what
		// SearchAdapter receives.
		List<Pair<String, List<Object>>> res = FenneVioUtil.SortNamesByALPHABETS(mNames);
		mSearchAdapter = new SearchAdapter(res, this);
		// The header layout is inflated against the list without being attached, and the list
		// itself attaches it as the pinned header.
		mCurateSongBooks.setPinnedHeaderView(LayoutInflater.from(this).inflate(
				R.layout.item_search_header, mCurateSongBooks, false));
		mCurateSongBooks.setAdapter(mSearchAdapter);
		mCurateSongBooks.setFastScrollEnabled(true);
	}

	/**
	 * Click listener for the song books list; clicks are ignored.
	 */
	private AdapterView.OnItemClickListener mListOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				final int position, long id) {
			
		}
	};
}
