/*
 * Shows one song passed in the launching intent, lets the user pick a key and a stage name, and
 * adds the song to the lineup of the device the user is checked in to. onCreate calls init to bind
 * the views and wire the listeners, then initData to fill them and start two commands: one loads
 * lyrics into the shared song field that the lyrics click needs, the other loads play credits. The
 * add button checks sign-in and the stage name, then invokeAddMeAPI reads the check-in and starts
 * AddMeToLineUp. On success that task starts UpdateStageNameTask and stores the returned credits.
 */
package com.fennevio.android.karaoke;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennevio.android.business.Device;
import com.fennevio.android.business.Song;
import com.fennevio.android.business.SongsExtra;
import com.fennevio.android.business.User;
import com.fennevio.android.command.CommandHandler;
import com.fennevio.android.command.GetDevicePlayCredits;
import com.fennevio.android.command.GetSongLyricsCommand;
import com.fennevio.android.command.FenneVioApi;
import com.fennevio.android.command.FenneVioApiResponse;
import com.fennevio.android.utils.FenneVioUtil;

public class SearchSongDetails extends FenneVioActivity {

    private Button btnAddmeLinup;
    private TextView songName;
    private TextView textSongPlaying;
    private TextView textTime;
    private TextView lyrics;
    private TextView textMusic;
    private TextView songKey;
    private TextView textCredits;

    private RelativeLayout lyricsLayout;
    private SongsExtra songExtra;
    /**
     * The song's default key after each 'm' is rewritten to '#'; it is shown in both the music and
     * key fields.
     */
    private String currentDefaultkey = "";

    private LinearLayout loading;
    private View img_dollar;

    private EditText stagename;
    /**
     * Options shown by the latest key dialog. The dialog's click listener indexes into this array,
     * so it is filled before the dialog is shown.
     */
    private String[] rearrangedString;
    /**
     * Read from the "frm_share" intent extra; when true the lineup dialog opens as soon as
     * initData has filled the screen.
     */
    private boolean isSharing = false;
    /**
     * Stays null until the lyrics command succeeds, so tapping the lyrics area does nothing before
     * then.
     */
    private Song song;

    private View.OnClickListener lyricsClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            if (null != song) {
                mActivityHelper.startLyricsActivity(song, songExtra.getTitle());
            }
        }
    };

    private View.OnTouchListener mSongKeyTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Only the finger-up event opens the dialog, so a tap shows one dialog rather than one
            // per down or move event. Returning true consumes every event, so the view's own touch
            // handling never runs.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                String currentKey = songKey.getText().toString().trim();
                // The options are built from the key currently shown, so they follow a key the
                // user already picked rather than the song's default.
                rearrangedString = FenneVioUtil.getSongKeyTest(currentKey);
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        SearchSongDetails.this);
                // The entry at index 4 starts checked.
                AlertDialog mAlertDialog = builder.setSingleChoiceItems(
                        rearrangedString, 4, mClickListener).create();
                mAlertDialog.setTitle(getString(R.string.select_key_title));
                mAlertDialog.setIcon(R.drawable.ic_new_down);
                mAlertDialog.show();

            }
            return true;
        }

        // Copies the checked entry into the key field. Nothing checked (-1) leaves the field
        // unchanged.
        private DialogInterface.OnClickListener mClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AlertDialog alertDialog = (AlertDialog) dialog;
                // Getting selected item and setting it in textview
                int selectedPosition = alertDialog.getListView()
                        .getCheckedItemPosition();
                if (selectedPosition >= 0
                        && selectedPosition <= rearrangedString.length) {
                    songKey.setText(rearrangedString[selectedPosition]);
                }

            }
        };
    };

    /**
     * Sends the stage name to the server as the "stage_name" extra and, on success, copies the
     * returned stage name into this activity's user and saves that user in the settings.
     */
    private class UpdateStageNameTask extends
            AsyncTask<String, Void, FenneVioApiResponse> {
        String stageName;

        public UpdateStageNameTask(String stageName) {
            this.stageName = stageName;
        }

        @Override
        protected FenneVioApiResponse doInBackground(String... params) {

            FenneVioApi api = FenneVioApi.getInstance(getApplication());
            FenneVioApiResponse response = null;
            Settings settings = FenneVioApplication.getSettings();

            User user = settings.getUser();
            Bundle extras = new Bundle();

            // An empty or null name makes no request and returns null, which onPostExecute treats
            // as nothing to do.
            if (stageName != null && stageName.length() > 0) {
                extras.putString("stage_name", stageName);
                response = api.userUpdateUser(user, extras);
            }

            return response;

        }

        @Override
        protected void onPostExecute(FenneVioApiResponse response) {
            if (response != null) {
                if (response.isError()) {
                    showMessage("Error", response.getErrorMessage(), null);
                } else {
                    User user = response.getUser();
                    if (user != null) {
                        // Only the stage name is taken from the returned user; the rest of the
                        // local user is kept and then stored whole.
                        SearchSongDetails.this.user.setStageName(user
                                .getStageName());

                        Settings settings = FenneVioApplication.getSettings();
                        settings.setUser(SearchSongDetails.this.user);
                    }
                }
            }
            super.onPostExecute(response);
        }
    }

    /**
     * Location, device and key are captured when the task is created; the stage name is read from
     * the text field when the task runs.
     */
    private class AddMeToLineUp extends
            AsyncTask<Void, Void, FenneVioApiResponse> {
        String locationID = "";
        String deviceID = "";
        String song_key = "";

        public AddMeToLineUp(String locationID, String deviceID,
                String song_key) {
            this.locationID = locationID;
            this.deviceID = deviceID;
            this.song_key = song_key;
        }

        @Override
        protected FenneVioApiResponse doInBackground(Void... params) {

            FenneVioApi api = FenneVioApi.getInstance(SearchSongDetails.this);
            // The song id becomes a string through concatenation, and the two middle arguments are
            // passed as null.
            FenneVioApiResponse response = api.addMeToLineUp(user,
                    songExtra.getId() + "", song_key, locationID, deviceID,
                    null, null, stagename.getText().toString()
                    );
            return response;
        }

        @Override
        protected void onPostExecute(FenneVioApiResponse response) {
            // The spinner shown by the add button is hidden on both success and error.
            loading.setVisibility(View.GONE);
            if (response.isError() == false) {
                // The stage name is saved on the server only after the lineup request has
                // succeeded.
                setRunningTask(new UpdateStageNameTask(stagename
                        .getText().toString()).execute());
                // Clears the shared location held on FenneVioActivity and records this song in the
                // inherited songsExtra field.
                FenneVioActivity.shareLocation = null;
                songsExtra = songExtra;

                mDialogHandler.showLineupDialog(user, songExtra.getTitle(),
                        false);

                User newUser = response.getUser();

                // Credits are copied only when both the local and the returned user have a
                // check-in; otherwise the stored user is left unchanged.
                if (newUser != null && user.getCheckin() != null
                        && newUser.getCheckin() != null) {
                    user.getCheckin().setCredits(
                            newUser.getCheckin().getCredits());

                    Settings settings = FenneVioApplication.getSettings();
                    settings.setUser(user);
                }

                // Runs after the credits have been copied into the user and saved.
                setupFooter();
            } else {
                showError(response.getErrorMessage());
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set first because init looks up views in it.
        setContentView(R.layout.songdetails_songsqueue);
        headerTitle.setText(R.string.title_songdetails);
        // init must run before initData, which writes into the views that init finds.
        init();
        initData();

    }

    private void initData() {

        Intent callingIntent = getIntent();

        if (callingIntent != null
                && callingIntent.hasExtra("resultSet")) {
            // Without a "resultSet" extra songExtra stays null, and the lyrics command then shows
            // "Song does not exist".
            songExtra = (SongsExtra) callingIntent.getExtras().get("resultSet");
            isSharing = callingIntent.getExtras().getBoolean("frm_share");
        }

        if (songExtra != null) {
            songName.setText(songExtra.getTitle());
            currentDefaultkey = songExtra.getDefaultkey();
            textSongPlaying.setText(songExtra.getArtist().getName() + "");
            textTime.setText(songExtra.getFormattedLength() + "");
            if (currentDefaultkey != null) {
                // For example "Am" becomes "A#". replace changes every 'm' in the key, not just a
                // trailing one.
                if (currentDefaultkey.contains("m")) {
                    currentDefaultkey = currentDefaultkey.replace("m", "#");
                }
                textMusic.setText(currentDefaultkey);
                songKey.setText(currentDefaultkey);
            }
        }
        // Both commands always start here; the credits command itself does nothing unless the user
        // is logged in and checked in.
        invokeGetSongLyricsCommand();

        invokeDeviceCreditsCommand();
        if(isSharing){

            mDialogHandler.showLineupDialog(user, songExtra.getTitle(), true);
        }

    }

    private void init() {
        btnAddmeLinup = (Button) findViewById(R.id.addme_linup);

        songName = (TextView) findViewById(R.id.name_songs);
        textSongPlaying = (TextView) findViewById(R.id.text_songplaying);
        textTime = (TextView) findViewById(R.id.text_time);
        loading = (LinearLayout) findViewById(R.id.loading);
        textMusic = (TextView) findViewById(R.id.text_music);
        textCredits = (TextView) findViewById(R.id.text_credits);
        img_dollar = findViewById(R.id.img_doller);
        stagename = (EditText) findViewById(R.id.stagename);
        songKey = (TextView) findViewById(R.id.songkey);
        songKey.setOnTouchListener(mSongKeyTouchListener);
        lyrics = (TextView) findViewById(R.id.text_lyrics);

        lyricsLayout = (RelativeLayout) findViewById(R.id.layout_lyrics);
        lyricsLayout.setOnClickListener(lyricsClickListener);

        // Prefills the field with the stage name from the current user, or leaves it empty.
        if (user.getStageName() != null) {
            stagename.setText(user.getStageName() + "");
        } else {
            stagename.setText("");
        }

        stagename.setEnabled(true);

        ImageButton findMusic = (ImageButton) findViewById(R.id.find_music);
        findMusic.setBackgroundResource(R.drawable.ic_findmusic_hover);
        btnAddmeLinup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (user.isLoggedIn()) {

                    String stageName = stagename.getText().toString();

                    // The name is written to the settings before it is checked, so an empty name
                    // is stored as well.
                    Settings settings = new Settings(getApplicationContext());
                    settings.setStageName(stageName);

                    // An empty name shows an error and sends no request.
                    if (stageName == null || stageName.length() <= 0) {
                        showMessage("Error", "Please Enter a Stage Name",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                });
                    } else {
                            // The spinner stays visible until AddMeToLineUp finishes or
                            // invokeAddMeAPI finds no usable check-in.
                            loading.setVisibility(View.VISIBLE);
                            invokeAddMeAPI();

                    }

                } else {
                    // A signed-out user gets an error whose button opens the home screen.
                    showMessage(
                            "Error",
                            "You must sign in to access this feature. Don't have an account? Create now.",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    mActivityHelper.startHomeScreen();

                                }
                            });
                }

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The wallet item is handled here and returns true; any other item goes to the superclass.
        boolean retVal = true;

        switch (item.getItemId()) {
            case R.id.wallet:
                if (user.isLoggedIn()) {
                    mActivityHelper.startWalletScreen();
                } else {
                    mDialogHandler.showNotLoggedInDialog();
                }

                break;

            default:
                retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // onPrepareOptionsMenu runs before each display of the menu, so clearing first stops the
        // items from being added again each time.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search_menu, menu);
        return (true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search_menu, menu);
        return (true);
    }

    /**
     * Needs a user whose check-in has both a location and a device id. With no such check-in, it
     * hides the spinner and offers the location picker for this song.
     */
    protected void invokeAddMeAPI() {
        if (user != null ) {
            if (user.getCheckin() != null && user.getCheckin().getLocation() != null && user.getCheckin().getDeviceId() != null) {
                // The location id is turned into a string by concatenation.
                String locationID = user.getCheckin().getLocation()
                        .getLocationId()
                        + "";
                String deviceID = user.getCheckin().getDeviceId();
                // The key comes from the key field, so a key picked in the dialog is the one sent.
                String song_key = songKey.getText().toString().trim();
                setRunningTask(new AddMeToLineUp(locationID, deviceID,
                        song_key).execute());
            } else {
                loading.setVisibility(View.GONE);
                mDialogHandler.showNotCheckInDialog(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivityHelper.startLocationsActivity(songExtra);
                    }
                }, true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        songName = null;
        textSongPlaying = null;
        textTime = null;
        textMusic = null;
        btnAddmeLinup = null;

    }

    private void invokeGetSongLyricsCommand() {
        if (null != songExtra) {
            GetSongLyricsCommand command = new GetSongLyricsCommand(this,
                    songLyricsCommandHandler, user, songExtra.getId());
            command.execute();
        } else {
            showError("Song does not exist");
        }

    }

    private void invokeDeviceCreditsCommand() {
        // Credits are only fetched for a logged-in, checked-in user; otherwise the credit views
        // keep whatever visibility the layout gave them.
        if (user != null && user.isLoggedIn() && user.isCheckedIn()) {

            GetDevicePlayCredits command = new GetDevicePlayCredits(
                    this, deviceCreditHandler, user);
            command.execute();
        }
    }

    /**
     * Fills the lyrics view, showing "No Lyrics Available" when the song has no lyrics, and stores
     * the song so the lyrics area can open it.
     */
    CommandHandler songLyricsCommandHandler = new CommandHandler() {

        @Override
        public void onPostExecute(FenneVioApiResponse response) {

            if (response.isError()) {
                showError(response.getErrorMessage());
            } else {
                Song mSong = response.getSongLyrics();

                if (null != mSong) {

                    if (mSong.getLyrics() != null) {
                        lyrics.setText("" + mSong.getLyrics());
                    } else {
                        lyrics.setText("No Lyrics Available");
                    }
                    song = mSong;
                } else {
                    SearchSongDetails.this.showError("Song does not exist");
                }

            }

        }
    };

    private CommandHandler deviceCreditHandler = new CommandHandler() {

        @Override
        public void onPostExecute(FenneVioApiResponse response) {

            if (response.isError()) {

                showError(response.getErrorMessage());
            } else {
                Device d = response.getDeviceCredit();
                // The credit views are shown only for a positive count: 1 gives "1 Credit" and 3
                // gives "3 Credits". At zero they are left as the layout set them.
                if (d.getKaraokePlayCredits() > 0) {
                    textCredits.setVisibility(View.VISIBLE);
                    img_dollar.setVisibility(View.VISIBLE);

                    if (d.getKaraokePlayCredits() == 1) {
                        textCredits.setText(d.getKaraokePlayCredits() + " Credit");
                    } else {
                        textCredits.setText(d.getKaraokePlayCredits() + " Credits");
                    }
                }
            }
        }
    };
}
