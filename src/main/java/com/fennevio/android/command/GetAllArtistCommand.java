/*
 * Fetches the artist list on a background task, narrowed by an artist id when one is given, and
 * passes the response to the handler on the UI thread.
 */
package com.fennevio.android.command;

import android.os.AsyncTask;

import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.FenneVioActivity;

public class GetAllArtistCommand extends FenneVioCommand {
	private User user;
	int limit;
	int offset;
	String artistID;

	public GetAllArtistCommand(FenneVioActivity act, CommandHandler handler,
			User user,String artistID) {
		super(act, handler);
		this.user = user;
		this.artistID = artistID;
	}

	public void execute() {
		getActivity().setRunningTask(
				(new CategoryPlaylists()).execute());
	}
	

	private class CategoryPlaylists extends
			AsyncTask<Void, Void, FenneVioApiResponse> {

		protected FenneVioApiResponse doInBackground(Void... nothing) {
			FenneVioApi api = FenneVioApi.getInstance(getActivity());
			FenneVioApiResponse response;
			// A null id selects the API overload that takes only the user; any non-null value goes
			// to the overload with the id.
			if (artistID!=null) {
				response = api.getAllArtists(user, artistID);
			} else {
				response = api.getAllArtists(user);
			}
			return response;
		}

		protected void onPostExecute(final FenneVioApiResponse response) {

			getHandler().onPostExecute(response);

		}
	}
}
