/*
 * Shows a scrollable list of artists or of songs, grouped by first letter. onCreate picks one of
 * three sources from the launching intent: a free-text music search ("artistQuery"), the curated
 * songs for one ID ("resultSet"), or every curated artist. Results arrive through MusicSearchTask
 * or mAllArtistsCommandHandler, which store them in mArtists or mSongs and pass them to
 * setAllArtistsData or setSongsData; these wrap the names, sorted into letter sections, in a new
 * SearchAdapter. A side alphabet, hidden only on the "resultSet" path, jumps the list to a letter,
 * and tapping a row opens the artist or song whose name matches the row's tag.
 * MyAlphabetizedAdapter is a separate cursor adapter that puts a header row before each letter
 * group.
 */
package com.fennevio.android.karaoke;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.foound.widget.AmazingListView;
import com.fennevio.android.adapter.AlphabetIndexer;
import com.fennevio.android.adapter.SearchAdapter;
import com.fennevio.android.business.Artist;
import com.fennevio.android.business.Song;
import com.fennevio.android.command.CommandHandler;
import com.fennevio.android.command.GetAllArtistCommand;
import com.fennevio.android.command.FenneVioApi;
import com.fennevio.android.command.FenneVioApiResponse;
import com.fennevio.android.utils.FenneVioUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SearchCuratedArtist extends FenneVioActivity implements
        AbsListView.OnScrollListener {

    /**
     * Replaced by each setAllArtistsData or setSongsData call; the side alphabet and the letter
     * jumps read from whichever adapter is current.
     */
    private SearchAdapter mSearchAdapter;
    /**
     * mArtists and mSongs hold the latest results; the click listener checks mArtists first, so
     * whichever list has entries decides how a tap is resolved.
     */
    private ArrayList<Artist> mArtists;
    private ArrayList<Song> mSongs;
    private LinearLayout loading;
    private AmazingListView mCurateSongBooks;
    ListView mIndexer;
    private AlphabetIndexer mAlphabetIndexer;
    /**
     * Set from the "resultSet" extra; when non-null, the command handler reads curated songs
     * instead of artists.
     */
    private String artistsID;

    protected String searchQuery;
    /**
     * Page size for the music search; with offset at 0 it asks for at most 25 results from the
     * start.
     */
    private final int MORE_RESULT_LIMIT = 25;
    private int offset = 0;
    /**
     * Set only when an "artistQuery" extra arrives, and it sends onCreate down the search path.
     */
    private boolean hasToQuery = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays true for the search and all-artists paths; only the "resultSet" path clears it and
        // hides the side alphabet.
        boolean hasToShowIndexer = true;
        setContentView(R.layout.songartist);

        headerTitle.setText(R.string.quicklink_artists);
        mCurateSongBooks = (AmazingListView) findViewById(R.id.songs_books_lists);
        loading = ((LinearLayout) findViewById(R.id.loading));

        mCurateSongBooks.setOnItemClickListener(mListOnItemClickListener);
        ((ImageButton) findViewById(R.id.find_music))
                .setBackgroundResource(R.drawable.ic_findmusic_hover);
        mCurateSongBooks.setOnScrollListener(this);

        Intent mIntent = getIntent();

        if (mIntent != null && mIntent.hasExtra("artistQuery")) {

            searchQuery = (String) mIntent.getExtras().get("artistQuery");
            hasToQuery = true;
        }
        if (hasToQuery) {
            ((LinearLayout) findViewById(R.id.loading))
                    .setVisibility(View.VISIBLE);
            // The search runs off the main thread, and its results fill the list later in
            // onPostExecute.
            new MusicSearchTask().execute();
        } else if (mIntent != null && mIntent.hasExtra("resultSet")) {
            artistsID = (String) mIntent.getExtras().get("resultSet");
            hasToShowIndexer = false;

            // Loads the curated songs for this ID; the handler takes its songs branch because
            // artistsID is now set.
            loadCuratedArtists(artistsID);
            if (mIntent.hasExtra("searchQuery")) {
                String songName = (String) mIntent.getExtras().get("searchQuery");
                ((TextView) findViewById(R.id.header_title)).setText(songName);
            }

        } else {
            // With no artists held, loads every curated artist by passing a null ID; otherwise
            // rebuilds the list from the artists already held.
            if (mArtists == null) {
                loadCuratedArtists(null);
            } else {
                setAllArtistsData(mArtists);
            }
        }
        if (hasToShowIndexer) {
            findViewById(R.id.indexer).setVisibility(View.VISIBLE);
            // On the load paths no results have arrived yet, so the adapter may still be null and
            // the alphabet starts empty; setAllArtistsData calls populateIndexer again once
            // artists are in.
            populateIndexer();
        } else {
            findViewById(R.id.indexer).setVisibility(View.GONE);
        }

    }

    /**
     * Builds a new AlphabetIndexer on each call and fills it with the letters found in the current
     * adapter's names, if an adapter exists; letter taps go to mAlphabetClickListener.
     */
    private void populateIndexer() {
        mIndexer = (ListView) findViewById(R.id.indexer_list);
        mAlphabetIndexer = new AlphabetIndexer(this);
        if (mSearchAdapter != null) {
            mAlphabetIndexer
                    .setAlphabets(FenneVioUtil
                            .getCurrentNamesByALPHABETS(mSearchAdapter
                                    .getNames()));
            mAlphabetIndexer.notifyDataSetChanged();
        }
        mAlphabetIndexer.setAlphabetClickListener(mAlphabetClickListener);
        mIndexer.setAdapter(mAlphabetIndexer);
    }

    private View.OnClickListener mAlphabetClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each alphabet cell carries a String tag; a tag equal to the search icon's resource
            // ID, written as decimal text, marks the cell that opens the music search screen.
            String letter = (String) v.getTag();
            if (letter.equalsIgnoreCase(String.valueOf(R.drawable.search_icon))) {
                Intent searchIntent = new Intent(SearchCuratedArtist.this,
                        SearchMusicActivity.class);
                startActivity(searchIntent);
            } else {
                if (mSearchAdapter != null) {
                    // Gets the section for the letter, or -1 when no name starts with it, in which
                    // case the tap does nothing; otherwise the list scrolls to that section's
                    // first row.
                    int position = mSearchAdapter
                            .getSectionForWord(letter);
                    if (position != -1) {
                        int index = mSearchAdapter
                                .getSectionStartPosition(position);
                        mCurateSongBooks.setSelection(index);
                    }
                }
            }
        }
    };

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing before inflating stops the items from being added twice, because this runs each
        // time the menu is about to be shown.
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
        boolean result = false;
        switch (item.getItemId()) {
            // The wallet needs a signed-in user; in both cases the item counts as handled.
            case R.id.wallet:
                if (user.isLoggedIn()) {
                    mActivityHelper.startWalletScreen();
                } else {
                    mDialogHandler.showNotLoggedInDialog();
                }
                result = true;
                break;

            default:
                // Any other item falls through to the parent activity.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private class MusicSearchTask extends
            AsyncTask<Integer, Void, FenneVioApiResponse> {

        @Override
        protected FenneVioApiResponse doInBackground(Integer... params) {
            // The Integer params are not read; the query, page size and offset come from the
            // activity's fields. A country from the device locale is sent only for users who are
            // not signed in, and signed-in searches pass null.
            FenneVioApi api = FenneVioApi
                    .getInstance(SearchCuratedArtist.this);
            String country = null;
            if (!user.isLoggedIn()) {
                country = getLocaleCountry();
            }
            return api.musicSearch(user, searchQuery, MORE_RESULT_LIMIT,
                    offset, country);
        }

        @Override
        protected void onPostExecute(FenneVioApiResponse response) {
            ((LinearLayout) findViewById(R.id.loading))
                    .setVisibility(View.GONE);
            // The spinner is hidden first, so it goes away on both success and error; a null
            // artist list leaves the current list as it is.
            if (!response.isError()) {
                mArtists = response.getSearchArtists();
                if (mArtists != null) {
                    setAllArtistsData(mArtists);
                }
            } else {
                showError(response.getErrorMessage());
            }
        }
    }

    /**
     * Compares the tapped row's String tag with the stored names, ignoring case, and opens the
     * first match, so with duplicate names the earliest entry wins and a tag with no match does
     * nothing. Artist names go through + "", so a null name compares as the text "null", while a
     * null song title never matches.
     */
    private void invokeActivity(View v, boolean isArtist) {
        Object obj = v.getTag();
        if (obj != null && obj instanceof String) {
            if (isArtist) {
                for (Artist artist : mArtists) {
                    if ((artist.getName() + "").equalsIgnoreCase((String) obj)) {
                        mActivityHelper.startCuratedArtistActivity(
                                artist.getId() + "", artist.getName());
                        return;
                    }
                }
            } else {
                for (Song song : mSongs) {
                    if (((String) obj).equalsIgnoreCase(song.getTitle())) {
                        mActivityHelper.startSearchSongDetailsActivity(
                                populateSongExtra(song));
                        return;
                    }

                }
            }

        }
    }

    private AdapterView.OnItemClickListener mListOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> arg0, final View v,
                int position, long arg3) {
            // The row position is not used; the tap is resolved through the row's tag, and artists
            // win whenever mArtists has entries, so songs are looked up only when there are no
            // artists.
            if (mArtists != null && mArtists.size() > 0) {
                invokeActivity(v, true);
            } else if (mSongs != null && mSongs.size() > 0) {
                invokeActivity(v, false);
            }
        }
    };

    /**
     * Rebuilds the whole list for the given artists: their names, with a null name turned into
     * "null", are grouped by SortNamesByALPHABETS into pairs of a String and its entries, wrapped
     * in a new SearchAdapter, and the pinned header view is inflated again each time.
     */
    public void setAllArtistsData(final ArrayList<Artist> artists) {
        ArrayList<String> mNames = new ArrayList<String>();
        for (final Artist artist : artists) {
            mNames.add(artist.getName() + "");
        }
        final List<Pair<String, List<Object>>> res = FenneVioUtil
                .SortNamesByALPHABETS(mNames);
        mSearchAdapter = new SearchAdapter(res, this);
        mSearchAdapter.setNames(mNames);
        mCurateSongBooks.setPinnedHeaderView(LayoutInflater.from(this)
                .inflate(R.layout.item_search_header, mCurateSongBooks, false));
        mCurateSongBooks.setAdapter(mSearchAdapter);
        // The indexer's letters follow the names just set.
        populateIndexer();

    }

    /**
     * Takes the same steps as setAllArtistsData for song titles, except that null titles are
     * skipped and the side alphabet is not refreshed, since the songs path keeps it hidden.
     */
    public void setSongsData(final ArrayList<Song> songs) {
        ArrayList<String> mNames = new ArrayList<String>();
        for (final Song song : songs) {
            if (song.getTitle() != null) {
                mNames.add(song.getTitle());
            }
        }
        final List<Pair<String, List<Object>>> res = FenneVioUtil
                .SortNamesByALPHABETS(mNames);
        mSearchAdapter = new SearchAdapter(res, this);
        mSearchAdapter.setNames(mNames);
        mCurateSongBooks.setPinnedHeaderView(LayoutInflater.from(this)
                .inflate(R.layout.item_search_header, mCurateSongBooks, false));
        mCurateSongBooks.setAdapter(mSearchAdapter);
    }

    private CommandHandler mAllArtistsCommandHandler = new CommandHandler() {
        @Override
        public void onPostExecute(FenneVioApiResponse response) {
            loading.setVisibility(View.GONE);
            if (!response.isError()) {
                try {
                    // artistsID decides how the shared command's reply is read: with an ID it
                    // holds curated songs, and without one it holds the full curated artist list.
                    if (artistsID != null) {
                        mSongs = response.getCuratedSongs();
                        if (mSongs != null) {
                            setSongsData(mSongs);
                        }

                    } else {
                        mArtists = response.getCuratedArtists();
                        if (mArtists != null) {
                            setAllArtistsData(mArtists);
                        }
                    }
                } catch (Exception e) {
                }
            } else {
                showError(response.getErrorMessage());
            }
        }
    };

    /**
     * The parameter shadows the field of the same name, and passing null asks for all curated
     * artists. The spinner shown here is hidden by mAllArtistsCommandHandler.
     */
    private void loadCuratedArtists(String artistsID) {
        GetAllArtistCommand command = new GetAllArtistCommand(
                this, mAllArtistsCommandHandler, user, artistsID);
        command.execute();
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The list registers this activity as its scroll listener, but both callbacks leave all state
     * unchanged.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Cursor adapter that shows one header row above each group of rows sharing a first letter in
     * the cursor's "name" column. List positions count headers too, so a row's cursor index is its
     * list position minus the headers above it; sectionToOffset holds that header count per
     * section, and sectionToPosition holds each section's header position.
     */
    public class MyAlphabetizedAdapter extends SimpleCursorAdapter implements
            SectionIndexer {

        private Map<Integer, Integer> sectionToOffset;
        private Map<Integer, Integer> sectionToPosition;

        /**
         * Platform indexer over the name column with A to Z sections; it works in cursor row
         * numbers, not in list positions.
         */
        private android.widget.AlphabetIndexer indexer;

        /**
         * Ascending section numbers that have at least one row; a section's index here is its
         * header rank.
         */
        private int[] usedSectionNumbers;

        private static final int TYPE_HEADER = 1;
        private static final int TYPE_NORMAL = 0;
        private static final int TYPE_COUNT = 2;

        @SuppressWarnings("deprecation")
        public MyAlphabetizedAdapter(Context context, int layout, Cursor c,
                String[] from, int[] to) {
            super(context, layout, c, from, to);
            // The cursor must have a "name" column, or getColumnIndexOrThrow throws.
            indexer = new android.widget.AlphabetIndexer(c,
                    c.getColumnIndexOrThrow("name"),
                    "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
            sectionToPosition = new TreeMap<Integer, Integer>();
            sectionToOffset = new HashMap<Integer, Integer>();

            // Walking rows from last to first means the last put for each section stores its first
            // row. For example, with rows Abba, Adele, Beck, Cher the map becomes A→0, B→2, C→3.
            int count = super.getCount();
            // Construct our list of sections based on the AlphabetIndexers
            // getSectionForPosition(i) method
            for (int i = count - 1; i >= 0; i--) {
                int section = indexer.getSectionForPosition(i);
                sectionToPosition.put(section, i);
            }

            // Construct an array of just our used section numbers (section
            // numbers with at least one entry)
            int offset = 0;
            // TreeMap keys come back in ascending order, so the ranks follow letter order: A→0,
            // B→1, C→2 in the example.
            usedSectionNumbers = new int[sectionToPosition.keySet().size()];
            for (int number : sectionToPosition.keySet()) {
                sectionToOffset.put(number, offset);
                usedSectionNumbers[offset] = number;
                offset++;
            }

            // Shift our sectionToPosition values down the number of sections
            // offset.
            for (int number : sectionToPosition.keySet()) {
                // Adding the rank turns a section's first cursor row into its header's list
                // position: A stays 0, B becomes 3 and C becomes 5, giving the list A, Abba,
                // Adele, B, Beck, C, Cher.
                int sectionPosition = sectionToPosition.get(number);
                sectionToPosition.put(number, sectionToOffset.get(number)
                        + sectionPosition);
            }

        }

        @Override
        /**
         * Adds one header row for each used section.
         */
        public int getCount() {
            // An empty cursor has no used sections, so no headers are added either.
            if (super.getCount() == 0) {
                return 0;
            }

            return super.getCount() + usedSectionNumbers.length;
        }

        @Override
        /**
         * Shift all adapter item positions up by number of sections above it.
         * Headers have no item.
         */
        public Object getItem(int position) {
            // Example: position 4 falls in section B, whose offset is 1, so it reads cursor row 4
            // - 1 - 1 = 2, which is Beck.
            if (getItemViewType(position) == TYPE_NORMAL) {
                int sectionForPosition = getSectionForPosition(position);
                return super
                        .getItem(position
                                - sectionToOffset.get(sectionForPosition) - 1);
            } else {
                return null;
            }
        }

        /**
         * Shift all adapter item positions down by number of sections above it.
         */
        @Override
        public int getPositionForSection(int section) {
            // If we do not have a header associated with the given section number (or section index), 
            // iterate through the header positions to find the next available section number. 
            if (!sectionToOffset.containsKey(section)) {
                // For a section with no rows, finds the first used section after it and returns
                // that section's header position; past the last used section, for example D, the
                // result is getCount(), which is 7.
                int i = 0;
                int maxLength = usedSectionNumbers.length;
                while (i < maxLength) {
                    if (section < usedSectionNumbers[i]) {
                        break;
                    }
                    i++;
                }
                if (i == maxLength) {
                    return getCount();
                }
                // Query the indexer for the position of the following section. 
                int position = indexer
                        .getPositionForSection(usedSectionNumbers[i]);
                // Shift the position down by the associated headerOffset at sectionIndex[i]
                return position + sectionToOffset.get(usedSectionNumbers[i]);
            } else { // We actually have the section number we're looking for!
                // For B, the indexer's first row 2 plus offset 1 gives header position 3.
                int position = indexer.getPositionForSection(section);
                return position + sectionToOffset.get(section);
            }
        }

        /**
         * Finds the last used section whose header is at or before the given position.
         */
        @Override
        public int getSectionForPosition(int position) {
            // Scans the headers in order for the first one past the position, then steps back one.
            // Position 4 stops at C's header at 5 and returns B, and positions past the last
            // header return the last section. It needs at least one used section and a position at
            // or after the first header, which is 0.
            int i = 0;
            int maxLength = usedSectionNumbers.length;
            while (i < maxLength) {
                if (position < sectionToPosition.get(usedSectionNumbers[i])) {
                    break;
                }
                i++;
            }
            return usedSectionNumbers[i - 1];
        }

        @Override
        public Object[] getSections() {
            // Section numbers index this array of A to Z labels, which getView uses for the header
            // text.
            return indexer.getSections();
        }

        /**
         * Check the mapping from positions to sections: 
         *     -If the position is needs a header, then return the header view type.
         *     - otherwise return normal view type. 
         */
        @Override
        public int getItemViewType(int position) {
            // A position is a header exactly when it equals its own section's header position, for
            // example 3 for B; position 4 is a normal row.
            if (position == getPositionForSection(getSectionForPosition(position))) {
                return TYPE_HEADER;
            } else {
                return TYPE_NORMAL;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Two view types let the list reuse header views only for header rows and row views
            // only for data rows.
            return TYPE_COUNT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Check if we need a header view or not
            if (getItemViewType(position) == TYPE_HEADER) {
                // We need to add a header view to this section. 
                if (convertView == null) {
                    // If we don't have a recycled view, get a fresh one
                    LayoutInflater inflater = SearchCuratedArtist.this.getLayoutInflater();
                    // The header is inflated with the parent for its layout params but not
                    // attached; the list attaches it.
                    convertView = inflater.inflate(R.layout.simple_search_songs_item, parent, false);
                }
                // Whether the view was recycled or otherwise, it should now be updated with the correct content.

                TextView header = (TextView) convertView.findViewById(R.id.header);
                // Set the display text for our header using the sections array from our AlphabetIndexer
                String headerText = (String) getSections()[getSectionForPosition(position)];
                header.setText(headerText);
                return convertView; // Finished updating our header view, early conclusion. 

            } else { // We need to get a view for this position from the base class. 
                // Uses the same index shift as getItem, so the base class binds the matching
                // cursor row into the view.
                View v = super.getView(position - sectionToOffset.get(getSectionForPosition(position)) - 1, convertView, parent);
                return v; // Finished updating our view. 
            }
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False because header rows are disabled through isEnabled.
            return false;
        }

        /**
         * A header should not respond to click events, return false if item is a header
         */
        @Override
        public boolean isEnabled(int position) {
            return (getItemViewType(position) != TYPE_HEADER);
        }

    }

}
