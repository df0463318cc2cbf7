/*
 * Loads a friend list in the background for the user, optionally with another user's id. The API
 * response goes to the handler, and the task is registered on the activity.
 */
package com.fennevio.android.command;

import android.os.AsyncTask;

import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.FenneVioActivity;

public class GetUserFriendsCommand extends FenneVioCommand {

	private User user;
	/**
	 * Left at -1 by the three-argument constructor. The same API call receives the value either
	 * way.
	 */
	private long otherUserId = -1;

	public GetUserFriendsCommand(FenneVioActivity act, CommandHandler handler, User user) {
		super(act, handler);
		this.user = user;
	}

	public GetUserFriendsCommand(FenneVioActivity act, CommandHandler handler, User user, long otherUserId) {
		super(act, handler);
		this.user = user;
		this.otherUserId = otherUserId;
	}

	@Override
	public void execute() {

		this.getActivity().setRunningTask(new UserActivities().execute());
	}

	private class UserActivities extends AsyncTask<Void, Void, FenneVioApiResponse> {

		@Override
		protected FenneVioApiResponse doInBackground(Void... params) {
			FenneVioApi api = FenneVioApi.getInstance(getActivity().getApplication());
			FenneVioApiResponse response = api.userGetUserFriends(user, otherUserId);
			return response;
		}

		@Override
		protected void onPostExecute(final FenneVioApiResponse response) {
			getHandler().onPostExecute(response);
		}
	}
}
