/*
 * Asks the API whether the given app version has expired for this user, on a background task, and
 * passes the response unchanged to the handler on the UI thread.
 */
package com.fennevio.android.command;

import android.os.AsyncTask;

import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.FenneVioActivity;

public class CheckVersionExpiryCommand extends FenneVioCommand {

	private String version;
	private User user;

	public CheckVersionExpiryCommand(FenneVioActivity act,
			CommandHandler handler, String version, User user) {
		super(act, handler);
		this.version = version;
		this.user = user;
	}

	public void execute() {
		getActivity().setRunningTask(
				(new AccessTokenTask()).execute());
	}

	private class AccessTokenTask extends
			AsyncTask<Void, Void, FenneVioApiResponse> {

		protected FenneVioApiResponse doInBackground(Void... nothing) {
			FenneVioApi api = FenneVioApi.getInstance(getActivity()
					.getApplication());
			FenneVioApiResponse response = api.checkExpiry(version, user);
			return response;
		}

		protected void onPostExecute(final FenneVioApiResponse response) {

			// The handler must be non-null and does all the interpreting of the answer; nothing is
			// stored here.
			getHandler().onPostExecute(response);

		}
	}
}
