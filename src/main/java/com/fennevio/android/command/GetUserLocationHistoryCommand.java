/*
 * Retrieves the user's location history in the background, with a boolean flag passed through to
 * the API. The response goes to the handler, and the task is registered on the activity.
 */
package com.fennevio.android.command;

import android.os.AsyncTask;

import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.FenneVioActivity;

public class GetUserLocationHistoryCommand extends FenneVioCommand {

	User user;
	boolean containingUserCredits = false;

	public GetUserLocationHistoryCommand(FenneVioActivity act, CommandHandler handler, User user, boolean userCreditslocations) {
		super(act, handler);
		this.user = user;
		this.containingUserCredits = userCreditslocations;
	}

	@Override
	public void execute() {
		this.getActivity().setRunningTask(new GetUserInfo().execute());
	}

	private class GetUserInfo extends AsyncTask<Void, Void, FenneVioApiResponse> {
		@Override
		protected FenneVioApiResponse doInBackground(Void... params) {

			// The activity itself is passed when obtaining the API, rather than its application.
			FenneVioApi api = FenneVioApi.getInstance(getActivity());

			FenneVioApiResponse response = api.userLocationHistory(user, containingUserCredits);
			return response;
		}

		@Override
		protected void onPostExecute(final FenneVioApiResponse response) {
			getHandler().onPostExecute(response);
		}
	}
}
