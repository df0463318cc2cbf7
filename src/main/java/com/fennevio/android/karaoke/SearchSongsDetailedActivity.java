/*
 * Shows search results for a query and loads further pages as the user scrolls near the end of the
 * list. init shows the songs passed in the intent, sets offset to their count, then starts
 * MusicSearchTask for the page at that offset. showSongsList replaces the list while offset is 0
 * and appends to it otherwise. onScroll advances offset by MORE_RESULT_LIMIT and starts another
 * task, with moreResultsLoading blocking overlapping loads and noMoreResults stopping loading
 * after an empty page.
 */
package com.fennevio.android.karaoke;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennevio.android.adapter.SongAdapter;
import com.fennevio.android.business.Song;
import com.fennevio.android.command.FenneVioApi;
import com.fennevio.android.command.FenneVioApiResponse;

import java.util.ArrayList;

public class SearchSongsDetailedActivity extends FenneVioActivity implements
		AbsListView.OnScrollListener {

	private ArrayList<Song> songs;
	private ListView songsList;
	private String searchQuery;
	private LinearLayout loadingLayout;
	private RelativeLayout noResultsLayout;
	private LinearLayout moreResultsLoader;
	/**
	 * Used both as the page size sent to the server and as the step by which offset grows.
	 */
	private final int MORE_RESULT_LIMIT = 25;
	/**
	 * Start index of the next request; while it is 0, the next result replaces the list instead of
	 * being appended.
	 */
	private int offset = 0;
	private boolean moreResultsLoading = false;
	private boolean noMoreResults = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		songs = new ArrayList<Song>();
		Intent defaultIntent = getIntent();

		ArrayList<Song> oldsongs = defaultIntent
				.getParcelableArrayListExtra("com.fennevio.android.song");
		searchQuery = defaultIntent.getStringExtra("searchQuery");

		setContentView(R.layout.music_search_detailed);

		TextView genreTitle = (TextView) findViewById(R.id.genre_name);
		genreTitle.setText("Song results for \"" + searchQuery + "\"");

		loadingLayout = (LinearLayout) findViewById(R.id.loading);
		loadingLayout.setVisibility(View.VISIBLE);
		noResultsLayout = (RelativeLayout) findViewById(R.id.no_results);
		noResultsLayout.setVisibility(View.INVISIBLE);
		songsList = (ListView) findViewById(android.R.id.list);
		songsList.setOnScrollListener(this);
		registerForContextMenu(songsList);

		moreResultsLoader = (LinearLayout) findViewById(R.id.loading_more);
		LinearLayout loading = (LinearLayout) findViewById(R.id.loading);
		loading.setVisibility(View.GONE);

		// offset is still 0 here, so the intent's songs take the replace path, which sets the
		// SongAdapter that later appends rely on.
		showSongsList(oldsongs);

		// For example, with 25 songs passed in, the first request starts at 25 and its result is
		// appended; with none, offset stays 0 and the result replaces the list, showing the
		// no-results view if it is empty.
		offset = songs.size();

		runningTask = new MusicSearchTask().execute();
		setRunningTask(runningTask);
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		return true;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Clearing the flag lets a later scroll start another load.
		if (moreResultsLoader != null) {
			moreResultsLoader.setVisibility(View.INVISIBLE);
			moreResultsLoading = false;
		}
	}

	private class MusicSearchTask extends
			AsyncTask<Integer, Void, FenneVioApiResponse> {

		@Override
		protected FenneVioApiResponse doInBackground(Integer... params) {

			FenneVioApi api = FenneVioApi
					.getInstance(getApplication());
			String country = null;
			// A country is sent only for signed-out users; signed-in users send null.
			if (!user.isLoggedIn()) {
				country = getLocaleCountry();
			}
			FenneVioApiResponse response = api.musicSearch(user, searchQuery,
					MORE_RESULT_LIMIT, offset, country);

			return response;
		}

		@Override
		protected void onPostExecute(FenneVioApiResponse response) {
			LinearLayout loading = (LinearLayout) findViewById(R.id.loading);
			loading.setVisibility(View.GONE);

			if (response.isError() == false) {
				showSongsList(response.getSearchSongs());
			} else {
				showError(response.getErrorMessage());
			}
		}
	}

	public void showSongsList(ArrayList<Song> resultSongs) {
		// Appending casts the list's current adapter, so it depends on the replace branch having
		// set a SongAdapter earlier.
		if (offset > 0) {
			// An empty page sets the flag that stops onScroll from requesting more.
			if (resultSongs.size() == 0) {
				noMoreResults = true;
			}
			songs.addAll(resultSongs);
			SongAdapter adapter = (SongAdapter) songsList.getAdapter();
			adapter.setItems(songs);
			adapter.notifyDataSetChanged();

			moreResultsLoader.setVisibility(View.INVISIBLE);
			moreResultsLoading = false;

		} else {
			if (resultSongs.size() == 0) {
				noResultsLayout.setVisibility(View.VISIBLE);
			} else {
				noResultsLayout.setVisibility(View.INVISIBLE);
			}
			// songs now refers to the result list itself, which later pages are appended to.
			songs = resultSongs;
			songsList.setAdapter(new SongAdapter(this, R.layout.song_row,
					resultSongs, this));
			songsList.setTextFilterEnabled(true);
			songsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					mActivityHelper.startSearchSongDetailsActivity(populateSongExtra((Song) parent.getItemAtPosition(position)));
				}
			});
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (!moreResultsLoading && !noMoreResults) {
			// Example: with 25 items and 8 visible, this fires once the first visible index
			// reaches 14 (14 + 8 + 3 = 25). The visible < total test keeps a list that fits on
			// screen from loading more.
			if (totalItemCount > 0 && visibleItemCount < totalItemCount
					&& (firstVisibleItem + visibleItemCount + 3 >= totalItemCount)) {
				moreResultsLoading = true;
				// offset grows by 25 regardless of how many songs the previous page held.
				offset = offset + MORE_RESULT_LIMIT;
				TextView tv = (TextView) findViewById(R.id.txt_loading_more);
				tv.setText(getText(R.string.loading_more_songs));
				moreResultsLoader.setVisibility(View.VISIBLE);

				setRunningTask(new MusicSearchTask().execute());
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	public void onShowContextMenuClick(View view) {
		openContextMenu(view);
	}

}
