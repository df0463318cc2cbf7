/*
 * Shows a slot-machine style karaoke picker: a wheel of artists and a wheel of songs, filled from
 * a random-pick request and spun by a button tap or a phone shake. onCreate starts the first
 * request, and mGamesHandler fills the wheels and sets isDrummerLoaded. After that, mixDrummer
 * spins the wheels, and later taps or shakes go through shuffleAgainDrummer to
 * mShuffleAgainHandler, which refills the wheels and spins them at once. When a wheel stops, its
 * scroll listener animates it onto the chosen song, or onto that song's artist, held in
 * mChosenSong and currentArtistID. The select button opens the details of the song under the song
 * wheel.
 */
package com.fennevio.android.karaoke;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fennevio.android.business.Artist;
import com.fennevio.android.business.Song;
import com.fennevio.android.command.CommandHandler;
import com.fennevio.android.command.GetKaraokeRandomCommand;
import com.fennevio.android.command.FenneVioApiResponse;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Karaoke Shuffles
 */
public class KaraokeShuffleActivity extends FenneVioActivity implements SensorEventListener {

    private final String tag = KaraokeShuffleActivity.class.getName();
    Button btn_shuffle_again;
    /**
     * False until a successful response has filled both wheels; mixDrummer does nothing before
     * then, so an early shake or tap cannot spin empty wheels.
     */
    private boolean isDrummerLoaded = false;
    /**
     * Song picked by the server in the latest successful response; the song wheel's stop handler
     * searches for it by id.
     */
    private Song mChosenSong;
    Song mCurrentSelectedSong;
    /**
     * The following are used for the shake detection
     */
    private SensorManager sensorMgr;
    private Sensor mAccelerometer;
    
    /**
     * Compared with the length of the acceleration vector in m/s². A phone at rest reads about 9.8
     * from gravity alone, so only a movement of roughly two and a half times gravity counts as a
     * shake.
     */
    private static final int SHAKE_THRESHOLD = 25;
    /**
     * Result of the registration in onCreate; onResume only registers again when this is true.
     */
    private boolean accelSupported;
    /**
     * Artist id of the chosen song; the artist wheel stops on the row with this id.
     */
    private int currentArtistID;


    private View.OnClickListener mSelectClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Asks the adapter for a fresh row at the wheel's current index and reads back the
            // Song stored as its tag; the row is built only to reach that tag.
            mCurrentSelectedSong = (Song) getWheel(R.id.song_wheeler).getViewAdapter().getItem(
                    getWheel(R.id.song_wheeler).getCurrentItem(), null, null).getTag();

            // A row whose object is neither a Song nor an Artist gets no tag, and the click is
            // then ignored.
            if (mCurrentSelectedSong != null) { // Go to song Details
                mActivityHelper.startSearchSongDetailsActivity(populateSongExtra(mCurrentSelectedSong));
            }
        }
    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mixDrummer();
        }
    };

    private View.OnClickListener mShuffleAgainListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            shuffleAgainDrummer();
        }
    };

    /**
     * Handles the first random pick: it fills both wheels but leaves them still, because the spin
     * waits for mixDrummer. The loading view is hidden whether or not the request failed.
     */
    private CommandHandler mGamesHandler = new CommandHandler() {

        @Override
        public void onPostExecute(FenneVioApiResponse response) {
            if (!response.isError()) {
                ArrayList<Song> mSongs = response.getSongs();
                ArrayList<Artist> mArtists = response.getArtists();
                mChosenSong = response.getChosenSong();
                // The adapter takes a list of Object, so one adapter class can show both songs and
                // artists.
                ArrayList<Object> mSongsObjs = new ArrayList<Object>();
                ArrayList<Object> mArtistObjs = new ArrayList<Object>();

                for (Song song : mSongs) {
                    mSongsObjs.add(song);
                    if (song.getArtist() != null && mChosenSong != null && song.getId() == mChosenSong.getId()) {
                        // After the loop this holds the artist id of the chosen song, and the
                        // artist wheel settles on that id. If the chosen song is not listed or has
                        // no artist, the previous value is kept (0 before the first load).
                        currentArtistID = song.getArtist().getId();
                    }
                }
                for (Artist artist : mArtists) {
                    mArtistObjs.add(artist);
                }
                initWheel(R.id.artist_wheeler, mArtistObjs);
                initWheel(R.id.song_wheeler, mSongsObjs);
                isDrummerLoaded = true;
            } else {
                showError(response.getErrorMessage());
            }

            findViewById(R.id.loading).setVisibility(View.GONE);
        }
    };
    /**
     * Fills the wheels the same way as mGamesHandler, but spins them as soon as they are refilled,
     * since this answers a shuffle-again request.
     */
    private CommandHandler mShuffleAgainHandler = new CommandHandler() {

        @Override
        public void onPostExecute(FenneVioApiResponse response) {
            // Done before the error check, so a failed request still lets the user try again.
            btn_shuffle_again.setEnabled(true); // Re-enable  process
            if (!response.isError()) {
                ArrayList<Song> mSongs = response.getSongs();
                ArrayList<Artist> mArtists = response.getArtists();
                mChosenSong = response.getChosenSong();
                ArrayList<Object> mSongsObjs = new ArrayList<Object>();
                ArrayList<Object> mArtistObjs = new ArrayList<Object>();
                for (Song song : mSongs) {
                    mSongsObjs.add(song);
                    if (song.getArtist() != null && mChosenSong != null && song.getId() == mChosenSong.getId()) {
                        currentArtistID = song.getArtist().getId();
                    }
                }
                for (Artist artist : mArtists) {
                    mArtistObjs.add(artist);
                }
                initWheel(R.id.artist_wheeler, mArtistObjs);
                initWheel(R.id.song_wheeler, mSongsObjs);
                isDrummerLoaded = true;
                // The artist wheel turns one way for 2 seconds and the song wheel the other way
                // for 7 seconds; each then snaps to the chosen entry in its scroll listener.
                mixArtistWheel(R.id.artist_wheeler);
                mixWheelReverse(R.id.song_wheeler);

            } else {
                showError(response.getErrorMessage());
            }
            findViewById(R.id.loading).setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.karaoke_shuffle);
        ((TextView) findViewById(R.id.header_title)).setText(R.string.title_karaoke_shuffle);

        Button mix = (Button) findViewById(R.id.btn_shuffle);
        btn_shuffle_again = (Button) findViewById(R.id.btn_shuffle_again);
        Button btn_shuffle_select = (Button) findViewById(R.id.btn_shuffle_select);

        mix.setOnClickListener(mClickListener);
        btn_shuffle_select.setOnClickListener(mSelectClickListener);


        findViewById(R.id.games).setBackgroundResource(R.drawable.ic_games_hover);
        btn_shuffle_again.setOnClickListener(mShuffleAgainListener);

        // Start listening to shake events
        sensorMgr = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // registerListener returns false when the listener could not be registered, for example on
        // a device without an accelerometer; the flag keeps onResume from trying again.
        accelSupported = sensorMgr.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        if (!accelSupported) {
            sensorMgr.unregisterListener(this, mAccelerometer);
        }

        // Cleared before the request, so no spin happens until mGamesHandler has filled the
        // wheels.
        isDrummerLoaded = false;
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        GetKaraokeRandomCommand mCommand = new GetKaraokeRandomCommand(this, mGamesHandler, user);
        mCommand.execute();

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing first keeps the menu from holding its items twice, since both callbacks inflate
        // the same resource into it.
        menu.clear();
        getMenuInflater().inflate(R.menu.search_menu, menu);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.search_menu, menu);
        return true;
    }

    /**
     * Event Handling for Individual menu item selected Identify single menu item by it's id
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.wallet:
                if (user.isLoggedIn()) {
                    mActivityHelper.startWalletScreen();
                } else {
                    mDialogHandler.showNotLoggedInDialog();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Stops listening to shake events
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        sensorMgr.unregisterListener(this, mAccelerometer);
    }

    /**
     * Spins both wheels the first time, then asks for a new random pick on later calls
     */
    protected void mixDrummer() {
        // Shakes and taps are ignored until the first response has filled both wheels. The first
        // accepted call swaps the shuffle button for the select layout and spins the wheels
        // already loaded. Once that layout is gone, every later call fetches a new pick instead,
        // unless one is still loading.
        if (isDrummerLoaded) {
            if (findViewById(R.id.layout_btn_shuffle).getVisibility() == View.VISIBLE) {
                findViewById(R.id.layout_btn_shuffle).setVisibility(View.GONE);
                findViewById(R.id.layout_btn_shuffle_select).setVisibility(View.VISIBLE);
                mixArtistWheel(R.id.artist_wheeler);
                mixWheelReverse(R.id.song_wheeler);
            } else if (findViewById(R.id.loading).getVisibility() != View.VISIBLE) {
                shuffleAgainDrummer();
            }
        }
    }

    private void shuffleAgainDrummer() {
        // wheelScrolled is true while the song wheel moves, so a new request during a spin is
        // refused with a toast. One shake sends many sensor events, and the later ones end up here
        // once the first has started the spin.
        if (!wheelScrolled) {

            findViewById(R.id.loading).setVisibility(View.VISIBLE);
            // Stays disabled until mShuffleAgainHandler runs, so a second tap cannot start a
            // parallel request; for shakes, mixDrummer checks the loading view for the same
            // reason.
            btn_shuffle_again.setEnabled(false);
            GetKaraokeRandomCommand mCommand = new GetKaraokeRandomCommand(this, mShuffleAgainHandler, user);
            mCommand.execute();
        } else {
            Toast.makeText(this, "Please wait while scrolling ", Toast.LENGTH_LONG).show();
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
            return;
        // sensor is an accelerometer
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Length of the acceleration vector. Example: x = 15, y = 15, z = 10 gives sqrt(550) ≈
        // 23.5, below 25, so nothing happens; x = 20, y = 15, z = 5 gives sqrt(650) ≈ 25.5, which
        // calls mixDrummer.
        float mAccel = (float) Math.sqrt(x * x + y * y + z * z);
        if (mAccel > SHAKE_THRESHOLD) {
            mixDrummer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shakes are listened to again after onPause; on the first resume this repeats onCreate's
        // registration, which changes nothing.
        if (accelSupported) {
            sensorMgr.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops shake events while the activity is not in front, so a shake on another screen does
        // not start a request here.
        sensorMgr.unregisterListener(this, mAccelerometer);
    }

    /**
     * Installs a new adapter over the list passed in and picks the listeners by wheel id: the
     * artist wheel gets the artist listeners, and any other id gets the song ones.
     */
    private void initWheel(int id, ArrayList<Object> mObjects) {
        WheelView wheel = getWheel(id);
        wheel.setViewAdapter(new SlotMachineAdapter(this, mObjects));
        // The starting index is a random number from 0 to 9.
        wheel.setCurrentItem((int) (Math.random() * 10));
        if (id == R.id.artist_wheeler) {
            wheel.addChangingListener(changedArtistListener);
            wheel.addScrollingListener(artistscrolledListener);

        } else {
            wheel.addChangingListener(changedListener);
            wheel.addScrollingListener(scrolledListener);
        }
        // Cyclic, so the long scrolls in mixArtistWheel and mixWheelReverse wrap around the list
        // instead of stopping at its end.
        wheel.setCyclic(true);
        wheel.setEnabled(false);

    }

    private WheelView getWheel(int id) {
        return (WheelView) findViewById(id);
    }

    private void mixArtistWheel(int id) {
        try {
            WheelView wheel = getWheel(id);
            // Scrolls by -350 to -301 items over 2000 ms, because the random part runs from 0 to
            // 49; any exception is ignored.
            wheel.scroll((int) (Math.random() * 50) - 350, 2000);

        } catch (Exception e) {

        }
    }

    private void mixWheelReverse(int id) {
        try {
            WheelView wheel = getWheel(id);
            // Scrolls by 350 to 399 items over 7000 ms, in the direction opposite to the artist
            // wheel and for longer, so the song wheel stops last; exceptions are ignored.
            wheel.scroll((int) (Math.random() * 50) + 350, 7000);

        } catch (Exception e) {

        }
    }


    /**
     * Check whether this is already scrolling or not
     */
    private boolean wheelScrolled = false;

    private boolean artistWheelScrolled = false;

    /**
     * Scrolling listener :Compare song wheel
     */
    OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
            // Both buttons stay disabled while the song wheel turns, and wheelScrolled makes
            // shuffleAgainDrummer refuse a new request.
            wheelScrolled = true;
            btn_shuffle_again.setEnabled(false);
            findViewById(R.id.btn_shuffle_select).setEnabled(false);
        }

        public void onScrollingFinished(WheelView wheel) {
            wheelScrolled = false;
            btn_shuffle_again.setEnabled(true);
            findViewById(R.id.btn_shuffle_select).setEnabled(true);
            // j stays 0 when the chosen song is not in the list, so the wheel then settles on the
            // first row.
            int i = 0;
            int j = 0;

            int count = wheel.getViewAdapter().getItemsCount();

            for (i = 0; i < count; i++) {
                // Inflates a new row for each index just to read its tag, so the search costs one
                // inflation per item until it finds a match.
                View item = wheel.getViewAdapter().getItem(i, null, null);
                Song mSong = (Song) item.getTag();
                if (mSong != null && mChosenSong != null && (mChosenSong.getId() == mSong.getId())) {
                    j = i;
                    break;
                }
            }
            // Animates to the found row over 5000 ms. Example: with songs of ids 7, 12 and 3 and a
            // chosen id of 3, the loop stops at i = 2 and the wheel settles on that row.
            wheel.setCurrentItem(j, true, 5000);
        }
    };

    /**
     * Scrolling listener : Artist wheel
     */
    OnWheelScrollListener artistscrolledListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
            artistWheelScrolled = true;
        }

        public void onScrollingFinished(WheelView wheel) {
            artistWheelScrolled = false;

            int i = 0;
            int j = 0;

            int count = wheel.getViewAdapter().getItemsCount();

            for (i = 0; i < count; i++) {
                View item = wheel.getViewAdapter().getItem(i, null, null);

                Artist mArtist = (Artist) item.getTag();
                // Matches against currentArtistID, which the response handlers set; if no artist
                // has that id, j stays 0 and the wheel settles on the first row.
                if (mArtist != null && currentArtistID == mArtist.getId()) {
                    j = i;
                    break;
                }
            }
            wheel.setCurrentItem(j, true, 5000);
        }
    };

    /**
     * Changing listener
     */
    private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
        public void onChanged(WheelView wheel, int oldValue, int newValue) {

            if (!wheelScrolled) {
            }
        }
    };

    /**
     * Changing listener
     */
    private OnWheelChangedListener changedArtistListener = new OnWheelChangedListener() {
        public void onChanged(WheelView wheel, int oldValue, int newValue) {

            if (!artistWheelScrolled) {

            }
        }
    };


    /**
     * Wheel scrolled adapater
     *
     */
    private class SlotMachineAdapter extends AbstractWheelTextAdapter {

        final int IMAGE_WIDTH = 60;
        final int IMAGE_HEIGHT = 36;
        private Context context;
        private List<SoftReference<Bitmap>> images;
        LayoutInflater mInflater;
        private ArrayList<Object> mObjects;

        /**
         * Keeps the given list itself, so the wheel shows whatever that list holds; both response
         * handlers pass a new list each time.
         */
        public SlotMachineAdapter(Context context, ArrayList<Object> mObjects) {
            super(context, R.layout.karaoke_shuffle_row, 0);

            setItemTextResource(R.id.karaoke_shuffle_elements);
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
            this.mObjects = mObjects;
        }

        @Override
        public int getItemsCount() {
            return mObjects.size();

        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Reuses a row view when the wheel hands one back and otherwise inflates a new one. A
            // reused row whose new object is neither a Song nor an Artist keeps its old texts and
            // tag.
            if (cachedView == null) {

                cachedView = mInflater.inflate(R.layout.karaoke_shuffle_row, null);
            }
            TextView mHeader = (TextView) cachedView.findViewById(R.id.karaoke_shuffle_header);
            TextView mElement = (TextView) cachedView.findViewById(R.id.karaoke_shuffle_elements);

            Object mObject = mObjects.get(index);
            // The header reads Song or the in-the-style-of string, and the object itself is stored
            // as the tag. Concatenating with an empty string shows a null title or name as the
            // text null.
            if (mObject instanceof Song) {
                mHeader.setText("Song");
                mElement.setText("" + ((Song) mObject).getTitle());
                cachedView.setTag(mObject);
            } else if (mObject instanceof Artist) {
                mHeader.setText(R.string.in_the_style_of);
                mElement.setText("" + ((Artist) mObject).getName());
                cachedView.setTag(mObject);
            }

            return cachedView;

        }

		@Override
		protected CharSequence getItemText(int index) {
			// Rows are built entirely in getItem above, so no text is supplied here.
			return null;
		}
    }
}
