/*
 * Sends a list of songs, with the user, device id and country, to the music match api on a
 * background task and passes the response to the handler. The handler must be set, since
 * onPostExecute calls it without a check.
 */
package com.fennevio.android.command;

import android.os.AsyncTask;

import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.FenneVioActivity;

public class MusicMatchCommand extends FenneVioCommand {
    private String deviceId;
    /**
     * Passed to the api as given, with no parsing here.
     */
    private String jsonSongs;
    private User user;
    private String country;

    public MusicMatchCommand(FenneVioActivity act, CommandHandler handler, User user,
            String deviceId, String country, String songs) {
        super(act, handler);
        this.deviceId = deviceId;
        this.user = user;
        this.country = country;
        this.jsonSongs = songs;
    }

    @Override
    public void execute() {
        getActivity().setRunningTask(new PlaylistSong().execute());
    }

    private class PlaylistSong extends AsyncTask<Void, Void, FenneVioApiResponse> {

        @Override
        protected FenneVioApiResponse doInBackground(Void... arg0) {
            FenneVioApi api = FenneVioApi.getInstance(getActivity().getApplication());
            // Runs on a background thread. Any error comes back inside the response rather than as
            // an exception here.
            FenneVioApiResponse response = api.musicMatchSongs(user, deviceId, country, jsonSongs);
            return response;
        }

        @Override
        protected void onPostExecute(FenneVioApiResponse result) {
            // Runs on the UI thread. The handler gets success and error responses alike.
            getHandler().onPostExecute(result);
        }
    }
}
