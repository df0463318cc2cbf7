/*
 * Fetches an artist's top hits for a user by numeric artist id on a background task and passes the
 * API response unchanged to the handler on the UI thread.
 */
package com.fennevio.android.command;

import android.os.AsyncTask;

import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.FenneVioActivity;

public class GetArtistTopHitsCommand extends FenneVioCommand {

	User user;
	int artistId;

	public GetArtistTopHitsCommand(FenneVioActivity act, CommandHandler handler, User user,int artistId) {
		super(act, handler);
		this.artistId = artistId;
		this.user = user;
	}

	public void execute() {
		getActivity().setRunningTask((new GetActivities()).execute());
	}

	private class GetActivities extends
			AsyncTask<Void, Void, FenneVioApiResponse> {

		protected FenneVioApiResponse doInBackground(Void... nothing) {
			FenneVioApi api = FenneVioApi.getInstance(getActivity().getApplication());
			FenneVioApiResponse response = api.musicGetArtistHits(user, artistId);
			return response;
		}

		protected void onPostExecute(final FenneVioApiResponse response) {
			
			// The handler is called here without a null check, so one must be supplied to the
			// constructor.
			getHandler().onPostExecute(response);
			
		}

	}

}
