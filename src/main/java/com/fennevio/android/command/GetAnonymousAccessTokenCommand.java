/*
 * Requests an access token that needs no user, on a background task, and hands the API response to
 * the handler on the UI thread; this command keeps no state of its own.
 */
package com.fennevio.android.command;

import android.os.AsyncTask;

import com.fennevio.android.karaoke.FenneVioActivity;

public class GetAnonymousAccessTokenCommand extends FenneVioCommand {

	public GetAnonymousAccessTokenCommand(FenneVioActivity act,
			CommandHandler handler) {
		super(act, handler);
	}

	public void execute() {
		getActivity().setRunningTask(
				(new AccessTokenTask()).execute());
	}

	private class AccessTokenTask extends AsyncTask<Void, Void, FenneVioApiResponse> {

			protected FenneVioApiResponse doInBackground(Void ... nothing) {
				FenneVioApi api = FenneVioApi.getInstance(getActivity().getApplication());
				FenneVioApiResponse response = api.userGetAnonymousAccessToken();
				return response;
			}
			
	       protected void onPostExecute(final FenneVioApiResponse response) { 
				
				// The handler must be non-null; what it does with the token is outside this class.
				getHandler().onPostExecute(response);
				
			}
		}
}
