/*
 * Lets the user search for songs and artists: typing 3 to 24 characters runs an autocomplete
 * search, and the keyboard search action runs a full search. Both paths go through
 * onMusicSearchClick, which sends a MusicSearchCommand with a handler. The handler stores the
 * section order, songs and artists, then builds the flat listObjects through populateDataInList
 * and shows it through setUpListView. The All, Song and Artist buttons rebuild listObjects from
 * those stored results. Visibility toggles switch between the landing tiles (searchLayout) and the
 * results (innerTabLayout).
 */
package com.fennevio.android.karaoke;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.foound.widget.AmazingListView;
import com.fennevio.android.adapter.SearchMusicSectionAdapter;
import com.fennevio.android.business.Artist;
import com.fennevio.android.business.Song;
import com.fennevio.android.command.CommandHandler;
import com.fennevio.android.command.MusicSearchCommand;
import com.fennevio.android.command.FenneVioApiResponse;

import java.util.ArrayList;

/**
 * Uses the inherited headerTitle, mActivityHelper, mDialogHandler, user, cancelRuningTask,
 * setRunningTask and showError.
 */
public class SearchMusicActivity extends FenneVioActivity {

	private CommandHandler musicSearchHandler;

	private MusicSearchCommand command;

	/**
	 * Section keys; they are matched case-insensitively against the entries of searchResultOrder.
	 */
	public static final String SONG_RESULTS = "songs";

	public static final String ARTIST_RESULTS = "artists";

	private LinearLayout innerTabLayout;

	private RelativeLayout searchLayout;

	private RelativeLayout searchBySongBook, searchByArtists, searchByGenres;

	private RelativeLayout noResultsLayout;

	private LinearLayout landingItems;

	/**
	 * Section order from the last successful response; addDefaultResultOrder fills it when the
	 * response has none, and autocomplete trims it.
	 */
	ArrayList<String> searchResultOrder = new ArrayList<String>();

	ArrayList<Song> searchSongs;

	ArrayList<Artist> searchArtists;

	private Button btnAll, btnSong, btnArtist;

	private AmazingListView infoList;

	private ArrayList<Song> songs;

	private ArrayList<Artist> artists;

	/**
	 * The full list from the last successful search, kept for the All button; the Song and Artist
	 * buttons assign a new list to listObjects, so this one stays intact.
	 */
	private ArrayList<Parcelable> allListObjects;

	private ArrayList<Parcelable> listObjects;

	private EditText queryBox;

	/**
	 * True when the search came from typing and false for a manual search; it decides whether
	 * results are cut off and given footers.
	 */
	boolean autoComplete = false;

	/**
	 * Used both as the request limit and as the number of rows shown before a see-all footer.
	 */
	private final int INITIAL_SEARCH_LIMIT = 5;

	private int offset = 0;

	private String lastSearchText;

	/**
	 * Starts at 0, so the first configuration change with any orientation counts as a change.
	 */
	int orientation;

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		if (config.orientation != orientation) {
			orientation = config.orientation;
			// Setting the same text fires mQueryTextWatcher, which sets autoComplete to true; the
			// text equals lastSearchText, so no search starts.
			queryBox.setText(queryBox.getText());
		}
	}

	private SearchMusicSectionAdapter searchMusicAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.search);
		headerTitle.setText(R.string.searchSongsTitle);
		queryBox = (EditText) findViewById(R.id.query);
		btnAll = (Button) findViewById(R.id.btnAll);
		btnSong = (Button) findViewById(R.id.btnSong);
		btnArtist = (Button) findViewById(R.id.btnArtist);
		// All three buttons share one listener that branches on the view id.
		btnArtist.setOnClickListener(mSongsBtnClickListener);
		btnSong.setOnClickListener(mSongsBtnClickListener);
		btnAll.setOnClickListener(mSongsBtnClickListener);

		searchLayout = (RelativeLayout) findViewById(R.id.innerLayout);

		innerTabLayout = (LinearLayout) findViewById(R.id.innerTabLayout);

		noResultsLayout = (RelativeLayout) findViewById(R.id.no_results);

		landingItems = (LinearLayout) findViewById(R.id.listWrapper);

		searchBySongBook = (RelativeLayout) findViewById(R.id.hotNewReleases);
		searchByArtists = (RelativeLayout) findViewById(R.id.playlists);
		searchByGenres = (RelativeLayout) findViewById(R.id.genres);

		// Each landing tile opens a curated screen, chosen by its view id in
		// mSearchDisplayClickListener.
		searchBySongBook.setOnClickListener(mSearchDisplayClickListener);
		searchByArtists.setOnClickListener(mSearchDisplayClickListener);
		searchByGenres.setOnClickListener(mSearchDisplayClickListener);
		queryBox.setOnEditorActionListener(mEditActionListener);
		queryBox.addTextChangedListener(mQueryTextWatcher);
		listObjects = new ArrayList<Parcelable>();
		infoList = (AmazingListView) findViewById(R.id.artists_list);
		((ImageButton) findViewById(R.id.find_music)).setBackgroundResource(R.drawable.ic_findmusic_hover);
		((ImageButton) findViewById(R.id.btnClear)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing fires the watcher, which stores the empty text in lastSearchText; 0
				// characters is below the 3-character minimum, so no search runs.
				queryBox.setText("");

			}
		});
		registerForContextMenu(infoList);
	}

	View.OnClickListener mSongsBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btnSong:
					// Keeps only the song section, and only if the server order names it;
					// otherwise the list is empty. The full order is still passed to
					// setUpListView.
					listObjects = new ArrayList<Parcelable>();
					for (String s : searchResultOrder) {
						if (s.equalsIgnoreCase(SONG_RESULTS)) {
							showSongResults(searchSongs);
						}
					}
					setUpListView(searchResultOrder);
					break;
				case R.id.btnArtist:
					listObjects = new ArrayList<Parcelable>();
					for (String s : searchResultOrder) {
						if (s.equalsIgnoreCase(ARTIST_RESULTS)) {
							showArtistResults(searchArtists);
						}
					}
					setUpListView(searchResultOrder);
					break;
				case R.id.btnAll:
					// Stays null until the first successful search, so before that the All button
					// does nothing.
					if (allListObjects != null) {
						listObjects = allListObjects;
						setUpListView(searchResultOrder);
					}
					break;
			}

		}
	};

	private View.OnClickListener mSearchDisplayClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.hotNewReleases:
					mActivityHelper.startCuratedSongBooksActivity();
					break;
				case R.id.playlists:
					mActivityHelper.startCuratedArtistActivity();
					break;
				case R.id.genres:
					mActivityHelper.startCuratedSongActivity();
					break;
			}

		}
	};

	private TextView.OnEditorActionListener mEditActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			boolean handled = false;
			// IME_NULL also covers Enter from a hardware keyboard, so both start a manual search
			// after any running task is cancelled.
			if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
				cancelRuningTask();
				setRunningTask(null);
				onManualSearchClick(queryBox);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(queryBox.getWindowToken(), 0);
				handled = true;
			}
			return handled;
		}
	};

	@Override
	protected void onResume() {
		// Resets to the landing screen with an empty adapter and an empty query box if results are
		// still visible at resume.
		if (innerTabLayout.getVisibility() == View.VISIBLE) {
			innerTabLayout.setVisibility(View.GONE);
			searchLayout.setVisibility(View.VISIBLE);
			listObjects = new ArrayList<Parcelable>();
			queryBox.setText("");
			searchMusicAdapter = new SearchMusicSectionAdapter(listObjects, this, new ArrayList<String>(), false);
			infoList.setAdapter(searchMusicAdapter);
			landingItems.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Hides the results before pausing, so onResume finds innerTabLayout already GONE after a
		// pause.
		if (innerTabLayout != null) {
			searchLayout.setVisibility(View.VISIBLE);
			innerTabLayout.setVisibility(View.GONE);
		}
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and inflated again each time it is prepared, so it always matches
		// search_menu.
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.search_menu, menu);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.search_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.wallet:
				// The wallet needs a logged-in user; otherwise a dialog is shown. The item counts
				// as handled either way.
				if (user.isLoggedIn()) {
					mActivityHelper.startWalletScreen();
				} else {
					mDialogHandler.showNotLoggedInDialog();
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onManualSearchClick(View v) {
		String newText = queryBox.getText().toString();
		// An empty box only shows a toast. Otherwise autoComplete is cleared, so the results get
		// truncation and footers.
		if (newText != null && !newText.equals("")) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(queryBox.getWindowToken(), 0);
			autoComplete = false;
			onMusicSearchClick(v);
		} else {
			Toast.makeText(this, "Please enter a search term", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * The last query sent; the see-all footers pass it to the screens they open.
	 */
	private String query = "";

	public void onMusicSearchClick(View v) {
		String query = queryBox.getText().toString();
		offset = 0;
		noResultsLayout.setVisibility(View.INVISIBLE);
		this.query = query;
		if ("".equals(query)) {
			landingItems.setVisibility(View.VISIBLE);
		} else {
			// Queries of 25 or more characters are ignored. The watcher lets 25 through, so typed
			// searches run for 3 to 24 characters.
			if (query.length() < 25) {
				// Only manual searches show the loading view and switch to the results layout;
				// autocomplete updates the list in place.
				if (!autoComplete) {
					LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.loading);
					loadingLayout.setVisibility(View.VISIBLE);
					innerTabLayout.setVisibility(View.VISIBLE);
					searchLayout.setVisibility(View.GONE);
				}
				registerForContextMenu(infoList);
				// A new handler is made for each request. It reads autoComplete when the response
				// arrives, not when the request was sent.
				musicSearchHandler = new CommandHandler() {
					@Override
					public void onPostExecute(FenneVioApiResponse response) {

						LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.loading);
						loadingLayout.setVisibility(View.INVISIBLE);

						if (!response.isError()) {
							searchResultOrder = response.getSearchResultOrder();
							searchSongs = response.getSearchSongs();
							searchArtists = response.getSearchArtists();
							// An autocomplete response with no songs and no artists is dropped and
							// the previous list stays. A manual response with no results goes on
							// and shows the no-results footers.
							if (!(autoComplete && searchSongs.size() == 0 && searchArtists.size() == 0)) {

								listObjects = new ArrayList<Parcelable>();
								searchMusicAdapter = new SearchMusicSectionAdapter(listObjects, SearchMusicActivity.this, new ArrayList<String>(), false);
								infoList.setAdapter(searchMusicAdapter);
								// Hides the landing tiles and installs an empty adapter before the
								// results are rebuilt.
								landingItems.setVisibility(View.GONE);
								listObjects = new ArrayList<Parcelable>();
								searchMusicAdapter = new SearchMusicSectionAdapter(listObjects, SearchMusicActivity.this, new ArrayList<String>(), false);
								infoList.setAdapter(searchMusicAdapter);
								addDefaultResultOrder();

								if (autoComplete) {
									// Remove any search results that the query is empty for:
									ArrayList<String> temp = new ArrayList<String>();
									temp.addAll(searchResultOrder);
									searchResultOrder = new ArrayList<String>();
									for (int i = 0; i < temp.size(); i++) {
										if (temp.get(i).equalsIgnoreCase(SONG_RESULTS) && searchSongs.size() > 0) {
											searchResultOrder.add(SONG_RESULTS);
										} else if (temp.get(i).equalsIgnoreCase(ARTIST_RESULTS) && searchArtists.size() > 0) {
											searchResultOrder.add(ARTIST_RESULTS);
										}
									}
								}

								populateDataInList();
								// allListObjects points to the same list, which is later used by
								// the All button.
								allListObjects = listObjects;
								setUpListView(searchResultOrder);

							}

						} else {
							// On error the landing layout comes back and the message is shown.
							innerTabLayout.setVisibility(View.GONE);
							searchLayout.setVisibility(View.VISIBLE);
							showError(response.getErrorMessage());
						}

					}
				};
				// A new search always starts at offset 0 and asks for INITIAL_SEARCH_LIMIT items.
				command = new MusicSearchCommand(this, musicSearchHandler, query, offset, INITIAL_SEARCH_LIMIT, user);
				command.execute();
			}

		}

	}

	/**
	 * Builds a new listObjects by appending each section in the stored order. Unknown keys are
	 * skipped, and a null order leaves listObjects as it was.
	 */
	protected void populateDataInList() {

		if (searchResultOrder != null) {
			listObjects = new ArrayList<Parcelable>();
			for (String result : searchResultOrder) {
				if (result.equalsIgnoreCase(SONG_RESULTS)) {
					showSongResults(searchSongs);
				} else if (result.equalsIgnoreCase(ARTIST_RESULTS)) {
					showArtistResults(searchArtists);
				}
			}
		}
	}

	protected void addDefaultResultOrder() {

		// Used only when the server gave no order. A manual search adds both sections, so an empty
		// one still shows its no-results footer; autocomplete adds only sections that have items.
		if (searchResultOrder.size() == 0) {
			// If autocomplete, make sure to only add what had results:
			if (!autoComplete || (autoComplete && searchSongs.size() > 0)) {
				searchResultOrder.add(SONG_RESULTS);
			}
			if (!autoComplete || (autoComplete && searchArtists.size() > 0)) {
				searchResultOrder.add(ARTIST_RESULTS);
			}
		}
	}

	/**
	 * Finds the clicked row's parent among the visible children and adds getFirstVisiblePosition
	 * to get its index in listObjects. Example: first visible 10 and child 2 give item 12, which
	 * must be a Song because it is cast.
	 */
	public void onListViewSongClick(View view) {

		// Get the item that was clicked
		AmazingListView lv = (AmazingListView) view.getParent().getParent();
		int childrenCnt = lv.getChildCount();

		for (int i = 0; i < childrenCnt; i++) {

			if (lv.getChildAt(i) == view.getParent()) {
				// Footer type 1 is the "no results" footer
				if (((Song) listObjects.get(lv.getFirstVisiblePosition() + i)).isFooter() && ((Song) listObjects.get(lv.getFirstVisiblePosition() + i)).getFooterType() != Song.FOOTER_TYPE_SEARCH_NO_RESULTS) {

					// A footer other than no-results opens the full song list for the current
					// query.
					mActivityHelper.startStartDetailScreen(songs, query);

				} else if (((Song) listObjects.get(lv.getFirstVisiblePosition() + i)).isFooter()) {

				} else {

				}
			}
		}
	}

	/**
	 * Appends to listObjects without clearing it, so callers must reset it first. It also sets
	 * artists, which the see-all footer uses. Example for a manual search: 7 artists add the first
	 * 5 plus a see-all footer, 0 add one no-results footer, and 3 add all 3. Autocomplete appends
	 * every artist and no footer.
	 */
	private void showArtistResults(ArrayList<Artist> resultArtists) {
		artists = resultArtists;
		if (!autoComplete) {
			if (artists.size() >= INITIAL_SEARCH_LIMIT) {
				// Show only the first "INITIAL_SEARCH_LIMIT" artists, followed by a "see all" footer (type 0)
				for (int i = 0; i < INITIAL_SEARCH_LIMIT; i++) {
					listObjects.add(artists.get(i));
				}
				Artist footerArtist = new Artist(true);
				footerArtist.setFooterType(Artist.FOOTER_TYPE_SEARCH_MORE_ARTISTS);
				listObjects.add(footerArtist);
			} else if (artists.size() == 0) {
				// "No results" footer (type 1)
				Artist footerArtist = new Artist(true);
				footerArtist.setFooterType(Artist.FOOTER_TYPE_SEARCH_NO_RESULTS);
				listObjects.add(footerArtist);
			} else {
				listObjects.addAll(artists);
			}
		} else {
			listObjects.addAll(artists);
		}
	}

	/**
	 * Works like showArtistResults for songs and sets songs, which the see-all song footer passes
	 * on.
	 */
	private void showSongResults(ArrayList<Song> resultSongs) {
		songs = resultSongs;
		if (!autoComplete) {

			if (songs.size() >= INITIAL_SEARCH_LIMIT) {
				// Show only the first "INITIAL_SEARCH_LIMIT" songs, followed by a "see all" footer (type 0)
				for (int i = 0; i < INITIAL_SEARCH_LIMIT; i++) {
					listObjects.add(resultSongs.get(i));
				}
				Song footerSong = new Song(true);
				footerSong.setFooterType(Song.FOOTER_TYPE_SEARCH_MORE_SONGS);
				listObjects.add(footerSong);
			} else if (songs.size() == 0) {
				// "No results" footer (type 1)
				Song footerSong = new Song(true);
				footerSong.setFooterType(Song.FOOTER_TYPE_SEARCH_NO_RESULTS);
				listObjects.add(footerSong);
			} else {
				listObjects.addAll(songs);
			}
		} else {
			listObjects.addAll(songs);
		}
	}

	/**
	 * Installs a new adapter over the current listObjects on each call. The click listener maps
	 * each item type: a Song row opens details, a Song see-all footer opens the full list, an
	 * Artist row opens that artist, and an Artist see-all footer opens all artists. No-results
	 * footers do nothing, and any non-Song item is treated as an Artist.
	 */
	private void setUpListView(ArrayList<String> orderList) {
		infoList.setTextFilterEnabled(true);
		infoList.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.search_item_header, infoList, false));
		infoList.setAdapter(new SearchMusicSectionAdapter(listObjects, this, orderList, autoComplete));
		infoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				Parcelable contextObject = (Parcelable) infoList.getItemAtPosition(position);

				if (contextObject instanceof Song) {
					if (!((Song) contextObject).isFooter()) {
						mActivityHelper.startSearchSongDetailsActivity(populateSongExtra((Song) contextObject));
					} else if (((Song) contextObject).getFooterType() != Song.FOOTER_TYPE_SEARCH_NO_RESULTS) {
						mActivityHelper.startStartDetailScreen(songs, query);
					}
				} else {
					if (!((Artist) contextObject).isFooter()) {
						// The numeric id is turned into a string by joining it with the empty
						// string.
						mActivityHelper.startCuratedArtistActivity(((Artist) contextObject).getId() + "", ((Artist) contextObject).getName());

					} else if (((Artist) contextObject).getFooterType() != Artist.FOOTER_TYPE_SEARCH_NO_RESULTS) {
						mActivityHelper.startCuratedArtistActivity(query, artists);
					}
				}
			}
		});
	}

	private TextWatcher mQueryTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Every text change, including setText from code, marks the next search as
			// autocomplete.
			autoComplete = true;
			String newText = queryBox.getText().toString();
			// Comparing with lastSearchText stops repeated events with the same text from
			// searching again. Example: "ab" only updates lastSearchText, while "abc" cancels the
			// running task and starts a search.
			if (newText != null && !newText.equals(lastSearchText)) {
				lastSearchText = newText;
				if (lastSearchText.length() >= 3 && lastSearchText.length() <= 25) {
					cancelRuningTask();
					setRunningTask(null);
					onMusicSearchClick(queryBox);
				}
			}
		}
	};

}
