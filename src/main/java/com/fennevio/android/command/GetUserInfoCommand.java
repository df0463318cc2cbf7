/*
 * Fetches one user's record by id on behalf of the given user. The API response is forwarded to
 * the handler once the background call returns, and the task is registered on the activity.
 */
package com.fennevio.android.command;

import android.os.AsyncTask;

import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.FenneVioActivity;

public class GetUserInfoCommand extends FenneVioCommand {

	long userId;
	User user;

	public GetUserInfoCommand(FenneVioActivity act, CommandHandler handler, long userId, User user) {
		super(act, handler);
		this.userId = userId;
		this.user = user;
	}

	@Override
	public void execute() {
		this.getActivity().setRunningTask(new GetUserInfo().execute());
	}

	private class GetUserInfo extends AsyncTask<Void, Void, FenneVioApiResponse> {
		@Override
		protected FenneVioApiResponse doInBackground(Void... params) {

			FenneVioApi api = FenneVioApi.getInstance(getActivity().getApplication());

			// The requesting user comes first and the looked-up id second.
			FenneVioApiResponse response = api.userGetUser(user, userId);
			return response;
		}

		@Override
		protected void onPostExecute(final FenneVioApiResponse response) {
			getHandler().onPostExecute(response);
		}
	}
}
