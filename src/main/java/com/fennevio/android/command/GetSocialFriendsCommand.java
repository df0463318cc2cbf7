/*
 * Fetches the user's social friends in the background, with the isTwitter flag passed through to
 * the API. The response goes to the handler once the task, registered on the activity, completes.
 */
package com.fennevio.android.command;

import android.os.AsyncTask;

import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.FenneVioActivity;

public class GetSocialFriendsCommand extends FenneVioCommand {

	boolean isTwitter;
	User user;

	public GetSocialFriendsCommand(FenneVioActivity act, CommandHandler handler, boolean isTwitter, User user) {
		super(act, handler);
		this.isTwitter = isTwitter;
		this.user = user;
	}

	@Override
	public void execute() {

		getActivity().setRunningTask(new SocialSearch().execute());

	}

	private class SocialSearch extends AsyncTask<Void, Void, FenneVioApiResponse> {

		@Override
		protected FenneVioApiResponse doInBackground(Void... params) {

			FenneVioApi api = FenneVioApi.getInstance(getActivity().getApplication());

			// Both fields are read on the background thread after being set once in the
			// constructor.
			FenneVioApiResponse response = api.userGetSocialFriends(isTwitter, user);

			return response;
		}

		@Override
		protected void onPostExecute(final FenneVioApiResponse response) {
			getHandler().onPostExecute(response);
		}
	}
}
