/*
 * Sends a request to ignore a friend, identified by a string id, on behalf of the user. The API
 * response is reported to the handler after the background task, registered on the activity,
 * finishes.
 */
package com.fennevio.android.command;

import android.os.AsyncTask;

import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.FenneVioActivity;

public class IgnoreFriendsCommand extends FenneVioCommand {

	private User user;
	private String friendId;

	public IgnoreFriendsCommand(FenneVioActivity act, CommandHandler handler, User user, String friendId) {
		super(act, handler);
		this.user = user;
		this.friendId = friendId;
	}

	@Override
	public void execute() {
		this.getActivity().setRunningTask(new UserActivities().execute());
	}

	private class UserActivities extends AsyncTask<Void, Void, FenneVioApiResponse> {

		@Override
		protected FenneVioApiResponse doInBackground(Void... params) {
			FenneVioApi api = FenneVioApi.getInstance(getActivity().getApplication());

			// No check is made on friendId, so a null or empty id reaches the API as given.
			FenneVioApiResponse response = api.userIgnoreFriends(user, friendId);
			return response;
		}

		@Override
		protected void onPostExecute(final FenneVioApiResponse response) {
			getHandler().onPostExecute(response);
		}
	}

}
