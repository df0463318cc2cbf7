/*
 * Requests one page of songs for the user on a background task, using the offset and limit given
 * to the constructor, and passes the response to the handler on the UI thread.
 */
package com.fennevio.android.command;

import android.os.AsyncTask;

import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.FenneVioActivity;

public class GetAllSongsCommand extends FenneVioCommand {

	private User user;
	
	int limit;
	int offset;
	int playlistId;
	
	/**
	 * Offset comes before limit in this constructor, matching the order in which they are passed
	 * to getAllSongs.
	 */
	public GetAllSongsCommand(FenneVioActivity act, CommandHandler handler,User user, int offset,
			int limit) {
		super(act, handler);
		this.user = user;
		this.limit = limit;
		this.offset = offset;
	}
	
	
	public void execute() {
		getActivity().setRunningTask(
				(new CategoryPlaylists()).execute());
	}


	private class CategoryPlaylists extends
			AsyncTask<Void, Void, FenneVioApiResponse> {

		
		protected FenneVioApiResponse doInBackground(Void... nothing) {
			FenneVioApi api = FenneVioApi.getInstance(getActivity());
			FenneVioApiResponse response = api.getAllSongs(user,offset,limit);
			return response;
		}

		protected void onPostExecute(final FenneVioApiResponse response) {

			getHandler().onPostExecute(response);

		}
	}
	

}
