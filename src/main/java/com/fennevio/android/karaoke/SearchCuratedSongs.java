/*
 * Shows every song in a list that is loaded page by page through GetAllSongsCommand, 200 songs at
 * a time. onCreate fetches the first page. onScroll asks for the next page when the user nears the
 * end, moving offset forward first. The shared handler then either passes the page to
 * showSongsList or, on an error, moves offset back. The first page creates the adapter and the row
 * click handler, and later pages are appended to songs and handed to that adapter again.
 * moreResultsLoading and noMoreResults gate onScroll; the second flag is set once an empty page
 * arrives.
 */
package com.fennevio.android.karaoke;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennevio.android.adapter.SearchSongAdapter;
import com.fennevio.android.business.Song;
import com.fennevio.android.command.CommandHandler;
import com.fennevio.android.command.GetAllSongsCommand;
import com.fennevio.android.command.FenneVioApiResponse;

import java.util.ArrayList;

public class SearchCuratedSongs extends FenneVioActivity implements AbsListView.OnScrollListener {

	private ArrayList<Song> songs;

	protected String searchQuery;
	
	private ListView mCurateSongBooks;
	
	private LinearLayout loading;
	
	private LinearLayout moreResultsLoader;

	private ImageButton find_music;

	/**
	 * Page size, and also the step by which offset moves for each follow-up page.
	 */
	private final int MORE_RESULT_LIMIT = 200;
	
	/**
	 * Start index of the page most recently requested: 0, then 200, 400 and so on; the handler and
	 * showSongsList use it to tell the first page from later ones.
	 */
	private int offset = 0;
	
	//prevents starting another fetch while one is still running
	private boolean moreResultsLoading = false;
	
	/**
	 * Set when a follow-up page comes back empty and never cleared, so paging stops for the life
	 * of this screen.
	 */
	private boolean noMoreResults = false;
	
	private RelativeLayout noResultsLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.songbooks);
		loading = (LinearLayout) findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		noResultsLayout = (RelativeLayout) findViewById(R.id.no_results);
		noResultsLayout.setVisibility(View.INVISIBLE);
		mCurateSongBooks = (ListView) findViewById(R.id.songs_books_lists);
		mCurateSongBooks.setOnScrollListener(this);
		moreResultsLoader = (LinearLayout) findViewById(R.id.loading_more);
		find_music = (ImageButton) findViewById(R.id.find_music);
		find_music.setBackgroundResource(R.drawable.ic_findmusic_hover); 
		fetchSongs();

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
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


	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Hides the footer loader and clears the in-flight flag, so scrolling after a resume can
		// request a page again.
		if(moreResultsLoader != null) {
			moreResultsLoader.setVisibility(View.INVISIBLE);
			moreResultsLoading = false;
		}
		super.onPause();
	}
	
	private void fetchSongs() {
		CommandHandler handler = new CommandHandler() {

			@Override
			public void onPostExecute(FenneVioApiResponse response) {
				((LinearLayout) findViewById(R.id.loading)).setVisibility(View.GONE);
				
				if (!response.isError()) {
					showSongsList(response.getSongs());
				} else {
					
					// A failed follow-up page gives its offset back, so scrolling asks for it again.
					if (offset > 0) {
						offset = offset - MORE_RESULT_LIMIT;
						moreResultsLoader.setVisibility(View.INVISIBLE);
						moreResultsLoading = false;
					}
					showError(response.getErrorMessage());	
				}
			}
		};

		// offset is read when the command is built, so onScroll must move it forward before
		// calling here.
		GetAllSongsCommand command = new GetAllSongsCommand(this, handler, user, offset, MORE_RESULT_LIMIT);
		command.execute();
	}
	
	public void showSongsList(ArrayList<Song> resultSongs) {
		
		// An offset of 0 means the first page; any other value marks a follow-up page to append.
		if(offset > 0){
			
			// An empty follow-up page ends paging, but it is still appended and the loader is
			// still hidden.
			if(resultSongs.size() == 0) {
				noMoreResults = true;
			}
				
			//add it to the main list
			songs.addAll(resultSongs);
			
			//notify the data set changed adapter
			SearchSongAdapter adapter = ((SearchSongAdapter)mCurateSongBooks.getAdapter());
			adapter.setItems(songs);
			adapter.notifyDataSetChanged();
			
			moreResultsLoader.setVisibility(View.INVISIBLE);
			moreResultsLoading = false;
			
		} else {
			
			// An empty first page shows the no-results view, and the list is still set up with no
			// rows.
			if(resultSongs.size() == 0) {
				noResultsLayout.setVisibility(View.VISIBLE);
			}
			
			songs = resultSongs;
			// The adapter is created only for the first page, and later pages reach it through
			// getAdapter.
			mCurateSongBooks.setAdapter(new SearchSongAdapter(this, R.layout.searchsongs_songs_row, resultSongs));
			mCurateSongBooks.setTextFilterEnabled(true);
	
			mCurateSongBooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position indexes songs, which grows as pages are appended, so rows from
					// every page map to their song.
					mActivityHelper.startSearchSongDetailsActivity(populateSongExtra(songs.get(position)));
				}
			});	
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// A page still loading would reach the views nulled below.
		cancelRuningTask();
		mCurateSongBooks = null;
		find_music = null;
		loading = null;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Loads the next page when the list is longer than the screen and the last visible row is
		// within three of the end. With 200 rows and 10 visible, a first row of 187 gives 187 + 10
		// + 3 = 200 and triggers a load, while 186 does not.
		if(!moreResultsLoading && !noMoreResults && totalItemCount > 0 && 
				(((visibleItemCount < totalItemCount) && (firstVisibleItem + visibleItemCount + 3 >= totalItemCount)))) {
			
			moreResultsLoading = true;
			
			// offset moves forward before the request, and a failed reply moves it back.
			offset = offset + MORE_RESULT_LIMIT;
			
			TextView tv = (TextView) findViewById(R.id.txt_loading_more);
			tv.setText(getText(R.string.loading_more_songs));
			
			moreResultsLoader.setVisibility(View.VISIBLE);
			fetchSongs();	
	   }	
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

}
