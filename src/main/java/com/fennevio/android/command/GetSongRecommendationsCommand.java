/*
 * Requests song recommendations from a list of tracks, a country code and the user, then passes
 * the response to the handler. The country is fixed at construction. A later change to the user's
 * country does not affect a command that is already built.
 */
package com.fennevio.android.command;

import android.os.AsyncTask;

import com.fennevio.android.business.Song;
import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.FenneVioActivity;

import java.util.ArrayList;

public class GetSongRecommendationsCommand extends FenneVioCommand {

	private User user;
	private ArrayList<Song> tracks;
	private String country;

	public GetSongRecommendationsCommand(FenneVioActivity act, CommandHandler handler, User user, ArrayList<Song> tracks) {
		super(act, handler);
		this.user = user;
		this.tracks = tracks;

		// The user's short country is used when it is non-empty, while null or "" falls back to
		// the activity's locale country. The user must be non-null because it is dereferenced
		// here.
		if (user.getCountryShort() != null && !user.getCountryShort().equalsIgnoreCase("")) {
			this.country = user.getCountryShort();
		} else {
			this.country = act.getLocaleCountry();
		}
	}

	@Override
	public void execute() {
		this.getActivity().setRunningTask(new UserActivities().execute());
	}

	private class UserActivities extends AsyncTask<Void, Void, FenneVioApiResponse> {

		@Override
		protected FenneVioApiResponse doInBackground(Void... params) {
			FenneVioApi api = FenneVioApi.getInstance(getActivity().getApplication());
			return api.musicRecomendSongs(tracks, country, user);
		}

		@Override
		protected void onPostExecute(final FenneVioApiResponse response) {
			getHandler().onPostExecute(response);
		}
	}
}
