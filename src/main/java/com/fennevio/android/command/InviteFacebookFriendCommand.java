/*
 * Sends a Facebook friend invitation on the user's behalf through FenneVioApi on a background
 * AsyncTask, then passes the server response to the command handler on the UI thread. execute
 * starts the task and registers it with the activity through setRunningTask.
 */
package com.fennevio.android.command;

import android.os.AsyncTask;

import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.FenneVioActivity;

public class InviteFacebookFriendCommand extends FenneVioCommand {
	long facebookId;
	User user;
	public InviteFacebookFriendCommand(FenneVioActivity activity,CommandHandler uiHandler, long facebookId, User user) {
		super(activity, uiHandler);
		this.user = user;
		this.facebookId = facebookId;
	}

	@Override
	public void execute() {
		getActivity().setRunningTask(new MyttUserSearch().execute());
	}

	private class MyttUserSearch extends AsyncTask<Void, Void, FenneVioApiResponse> {
		@Override
		protected FenneVioApiResponse doInBackground(Void... nothing) {
			FenneVioApi api = FenneVioApi.getInstance(getActivity().getApplication());
			// The numeric Facebook id goes to the API as its decimal string, so 1234 is sent as
			// "1234".
			FenneVioApiResponse response = api.userInviteFacebookFriend(user, String.valueOf(facebookId));
			return response;
		}

		@Override
		protected void onPostExecute(FenneVioApiResponse response) {
			getHandler().onPostExecute(response);
		}
	}
}
