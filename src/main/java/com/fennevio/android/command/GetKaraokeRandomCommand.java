/*
 * Requests random karaoke songs and artists for a user in the background. The API response is
 * forwarded to the command's handler on the UI thread, and the task is registered on the activity
 * while it runs.
 */
package com.fennevio.android.command;

import android.os.AsyncTask;

import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.FenneVioActivity;

public class GetKaraokeRandomCommand extends FenneVioCommand {
	private User user;

	public GetKaraokeRandomCommand(FenneVioActivity act, CommandHandler handler, User user) {
		super(act, handler);
		this.user = user;
	}

	@Override
	public void execute() {

		this.getActivity().setRunningTask(new GamesActivities().execute());
	}

	private class GamesActivities extends AsyncTask<Void, Void, FenneVioApiResponse> {

		@Override
		protected FenneVioApiResponse doInBackground(Void... params) {
			FenneVioApi api = FenneVioApi.getInstance(getActivity().getApplication());

			// The user is passed as-is, with no null check made here.
			FenneVioApiResponse response = api.randomKaraokeSongsAndArtitst(user);
			return response;
		}

		@Override
		protected void onPostExecute(final FenneVioApiResponse response) {
			getHandler().onPostExecute(response);
		}
	}

}
