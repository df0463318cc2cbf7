/*
 * Retrieves lyrics for one song for the given user on a background thread. The API response is
 * forwarded to the handler, and the task is registered on the activity while it runs.
 */
package com.fennevio.android.command;

import android.os.AsyncTask;

import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.FenneVioActivity;

public class GetSongLyricsCommand extends FenneVioCommand {
	private User user;
	/**
	 * The -1 default is always replaced, since the only constructor assigns songId.
	 */
	private long songId = -1;

	public GetSongLyricsCommand(FenneVioActivity act, CommandHandler handler, User user, long songId) {
		super(act, handler);
		this.user = user;
		this.songId = songId;
	}

	@Override
	public void execute() {
		this.getActivity().setRunningTask(new UserActivities().execute());
	}

	private class UserActivities extends AsyncTask<Void, Void, FenneVioApiResponse> {

		@Override
		protected FenneVioApiResponse doInBackground(Void... params) {
			FenneVioApi api = FenneVioApi.getInstance(getActivity().getApplication());

			// Runs off the UI thread; the handler is called only later, from onPostExecute.
			FenneVioApiResponse response = api.getSongLyrics(user, songId);
			return response;
		}

		@Override
		protected void onPostExecute(final FenneVioApiResponse response) {
			getHandler().onPostExecute(response);
		}
	}

}
