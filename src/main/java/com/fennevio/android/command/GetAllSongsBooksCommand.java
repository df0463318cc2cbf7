/*
 * Loads songbooks on a background task, for one playlist id when one is given, and passes the API
 * response to the handler on the UI thread.
 */
package com.fennevio.android.command;

import android.os.AsyncTask;

import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.FenneVioActivity;

public class GetAllSongsBooksCommand extends FenneVioCommand {
	private User user;
	
	/**
	 * The constructor always overwrites this initial value, so a null argument reaches the check
	 * below.
	 */
	private String playListID = "";
	int limit;
	int offset;
	
	public GetAllSongsBooksCommand(FenneVioActivity act, CommandHandler handler,
			User user, String playListID) {
		super(act, handler);
		this.playListID = playListID;
		this.user = user;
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
			// Only null switches to the request without a playlist id.
			if (playListID!=null) {
				response = api.getAllSongsBook(user, playListID);
			} else {
				response = api.getAllSongsBook(user);
			}
			return response;
		}

		protected void onPostExecute(final FenneVioApiResponse response) {

			getHandler().onPostExecute(response);

		}}

}
